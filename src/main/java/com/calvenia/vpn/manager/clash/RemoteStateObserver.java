/*
 * Reacts to a boolean from Remote.Observer for one of three targets chosen by type: a
 * ClashConfigManager, a ClashLogManager or an HttpNotifyTask.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.datacenter.http.HttpNotifyTask;
import com.calvenia.vpn.util.Remote_JavaKt;
import com.github.kr328.clash.remote.Remote;

public final class RemoteStateObserver implements Remote.Observer {
    public final int type;
    public final Object target;

    public RemoteStateObserver(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void a(boolean z) {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                ClashConfigManager clashConfigManager = (ClashConfigManager) obj;
                if (z) {
                    // While configReady is false, a true value only sets it; once it is set, each
                    // true value calls applyConfig.
                    if (clashConfigManager.configReady) {
                        clashConfigManager.applyConfig();
                    } else {
                        clashConfigManager.configReady = true;
                    }
                }
                return;
            case 1:
                ClashLogManager clashLogManager = (ClashLogManager) obj;
                // A true callback registers a LogObserverRegistrar for the log manager through
                // getClashAsync.
                if (z) {
                    Remote_JavaKt.getClashAsync(new LogObserverRegistrar(clashLogManager));
                }
                return;
            default:
                // The notify task runs only on false; a true value does nothing.
                HttpNotifyTask httpNotifyTask = (HttpNotifyTask) obj;
                if (!z) {
                    httpNotifyTask.run();
                    return;
                }
                return;
        }
    }
}
