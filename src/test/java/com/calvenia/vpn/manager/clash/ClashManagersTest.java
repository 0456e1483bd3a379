/*
 * Exercises the Clash managers that DeviceOrderApp creates at start, working with Remote and
 * Clash. Server lists are built from JSON that names two local ports, one held open by a
 * ServerSocket and one closed, and are pushed through ServersProxy. idleUntil then waits for
 * background work, and the test reads back the YAML config file at Clash.d with SnakeYAML.
 * tearDown stops a running VPN and closes the held sockets, so each test starts without an engine
 * or listeners left from the one before.
 */
package com.calvenia.vpn.manager.clash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.datacenter.gson.Gsons;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.AppDriver;
import com.github.kr328.clash.LogcatActivity;
import com.github.kr328.clash.LogcatService;
import com.github.kr328.clash.core.Clash;
import com.github.kr328.clash.core.model.LogMessage;
import com.github.kr328.clash.remote.Remote;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;

/**
 * The Clash managers as the app creates them at start (VPNProvider), joined to the engine
 * stand-in: the config they write, the VPN start and stop, and the delay tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class ClashManagersTest {
    /**
     * Listening sockets stay open for the whole test so the open node answers, and tearDown closes
     * them.
     */
    private final List<ServerSocket> sockets = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        ClashStateManager stateManager = ClashStateManager.getInstance();
        // createRestartSingle stops a running engine, as startsThenStopsTheVpn shows; test()
        // subscribes so the work runs, and its result is not checked.
        if (stateManager.running) {
            stateManager.createRestartSingle().test();
            idleUntil(() -> !stateManager.running);
        }
        for (ServerSocket socket : sockets) socket.close();
    }

    @Test
    public void writesConfigForServerListAndRoute() throws Exception {
        ClashConfigManager manager = ClashConfigManager.getInstance();
        ServersProxy.getInstance().updateServers(servers(freePort(true), freePort(false)), true);
        // The file is parsed only once applyState reads 1, the server list is held and the config
        // file exists.
        idleUntil(() -> manager.applyState == 1 && manager.servers != null && new File(Clash.d).exists());

        Map<String, Object> config = config();
        assertEquals(manager.controllerAddress, config.get("external-controller"));
        assertEquals(manager.secret, config.get("secret"));
        // Each proxy takes its node's name with "_0" appended; the '#' and '/' in "Rio #2/open"
        // stay as they are.
        assertEquals(Arrays.asList("Rio #2/open_0", "closed_0"), names(config.get("proxies")));
        Map<String, Object> select = group(config, "PROXY");
        // The PROXY select group lists the url-test group first, then the proxies in server order.
        assertEquals(Arrays.asList("PROXY-url-test", "Rio #2/open_0", "closed_0"), select.get("proxies"));
        assertEquals("url-test-2", group(config, "PROXY-url-test").get("type"));
        assertEquals("114.114.114.114", dns(config).get(0));
        // the backend's API server (a v4 literal) goes direct before the rule file's rules
        List<?> rules = (List<?>) config.get("rules");
        assertEquals("IP-CIDR,127.0.0.1/32,DIRECT,no-resolve", rules.get(0));
        assertEquals("MATCH,PROXY", rules.get(rules.size() - 1));

        // Changing the route rewrites the config in the background, so the wait checks routeId,
        // applyState and the new first nameserver together.
        VPNRepository.setRoute(1);
        idleUntil(() -> manager.routeId == 1 && manager.applyState == 1 && dns(config()).get(0).equals("8.8.8.8"));
        assertEquals(Arrays.asList("8.8.8.8", "8.8.4.4", "1.1.1.1"), dns(config()));
        rules = (List<?>) config().get("rules");
        // With route 1 the final rule sends unmatched traffic DIRECT instead of to PROXY.
        assertEquals("MATCH,DIRECT", rules.get(rules.size() - 1));
    }

    @Test
    public void apiServerRulesForNamesAndAddresses() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream rules = new ByteArrayInputStream("rules:\n  - MATCH,PROXY\n".getBytes(StandardCharsets.UTF_8));
        // From the three URLs: the host name gives a DOMAIN rule, the bracketed IPv6 literal gives
        // an IP-CIDR /128 rule with no-resolve, and the string that is not a URL gives no rule;
        // address rules come before name rules whatever the input order, and the file's own rules
        // follow.
        ClashConfigManager.appendApiServerRules(out, rules, Arrays.asList(
                "https://api.example.com/v2", "http://[::1]:8080/", "not a url"));
        Map<?, ?> written = (Map<?, ?>) new Load(LoadSettings.builder().build()).loadFromString(out.toString("UTF-8"));
        assertEquals(Arrays.asList("IP-CIDR,::1/128,DIRECT,no-resolve", "DOMAIN,api.example.com,DIRECT", "MATCH,PROXY"),
                written.get("rules"));

        // a rule file with no rules: key gets a list holding the direct rules alone
        out.reset();
        ClashConfigManager.appendApiServerRules(out, new ByteArrayInputStream("mode: rule\n".getBytes(StandardCharsets.UTF_8)),
                Arrays.asList("https://api.example.com/v2"));
        written = (Map<?, ?>) new Load(LoadSettings.builder().build()).loadFromString(out.toString("UTF-8"));
        assertEquals(Arrays.asList("DOMAIN,api.example.com,DIRECT"), written.get("rules"));
        // Keys other than rules pass through unchanged.
        assertEquals("rule", written.get("mode"));
    }

    @Test
    public void startsThenStopsTheVpn() {
        // the user gave the VPN consent before
        ShadowVpnService.setPrepareResult(null);
        ClashStateManager stateManager = ClashStateManager.getInstance();
        // test() subscribes so the submitted task runs; the wait that follows watches the running
        // flag.
        stateManager.taskManager.submit(new ClashSetterTask(5, stateManager, null)).test();
        idleUntil(() -> stateManager.running);
        // Remote.h follows the VPN here: true after the start and false after the stop.
        assertTrue(Remote.h);

        stateManager.createRestartSingle().test();
        idleUntil(() -> !stateManager.running);
        assertFalse(Remote.h);
    }

    @Test
    public void delayTestsReachOpenPortAndTimeOutOnClosedOne() throws Exception {
        ClashNetManager netManager = ClashNetManager.getInstance();
        Map<String, Long> delays = new HashMap<>();
        int[] timedOut = {0};
        // onModeChanged's mode goes into timedOut, which the test expects to be 1 once the closed
        // node has timed out.
        netManager.listeners.add(new ClashNetManager.Listener() {
            @Override
            public void onModeChanged(int nodeCount, int mode) {
                timedOut[0] = mode;
            }

            @Override
            public void onDelayChanged(String nodeName, Long delay) {
                delays.put(nodeName, delay);
            }
        });
        ServersProxy.getInstance().updateServers(servers(freePort(true), freePort(false)), true);
        // The wait lasts until both nodes have a final delay, one that is neither missing nor -2.
        idleUntil(() -> final_(delays.get("Rio #2/open_0")) && final_(delays.get("closed_0")));

        assertTrue("open port answers: " + delays, delays.get("Rio #2/open_0") >= 0);
        // A port with no listener reports -1.
        assertEquals(Long.valueOf(-1), delays.get("closed_0"));
        assertEquals(1, timedOut[0]);
    }

    @Test
    public void clashLogLinesReachTheLogScreen() {
        Application app = RuntimeEnvironment.getApplication();
        LogcatService service = Robolectric.setupService(LogcatService.class);
        // bindService for LogcatService now hands back this service's binder, so binding works
        // without a real service start.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LogcatService.class), service.onBind(null));
        LogcatActivity activity = Robolectric.buildActivity(LogcatActivity.class).setup().get();
        // The log manager has bound once it holds this same service instance.
        idleUntil(() -> ClashLogManager.getInstance().logcatService == service);

        Clash.log(LogMessage.Level.Warning, "route changed for the test");
        // The view tree used here: the content frame's first child holds the RecyclerView as its
        // first child, and each row has the level at child 0 and the message at child 2.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView list = (RecyclerView) root.getChildAt(0);
        idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView level = (TextView) ((ViewGroup) row).getChildAt(0);
                TextView message = (TextView) ((ViewGroup) row).getChildAt(2);
                // The first row with the message decides the result: it passes only if its level
                // reads Warning.
                if (message.getText().toString().equals("route changed for the test")) return level.getText().toString().equals("Warning");
            }
            return false;
        });
    }

    /**
     * null means no report yet and -2 means still pending; any other value, including -1 for a
     * timeout, is final.
     */
    private static boolean final_(Long delay) {
        return delay != null && delay != -2L;
    }

    /** Two available nodes on this machine: one port with a listener (its name holds '#' and '/'), one without. */
    private static ServersBean servers(int openPort, int closedPort) {
        String json = "{\"labels\":[],\"filters\":[],\"nodes\":["
                + node(1, "Rio #2/open", openPort) + "," + node(2, "closed", closedPort) + "]}";
        return Gsons.proxyGson.fromJson(json, new TypeToken<ServersBean>() {}.getType());
    }

    private static String node(int id, String name, int port) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"server\":\"127.0.0.1\",\"port\":" + port
                + ",\"type\":\"socks5\",\"node_status\":2,\"node_class\":0,\"nation\":\"us\",\"labels\":[],\"filters\":[]}";
    }

    private int freePort(boolean listening) throws Exception {
        // Port 0 on the loopback address makes the system pick a free port, with a backlog of 50.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        // A socket that should not listen is closed at once, so nothing listens on its port.
        if (listening) sockets.add(socket); else socket.close();
        return port;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> config() throws Exception {
        try (InputStream in = new FileInputStream(Clash.d)) {
            return (Map<String, Object>) new Load(LoadSettings.builder().build()).loadFromInputStream(in);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> dns(Map<String, Object> config) {
        // The nameserver list sits under the dns key.
        return (List<String>) ((Map<String, Object>) config.get("dns")).get("nameserver");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> group(Map<String, Object> config, String name) {
        for (Object g : (List<?>) config.get("proxy-groups")) {
            if (name.equals(((Map<String, Object>) g).get("name"))) return (Map<String, Object>) g;
        }
        // A missing group fails the test and names the group.
        throw new AssertionError("no group " + name);
    }

    private static List<Object> names(Object proxies) {
        List<Object> names = new ArrayList<>();
        for (Object p : (List<?>) proxies) names.add(((Map<?, ?>) p).get("name"));
        return names;
    }

    /** Runs the main looper (its clock 100 ms a step), and lets the IO threads work, until the condition holds (10 s at most). */
    private static void idleUntil(Condition condition) {
        // The 10 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each step moves the looper 100 ms and then sleeps 20 ms of real time, so IO threads
            // can post results that the next step runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // An exception from the condition counts as not yet reached.
                if (condition.holds()) return;
            } catch (Exception ignored) {
                // the file is being rewritten
            }
            // The deadline is checked after the condition, so a condition that holds at the last
            // step still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Unlike BooleanSupplier, this lets a condition throw checked exceptions, such as those from
     * reading the config file.
     */
    private interface Condition {
        boolean holds() throws Exception;
    }
}
