/**
 * Stand-in for the entry point of the picture selector library this app imports (package
 * com.a720.picture.lib), which no registry serves. Written from this app's callers: opens the
 * gallery stand-in (PictureSelectorActivity) for a result, reads that result, and opens the
 * preview (PicturePreviewActivity).
 */
package com.a720.picture.lib;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.a720.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    static final String EXTRA_MAX_SELECT_NUM = "maxSelectNum";
    static final String EXTRA_SELECT_LIST = "selectList";
    static final String EXTRA_POSITION = "position";

    private Fragment fragment;

    private PictureSelector(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment);
    }

    /**
     * 打开图库选择图片，最多maxSelectNum张，selectList为已选中的；结果回到fragment的onActivityResult
     */
    public void openGallery(int maxSelectNum, List<LocalMedia> selectList, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PictureSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum);
        intent.putExtra(EXTRA_SELECT_LIST, new ArrayList<LocalMedia>(selectList));
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 预览第position张图片
     */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        Intent intent = new Intent(fragment.getActivity(), PicturePreviewActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_SELECT_LIST, new ArrayList<LocalMedia>(medias));
        fragment.startActivity(intent);
    }

    /**
     * 选择结果中的图片
     */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> list = (List<LocalMedia>) data.getSerializableExtra(EXTRA_SELECT_LIST);
        return list != null ? list : new ArrayList<LocalMedia>();
    }
}
