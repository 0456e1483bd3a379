/*
 * Builds a Clash configuration from the captured settings, writes it as YAML to a temporary file,
 * appends rule text when servers exist, has the remote profile manager validate it, then moves it
 * into place and loads it. The outcome reaches the subscriber through the Single: success emits
 * Optional.EMPTY, and each failing step emits an ApiException and returns, so no later step runs
 * after an error. Validation runs on the temporary copy before the old config file is deleted, so
 * a rejected config is caught before the live file is touched.
 */
package com.calvenia.vpn.manager.clash;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.Optional;
import com.calvenia.core.compat.FileStreamCompat;
import com.calvenia.datacenter.gson.Gsons;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.vpn.util.IProfileManager_JavaKt;
import com.calvenia.vpn.util.Remote_JavaKt;
import com.calvenia.vpn.util.ServerUtil;
import com.calvenia.vpn.util.ValidUtil;
import com.github.kr328.clash.core.Clash;
import com.github.kr328.clash.service.remote.IProfileManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.snakeyaml.engine.v2.api.Dump;
import org.snakeyaml.engine.v2.api.DumpSettings;
import org.snakeyaml.engine.v2.common.FlowStyle;

public final class ConfigWriteTask implements SingleOnSubscribe {
    public final ClashConfigManager manager;
    public final int route;
    public final String enhancedMode;
    public final ServersBean servers;
    public final com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean testConfig;
    public final int mixedPort;
    public final String externalController;
    public final String secret;
    public final ClashRuleManager.RuleBean rule;
    public final List apiServers;

    public ConfigWriteTask(ClashConfigManager clashConfigManager, int route, String enhancedMode, ServersBean serversBean, com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean testConfig, int mixedPort, String externalController, String secret, ClashRuleManager.RuleBean ruleBean, List list) {
        this.manager = clashConfigManager;
        this.route = route;
        this.enhancedMode = enhancedMode;
        this.servers = serversBean;
        this.testConfig = testConfig;
        this.mixedPort = mixedPort;
        this.externalController = externalController;
        this.secret = secret;
        this.rule = ruleBean;
        this.apiServers = list;
    }

    @Override
    public final void subscribe(SingleEmitter singleEmitter) throws Exception {
        ClashRuleManager.RuleBean ruleBean = this.rule;
        // Fixed top-level settings are rule mode, info logging and IPv6 on; the DNS section below
        // takes its own IPv6 flag from the service store instead.
        ConfigBean configBean = new ConfigBean();
        configBean.setMixed_port(this.mixedPort);
        configBean.setMode("rule");
        configBean.setLog_level("info");
        configBean.setIpv6(Boolean.TRUE);
        configBean.setExternal_controller(this.externalController);
        configBean.setSecret(this.secret);
        com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean testConfig = this.testConfig;
        ArrayList<ConfigBean.ProxyGroupBean> proxyGroups = null;
        // Unified delay comes from the test config and stays null when there is none.
        configBean.setUnified_delay(testConfig == null ? null : testConfig.getUnified_delay());
        ConfigBean.ClashForAndroidBean clashForAndroidBean = new ConfigBean.ClashForAndroidBean();
        clashForAndroidBean.setAppend_system_dns(true);
        configBean.setClash_for_android(clashForAndroidBean);
        boolean ipv6Enabled = this.manager.serviceStore.isIpv6Enabled();
        ArrayList<String> nameservers = new ArrayList<>();
        // Route 0 gets four nameservers and any other route gets three, kept in this order in the
        // DNS section.
        int route = this.route;
        if (route == 0) {
            nameservers.add("114.114.114.114");
            nameservers.add("223.5.5.5");
            nameservers.add("119.29.29.29");
            nameservers.add("8.8.8.8");
        } else {
            nameservers.add("8.8.8.8");
            nameservers.add("8.8.4.4");
            nameservers.add("1.1.1.1");
        }
        // Names in the fake-ip filter get real resolution instead of an address from the fake-ip
        // range; node host names are appended to this list below.
        ArrayList<String> fakeIpFilter = new ArrayList<>();
        fakeIpFilter.add("+.stun.*.*");
        fakeIpFilter.add("+.stun.*.*.*");
        fakeIpFilter.add("+.stun.*.*.*.*");
        fakeIpFilter.add("+.stun.*.*.*.*.*");
        fakeIpFilter.add("lens.l.google.com");
        fakeIpFilter.add("*.n.n.srv.nintendo.net");
        fakeIpFilter.add("+.stun.playstation.net");
        fakeIpFilter.add("xbox.*.*.microsoft.com");
        fakeIpFilter.add("*.*.xboxlive.com");
        fakeIpFilter.add("*.msftncsi.com");
        fakeIpFilter.add("*.msftconnecttest.com");
        fakeIpFilter.add("*.mcdn.bilivideo.cn");
        fakeIpFilter.add("WORKGROUP");
        ServersBean serversBean = this.servers;
        if (serversBean != null) {
            // Each node whose server is not an IPv4 or IPv6 literal is treated as a host name and
            // added to the filter; a server already written as an IP literal is skipped.
            Iterator<ServersBean.NodeBean> nodeIterator = serversBean.getNodes().iterator();
            while (nodeIterator.hasNext()) {
                ServersBean.ProxyBean node = nodeIterator.next();
                String server = node.getServer();
                Pattern pattern = ValidUtil.IPV4_PATTERN;
                int matchesIpv4;
                // A null server or a missing pattern counts as no match instead of throwing.
                if (server == null || pattern == null) {
                    matchesIpv4 = 0;
                } else {
                    matchesIpv4 = pattern.matcher(server).matches() ? 1 : 0;
                }
                boolean isIpAddress;
                if (matchesIpv4 == 0 && (server == null || ValidUtil.IPV6_PATTERN == null || !ValidUtil.IPV6_PATTERN.matcher(server).matches())) {
                    isIpAddress = false;
                } else {
                    isIpAddress = true;
                }
                // Server host names are kept out of fake-ip resolution
                if (!isIpAddress) {
                    fakeIpFilter.add(node.getServer());
                }
            }
        }
        ConfigBean.DNSBean dnsBean = new ConfigBean.DNSBean();
        dnsBean.setEnable(true);
        dnsBean.setIpv6(ipv6Enabled);
        dnsBean.setNameserver(nameservers);
        // The mode string none becomes a null enhanced mode, so the DNS section carries no
        // enhanced-mode value; enhancedMode must be non-null for this equals call.
        String mode = this.enhancedMode;
        if (mode.equals("none")) {
            mode = null;
        }
        dnsBean.setEnhanced_mode(mode);
        dnsBean.setFake_ip_range("198.18.0.1/16");
        dnsBean.setFake_ip_range6("fdfe:dcba:9876::1/64");
        dnsBean.setFake_ip_filter(fakeIpFilter);
        configBean.setDns(dnsBean);
        ArrayList<ServersBean.ProxyBean> proxies;
        // Proxies are copied from nodes keeping only name, server and extras; with no servers or
        // an empty node list the proxies entry stays null.
        if (serversBean == null || serversBean.getNodes().isEmpty()) {
            proxies = null;
        } else {
            proxies = new ArrayList<>(serversBean.getNodes().size());
            for (ServersBean.NodeBean nodeBean : serversBean.getNodes()) {
                ServersBean.ProxyBean proxyBean = new ServersBean.ProxyBean();
                proxyBean.setName(nodeBean.getProxyName());
                proxyBean.setServer(nodeBean.getServer());
                proxyBean.setExtras(nodeBean.getExtras());
                proxies.add(proxyBean);
            }
        }
        configBean.setProxies(proxies);
        HashMap labelIcons = ServerUtil.labelIcons;
        // Groups are built only when nodes exist; otherwise proxy_groups stays null, and the same
        // condition later skips appending rules.
        if (serversBean != null && !serversBean.getNodes().isEmpty()) {
            String testUrl;
            List<String> nations = null;
            // Route 0 reads the out side of the test config and any other route the in side;
            // without a test config the URL takes the default and no nation filter applies.
            if (route != 0) {
                if (testConfig == null) {
                    testUrl = "http://www.gstatic.com/generate_204";
                } else {
                    testUrl = testConfig.getTest_url().getIn();
                    nations = testConfig.getAuto_test_nation().getIn();
                }
            } else if (testConfig == null) {
                testUrl = "http://www.gstatic.com/generate_204";
            } else {
                testUrl = testConfig.getTest_url().getOut();
                nations = testConfig.getAuto_test_nation().getOut();
            }
            ArrayList<ConfigBean.ProxyGroupBean> groups = new ArrayList<>(2);
            List<ServersBean.NodeBean> testNodes;
            // With nations set, only nodes whose nation is listed join the url-test group, e.g.
            // nations [a] over nodes a, b, a gives two test nodes; a null or empty list uses all
            // nodes.
            if (nations == null || nations.isEmpty()) {
                testNodes = serversBean.getNodes();
            } else {
                testNodes = new LinkedList<>();
                for (ServersBean.NodeBean nodeBean : serversBean.getNodes()) {
                    if (nations.contains(nodeBean.getNation())) {
                        testNodes.add(nodeBean);
                    }
                }
            }
            ArrayList<String> testNames = new ArrayList<>(testNodes.size());
            Iterator<ServersBean.NodeBean> testIterator = testNodes.iterator();
            while (testIterator.hasNext()) {
                testNames.add(testIterator.next().getProxyName());
            }
            // If no node passes the nation filter, PROXY-url-test becomes a select group holding
            // only REJECT, so the group still exists for PROXY to list.
            if (testNames.isEmpty()) {
                groups.add(ConfigBean.ProxyGroupBean.newSelectInstance("PROXY-url-test", Collections.singletonList("REJECT")));
            } else {
                // Without a test config the interval falls back to 300 and percent and deviation
                // stay null.
                groups.add(ConfigBean.ProxyGroupBean.newUrlTest2Instance("PROXY-url-test", testNames, testUrl, testConfig == null ? 300L : testConfig.getAuto_test_interval(), null, testConfig == null ? null : testConfig.getAuto_test_percent(), testConfig == null ? null : testConfig.getAuto_test_deviation()));
            }
            // PROXY lists PROXY-url-test first and then every node, so capacity is the node count
            // plus one; three nodes give four entries.
            ArrayList<String> selectNames = new ArrayList<>(serversBean.getNodes().size() + 1);
            selectNames.add("PROXY-url-test");
            Iterator<ServersBean.NodeBean> selectIterator = serversBean.getNodes().iterator();
            while (selectIterator.hasNext()) {
                selectNames.add(selectIterator.next().getProxyName());
            }
            groups.add(ConfigBean.ProxyGroupBean.newSelectInstance("PROXY", selectNames));
            proxyGroups = groups;
        }
        configBean.setProxy_groups(proxyGroups);
        // The bean goes to JSON through proxyGson and back as a plain Map through
        // longOrDoubleGson, so the YAML dumper receives maps and lists rather than bean objects.
        Gson gson = Gsons.longOrDoubleGson;
        String json = Gsons.proxyGson.toJson(configBean);
        Map map = gson.fromJson(json, TypeToken.get(Map.class));
        // Block style writes nested maps and lists as indented YAML rather than inline flow
        // syntax.
        DumpSettings settings = DumpSettings.builder().setDefaultFlowStyle(FlowStyle.BLOCK).build();
        Dump dump = new Dump(settings);
        String yaml = dump.dumpToString(map);
        String configDir = Clash.c;
        String configFile = Clash.d;
        String tmpConfigDir = Clash.e;
        String tmpConfigFile = Clash.f;
        // tmpConfigDir is removed first so nothing from an earlier attempt remains before
        // tmpConfigFile is created.
        FileUtils.delete(FileUtils.getFileByPath(tmpConfigDir));
        if (!FileUtils.createOrExistsFile(FileUtils.getFileByPath(tmpConfigFile))) {
            singleEmitter.onError(new ApiException("create config tmp dir failed", 0, null));
            return;
        }
        // Try-with-resources closes the stream on every path; an IOException from the YAML write
        // or from reading the rule source is reported as one error.
        try (OutputStream outputStream = FileStreamCompat.openOutputStream(tmpConfigFile)) {
            outputStream.write(yaml.getBytes(StandardCharsets.UTF_8));
            // Rules are appended only when nodes exist, and in that case rule must be non-null.
            if (!(serversBean == null || serversBean.getNodes().isEmpty())) {
                int type = ruleBean.type;
                String path = ruleBean.path;
                List apiServers = this.apiServers;
                // Rule type 0 opens path as an app asset; any other type opens it as a file path
                // through FileStreamCompat.
                if (type == 0) {
                    try (InputStream assetStream = Utils.getApp().getAssets().open(path)) {
                        ClashConfigManager.appendApiServerRules(outputStream, assetStream, apiServers);
                    }
                } else {
                    try (InputStream fileStream = FileStreamCompat.openInputStream(path)) {
                        ClashConfigManager.appendApiServerRules(outputStream, fileStream, apiServers);
                    }
                }
            }
        } catch (IOException e) {
            singleEmitter.onError(new ApiException("Write tmp config or write rule failed: " + e, 0, null));
            return;
        }
        IProfileManager profileSync = Remote_JavaKt.getProfileSync();
        try {
            // Any exception here, not only IOException, is wrapped with its cause attached, and
            // the live config file is still untouched at this point.
            IProfileManager_JavaKt.validConfigSync(profileSync, tmpConfigDir);
        } catch (Exception e) {
            singleEmitter.onError(new ApiException("valid config failed: " + e, 0, e));
            return;
        }
        // Once this delete succeeds, a later failure in the directory or rename step leaves no
        // file at configFile.
        if (!FileUtils.delete(FileUtils.getFileByPath(configFile))) {
            singleEmitter.onError(new ApiException("remove old config failed", 0, null));
            return;
        }
        if (!FileUtils.createOrExistsDir(FileUtils.getFileByPath(configDir))) {
            singleEmitter.onError(new ApiException("create config dir failed", 0, null));
            return;
        }
        // File.renameTo reports failure by returning false rather than throwing, so the result
        // must be checked.
        if (!new File(tmpConfigFile).renameTo(new File(configFile))) {
            singleEmitter.onError(new ApiException("move tmp config failed", 0, null));
            return;
        }
        try {
            // Loading reads from configDir, so it must come after the rename has put the validated
            // file there.
            IProfileManager_JavaKt.loadConfigSync(profileSync, configDir);
        } catch (Exception e) {
            singleEmitter.onError(new ApiException("load config failed: " + e, 0, e));
            return;
        }
        singleEmitter.onSuccess(Optional.EMPTY);
    }
}
