/*
 * Callbacks for applying a full configuration: accept reports the result and apply records the
 * route version. On success (kind 0) it sets apply state 1 and notifies listeners with the
 * manager's current servers. On failure it sets state 2 and hands the error to reportError. Either
 * state change happens only while version still equals applyCounter, so a result from an older
 * apply cannot overwrite the state that belongs to a newer one.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public final class ApplyConfigCallback implements Consumer, Function {
    public final int kind;
    public final ClashConfigManager configManager;
    /**
     * Sequence number of the apply request this callback belongs to. accept compares it with
     * applyCounter, and apply stores it as routeId.
     */
    public final int version;

    public ApplyConfigCallback(ClashConfigManager configManager, int version, int kind) {
        this.kind = kind;
        this.configManager = configManager;
        this.version = version;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void accept(Object o) {
        switch (kind) {
            case 0: {
                // ApplyConfig success
                {
                    CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "ApplyConfig success");
                    int applyCounter = configManager.applyCounter;
                    if (version == applyCounter) {
                        configManager.setApplyState(1);
                    }
                    // Listeners are copied before the loop, so a listener that registers or
                    // unregisters during onServersApplied does not alter the list being iterated.
                    List<ClashConfigManager.Listener> listenersCopy = new ArrayList(configManager.listeners);
                    int i, size;
                    for (i = 0, size = listenersCopy.size(); i < size; i++) {
                        listenersCopy.get(i).onServersApplied(configManager.servers);
                    }
                    return;
                }
            }
            default: {
                // ApplyConfig failed
                Throwable e = (Throwable) o;
                {
                    CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.vpn.manager.clash.ClashConfigManager", "ApplyConfig failed", e);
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


    @Override
    public Object apply(Object o) {
        // Used as a map step: stores version as routeId and passes the value through unchanged.
        configManager.routeId = version;
        return o;
    }
}
