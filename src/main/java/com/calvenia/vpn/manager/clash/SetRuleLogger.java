/*
 * Logs the result of setting a rule: type 0 treats its input as a success Optional and writes a
 * warning, and any other type treats it as a Throwable and writes an error with it attached. The
 * rule appears through its string form.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.Optional;

import io.reactivex.functions.Consumer;

public final class SetRuleLogger implements Consumer {
    public final int type;
    public final ClashRuleManager.RuleBean rule;

    public SetRuleLogger(ClashRuleManager.RuleBean ruleBean, int type) {
        this.type = type;
        this.rule = ruleBean;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                Optional optional = (Optional) obj;
                CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetRule success: " + this.rule);
                return;
            default:
                Throwable th = (Throwable) obj;
                CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetRule failed: " + this.rule, th);
                return;
        }
    }
}
