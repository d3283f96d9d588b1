/**
 * Stand-in for the gallery screen of the picture selector library this app imports (package
 * com.a720.picture.lib), which no registry serves. Written from this app's callers: lists the
 * jpg/jpeg/png files under the public Pictures and DCIM folders as checkable rows, starts with the
 * current selection checked, allows at most the given number, and "确定" returns the checked
 * pictures (read by PictureSelector.obtainMultipleResult). Back returns RESULT_CANCELED.
 */
package com.a720.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a720.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PictureSelectorActivity extends Activity {
    private List<File> pictures = new ArrayList<>();
    private ListView listView;
    private int maxSelectNum;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxSelectNum = getIntent().getIntExtra(PictureSelector.EXTRA_MAX_SELECT_NUM, 9);
        findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView tvTitle = new TextView(this);
        tvTitle.setText("选择图片（最多" + maxSelectNum + "张）");
        tvTitle.setTextSize(18);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setPadding(0, 24, 0, 24);
        root.addView(tvTitle);

        List<String> names = new ArrayList<>();
        for (File picture : pictures) {
            names.add(picture.getName());
        }
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView tvEmpty = new TextView(this);
        tvEmpty.setText("没有找到图片");
        tvEmpty.setGravity(Gravity.CENTER);
        root.addView(tvEmpty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setEmptyView(tvEmpty);

        // 已选中的图片默认勾选
        List<LocalMedia> selectList = (List<LocalMedia>) getIntent().getSerializableExtra(PictureSelector.EXTRA_SELECT_LIST);
        Set<String> selectedPaths = new HashSet<>();
        if (selectList != null) {
            for (LocalMedia media : selectList) {
                selectedPaths.add(media.getPath());
            }
        }
        for (int i = 0; i < pictures.size(); i++) {
            if (selectedPaths.contains(pictures.get(i).getPath())) {
                listView.setItemChecked(i, true);
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > maxSelectNum) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(PictureSelectorActivity.this, "最多只能选择" + maxSelectNum + "张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button btnConfirm = new Button(this);
        btnConfirm.setText("确定");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<LocalMedia> result = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < pictures.size(); i++) {
                    if (checked.get(i)) {
                        result.add(new LocalMedia(pictures.get(i).getPath()));
                    }
                }
                Intent data = new Intent();
                data.putExtra(PictureSelector.EXTRA_SELECT_LIST, result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(btnConfirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    // 递归查找目录下的jpg/jpeg/png图片
    private void findPictures(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findPictures(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                pictures.add(file);
            }
        }
    }
}
