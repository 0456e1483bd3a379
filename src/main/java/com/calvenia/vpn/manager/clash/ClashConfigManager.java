/*
 * Keeps the Clash core's configuration in step with app state. The singleton picks a controller
 * port and a random secret, starts one config apply, then listens on the VPN and common event
 * buses for changes to route, enhanced mode, servers, test config and server config. Each change
 * is submitted as a task to ClashTaskManager's queue. Results are logged and moved to the main
 * thread for callbacks. applyCounter stamps each full apply and each servers change, and
 * setApplyState broadcasts state changes to the registered Listener objects. appendApiServerRules
 * separately rewrites a YAML config so that API server hosts get DIRECT rules ahead of all other
 * rules.
 */
package com.calvenia.vpn.manager.clash;

import android.os.DeadObjectException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.datacenter.event.EnhancedModeChangedEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.event.ServersChangedEvent;
import com.calvenia.datacenter.event.TestConfigChangedEvent;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.manager.PortManager;
import com.calvenia.vpn.util.PortPicker;
import com.calvenia.vpn.util.ValidUtil;
import com.github.kr328.clash.remote.Remote;
import com.github.kr328.clash.service.store.ServiceStore;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleDoOnError;
import io.reactivex.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.schedulers.SingleScheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.snakeyaml.engine.v2.api.Dump;
import org.snakeyaml.engine.v2.api.DumpSettings;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.common.FlowStyle;

public class ClashConfigManager {
    /**
     * Set on the first getInstance call. The constructor's side effects (port choice, first apply,
     * event bus registration) therefore happen at that moment.
     */
    public static ClashConfigManager instance;

    public int routeId;
    public String enhancedMode;
    public ServersBean servers;
    public com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean testConfig;
    public ClashRuleManager.RuleBean rule;
    public List apiServers;

    /**
     * A single-thread scheduler: the ConfigWriteTask built by each buildUpdateConfig call is
     * subscribed on it, so that subscription work runs one at a time on one thread.
     */
    public final SingleScheduler scheduler = new SingleScheduler();

    public final ServiceStore serviceStore = new ServiceStore(Utils.getApp());
    /**
     * Fixed for the life of this manager; built once in the constructor from the chosen port on
     * loopback.
     */
    public final String controllerAddress;
    public final String secret;

    /**
     * Notified in list order by setApplyState.
     */
    public final LinkedList<Listener> listeners = new LinkedList<>();

    public boolean configReady;

    public ClashConfigManager() {
        configReady = false;
        // A port already stored in PortManager.preferredPort is reused, so every construction
        // after the first uses the same controller port without searching again.
        int port;
        PortManager portManager = PortManager.getInstance();
        if (portManager.preferredPort != null) {
            port = portManager.preferredPort;
        } else {
            // When searching, selectedPort is excluded so the controller does not take that port.
            final var exclude = new ArrayList<Integer>();
            if (portManager.selectedPort != null) {
                exclude.add(portManager.selectedPort);
            }

            Integer foundPort = PortPicker.findFreePort(exclude);
            if (foundPort == null) {
                // If PortPicker finds no free port, 9090 is used without checking that it is free.
                foundPort = 9090;
            }
            // Storing the port here is what lets later constructions skip the search.
            portManager.preferredPort = foundPort;
            port = foundPort;
        }
        controllerAddress = "127.0.0.1:" + port;

        Random secureRandom = new SecureRandom();

        // 32 characters are drawn with SecureRandom from 62 letters and digits, which gives about
        // 32 × 5.95 ≈ 190 bits.
        StringBuilder secret = new StringBuilder();
        String options = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 32; i++) {
            secret.append(options.charAt(secureRandom.nextInt(options.length())));
        }

        this.secret = secret.toString();

        // The first apply is submitted from inside the constructor, so simply calling getInstance
        // starts a config apply.
        applyConfig();

        // RemoteStateObserver is also used by ClashLogManager, which passes itself and 1; here it
        // gets this manager and 0.
        Remote.g.add(new RemoteStateObserver(this, 0));

        ClashRuleManager.getInstance().configHolder = new DelayTestTask(this);
        // Registration on both buses lets the @Subscribe handlers below receive events posted on
        // either bus; each handler is delivered on the main thread because of ThreadMode.MAIN.
        VPNRepository.getInstance().getEventBus().register(this);
        CommonRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Creates the manager on the first call; later calls return the same object.
     */
    public static ClashConfigManager getInstance() {
        if (instance == null) {
            instance = new ClashConfigManager();
        }

        return instance;
    }

    /**
     * Starts at 1. applyConfig and onServersChanged set it to 0 when they begin.
     */
    @ServerApplyState
    public int applyState = 1;

    /**
     * Incremented by every applyConfig and onServersChanged call, and shared between them. For
     * example, the constructor's apply gets 1 and the next apply or servers change gets 2.
     */
    public int applyCounter = 0;

    /**
     * A DeadObjectException, whether it is the throwable itself or its direct cause, is only
     * logged with its stack trace. Any other error is shown as an error toast. Only one level of
     * cause is checked.
     */
    public static void reportError(Throwable throwable) {
        if (throwable instanceof DeadObjectException || (throwable.getCause() instanceof DeadObjectException)) {
            CentralHub.getInstance(ILogger.class).errorWithException(ClashConfigManager.class.getName(), throwable.toString(), throwable);
        } else {
            CentralHub.getInstance(IToast.class).showError(throwable);
        }
    }

    /**
     * 读取 YAML 配置，为每个 API 服务器的主机在规则最前面加上直连规则，再写出。
     */
    public static void appendApiServerRules(OutputStream output, InputStream input, List apiServers) throws IOException {
        Map config;
        // When available() reports 0, the input is not parsed; the output is then a config with
        // only a rules list holding the added entries.
        if (input.available() > 0) {
            // The loaded root is cast to Map, so a YAML document whose top level is not a mapping
            // throws ClassCastException here.
            config = (Map) new Load(LoadSettings.builder().setCodePointLimit(20971520).build())
                    .loadFromInputStream(input);
        } else {
            HashMap emptyConfig = new HashMap<>();
            config = emptyConfig;
            emptyConfig.put("rules", new ArrayList<>());
        }
        List rules = (List) config.get("rules");
        // A config without a rules key gets a new list stored under that key, so the inserts below
        // end up in the written output.
        if (rules == null) {
            rules = new ArrayList<>();
            config.put("rules", rules);
        }
        // Each rule is inserted at index 0, so the last API server's rule comes first and all of
        // them come before the existing rules. For example, [a, b] gives b's rule, then a's rule,
        // then the old rules.
        for (String apiServer : (List<String>) apiServers) {
            URL url;
            try {
                // An entry that is not a valid URL is skipped without logging.
                url = new URL(apiServer);
            } catch (MalformedURLException e) {
                continue;
            }
            String host = url.getHost();
            // URL.getHost() gives an IPv6 literal in brackets; the patterns match it bare.
            if (host != null && host.startsWith("[") && host.endsWith("]")) {
                host = host.substring(1, host.length() - 1);
            }
            if (TextUtils.isEmpty(host)) {
                CentralHub.getInstance(ILogger.class)
                        .error(ClashConfigManager.class.getName(), "Wrong apiServer: " + url);
                continue;
            }
            // If either pattern is null, that address family is never treated as an IP, and the
            // host falls through to a DOMAIN rule.
            Pattern ipv4Pattern = ValidUtil.IPV4_PATTERN;
            Pattern ipv6Pattern = ValidUtil.IPV6_PATTERN;
            boolean isIpv4 = host != null && ipv4Pattern != null && ipv4Pattern.matcher(host).matches();
            boolean isIp = isIpv4
                    || (host != null && ipv6Pattern != null && ipv6Pattern.matcher(host).matches());
            if (isIp) {
                // An IP host gets a single-address CIDR with no-resolve. For an IPv4 host h this
                // is IP-CIDR,h/32,DIRECT,no-resolve; an IPv6 host gets /128 instead.
                rules.add(0, "IP-CIDR," + host + (isIpv4 ? "/32" : "/128") + ",DIRECT,no-resolve");
                continue;
            }
            // Any other host becomes an exact DOMAIN rule, which in Clash does not cover its
            // subdomains.
            rules.add(0, "DOMAIN," + url.getHost() + ",DIRECT");
        }
        // The whole config is dumped again in block style as UTF-8, so comments and layout from
        // the input are not carried over.
        output.write(new Dump(DumpSettings.builder().setDefaultFlowStyle(FlowStyle.BLOCK).build()).dumpToString(config)
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sets the apply state to 0, stamps a new counter value, and submits a ClashTask to the task
     * queue. The success or error arrives on the main thread.
     */
    public final void applyConfig() {
        CentralHub.getInstance(ILogger.class).warn(ClashConfigManager.class.getName(), "ApplyConfig start");

        // Listeners hear state 0 before the task is submitted, unless the state was already 0.
        setApplyState(0);

        applyCounter += 1;
        // A final copy is taken now because applyCounter can be incremented again before the
        // callbacks run; each callback gets the value of its own request.
        final int usedCounter = applyCounter;

        ClashTaskManager manager = ClashTaskManager.getInstance();
        // With ScopeProvider.UNBOUND, no lifecycle disposes the subscription; it ends only when
        // the Single succeeds or fails.
        Single<Object> observed = manager.taskManager.submit(new ClashTask(this, 0))
                .observeOn(AndroidSchedulers.mainThread());
        // ApplyConfigCallback 0 tells the listeners the applied servers (the delay tests start
        // from them), 1 reports the failure.
        observed
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(new ApplyConfigCallback(this, usedCounter, 0), new ApplyConfigCallback(this, usedCounter, 1));
    }

    /**
     * Equal values are ignored, so listeners are called only when the state actually changes. For
     * example, calling 0 twice in a row notifies them once.
     */
    public final void setApplyState(@ServerApplyState int state) {
        if (applyState == state) {
            return;
        }

        applyState = state;
        CentralHub.getInstance(ILogger.class).warn(ClashConfigManager.class.getName(), "onServerApplyStateChanged: " + state);
        // Iterating a snapshot lets a listener add or remove entries in listeners while being
        // notified without breaking the loop.
        final var copy = new ArrayList<>(listeners);
        for (final var o : copy) {
            o.onApplyStateChanged(state);
        }
    }

    /**
     * Builds but does not start the pipeline. When subscribed, ConfigWriteTask runs on the
     * single-thread scheduler. Its result is moved to the main thread and mapped through
     * ConfigLoadedNotifier. UpdateConfigLogger with 0 then handles success, and with 1 handles the
     * error. Nothing happens until the caller subscribes.
     */
    public final SingleDoOnError buildUpdateConfig(int routeId,
                                                   int mixedPort,
                                                   @NonNull String externalControllerAddress,
                                                   @NonNull String secret,
                                                   @NonNull String enhancedMode,
                                                   @Nullable ServersBean ss,
                                                   @Nullable com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean testConfig,
                                                   @Nullable ClashRuleManager.RuleBean rule,
                                                   @Nullable List<String> apiServers
    ) {
        // The secret is masked and servers are logged only by hashCode, which keeps the secret and
        // the full server list out of the log.
        CentralHub.getInstance(ILogger.class).warn(ClashConfigManager.class.getName(),
                        "UpdateConfig start. Route: " + routeId + ", mixedPort: " + mixedPort + ", externalController: " + externalControllerAddress + ", secret: ***" + ", enhancedMode: " + enhancedMode
                                + ", servers: " + (ss == null ? "null" : ss.hashCode()) + ", testConfig: " + testConfig + ", rule: " + rule + ", apiServers: " + apiServers
                );
        return new SingleDoOnError<>(
                new SingleDoOnSuccess<>(
                        new SingleMap<>(
                                new SingleCreate<>(new ConfigWriteTask(this, routeId, enhancedMode, ss, testConfig, mixedPort, externalControllerAddress, secret, rule, apiServers))
                                        .subscribeOn(scheduler)
                                        .observeOn(AndroidSchedulers.mainThread()),
                                new ConfigLoadedNotifier(this, routeId, mixedPort, externalControllerAddress, secret, enhancedMode, ss, rule)
                        ),
                        new UpdateConfigLogger(routeId, mixedPort, externalControllerAddress, secret, enhancedMode, ss, rule, 0)
                ),
                new UpdateConfigLogger(routeId, mixedPort, externalControllerAddress, secret, enhancedMode, ss, rule, 1)
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnhancedModeChanged(EnhancedModeChangedEvent event) {
        CentralHub.getInstance(ILogger.class).warn(getClass().getName(), "onEnhancedModeChanged: ".concat(event.mode));
        final String mode = event.mode;
        CentralHub.getInstance(ILogger.class).warn(getClass().getName(), "SetEnhancedMode Start: ".concat(mode));

        ClashTaskManager manager = ClashTaskManager.getInstance();
        new SingleDoOnError<Object>(
                new SingleDoOnSuccess<Object>(
                        manager.taskManager.submit(new ClashSetterTask(2, this, mode)),
                        result -> CentralHub.getInstance(ILogger.class).warn(getClass().getName(), "SetEnhancedMode Succeed. mode: " + mode)
                ),
                it -> {
                    String fullMessage = "SetEnhancedMode Failed. mode: " + mode;
                    CentralHub.getInstance(ILogger.class).errorWithException(getClass().getName(), fullMessage, it);
                }
        )
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(Functions.emptyConsumer(), new DelayFlowStep(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteChanged(RouteChangedEvent event) {
        CentralHub.getInstance(ILogger.class).warn(ClashConfigManager.class.getName(), "onRouteChanged: " + event.route);
        final int route = event.route;
        CentralHub.getInstance(ILogger.class).warn(ClashConfigManager.class.getName(), "SetRoute Start: " + route);

        ClashTaskManager manager = ClashTaskManager.getInstance();
        new SingleDoOnError<Object>(
                new SingleDoOnSuccess<Object>(
                        manager.taskManager.submit(new SetRouteTask(this, route)),
                        result -> CentralHub.getInstance(ILogger.class).warn(getClass().getName(), "SetRoute Succeed. Route: " + route)
                ),
                it -> {
                    String fullMessage = "SetRoute Failed. Route: " + route;
                    CentralHub.getInstance(ILogger.class).errorWithException(getClass().getName(), fullMessage, it);
                }
        )
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(Functions.emptyConsumer(), new DelayFlowStep(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerConfigChanged(ServerConfigChangedEvent event) {
        // event.data is cast without a check, so any payload other than a ServerConfigBean throws
        // ClassCastException on the main thread.
        final ServerConfigBean serverConfig = (ServerConfigBean) event.data;

        CentralHub.getInstance(ILogger.class).warn(ClashConfigManager.class.getName(), "onServerConfigChanged: " + serverConfig);

        // Only the API server list is taken from the server config; it is submitted as
        // ClashSetterTask code 1, and a failure is logged and then shown as an error toast.
        final var apiServers = serverConfig.getData().getApiServers2();

        CentralHub.getInstance(ILogger.class).warn(ClashConfigManager.class.getName(), "SetApiServers Start: " + apiServers);
        ClashTaskManager manager = ClashTaskManager.getInstance();
        new SingleDoOnError<Object>(
                new SingleDoOnSuccess<Object>(
                        manager.taskManager.submit(new ClashSetterTask(1, this, apiServers)),
                        result -> CentralHub.getInstance(ILogger.class).warn(getClass().getName(), "SetApiServers Succeed. servers: " + apiServers)
                ),
                it -> {
                    String fullMessage = "SetApiServers Failed. servers: " + apiServers;
                    CentralHub.getInstance(ILogger.class).errorWithException(getClass().getName(), fullMessage, it);
                }
        )
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(Functions.emptyConsumer(), CentralHub.getInstance(IToast.class)::showError);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServersChanged(ServersChangedEvent event) {
        ServersBean servers = event.servers;
        CentralHub.getInstance(ILogger.class).warn(ClashConfigManager.class.getName(), "onServersChanged: " + (servers == null ? "null" : servers.hashCode()));

        CentralHub.getInstance(ILogger.class).warn(ClashConfigManager.class.getName(), "ApplyServers start: " + (servers == null ? "null" : servers.hashCode()));

        setApplyState(0);

        applyCounter += 1;
        final int usedCounter = applyCounter;

        CentralHub.getInstance(ILogger.class).warn(ClashConfigManager.class.getName(),
                        "SetServers Start: " + (servers != null ? servers.hashCode() : "null")
                );
        ClashTaskManager manager = ClashTaskManager.getInstance();
        new SingleDoOnError<Object>(
                new SingleDoOnSuccess<Object>(
                        manager.taskManager.submit(new ClashSetterTask(4, this, servers)),
                        result -> CentralHub.getInstance(ILogger.class).warn(getClass().getName(), "SetServers Succeed: " + (servers == null ? "null" : servers.hashCode()))
                ),
                it -> {
                    String fullMessage = "SetServers Failed. " + (servers != null ? servers.hashCode() : "null");
                    CentralHub.getInstance(ILogger.class).errorWithException(getClass().getName(), fullMessage, it);
                }
        )
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(new ApplyServersCallback(this, servers, usedCounter, 0), new ApplyServersCallback(this, servers, usedCounter, 1));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTestConfigChanged(TestConfigChangedEvent event) {
        com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean testConfig = event.config;
        CentralHub.getInstance(ILogger.class).warn(ClashConfigManager.class.getName(), "onTestConfigChanged: " + testConfig);

        CentralHub.getInstance(ILogger.class).warn(ClashConfigManager.class.getName(), "SetTestConfig Start: " + testConfig);
        ClashTaskManager manager = ClashTaskManager.getInstance();
        new SingleDoOnError<Object>(
                new SingleDoOnSuccess<Object>(
                        manager.taskManager.submit(new ClashSetterTask(0, this, testConfig)),
                        result -> CentralHub.getInstance(ILogger.class).warn(getClass().getName(), "SetTestConfig Succeed. config: " + testConfig)
                ),
                it -> {
                    String fullMessage = "SetTestConfig Failed. " + testConfig;
                    CentralHub.getInstance(ILogger.class).errorWithException(getClass().getName(), fullMessage, it);
                }
        )
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(Functions.emptyConsumer(), CentralHub.getInstance(IToast.class)::showError);
    }

    /**
     * Source-retention marker for apply-state ints, such as the 0 and 1 used in this class; it is
     * dropped from compiled code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServerApplyState {
    }

    /**
     * In this class only onApplyStateChanged is called, from setApplyState, on the thread that
     * changes the state.
     */
    public interface Listener {
        void onConfigApplied();

        void onServersApplied(@Nullable ServersBean servers);

        void onApplyStateChanged(@ServerApplyState int state);
    }

    /**
     * No-op implementation, so a subclass overrides only the callbacks it needs.
     */
    public static class DefaultListener implements Listener {
        @Override
        public void onConfigApplied() {

        }

        @Override
        public void onServersApplied(@Nullable ServersBean servers) {

        }

        @Override
        public void onApplyStateChanged(int state) {

        }
    }
}
