package com.calvenia.vpn.ui;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public final class BalanceDetailListener implements OnRefreshListener, OnLoadMoreListener {
    public final BalanceDetailActivity activity;

    public BalanceDetailListener(final BalanceDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes the id of the last loaded entry, or null when nothing is loaded yet.
     */
    @Override
    public void d() {
        final Long lastId;
        if (this.activity.adapter.b.isEmpty()) {
            lastId = null;
        } else {
            lastId = this.activity.adapter.b.get(this.activity.adapter.b.size() - 1).getId();
        }
        this.activity.loadLogs(lastId);
    }

    @Override
    public void f() {
        this.activity.loadLogs(null);
    }
}
