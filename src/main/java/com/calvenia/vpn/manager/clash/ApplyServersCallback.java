/*
 * Reports the result of applying a server set, with kind 0 as the success consumer and any other
 * kind as the failure consumer. Both branches log only the servers' hash code, or "null", rather
 * than the whole bean. Success sets apply state 1 and hands the captured servers to every
 * listener, and failure sets state 2 and passes the error to reportError. Either state change is
 * skipped when version no longer matches applyCounter.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public final class ApplyServersCallback implements Consumer {
    public final int kind;
    public final ClashConfigManager configManager;
    public final ServersBean servers;
    /**
     * Apply sequence number captured with the request. For example, with version 3 and
     * applyCounter already at 4, a success is still logged and listeners still run, but
     * setApplyState is not called, so the newer request keeps control of the state.
     */
    public final int version;


    public ApplyServersCallback(ClashConfigManager configManager, ServersBean servers,
                         int version, int kind) {
        this.kind = kind;
        this.configManager = configManager;
        this.servers = servers;
        this.version = version;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final void accept(Object o) {
        switch (kind) {
            case 0: {
                // ApplyServers success
                {
                    CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "ApplyServers success: " + (servers == null ? "null" : servers.hashCode()));
                    ClashConfigManager configManager = this.configManager;
                    int applyCounter = configManager.applyCounter;
                    if (version == applyCounter) {
                        configManager.setApplyState(1);
                    }
                    List<ClashConfigManager.Listener> listeners = new ArrayList(configManager.listeners);
                    int i = 0;
                    for (int size = listeners.size(); i < size; i++) {
                        listeners.get(i).onServersApplied(servers);
                    }
                    return;
                }
            }
            default: {
                // ApplyServers failed
                Throwable e = (Throwable) o;
                {
                    CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.vpn.manager.clash.ClashConfigManager", "ApplyServers failed: " + (servers == null ? "null" : servers.hashCode()), e);
                    ClashConfigManager configManager = this.configManager;
                    int applyCounter = configManager.applyCounter;
                    if (version == applyCounter) {
                        configManager.setApplyState(2);
                    }
                    ClashConfigManager.reportError(e);
                    return;
                }
            }
        }
    }
}
