/*
 * Deferred bodies for three operations, each building its Single only when call runs. Kind 0
 * reloads every config input from the repositories and proxies into the ClashConfigManager fields,
 * then returns the full update Single built from them. Kind 1 runs server activation on the io
 * scheduler and maps its result on the main thread. Any other kind stops the TUN service when it
 * is running and then clears the running flag.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.calvenia.datacenter.proxy.TestConfigProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.manager.PortManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public final class ClashTask implements Callable {
    public final int kind;
    /**
     * ClashConfigManager for kind 0, AppInfo.ServerBean for kind 1 and ClashStateManager
     * otherwise. It is cast without a check in call.
     */
    public final Object target;

    public ClashTask(Object that, int kind) {
        this.kind = kind;
        this.target = that;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final Object call() {
        switch (kind) {
            case 0: {
                // ApplyConfig real run
                ClashConfigManager configManager = (ClashConfigManager) target;
                CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashConfigManager", "ApplyConfig real run");
                // the repositories are touched before reading their current values
                VPNRepository.getInstance();
                // The fields are written before buildUpdateConfig, and the update is built from
                // those same fields. Later setter calls in ClashSetterTask compare against and
                // reuse these fresh values.
                configManager.routeId = VPNRepository.getRoute();
                VPNRepository.getInstance();
                configManager.enhancedMode = AppProxy.getInstance().appInfo.getEnhancedMode();
                VPNRepository.getInstance();
                ServersManager.getInstance();
                configManager.servers = ServersProxy.getInstance().servers;
                CommonRepository.getInstance();
                configManager.testConfig = TestConfigProxy.getInstance().config;
                configManager.rule = ClashRuleManager.getInstance().currentRule;
                CommonRepository.getInstance();
                // Reads through serverConfig.getData(), so the server config must already be
                // loaded when this runs.
                configManager.apiServers = ServerConfigProxy.getInstance().serverConfig.getData().getApiServers2();
                // The port is the only input not stored on the manager; it is read from
                // PortManager at each call.
                return configManager.buildUpdateConfig(configManager.routeId, PortManager.getInstance().getPort(), configManager.controllerAddress, configManager.secret, configManager.enhancedMode, configManager.servers, configManager.testConfig, configManager.rule, configManager.apiServers);
            }
            case 1: {
                // ActiveServer real run
                AppInfo.ServerBean server = (AppInfo.ServerBean) target;
                CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashServerManager", "ActiveServer real run: " + server);
                // ServerActivator tag 2 is the create body and tag 3 the map step, and both hold
                // the same server.
                ServerActivator activator = new ServerActivator(server, 2);
                // Activation runs on Schedulers.io(), and its result is observed on the main thread
                // before the mapping step.
                Single observed = new SingleCreate<>(activator).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                ServerActivator mapper = new ServerActivator(server, 3);
                return new SingleMap<>(observed, mapper);
            }

            default: {
                // stopClash
                ClashStateManager stateManager = (ClashStateManager) target;
                Single s;
                // Already stopped: completes with TRUE and does not touch the service.
                if (!stateManager.running) {
                    s = Single.just(Boolean.TRUE);
                } else {
                    CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashStateManager", "stopClash");
                    ClashStateTask stopTask = new ClashStateTask(stateManager, 1);
                    // The stop body (kind 1) is subscribed and observed on the main thread. Kind 4
                    // then sets running to false, and only after the stop succeeds.
                    Single observed = new SingleCreate<>(stopTask).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
                    ClashStateTask task = new ClashStateTask(stateManager, 4);
                    s = new SingleMap<>(observed, task);
                }
                return s;
            }
        }
    }
}
