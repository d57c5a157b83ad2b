/*
 * ListView that watches touch events for a downward drag that starts while the top row is visible.
 * Moving shows the header hint; releasing past the threshold sets refreshing and calls the
 * listener once. onRefreshComplete must then be called to clear the flag and hide the hint,
 * because pull gestures are ignored until it is.
 */
package com.telderex.sgztcm.qigong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表：位置0是刷新提示头，列表顶部下拉超过60dp松开即刷新
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView tv_refresh;
    private final float pullDistance;
    private OnRefreshListener refreshListener;
    /**
     * -1 means the current gesture did not start at the top, so it is ignored.
     */
    private float downY = -1;
    private boolean refreshing;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At density 2.0 the threshold is 120 pixels, and the hint's padding is a quarter of that,
        // 30 pixels above and below.
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
        tv_refresh = new TextView(context);
        tv_refresh.setGravity(Gravity.CENTER);
        tv_refresh.setPadding(0, (int) (pullDistance / 4), 0, (int) (pullDistance / 4));
        tv_refresh.setVisibility(View.GONE);
        // 头部提示隐藏时外层高度为0
        FrameLayout header = new FrameLayout(context);
        header.addView(tv_refresh);
        // Added as a non-selectable header, so it takes position 0 and data rows start at 1.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing) {
                    // Dragging back above the starting point hides the hint again.
                    tv_refresh.setVisibility(ev.getY() > downY ? View.VISIBLE : View.GONE);
                    tv_refresh.setText(ev.getY() - downY > pullDistance ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downY >= 0 && !refreshing) {
                    if (ev.getY() - downY > pullDistance) {
                        refreshing = true;
                        tv_refresh.setText("正在刷新...");
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    } else {
                        tv_refresh.setVisibility(View.GONE);
                    }
                }
                // Cleared on every up or cancel so that the next gesture starts fresh.
                downY = -1;
                break;
        }
        // Events still reach the list, so normal scrolling works alongside the pull handling.
        return super.onTouchEvent(ev);
    }

    /**
     * 刷新结束，收起提示头
     */
    public void onRefreshComplete() {
        refreshing = false;
        tv_refresh.setVisibility(View.GONE);
    }

    /**
     * 滚到最后一行
     */
    public void setSelectionfoot() {
        // getCount includes the header, so this selects the last data row; with no data it selects
        // 0, the header.
        setSelection(getCount() - 1);
    }
}
