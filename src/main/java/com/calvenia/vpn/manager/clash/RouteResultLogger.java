/*
 * Logs the result of a SetRoute call under the ClashConfigManager tag, together with the route
 * mode that was requested.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;

import io.reactivex.functions.Consumer;

public final class RouteResultLogger implements Consumer {
    /**
     * The branch order is reversed compared with the other result loggers: kind 0 is the failure
     * consumer that casts its argument to Throwable, and any other kind logs success.
     */
    public final int kind;
    public final int routeMode;

    /**
     * The parameter order is routeMode first, then kind, unlike ApiServersResultLogger.
     */
    public RouteResultLogger(int routeMode, int kind) {
        this.kind = kind;
        this.routeMode = routeMode;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0: {
                // SetRoute failed
                Throwable e = (Throwable) o;
                {
                    CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetRoute failed: " + routeMode, e);
                    return;
                }
            }

            default: {
                // SetRoute success
                {
                    CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetRoute success: " + routeMode);
                    return;
                }
            }
        }
    }
}
