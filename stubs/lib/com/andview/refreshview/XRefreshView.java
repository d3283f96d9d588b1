/**
 * Stand-in for the XRefreshView pull-to-refresh library (not served by any registry), written from
 * this app's callers: a vertical container around the ListView declared inside it in XML. Dragging
 * down while the list is at its top calls onRefresh(true); dragging up while the list is at its end
 * calls onLoadMore(false) and shows the footer view until stopLoadMore.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class XRefreshView extends LinearLayout {

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    // 禁用刷新/加载时是否仍可拖动头部/底部（只保存）
    private boolean moveHeadWhenDisablePullRefresh = true;
    private boolean moveFootWhenDisablePullLoadMore = true;

    private View content;   // XML里包着的列表
    private View footerView;
    private SimpleXRefreshListener listener;
    private long lastRefreshTime;
    private boolean refreshing;
    private boolean loading;

    private final int touchSlop;
    private float downX, downY;
    private int dragState;  // 1 下拉刷新, -1 上拉加载, 0 无

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // 列表占满剩余高度，给底部留出位置
            content = getChildAt(0);
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            lp.weight = 1;
            content.setLayoutParams(lp);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setMoveHeadWhenDisablePullRefresh(boolean moveHead) {
        moveHeadWhenDisablePullRefresh = moveHead;
    }

    public void setMoveFootWhenDisablePullLoadMore(boolean moveFoot) {
        moveFootWhenDisablePullLoadMore = moveFoot;
    }

    /** Replaces the footer; it stays hidden until a load-more starts. */
    public void setCustomFooterView(View footer) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = footer;
        footerView.setVisibility(loading ? VISIBLE : GONE);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        lastRefreshTime = System.currentTimeMillis();
    }

    public void stopLoadMore() {
        loading = false;
        if (footerView != null) {
            footerView.setVisibility(GONE);
        }
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void restoreLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
                // Any vertical drag past the touch slop ends here and starts a refresh or load at
                // once. No header is shown and the list does not move with the finger. This is
                // unlike XRefreshView, which drags the content and shows its refresh header while
                // pulling.
                if (dragState == 1) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh(true);
                    }
                } else if (dragState == -1) {
                    loading = true;
                    if (footerView != null) {
                        footerView.setVisibility(VISIBLE);
                    }
                    if (listener != null) {
                        listener.onLoadMore(false);
                    }
                }
                dragState = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragState = 0;
                break;
        }
        return true;
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragState = 0;
    }

    /** Whether this gesture is a vertical pull the list cannot take itself. */
    private boolean checkDrag(MotionEvent ev) {
        if (dragState != 0) {
            return true;
        }
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (dy > 0 && pullRefreshEnable && !refreshing && !canContentScroll(-1)) {
            dragState = 1;
        } else if (dy < 0 && pullLoadEnable && !loading && !canContentScroll(1)) {
            dragState = -1;
        }
        return dragState != 0;
    }

    private boolean canContentScroll(int direction) {
        return content != null && content.canScrollVertically(direction);
    }

    public static class SimpleXRefreshListener {

        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }
}
