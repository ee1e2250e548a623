/*
 * The header and footer are only text views shown or hidden by pull state, and the list never
 * moves with the finger. The library instead slides the content during the drag and animates the
 * header and footer back.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for the SmartRefreshLayout library's layout: wraps one scrolling view (the list) given
 * in XML, with the header above it and the footer below. Pulling down while the list is at its top
 * and releasing past a threshold refreshes; pulling up while it is at its end loads more (until
 * there is no more data). The listeners are called; the finish* calls end the states. No animation.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static final String PULL_DOWN = "Pull down to refresh";
    private static final String RELEASE_REFRESH = "Release to refresh";
    private static final String REFRESHING = "Refreshing...";
    private static final String PULL_UP = "Pull up to load more";
    private static final String RELEASE_LOAD = "Release to load more";
    private static final String LOADING = "Loading...";
    private static final String NO_MORE_DATA = "No more data";

    private final int threshold;
    private final int touchSlop;
    private ClassicsHeader header;
    private ClassicsFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean footerFollowWhenNoMoreData;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pulling;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The wrapped list takes all the room the header and footer leave. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            params.height = 0;
            params.weight = 1;
        }
    }

    @Override
    public RefreshLayout setRefreshHeader(ClassicsHeader header) {
        removeView(this.header);
        this.header = header;
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(ClassicsFooter footer) {
        removeView(this.footer);
        this.footer = footer;
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableFooterFollowWhenNoMoreData(boolean enabled) {
        footerFollowWhenNoMoreData = enabled;
        showFooterState();
        return this;
    }

    /** A finished refresh starts the paging again, so load-more is possible again. */
    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing && header != null) {
            header.hide(true);
        }
        refreshing = false;
        noMoreData = false;
        showFooterState();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        showFooterState();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        showFooterState();
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            pulling = pullDirection(event.getY() - downY);
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0) {
                    pulling = pullDirection(dy);
                }
                if (pulling > 0 && header != null) {
                    header.show(dy >= threshold ? RELEASE_REFRESH : PULL_DOWN);
                } else if (pulling < 0 && footer != null) {
                    footer.show(-dy >= threshold ? RELEASE_LOAD : PULL_UP);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling > 0 && dy >= threshold) {
                    startRefresh();
                } else if (pulling < 0 && -dy >= threshold) {
                    startLoadMore();
                } else {
                    dropPull();
                }
                pulling = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                dropPull();
                pulling = 0;
                break;
        }
        return true;
    }

    private int pullDirection(float dy) {
        if (refreshing || loading) {
            return 0;
        }
        if (dy > touchSlop && refreshListener != null && !contentCanScroll(-1)) {
            return 1;
        }
        if (dy < -touchSlop && loadMoreListener != null && !noMoreData && !contentCanScroll(1)) {
            return -1;
        }
        return 0;
    }

    private boolean contentCanScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer && child.getVisibility() == VISIBLE
                    && child.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }

    private void startRefresh() {
        refreshing = true;
        if (header != null) {
            header.show(REFRESHING);
        }
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        loading = true;
        if (footer != null) {
            footer.show(LOADING);
        }
        loadMoreListener.onLoadMore(this);
    }

    private void dropPull() {
        if (!refreshing && header != null) {
            header.hide(false);
        }
        if (!loading) {
            showFooterState();
        }
    }

    private void showFooterState() {
        if (footer == null || loading) {
            return;
        }
        if (noMoreData && footerFollowWhenNoMoreData) {
            footer.show(NO_MORE_DATA);
        } else {
            footer.hide();
        }
    }
}
