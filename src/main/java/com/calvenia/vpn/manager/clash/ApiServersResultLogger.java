/*
 * Logs the outcome of a SetApiServers update under the ClashConfigManager tag. Kind 0 is used as
 * the success consumer and writes a warning, and any other kind is the failure consumer, which
 * passes its Throwable to errorWithException along with the captured server list.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class ApiServersResultLogger implements Consumer {
    /**
     * Selects the branch in accept. 0 ignores its argument, and any other value casts the argument
     * to Throwable.
     */
    public final int kind;
    public final List apiServers;

    public ApiServersResultLogger(int kind, List apiServers) {
        this.kind = kind;
        this.apiServers = apiServers;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0: {
                // SetApiServers success
                {
                    CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetApiServers success: " + apiServers);
                    return;
                }
            }
            default: {
                // SetApiServers failed
                Throwable e = (Throwable) o;
                {
                    CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetApiServers failed: " + apiServers, e);
                    return;
                }
            }
        }
    }
}
