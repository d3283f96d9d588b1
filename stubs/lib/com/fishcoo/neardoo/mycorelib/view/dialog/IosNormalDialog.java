/**
 * Stand-in for the confirm dialog of the core library com.fishcoo.neardoo.mycorelib, which no
 * registry serves. Written from this app's callers: a support DialogFragment with a title, a
 * content text and a cancel and a confirm button, its views built in code. IosInputDialog puts an
 * input box in the content's place.
 */
package com.fishcoo.neardoo.mycorelib.view.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IosNormalDialog extends DialogFragment {
    String title;
    String content;
    OnButtonListener listener;
    private String cancelText = "取消";
    private String confirmText = "确定";

    public void setCancle(String text) {
        cancelText = text;
    }

    public void setComfirm(String text) {
        confirmText = text;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(title);
        tvTitle.setTextSize(18);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setGravity(Gravity.CENTER);
        root.addView(tvTitle);

        root.addView(createBody(pad));

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button btnCancel = new Button(getActivity());
        btnCancel.setText(cancelText);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCanceClick();
                dismiss();
            }
        });
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button btnConfirm = new Button(getActivity());
        btnConfirm.setText(confirmText);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onComfirmClick(confirmValue());
                dismiss();
            }
        });
        buttons.addView(btnConfirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    /**
     * 标题与按钮之间的内容
     */
    View createBody(int pad) {
        TextView tvContent = new TextView(getActivity());
        tvContent.setText(content);
        tvContent.setTextColor(Color.DKGRAY);
        tvContent.setPadding(0, pad, 0, pad);
        return tvContent;
    }

    /**
     * 点确定时交给监听的值
     */
    Object confirmValue() {
        return null;
    }
}
