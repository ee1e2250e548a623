package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for the SmartRefreshLayout library's OnLoadMoreListener: called when a pull-up at the list's end is released. */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
