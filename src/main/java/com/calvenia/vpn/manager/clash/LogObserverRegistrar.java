/*
 * Kotlin callback that takes an IClashManager and passes its e method a new ClashLogObserver bound
 * to the stored log manager.
 */
package com.calvenia.vpn.manager.clash;

import com.github.kr328.clash.service.remote.IClashManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LogObserverRegistrar implements Function1 {
    public final ClashLogManager logManager;

    public LogObserverRegistrar(ClashLogManager clashLogManager) {
        this.logManager = clashLogManager;
    }

    @Override
    public final Object invoke(Object obj) {
        ((IClashManager) obj).e(new ClashLogObserver(this.logManager));
        // Returns Unit because the Kotlin function type requires a value.
        return Unit.INSTANCE;
    }
}
