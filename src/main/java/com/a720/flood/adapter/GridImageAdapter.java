/*
 * Feeds a RecyclerView grid with the chosen pictures, plus a trailing "+" cell while fewer than
 * selectMax are chosen. Cell views are built in code at a fixed height derived from 80dp, and
 * pictures are decoded at reduced size to fit that height. A tap on "+" hands the current list and
 * limit to OnAddPicClickListener; a tap on a picture goes to the optional OnItemClickListener. The
 * list is held by reference, so its owner edits or replaces it and then calls a notify method.
 */
package com.a720.flood.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a720.flood.comm.Constants;
import com.a720.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择区的网格：已选图片，加上未满最大张数时最后一格"+"（添加图片）
 */
public class GridImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PICTURE = 1;
    private static final int TYPE_ADD = 2;

    private Context context;
    private OnAddPicClickListener onAddPicClickListener;
    private OnItemClickListener onItemClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    private int selectMax = Constants.maxSelectNum;
    // 格子高度(px)
    private int cellSize;

    /**
     * 点击"+"格：交给监听当前的图片列表和最大张数
     */
    public interface OnAddPicClickListener {
        void onAddPicClick(List<LocalMedia> selectList, int selectMax);
    }

    /**
     * 点击第position张图片
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, OnAddPicClickListener onAddPicClickListener) {
        this.context = context;
        this.onAddPicClickListener = onAddPicClickListener;
        // 80dp in pixels: at density 2.0 this is 160px, which makes each margin 160 / 20 = 8px.
        this.cellSize = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Keeps the given list itself, not a copy, and does not notify the grid; call
     * notifyDataSetChanged afterwards.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 已选图片的文件，没有时为空列表
     */
    public List<File> getFiles() {
        // The files follow the grid order, and each one is built from LocalMedia.getPath.
        List<File> files = new ArrayList<>();
        for (LocalMedia media : list) {
            files.add(new File(media.getPath()));
        }
        return files;
    }

    @Override
    public int getItemCount() {
        // With 3 of 9 chosen there are 4 items and the last one is "+"; with 9 of 9 there are 9
        // items and no "+" cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the index just past the last picture is "+", and that index exists only while the
        // list is below selectMax.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell;
        if (viewType == TYPE_ADD) {
            TextView tvAdd = new TextView(context);
            tvAdd.setText("+");
            tvAdd.setTextSize(32);
            tvAdd.setTextColor(Color.DKGRAY);
            tvAdd.setGravity(Gravity.CENTER);
            tvAdd.setBackgroundColor(Color.LTGRAY);
            cell = tvAdd;
        } else {
            ImageView ivPicture = new ImageView(context);
            ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell = ivPicture;
        }
        // Width fills the span column and height is fixed, so a layout manager that measures one
        // cell, such as FullyGridLayoutManager, sizes every row alike.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize);
        int margin = cellSize / 20;
        lp.setMargins(margin, margin, margin, margin);
        cell.setLayoutParams(lp);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(cell) {
        };
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at creation, because the
                // holder is reused for other positions. NO_POSITION means the item is being
                // removed or a layout is pending, so the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (getItemViewType(position) == TYPE_ADD) {
                    onAddPicClickListener.onAddPicClick(list, selectMax);
                } else if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, v);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The "+" cell needs no binding, because its text is fixed in onCreateViewHolder.
        if (getItemViewType(position) == TYPE_PICTURE) {
            ((ImageView) holder.itemView).setImageBitmap(decodeThumbnail(list.get(position).getPath()));
        }
    }

    // 按格子大小缩小解码，避免整张大图进内存
    private Bitmap decodeThumbnail(String path) {
        // The first pass reads only the image size, without pixels. The loop then doubles
        // inSampleSize while the halved image still covers the cell in both directions. With
        // cellSize 160, a 4000x3000 photo goes through 2, 4, 8 and 16, then stops because 4000/32
        // = 125 is under 160, so it decodes at 250x187. If the file can't be read, the bounds stay
        // -1, the loop does not run, and the second decode returns null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= cellSize && options.outHeight / (sampleSize * 2) >= cellSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
