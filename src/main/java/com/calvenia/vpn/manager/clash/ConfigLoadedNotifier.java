/*
 * Logs the settings of a just-loaded configuration as a warning, then tells each registered
 * ClashConfigManager listener that the configuration was applied. The incoming Optional is
 * returned as is, so the chain continues. It runs as a map step, so it fires only on success and
 * sees the listener list as it stands at that moment.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;

public final class ConfigLoadedNotifier implements Function {
    public final ClashConfigManager manager;
    public final int route;
    public final int mixedPort;
    public final String externalController;
    public final String secret;
    public final String enhancedMode;
    public final ServersBean servers;
    public final ClashRuleManager.RuleBean rule;

    public ConfigLoadedNotifier(ClashConfigManager clashConfigManager, int route, int mixedPort, String externalController, String secret, String enhancedMode, ServersBean serversBean, ClashRuleManager.RuleBean ruleBean) {
        this.manager = clashConfigManager;
        this.route = route;
        this.mixedPort = mixedPort;
        this.externalController = externalController;
        this.secret = secret;
        this.enhancedMode = enhancedMode;
        this.servers = serversBean;
        this.rule = ruleBean;
    }

    @Override
    public final Object apply(Object obj) {
        Optional optional = (Optional) obj;
        ILogger iLogger = CentralHub.getInstance(ILogger.class);
        StringBuilder builder = androidx.activity.ClickAndStringHelpers.pairBuilder(this.route, "onConfigLoaded. Route: ", this.mixedPort, " mixedPort: ", "externalController: ");
        // The controller secret is masked in the log
        androidx.activity.ClickAndStringHelpers.appendAll(builder, this.externalController, "secret: ", "***", "enhancedMode: ");
        builder.append(this.enhancedMode);
        builder.append("servers: ");
        // Servers appear only as their hash code, or as the text null when absent, so the node
        // list itself never lands in the log.
        ServersBean serversBean = this.servers;
        Object serversHash = "null";
        if (serversBean != null) {
            serversHash = Integer.valueOf(serversBean.hashCode());
        }
        builder.append(serversHash);
        builder.append("rule: ");
        builder.append(this.rule);
        iLogger.warn("com.calvenia.vpn.manager.clash.ClashConfigManager", builder.toString());
        // Iterating over a copy means a listener that adds or removes listeners inside
        // onConfigApplied cannot cause a ConcurrentModificationException on this loop.
        Iterator iterator = new ArrayList(this.manager.listeners).iterator();
        while (iterator.hasNext()) {
            ((ClashConfigManager.Listener) iterator.next()).onConfigApplied();
        }
        return optional;
    }
}
