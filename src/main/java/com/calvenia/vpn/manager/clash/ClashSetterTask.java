/*
 * Deferred bodies for the config setters and for starting the VPN, each returning a Single that is
 * built only when call runs. Kinds 0 to 4 each compare one new value (test config, API servers,
 * enhanced mode, rule or servers) with the manager's current one. An equal value yields an empty
 * Optional at once. Otherwise a full update is built from the manager's current fields with the
 * new value put in, observed on the main thread, and mapped through a ConfigFieldSetter built with
 * that value. Any other kind starts the TUN service, asking for VPN permission first when the
 * system needs it, and ends by setting running to true.
 */
package com.calvenia.vpn.manager.clash;

import android.content.Intent;
import android.net.VpnService;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.LifecycleOwner;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.CallbackDispatcher;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.vpn.manager.PortManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.Objects;

import java.util.List;
import java.util.concurrent.Callable;

public final class ClashSetterTask implements Callable {
    public final int kind;
    /**
     * ClashConfigManager for kinds 0 to 4 and ClashStateManager otherwise. It is cast in call
     * without a check, so a mismatched owner throws ClassCastException.
     */
    public final Object owner;
    /**
     * The new value for the setter kinds, or, for the start kind, the LifecycleOwner whose cached
     * launcher can request VPN permission (it may be null).
     */
    public final Object argument;

    public ClashSetterTask(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final Object call() {
        switch (kind) {
            case 0: {
                // SetTestConfig real run
                ClashConfigManager configManager = (ClashConfigManager) owner;
                ConfigBean testConfig = (ConfigBean) argument;
                {
                    Single s;
                    CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetTestConfig real run: " + testConfig);
                    // Objects.equals treats a null current config and a null new one as equal, so
                    // that case also skips the update.
                    if (Objects.equals(configManager.testConfig, testConfig)) {
                        // No change: completes at once with an empty Optional and does not touch
                        // the manager.
                        s = Single.just(Optional.EMPTY);
                    } else {
                        int routeId = configManager.routeId;
                        int port = PortManager.getInstance().getPort();
                        String controllerAddress = configManager.controllerAddress;
                        String secret = configManager.secret;
                        String enhancedMode = configManager.enhancedMode;
                        ServersBean servers = configManager.servers;
                        ClashRuleManager.RuleBean rule = configManager.rule;
                        List apiServers = configManager.apiServers;
                        // Every other argument is read from the manager at call time, so the
                        // update combines the latest route, port, controller, secret and other
                        // settings with the one new value.
                        s = configManager.buildUpdateConfig(routeId, port, controllerAddress, secret, enhancedMode, servers, testConfig, rule, apiServers);
                        // The result is moved to the main thread before the ConfigFieldSetter step
                        // runs.
                        s = s.observeOn(AndroidSchedulers.mainThread());
                        // Tag 3 pairs the ConfigFieldSetter with the test config. SingleMap calls
                        // it only after the update succeeds, and an error skips it and goes
                        // straight downstream.
                        ConfigFieldSetter setter = new ConfigFieldSetter(configManager, testConfig, 3);
                        s = new SingleMap<>(s, setter);
                    }
                    return s;
                }
            }
            case 1: {
                // SetApiServers real run
                ClashConfigManager configManager = (ClashConfigManager) owner;
                List apiServers = (List) argument;
                {
                    Single s;
                    CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetApiServers real run: " + apiServers);
                    // List equality compares element by element, so a different list instance with
                    // the same servers in the same order still counts as no change.
                    if (Objects.equals(configManager.apiServers, apiServers)) {
                        s = Single.just(Optional.EMPTY);
                    } else {
                        int routeId = configManager.routeId;
                        int port = PortManager.getInstance().getPort();
                        String controllerAddress = configManager.controllerAddress;
                        String secret = configManager.secret;
                        String enhancedMode = configManager.enhancedMode;
                        ServersBean servers = configManager.servers;
                        ConfigBean testConfig = configManager.testConfig;
                        ClashRuleManager.RuleBean rule = configManager.rule;
                        s = configManager.buildUpdateConfig(routeId, port, controllerAddress, secret, enhancedMode, servers, testConfig, rule, apiServers);
                        s = s.observeOn(AndroidSchedulers.mainThread());
                        // Tag 1 pairs the ConfigFieldSetter with the API server list.
                        ConfigFieldSetter setter = new ConfigFieldSetter(configManager, apiServers, 1);
                        s = new SingleMap<>(s, setter);
                    }
                    return s;
                }
            }
            case 2: {
                // SetEnhancedMode real run
                ClashConfigManager configManager = (ClashConfigManager) owner;
                String enhancedMode = (String) argument;
                {
                    Single s;
                    CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetEnhancedMode real run: ".concat(enhancedMode));
                    // The mode is compared by calling equals on the stored value rather than
                    // through Objects.equals.
                    if (configManager.enhancedMode.equals(enhancedMode)) {
                        s = Single.just(Optional.EMPTY);
                    } else {
                        int routeId = configManager.routeId;
                        int port = PortManager.getInstance().getPort();
                        String controllerAddress = configManager.controllerAddress;
                        String secret = configManager.secret;
                        ServersBean servers = configManager.servers;
                        ConfigBean testConfig = configManager.testConfig;
                        ClashRuleManager.RuleBean rule = configManager.rule;
                        List apiServers = configManager.apiServers;
                        s = configManager.buildUpdateConfig(routeId, port, controllerAddress, secret, enhancedMode, servers, testConfig, rule, apiServers);
                        s = s.observeOn(AndroidSchedulers.mainThread());
                        // Tag 2 pairs with enhanced mode, in the same way that 1 pairs with API
                        // servers, 3 with the test config, 4 with the rule and 0 with servers.
                        ConfigFieldSetter setter = new ConfigFieldSetter(configManager, enhancedMode, 2);
                        s = new SingleMap<>(s, setter);
                    }
                    return s;
                }
            }
            case 3: {
                // SetRule real run
                ClashConfigManager configManager = (ClashConfigManager) owner;
                ClashRuleManager.RuleBean rule = (ClashRuleManager.RuleBean) argument;
                {
                    Single s;
                    CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetRule real run: " + rule);
                    // The rule is also compared by calling equals on the stored value.
                    if (configManager.rule.equals(rule)) {
                        s = Single.just(Optional.EMPTY);
                    } else {
                        int routeId = configManager.routeId;
                        int port = PortManager.getInstance().getPort();
                        String controllerAddress = configManager.controllerAddress;
                        String secret = configManager.secret;
                        String enhancedMode = configManager.enhancedMode;
                        ServersBean servers = configManager.servers;
                        ConfigBean testConfig = configManager.testConfig;
                        List apiServers = configManager.apiServers;
                        s = configManager.buildUpdateConfig(routeId, port, controllerAddress, secret, enhancedMode, servers, testConfig, rule, apiServers);
                        s = s.observeOn(AndroidSchedulers.mainThread());
                        // Tag 4 pairs the ConfigFieldSetter with the rule.
                        ConfigFieldSetter setter = new ConfigFieldSetter(configManager, rule, 4);
                        s = new SingleMap<>(s, setter);
                    }
                    return s;
                }
            }
            case 4: {
                // SetServers real run
                ClashConfigManager configManager = (ClashConfigManager) owner;
                ServersBean servers = (ServersBean) argument;
                {
                    Single s;
                    // Only the bean's hash code, or "null", is logged, not its contents.
                    CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "SetServers real run: " + (servers == null ? "null" : servers.hashCode()));
                    if (Objects.equals(configManager.servers, servers)) {
                        s = Single.just(Optional.EMPTY);
                    } else {
                        int routeId = configManager.routeId;
                        int port = PortManager.getInstance().getPort();
                        String controllerAddress = configManager.controllerAddress;
                        String secret = configManager.secret;
                        String enhancedMode = configManager.enhancedMode;
                        ConfigBean testConfig = configManager.testConfig;
                        ClashRuleManager.RuleBean rule = configManager.rule;
                        List apiServers = configManager.apiServers;
                        s = configManager.buildUpdateConfig(routeId, port, controllerAddress, secret, enhancedMode, servers, testConfig, rule, apiServers);
                        s = s.observeOn(AndroidSchedulers.mainThread());
                        // Tag 0 pairs the ConfigFieldSetter with the server set.
                        ConfigFieldSetter setter = new ConfigFieldSetter(configManager, servers, 0);
                        s = new SingleMap<>(s, setter);
                    }
                    return s;
                }
            }
            default: {
                // startClash
                ClashStateManager stateManager = (ClashStateManager) owner;
                LifecycleOwner lifecycleOwner = (LifecycleOwner) argument;
                Single s;
                // Already running: completes with TRUE without logging, asking for permission or
                // touching the service.
                if (stateManager.running) {
                    s = Single.just(Boolean.TRUE);
                } else {
                    CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashStateManager", "startClash");
                    // VpnService.prepare returns an Intent while the user has not yet granted VPN
                    // permission, and null when the VPN may be started directly.
                    Intent intent = VpnService.prepare(Utils.getApp());
                    Single started;
                    if (intent != null) {
                        // VPN permission still has to be granted by the user
                        if (lifecycleOwner == null) {
                            ApiException error = new ApiException(Utils.getApp().getString(R.string.app_unable_to_start_vpn), 0, null);
                            started = Single.error(error);
                        } else {
                            // Launchers are cached per lifecycle owner in the state manager. An
                            // owner that never stored one, or whose entry was removed on destroy,
                            // gets the same error as a missing owner.
                            ActivityResultLauncher launcher = (ActivityResultLauncher) stateManager.cache.get(lifecycleOwner);
                            if (launcher == null) {
                                ApiException error = new ApiException(Utils.getApp().getString(R.string.app_unable_to_start_vpn), 0, null);
                                started = Single.error(error);
                            } else {
                                // CallbackDispatcher (tag 4) gets the manager, launcher and intent
                                // and serves as the create body of the permission Single, which is
                                // subscribed on the main thread. ClashStateTask.onActivityResult
                                // completes stateManager.emitter with the user's answer. On
                                // success, kind 3 flat-maps it into the actual TUN start.
                                CallbackDispatcher dispatcher = new CallbackDispatcher(4, stateManager, launcher, intent);
                                Single permission = new SingleCreate<>(dispatcher).subscribeOn(AndroidSchedulers.mainThread());
                                ClashStateTask startTask = new ClashStateTask(stateManager, 3);
                                started = new SingleFlatMap<>(permission, startTask);
                            }
                        }
                    } else {
                        // Permission is already held, so the TUN service is started directly
                        // through kind 0, subscribed on the main thread.
                        ClashStateTask startTask = new ClashStateTask(stateManager, 0);
                        started = new SingleCreate<>(startTask).subscribeOn(AndroidSchedulers.mainThread());
                    }
                    Single observed = started.observeOn(AndroidSchedulers.mainThread());
                    // Whichever path ran, a successful start is mapped by kind 5, which falls to
                    // the default branch of apply and sets running to true. Errors pass through
                    // without touching running.
                    ClashStateTask task = new ClashStateTask(stateManager, 5);
                    s = new SingleMap<>(observed, task);
                }
                return s;
            }
        }
    }
}
