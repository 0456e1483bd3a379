/*
 * Deferred work that switches the manager to a new route: when called it logs, returns an
 * already-complete Single if the route is unchanged, and otherwise rebuilds the configuration with
 * the new route while keeping every other current setting.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.Optional;
import com.calvenia.vpn.manager.PortManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.concurrent.Callable;

public final class SetRouteTask implements Callable {
    public final ClashConfigManager manager;
    public final int route;

    public SetRouteTask(ClashConfigManager clashConfigManager, int route) {
        this.manager = clashConfigManager;
        this.route = route;
    }

    @Override
    public final Object call() {
        CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetRoute real run: " + this.route);
        ClashConfigManager clashConfigManager = this.manager;
        int i = this.route;
        // The check against routeId happens at call time, so a route already in effect by then
        // yields an empty result without rebuilding.
        if (clashConfigManager.routeId == i) {
            return Single.just(Optional.EMPTY);
        }
        // The port is read from PortManager at call time, and results are switched to the Android
        // main thread before ApplyConfigCallback maps them with this route.
        Single observed = clashConfigManager.buildUpdateConfig(i, PortManager.getInstance().getPort(), clashConfigManager.controllerAddress, clashConfigManager.secret, clashConfigManager.enhancedMode, clashConfigManager.servers, clashConfigManager.testConfig, clashConfigManager.rule, clashConfigManager.apiServers).observeOn(AndroidSchedulers.mainThread());
        ApplyConfigCallback applyConfigCallback = new ApplyConfigCallback(clashConfigManager, i, 2);
        return new SingleMap(observed, applyConfigCallback);
    }
}
