package com.calvenia.vpn.ui;

import com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public final class TrafficLogRefreshListener implements OnRefreshListener, OnLoadMoreListener {

    public final TrafficActivity activity;

    public TrafficLogRefreshListener(TrafficActivity activity) {
        this.activity = activity;
    }

    // Reloads from the start
    @Override
    public void f() {
        activity.loadLogs(null);
    }

    // Loads the logs after the last shown one
    @Override
    public void d() {
        // Cursor paging: the id of the last shown log is the cursor. An empty list passes null,
        // the same call refresh makes.
        Long latestLogId = null;
        if (!activity.logAdapter.b.isEmpty()) {
            // Items in logAdapter.b must be LogsBean.LogBean, or the cast fails.
            latestLogId = ((LogsBean.LogBean) activity.logAdapter.b.get(activity.logAdapter.b.size() - 1)).getId();
        }
        activity.loadLogs(latestLogId);
    }

}
