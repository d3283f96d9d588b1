/*
 * Links the grid's "+" cell to the gallery. It opens PictureSelector from the fragment with the
 * grid's current selection and limit, and the result returns through that fragment under
 * REQUEST_CODE_CHOOSE.
 */
package com.a720.flood.comm;

import android.support.v4.app.Fragment;

import com.a720.flood.adapter.GridImageAdapter;
import com.a720.picture.lib.PictureSelector;
import com.a720.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * 图片网格"+"格的监听：打开图库选择图片，结果以请求码188回到fragment的onActivityResult
 */
public class PicturePickerListener implements GridImageAdapter.OnAddPicClickListener {
    /**
     * The fragment's onActivityResult must compare against this same value.
     */
    public static final int REQUEST_CODE_CHOOSE = 188;

    private Fragment fragment;

    /**
     * selectList是创建时fragment的列表；fragment每次选完都换成新列表，
     * 所以打开图库时用网格交来的当前列表，而不是这里的
     */
    public PicturePickerListener(Fragment fragment, List<LocalMedia> selectList) {
        this.fragment = fragment;
    }

    @Override
    public void onAddPicClick(List<LocalMedia> selectList, int selectMax) {
        PictureSelector.create(fragment).openGallery(selectMax, selectList, REQUEST_CODE_CHOOSE);
    }
}
