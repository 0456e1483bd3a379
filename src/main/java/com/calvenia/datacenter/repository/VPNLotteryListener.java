/*
 * Relays lottery descriptions loaded by LotteryManager to the owning VPNRepository's event bus.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.event.LotteryInfoChangedEvent;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.DescBean;
import com.calvenia.datacenter.manager.LotteryManager;

class VPNLotteryListener implements LotteryManager.Listener {
    public final VPNRepository repository;

    public VPNLotteryListener(VPNRepository repo) {
        repository = repo;
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Logs the bean and posts LotteryInfoChangedEvent with it; onRefresh above does nothing, so a
     * refresh alone produces no event.
     */
    @Override
    public void onDescLoaded(DescBean bean) {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.datacenter.repository.VPNRepository", "onLotteryInfoChanged: " + bean);

        repository.getEventBus().post(new LotteryInfoChangedEvent(bean));
    }
}
