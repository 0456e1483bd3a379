/*
 * Pull-to-refresh and load-more callbacks for BalanceDetailActivity. Refresh reloads logs from the
 * start by passing null, and load more passes the id of the last loaded log as a cursor.
 */
package com.calvenia.vpn.ui;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public final class BalanceDetailListener implements OnRefreshListener, OnLoadMoreListener {
    public final BalanceDetailActivity activity;

    public BalanceDetailListener(final BalanceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        final Long lastId;
        // With nothing loaded there is no cursor, so load more behaves like a refresh. For
        // example, loaded ids 42, 41, 40 give loadLogs(40).
        if (this.activity.adapter.getData().isEmpty()) {
            lastId = null;
        } else {
            lastId = this.activity.adapter.getData().get(this.activity.adapter.getData().size() - 1).getId();
        }
        this.activity.loadLogs(lastId);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        this.activity.loadLogs(null);
    }
}
