/*
 * Stand-in for the VPN engine's core (the Clash core, a native library that can't run here).
 * It holds the config paths the app writes to, checks and loads <dir>/config.yaml, keeps the
 * loaded proxies, groups and selections, times TCP connects to proxies for delay tests, and sends
 * its log lines to the app's ILogObserver. It routes no traffic.
 */
package com.github.kr328.clash.core;

import com.blankj.utilcode.util.Utils;
import com.github.kr328.clash.core.model.LogMessage;
import com.github.kr328.clash.service.remote.ILogObserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.exceptions.YamlEngineException;

public final class Clash {
    /** Config dir, config file, tmp dir, tmp file; validate and load take a dir holding config.yaml. */
    public static final String c, d, e, f;

    static {
        File files = Utils.getApp().getFilesDir();
        c = new File(files, "clash").getPath();
        d = new File(c, "config.yaml").getPath();
        e = new File(files, "clash_tmp").getPath();
        f = new File(e, "config.yaml").getPath();
    }

    private static volatile Config config;
    private static final Map<String, String> selected = new HashMap<>();
    private static volatile ILogObserver observer;

    private Clash() {
    }

    /** Throws when <dir>/config.yaml is not a config the core accepts. */
    public static void validate(String dir) throws IOException {
        Config.parse(new File(dir, "config.yaml"));
    }

    /** Checks and applies <dir>/config.yaml; selections that are still valid are kept. */
    public static void load(String dir) throws IOException {
        Config next = Config.parse(new File(dir, "config.yaml"));
        synchronized (Clash.class) {
            Map<String, String> keep = new HashMap<>();
            next.groups.forEach((name, group) -> {
                String now = selected.get(name);
                keep.put(name, now != null && group.proxies.contains(now) ? now : group.proxies.get(0));
            });
            selected.clear();
            selected.putAll(keep);
            config = next;
        }
        log(LogMessage.Level.Info, "Loaded config: " + next.proxies.size() + " proxies, "
                + next.groups.size() + " groups, " + next.rules + " rules");
        ExternalController.serve(next.controller, next.secret);
    }

    /** Selects name in a select group; false when the group or the name is not there. */
    public static synchronized boolean patchSelector(String group, String name) {
        Group g = config == null ? null : config.groups.get(group);
        if (g == null || !g.type.equals("select") || !g.proxies.contains(name)) {
            log(LogMessage.Level.Warning, "Select " + name + " in " + group + " failed");
            return false;
        }
        selected.put(group, name);
        log(LogMessage.Level.Info, "Selected " + name + " in " + group);
        return true;
    }

    public static List<String> queryGroupNames(boolean excludeNotSelectable) {
        Config cfg = config;
        List<String> names = new ArrayList<>();
        if (cfg != null) {
            cfg.groups.forEach((name, group) -> {
                if (!excludeNotSelectable || group.type.equals("select")) names.add(name);
            });
        }
        return names;
    }

    /** Times each proxy of the group; an automatic group then uses the fastest one. */
    public static void healthCheck(String group) {
        // This stub times a plain TCP connect to each member's server and port, unlike the Clash
        // core, whose health check sends an HTTP request to the group's test url through each
        // proxy.
        Config cfg = config;
        Group g = cfg == null ? null : cfg.groups.get(group);
        if (g == null) throw new NoSuchElementException("group not found: " + group);
        String best = null;
        long bestDelay = Long.MAX_VALUE;
        for (String name : g.proxies) {
            if (!cfg.proxies.containsKey(name)) continue;
            try {
                long delay = delay(name, 5000);
                log(LogMessage.Level.Debug, group + ": " + name + " " + delay + " ms");
                if (delay < bestDelay) {
                    best = name;
                    bestDelay = delay;
                }
            } catch (IOException ex) {
                log(LogMessage.Level.Warning, group + ": " + name + " failed: " + ex.getMessage());
            }
        }
        synchronized (Clash.class) {
            if (best != null && !g.type.equals("select") && config == cfg) selected.put(group, best);
        }
    }

    /** Milliseconds a TCP connect to the proxy's server:port takes; throws when it fails. */
    public static long delay(String name, int timeoutMillis) throws IOException {
        Config cfg = config;
        Node node = cfg == null ? null : cfg.proxies.get(name);
        if (node == null) throw new NoSuchElementException("proxy not found: " + name);
        long start = System.nanoTime();
        // Only the TCP handshake to the proxy's own server is timed here; no data passes through
        // the proxy.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(node.server, node.port), timeoutMillis);
        }
        return (System.nanoTime() - start) / 1_000_000L;
    }

    public static void setLogObserver(ILogObserver logObserver) {
        observer = logObserver;
    }

    /** Sends a line at or above the config's log-level to the observer; a failing observer is dropped. */
    public static void log(LogMessage.Level level, String message) {
        ILogObserver target = observer;
        Config cfg = config;
        if (target == null || level.ordinal() < (cfg == null ? LogMessage.Level.Info : cfg.logLevel).ordinal()) return;
        try {
            target.onLog(new LogMessage(level, message, new Date()));
        } catch (Exception ex) {
            if (observer == target) observer = null;
        }
    }

    record Node(String server, int port) {
    }

    record Group(String type, List<String> proxies) {
    }

    /** The part of a config.yaml the core keeps, read and checked as the core reads it. */
    static final class Config {
        static final Set<String> PROXY_TYPES = Set.of("ss", "ssr", "snell", "socks5", "http", "vmess", "vless",
                "trojan", "hysteria", "hysteria2", "tuic", "wireguard", "ssh", "mieru", "anytls", "direct", "dns");
        static final Set<String> GROUP_TYPES = Set.of("select", "url-test", "url-test-2", "fallback", "load-balance", "relay");
        static final Set<String> BUILT_IN = Set.of("DIRECT", "REJECT", "REJECT-DROP", "PASS", "GLOBAL");
        static final Set<String> RULE_TYPES = Set.of("DOMAIN", "DOMAIN-SUFFIX", "DOMAIN-KEYWORD", "DOMAIN-REGEX",
                "GEOSITE", "GEOIP", "SRC-GEOIP", "IP-ASN", "SRC-IP-ASN", "IP-CIDR", "IP-CIDR6", "SRC-IP-CIDR",
                "IP-SUFFIX", "SRC-IP-SUFFIX", "SRC-PORT", "DST-PORT", "IN-PORT", "IN-TYPE", "IN-USER", "IN-NAME",
                "PROCESS-NAME", "PROCESS-PATH", "PROCESS-NAME-REGEX", "PROCESS-PATH-REGEX", "UID", "NETWORK",
                "DSCP", "RULE-SET", "AND", "OR", "NOT", "MATCH");

        final Map<String, Node> proxies = new LinkedHashMap<>();
        final Map<String, Group> groups = new LinkedHashMap<>();
        int rules;
        String controller;
        String secret = "";
        LogMessage.Level logLevel = LogMessage.Level.Info;

        static Config parse(File file) throws IOException {
            Object root;
            try (InputStream in = Files.newInputStream(file.toPath())) {
                root = new Load(LoadSettings.builder().setLabel(file.getName()).setCodePointLimit(20 << 20).build())
                        .loadFromInputStream(in);
            } catch (YamlEngineException ex) {
                throw new IllegalArgumentException("yaml: " + ex.getMessage(), ex);
            }
            if (!(root instanceof Map)) throw new IllegalArgumentException("config is empty or not a mapping");
            Map<?, ?> map = (Map<?, ?>) root;
            Config cfg = new Config();
            for (String key : new String[]{"port", "socks-port", "redir-port", "tproxy-port", "mixed-port"}) {
                if (map.get(key) != null) port(map.get(key), key, 0);
            }
            oneOf(text(map.get("mode"), "mode", "rule").toLowerCase(Locale.ROOT), "mode", "rule", "global", "direct");
            String level = oneOf(text(map.get("log-level"), "log-level", "info"), "log-level",
                    "debug", "info", "warning", "error", "silent");
            cfg.logLevel = LogMessage.Level.values()[List.of("debug", "info", "warning", "error", "silent").indexOf(level)];
            cfg.secret = text(map.get("secret"), "secret", "");
            String controller = text(map.get("external-controller"), "external-controller", "");
            if (!controller.isEmpty()) {
                int colon = controller.lastIndexOf(':');
                if (colon < 0) fail("external-controller: missing port in " + controller);
                port(controller.substring(colon + 1), "external-controller", 0);
                cfg.controller = controller;
            }
            Map<?, ?> dns = map.get("dns") == null ? Map.of() : mapping(map.get("dns"), "dns");
            oneOf(text(dns.get("enhanced-mode"), "dns.enhanced-mode", "normal"), "dns.enhanced-mode",
                    "fake-ip", "redir-host", "normal");
            for (Object server : list(dns.get("nameserver"), "dns.nameserver")) text(server, "dns.nameserver", null);

            for (Object item : list(map.get("proxies"), "proxies")) {
                Map<?, ?> proxy = mapping(item, "proxies");
                String name = cfg.newName(proxy, "proxy");
                oneOf(text(proxy.get("type"), "proxy " + name + ": type", null),
                        "proxy " + name + ": type", PROXY_TYPES.toArray(new String[0]));
                String server = text(proxy.get("server"), "proxy " + name + ": server", null);
                if (server.isEmpty()) fail("proxy " + name + ": server is empty");
                cfg.proxies.put(name, new Node(server, port(proxy.get("port"), "proxy " + name + ": port", 1)));
            }
            for (Object item : list(map.get("proxy-groups"), "proxy-groups")) {
                Map<?, ?> group = mapping(item, "proxy-groups");
                String name = cfg.newName(group, "group");
                String type = oneOf(text(group.get("type"), "group " + name + ": type", null),
                        "group " + name + ": type", GROUP_TYPES.toArray(new String[0]));
                List<String> members = new ArrayList<>();
                for (Object member : list(group.get("proxies"), "group " + name + ": proxies")) {
                    members.add(text(member, "group " + name + ": proxies", null));
                }
                if (members.isEmpty()) fail("group " + name + ": proxies is empty");
                if (type.startsWith("url-test") || type.equals("fallback")) text(group.get("url"), "group " + name + ": url", null);
                cfg.groups.put(name, new Group(type, members));
            }
            cfg.groups.forEach((name, group) -> group.proxies.forEach(member -> {
                if (!cfg.known(member)) fail("group " + name + ": proxy " + member + " not found");
            }));
            if (!cfg.groups.containsKey("GLOBAL")) {
                List<String> all = new ArrayList<>(List.of("DIRECT", "REJECT"));
                all.addAll(cfg.groups.keySet());
                all.addAll(cfg.proxies.keySet());
                cfg.groups.put("GLOBAL", new Group("select", all));
            }
            for (Object item : list(map.get("rules"), "rules")) cfg.checkRule(text(item, "rules", null));
            return cfg;
        }

        private void checkRule(String rule) {
            String[] parts = rule.split(",", -1);
            String type = parts[0].trim().toUpperCase(Locale.ROOT);
            if (!RULE_TYPES.contains(type)) fail("rule [" + rule + "]: unsupported rule type " + type);
            String target;
            if (type.equals("AND") || type.equals("OR") || type.equals("NOT")) {
                String[] tail = rule.substring(Math.max(rule.lastIndexOf(')'), 0) + 1).split(",", -1);
                target = tail.length > 1 ? tail[1].trim() : "";
            } else if (type.equals("MATCH")) {
                target = parts.length > 1 ? parts[1].trim() : "";
            } else {
                if (parts.length < 3) fail("rule [" + rule + "]: missing payload or target");
                if (type.contains("IP-CIDR")) cidr(parts[1].trim(), rule);
                target = parts[2].trim();
            }
            if (!known(target)) fail("rule [" + rule + "]: proxy " + target + " not found");
            rules++;
        }

        private String newName(Map<?, ?> item, String what) {
            String name = text(item.get("name"), what + ": name", null);
            if (name.isEmpty()) fail(what + ": name is empty");
            if (known(name)) fail(what + " " + name + ": duplicate name");
            return name;
        }

        private boolean known(String name) {
            return proxies.containsKey(name) || groups.containsKey(name) || BUILT_IN.contains(name);
        }

        private static void cidr(String value, String rule) {
            int slash = value.indexOf('/');
            String address = slash < 0 ? value : value.substring(0, slash);
            int max = address.matches("(\\d{1,3}\\.){3}\\d{1,3}") ? 32 : address.matches("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*") ? 128 : -1;
            int prefix;
            try {
                prefix = slash < 0 ? max : Integer.parseInt(value.substring(slash + 1));
            } catch (NumberFormatException ex) {
                prefix = -1;
            }
            if (max < 0 || prefix < 0 || prefix > max) fail("rule [" + rule + "]: invalid CIDR " + value);
        }

        private static String oneOf(String value, String where, String... allowed) {
            if (!List.of(allowed).contains(value)) fail(where + ": unsupported value " + value);
            return value;
        }

        private static String text(Object value, String where, String fallback) {
            if (value == null && fallback != null) return fallback;
            if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) fail(where + ": missing or not a scalar");
            return value.toString();
        }

        private static int port(Object value, String where, int min) {
            long port;
            try {
                port = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
            } catch (NumberFormatException ex) {
                port = -1;
            }
            if (port < min || port > 65535 || value instanceof Double) fail(where + ": invalid port " + value);
            return (int) port;
        }

        private static Map<?, ?> mapping(Object value, String where) {
            if (!(value instanceof Map)) fail(where + ": expected a mapping");
            return (Map<?, ?>) value;
        }

        private static List<?> list(Object value, String where) {
            if (value == null) return List.of();
            if (!(value instanceof List)) fail(where + ": expected a list");
            return (List<?>) value;
        }

        private static void fail(String message) {
            throw new IllegalArgumentException(message);
        }
    }
}
