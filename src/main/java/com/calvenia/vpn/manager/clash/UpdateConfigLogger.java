/*
 * Logs the outcome of a configuration update with the settings that went into it: route, mixed
 * port, controller address, enhanced mode, server list hash and rule. Type 0 treats the input as a
 * success Optional and logs a warning; any other type treats it as a Throwable and logs an error
 * carrying it. Both paths build the same comma-separated message and differ only in the opening
 * words and the log call.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;

import io.reactivex.functions.Consumer;

public final class UpdateConfigLogger implements Consumer {
    public final int type;
    public final int route;
    public final int mixedPort;
    public final String externalController;
    /**
     * Stored but never written out; both messages show *** in its place.
     */
    public final String secret;
    public final String enhancedMode;
    public final ServersBean servers;
    public final ClashRuleManager.RuleBean rule;

    public UpdateConfigLogger(int route, int mixedPort, String externalController, String secret, String enhancedMode, ServersBean serversBean, ClashRuleManager.RuleBean ruleBean, int type) {
        this.type = type;
        this.route = route;
        this.mixedPort = mixedPort;
        this.externalController = externalController;
        this.secret = secret;
        this.enhancedMode = enhancedMode;
        this.servers = serversBean;
        this.rule = ruleBean;
    }

    @Override
    public final void accept(Object obj) {
        // Used only by the failure branch; the success branch keeps its own local for the same
        // value.
        Object serversHash;
        switch (this.type) {
            case 0:
                Optional optional = (Optional) obj;
                ILogger iLogger = CentralHub.getInstance(ILogger.class);
                StringBuilder builder = androidx.activity.ClickAndStringHelpers.pairBuilder(this.route, "UpdateConfig success. Route: ", this.mixedPort, ", mixedPort: ", ", externalController: ");
                // The controller secret is masked in the log
                androidx.activity.ClickAndStringHelpers.appendAll(builder, this.externalController, ", secret: ", "***", ", enhancedMode: ");
                builder.append(this.enhancedMode);
                builder.append(", servers: ");
                // A missing server list logs as null; otherwise only its hash code is shown, e.g.
                // a list whose hashCode is 42 logs servers: 42.
                ServersBean serversBean = this.servers;
                Object successHash = "null";
                if (serversBean != null) {
                    successHash = Integer.valueOf(serversBean.hashCode());
                }
                builder.append(successHash);
                builder.append(", rule: ");
                builder.append(this.rule);
                iLogger.warn("com.calvenia.vpn.manager.clash.ClashConfigManager", builder.toString());
                return;
            default:
                Throwable th = (Throwable) obj;
                ILogger iLogger2 = CentralHub.getInstance(ILogger.class);
                StringBuilder builder2 = androidx.activity.ClickAndStringHelpers.pairBuilder(this.route, "UpdateConfig failed. Route: ", this.mixedPort, ", mixedPort: ", ", externalController: ");
                androidx.activity.ClickAndStringHelpers.appendAll(builder2, this.externalController, ", secret: ", "***", ", enhancedMode: ");
                builder2.append(this.enhancedMode);
                builder2.append(", servers: ");
                ServersBean serversBean2 = this.servers;
                if (serversBean2 != null) {
                    serversHash = Integer.valueOf(serversBean2.hashCode());
                } else {
                    serversHash = "null";
                }
                builder2.append(serversHash);
                builder2.append(", rule: ");
                builder2.append(this.rule);
                // The Throwable goes to errorWithException along with the message, so the failure
                // line keeps the exception that ended the update.
                iLogger2.errorWithException("com.calvenia.vpn.manager.clash.ClashConfigManager", builder2.toString(), th);
                return;
        }
    }
}
