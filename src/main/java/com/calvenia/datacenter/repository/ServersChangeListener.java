/*
 * Relays server-list, server-loading-state and notice changes to the VPN repository's event bus.
 * Each of the three callbacks looks up the logger, writes the new value at warn level under the
 * repository's tag, then posts an event wrapping that value; the class holds only the repository
 * reference.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.event.NoticesChangedEvent;
import com.calvenia.datacenter.event.ServersChangedEvent;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.manager.notice.NoticesManager;
import com.calvenia.datacenter.proxy.ServersProxy;

public final class ServersChangeListener implements ServersManager.Listener, NoticesManager.Listener, ServersProxy.Listener {
    public final VPNRepository repository;

    public ServersChangeListener(VPNRepository repository) {
        this.repository = repository;
    }

    public void onServersChanged(ServersBean serversBean) {
        ILogger logger = CentralHub.getInstance(ILogger.class);
        // String concatenation calls toString on the bean, and a null bean is logged as null
        // without failing.
        logger.warn("com.calvenia.datacenter.repository.VPNRepository", "onServersChanged: " + serversBean);
        repository.getEventBus()
                .post(new ServersChangedEvent(serversBean));
    }

    public void onServersLoadingStateChanged(int state) {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.datacenter.repository.VPNRepository", "onServersLoadingStateChanged: " + state);
        // The state is forwarded unchecked, so any int the manager reports reaches subscribers.
        repository.getEventBus().post(new ServersLoadingStateChangedEvent(state));
    }

    public void onNoticesChanged(NoticesV2Bean notices) {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.datacenter.repository.VPNRepository", "onNoticesChanged: " + notices);
        repository.getEventBus().post(new NoticesChangedEvent(notices));
    }
}
