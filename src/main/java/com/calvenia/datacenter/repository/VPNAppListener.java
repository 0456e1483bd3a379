/*
 * Relays AppProxy mode changes to the owning VPNRepository's bus; VPNRepository also casts
 * AppProxy's listener to this class to reach that repository.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.event.EnhancedModeChangedEvent;
import com.calvenia.datacenter.event.VPNModeChangedEvent;
import com.calvenia.datacenter.proxy.AppProxy;

class VPNAppListener implements AppProxy.Listener {
    public final VPNRepository repository;

    public VPNAppListener(VPNRepository repo) {
        repository = repo;
    }

    /**
     * mode must be non-null, because String.concat throws NullPointerException on null before
     * anything is logged or posted.
     */
    @Override
    public void onEnhancedModeChanged(String mode) {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.datacenter.repository.VPNRepository", "onEnhancedModeChanged: ".concat(mode));

        repository.getEventBus().post(new EnhancedModeChangedEvent(mode));
    }

    /**
     * Follows the same pattern for the VPN mode and posts VPNModeChangedEvent.
     */
    @Override
    public void onVPNModeChanged(String mode) {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.datacenter.repository.VPNRepository", "onVPNModeChanged: ".concat(mode));

        repository.getEventBus().post(new VPNModeChangedEvent(mode));
    }
}
