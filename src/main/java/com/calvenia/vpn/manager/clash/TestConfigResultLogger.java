/*
 * Logs whether a SetTestConfig update succeeded or failed, with the config in the message under
 * the ClashConfigManager tag. Kind 0 is the success consumer. Any other kind is the failure
 * consumer, whose argument is cast to Throwable and passed to errorWithException.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean;

import io.reactivex.functions.Consumer;

public final class TestConfigResultLogger implements Consumer {
    public final int kind;
    /**
     * The config the caller asked for, logged in both branches through string concatenation.
     */
    public final ConfigBean config;

    public TestConfigResultLogger(ConfigBean config, int kind) {
        this.kind = kind;
        this.config = config;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0: {
                // SetTestConfig success
                {
                    CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager",
                            "SetTestConfig success: " + config);
                    return;
                }
            }
            default: {
                // SetTestConfig failed
                Throwable e = (Throwable) o;
                {
                    CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.vpn.manager.clash.ClashConfigManager",
                            "SetTestConfig failed: " + config, e);
                    return;
                }
            }
        }
    }
}
