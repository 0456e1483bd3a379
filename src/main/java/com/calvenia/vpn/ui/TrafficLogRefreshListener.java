/*
 * Drives paging of the traffic log list. Load-more uses the id of the last shown log as the
 * cursor, and refresh passes null to start over.
 */
package com.calvenia.vpn.ui;

import com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public final class TrafficLogRefreshListener implements OnRefreshListener, OnLoadMoreListener {

    public final TrafficActivity activity;

    public TrafficLogRefreshListener(TrafficActivity activity) {
        this.activity = activity;
    }

    // Reloads from the start
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        activity.loadLogs(null);
    }

    // Loads the logs after the last shown one
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        Long latestLogId = null;
        // An empty list leaves the cursor null, so load-more then behaves like a refresh.
        if (!activity.logAdapter.getData().isEmpty()) {
            latestLogId = activity.logAdapter.getData().get(activity.logAdapter.getData().size() - 1).getId();
        }
        activity.loadLogs(latestLogId);
    }

}
