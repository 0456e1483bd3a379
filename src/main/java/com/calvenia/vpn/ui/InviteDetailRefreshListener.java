package com.calvenia.vpn.ui;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Pages here are numbered from 1. pageIndex holds the last page that loaded successfully, and 0
 * means none has loaded yet.
 */
public final class InviteDetailRefreshListener implements OnRefreshListener, OnLoadMoreListener {

    public final InviteDetailActivity activity;

    public InviteDetailRefreshListener(InviteDetailActivity activity) {
        this.activity = activity;
    }

    // Resets the page index and reloads the first page
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        activity.pageIndex = 0;
        activity.loadPage(1);
    }

    // Requests the page after the last loaded one
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // pageIndex changes only when a page arrives, so after a failed request the same page is
        // asked for again.
        activity.loadPage(activity.pageIndex + 1);
    }

}
