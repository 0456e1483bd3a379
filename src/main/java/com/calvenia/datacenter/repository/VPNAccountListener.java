/*
 * Turns AccountManager callbacks into events posted on the owning VPNRepository's bus, logging
 * each callback as a warning before posting.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.event.AccountLoadingChangedEvent;
import com.calvenia.datacenter.event.AccountTimeExpiredEvent;
import com.calvenia.datacenter.event.AccountTrafficOverEvent;
import com.calvenia.datacenter.manager.AccountManager;

class VPNAccountListener implements AccountManager.Listener {
    public final VPNRepository repository;

    public VPNAccountListener(VPNRepository repo) {
        repository = repo;
    }

    /**
     * The loading flag reaches only the log; AccountLoadingChangedEvent is posted without any
     * value, so subscribers cannot read the flag from it.
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.datacenter.repository.VPNRepository", "onAccountLoadingChanged: " + loading);

        repository.getEventBus().post(new AccountLoadingChangedEvent());
    }

    /**
     * A VIP expiry callback is posted as AccountTimeExpiredEvent.
     */
    @Override
    public void onVipExpired() {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.datacenter.repository.VPNRepository", "onAccountTimeExpired");

        repository.getEventBus().post(new AccountTimeExpiredEvent());
    }

    /**
     * An account reset is posted as AccountTrafficOverEvent, and the log line uses that event's
     * name rather than the callback's.
     */
    @Override
    public void onAccountReset() {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.datacenter.repository.VPNRepository", "onAccountTrafficOver");

        repository.getEventBus().post(new AccountTrafficOverEvent());
    }
}
