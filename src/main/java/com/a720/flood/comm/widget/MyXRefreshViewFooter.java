/*
 * A TextView built in code with fixed loading text, centred, with 12dp of top and bottom padding
 * (24px at density 2.0).
 */
package com.a720.flood.comm.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 附件列表上拉加载时显示的底部提示
 */
public class MyXRefreshViewFooter extends TextView {

    public MyXRefreshViewFooter(Context context) {
        super(context);
        setText("正在加载更多...");
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }
}
