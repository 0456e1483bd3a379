/*
 * Reacts to ClashConfigManager applying a server list. It stores the list on ClashNetManager,
 * drops every delay tester and cancels their pending tests, recomputes nodeCount, resets mode to
 * 0, then restarts delay tests. Clearing the testers first means startDelayTests builds new
 * testers and notifiers for the new list.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

class ServersAppliedListener extends ClashConfigManager.DefaultListener {
    public final ClashNetManager manager;

    public ServersAppliedListener(ClashNetManager clashNetManager) {
        this.manager = clashNetManager;
    }

    @Override
    public final void onServersApplied(ServersBean servers) {
        ClashNetManager manager = this.manager;
        manager.servers = servers;
        // The values are copied before clear, since the map's live values view would be empty
        // afterwards.
        List<ClashNetManager.DelayTester> testers = new ArrayList<>(manager.delayTesters.values());
        manager.delayTesters.clear();
        for (ClashNetManager.DelayTester tester : testers) {
            Disposable observer = tester.pendingObserver;
            if (observer != null) {
                observer.dispose();
                tester.pendingObserver = null;
            }
        }
        // nodeCount is set before setMode so that a mode change reports the new count. setMode(0)
        // notifies nobody when the mode was already 0, and a null list gives 0 nodes.
        manager.nodeCount = servers == null ? 0 : servers.getNodes().size();
        manager.setMode(0);
        manager.startDelayTests();
    }
}
