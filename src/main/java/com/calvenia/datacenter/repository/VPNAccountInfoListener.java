/*
 * Forwards account info changes from AccountInfoProxy to the owning VPNRepository's event bus.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;

class VPNAccountInfoListener implements AccountInfoProxy.Listener {
    public final VPNRepository repository;

    public VPNAccountInfoListener(VPNRepository repo) {
        repository = repo;
    }

    @Override
    public void onNodeChanged() {
    }

    /**
     * Logs the new account as a warning, then posts AccountChangedEvent with the same bean;
     * onNodeChanged above does nothing, so node changes produce no event.
     */
    @Override
    public void onAccountInfoChanged(AccountInfoBean account) {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.datacenter.repository.VPNRepository", "onAccountChanged: " + account);

        repository.getEventBus().post(new AccountChangedEvent(account));
    }
}
