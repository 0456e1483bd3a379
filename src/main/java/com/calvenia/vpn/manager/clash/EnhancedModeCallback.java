/*
 * Logs the outcome of setting the enhanced mode: type 0 takes a success value and writes a
 * warning, and any other type treats the input as a Throwable and writes an error with it
 * attached. Both messages carry the captured mode string.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.Optional;

import io.reactivex.functions.Consumer;

public final class EnhancedModeCallback implements Consumer {
    public final int type;
    public final String enhancedMode;

    public EnhancedModeCallback(String enhancedMode, int type) {
        this.type = type;
        this.enhancedMode = enhancedMode;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                Optional optional = (Optional) obj;
                CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetEnhancedMode success: " + this.enhancedMode);
                return;
            default:
                Throwable th = (Throwable) obj;
                CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetEnhancedMode failed: " + this.enhancedMode, th);
                return;
        }
    }
}
