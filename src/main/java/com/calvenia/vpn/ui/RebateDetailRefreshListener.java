/*
 * Drives cursor-style paging of the rebate log list from pull-to-refresh and load-more gestures.
 * The cursor is the id of the last shown log, or null to start over.
 */
package com.calvenia.vpn.ui;

import com.calvenia.datacenter.http.modules.base.user.agent.beans.RebateLogsBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public final class RebateDetailRefreshListener implements OnRefreshListener, OnLoadMoreListener {

    public final RebateDetailActivity activity;

    public RebateDetailRefreshListener(RebateDetailActivity activity) {
        this.activity = activity;
    }

    // Reloads from the start
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        activity.loadRebateLogs(null);
    }

    // Loads the logs after the last shown one
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        Long latestLogId = null;
        // With an empty list the cursor stays null, so load-more then fetches from the start, just
        // like a refresh.
        if (!activity.adapter.getData().isEmpty()) {
            latestLogId = activity.adapter.getData().get(activity.adapter.getData().size() - 1).getId();
        }
        activity.loadRebateLogs(latestLogId);
    }

}
