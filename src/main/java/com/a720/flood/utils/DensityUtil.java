/*
 * Sets a ListView's height to the total of its rows' measured heights plus the dividers between
 * them. This lets it show in full inside a ScrollView.
 */
package com.a720.flood.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/*************************
 * 尺寸工具类
 *************************/
public class DensityUtil {
    /**
     * 按所有行的高度设置ListView的高度，使其在ScrollView中完整显示
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built new, with no convertView, and measured with both specs 0
            // (UNSPECIFIED), so its height comes from its own content.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, 3 rows of 40px with a 1px divider give 120
        // + 1 × 2 = 122.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        // Setting the params again is what makes the ListView lay itself out at the new height.
        listView.setLayoutParams(params);
    }
}
