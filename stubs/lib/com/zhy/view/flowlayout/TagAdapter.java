/**
 * Stand-in for the tag flow layout library (package com.zhy.view.flowlayout), which no registry
 * serves. Written from this app's callers: gives TagFlowLayout one view per item and holds the
 * positions to show as selected.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private List<T> datas;
    private Set<Integer> selectedList = new HashSet<>();
    // 当前显示本适配器的布局
    private TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * 设置选中的位置；已经设给布局时布局立即显示
     */
    public void setSelectedList(Set<Integer> selectedList) {
        this.selectedList = new HashSet<>(selectedList);
        if (layout != null) {
            layout.select(this.selectedList);
        }
    }

    void attach(TagFlowLayout layout) {
        this.layout = layout;
    }

    Set<Integer> getPreSelected() {
        return selectedList;
    }

    int getCount() {
        return datas == null ? 0 : datas.size();
    }

    T getItem(int position) {
        return datas.get(position);
    }
}
