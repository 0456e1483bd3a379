/*
 * Describes a Clash configuration as plain Java objects that Gson reads and writes. It covers the
 * top-level fields plus nested beans for the clash-for-android block, dns, tun and each proxy
 * group. Fields with @SerializedName map to hyphenated keys such as mixed-port, and the others map
 * to their own names. Optional values use boxed types or references, so a missing key reads as
 * null, and under Gson's default of skipping nulls an unset value is left out when written. The
 * @Keep marks stop a shrinker from renaming the fields Gson finds by reflection, and the
 * @StringDef types only add compile-time checks.
 */
package com.calvenia.vpn.manager.clash;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class ConfigBean {
    /**
     * Holds the single append-system-dns flag. As a primitive it reads false when the key is
     * absent and is always written.
     */
    @Keep
    public static class ClashForAndroidBean {

        @SerializedName("append-system-dns")
        private boolean append_system_dns;

        public boolean isAppend_system_dns() {
            return append_system_dns;
        }

        public void setAppend_system_dns(boolean append_system_dns) {
            this.append_system_dns = append_system_dns;
        }
    }

    @Keep
    public static class DNSBean {

        /**
         * Primitive, so a dns block without enable reads as false, and enable is always written.
         */
        private boolean enable;
        @SerializedName("enhanced-mode")
        @Nullable
        private String enhanced_mode;
        @SerializedName("default-nameserver")
        @Nullable
        private List<String> default_nameserver;
        @Nullable
        private List<String> fallback;
        @SerializedName("fake-ip-filter")
        @Nullable
        private List<String> fake_ip_filter;
        @SerializedName("fake-ip-range")
        @Nullable
        private String fake_ip_range;
        @SerializedName("fake-ip-range6")
        @Nullable
        private String fake_ip_range6;
        /**
         * Boxed so that an unset value (null) differs from an explicit false.
         */
        @Nullable
        private Boolean ipv6;
        /**
         * Maps to the key nameserver and, like the other DNS lists, stays null when the key is
         * missing.
         */
        private List<String> nameserver;

        @Nullable
        public List<String> getDefault_nameserver() {
            return default_nameserver;
        }

        @Nullable
        public String getEnhanced_mode() {
            return enhanced_mode;
        }

        @Nullable
        public List<String> getFake_ip_filter() {
            return fake_ip_filter;
        }

        @Nullable
        public String getFake_ip_range() {
            return fake_ip_range;
        }

        @Nullable
        public String getFake_ip_range6() {
            return fake_ip_range6;
        }

        @Nullable
        public List<String> getFallback() {
            return fallback;
        }

        @Nullable
        public Boolean getIpv6() {
            return ipv6;
        }

        public List<String> getNameserver() {
            return nameserver;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setDefault_nameserver(@Nullable List<String> default_nameserver) {
            this.default_nameserver = default_nameserver;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setEnhanced_mode(@Nullable String enhanced_mode) {
            this.enhanced_mode = enhanced_mode;
        }

        public void setFake_ip_filter(@Nullable List<String> fake_ip_filter) {
            this.fake_ip_filter = fake_ip_filter;
        }

        public void setFake_ip_range(@Nullable String fake_ip_range) {
            this.fake_ip_range = fake_ip_range;
        }

        public void setFake_ip_range6(@Nullable String fake_ip_range6) {
            this.fake_ip_range6 = fake_ip_range6;
        }

        public void setFallback(@Nullable List<String> fallback) {
            this.fallback = fallback;
        }

        public void setIpv6(@Nullable Boolean ipv6) {
            this.ipv6 = ipv6;
        }

        public void setNameserver(List<String> nameserver) {
            this.nameserver = nameserver;
        }
    }

    /**
     * Settings for the tun block. enable, auto-route and auto-detect-interface are primitives that
     * default to false and are always written, while stack and dns-hijack stay null when absent.
     */
    @Keep
    public static class TunBean {

        private boolean enable;
        private String stack;
        @SerializedName("auto-route")
        private boolean auto_route;
        @SerializedName("auto-detect-interface")
        private boolean auto_detect_interface;
        @SerializedName("dns-hijack")
        @Nullable
        private List<String> dns_hijack;

        @Nullable
        public List<String> getDns_hijack() {
            return dns_hijack;
        }

        public String getStack() {
            return stack;
        }

        public boolean isAuto_detect_interface() {
            return auto_detect_interface;
        }

        public boolean isAuto_route() {
            return auto_route;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setAuto_detect_interface(boolean auto_detect_interface) {
            this.auto_detect_interface = auto_detect_interface;
        }

        public void setAuto_route(boolean auto_route) {
            this.auto_route = auto_route;
        }

        public void setDns_hijack(@Nullable List<String> dns_hijack) {
            this.dns_hijack = dns_hijack;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setStack(String stack) {
            this.stack = stack;
        }
    }

    /**
     * One entry of proxy-groups. The two factories fill only the fields their group kind uses and
     * leave the rest null, so those keys are dropped on output.
     */
    @Keep
    public static class ProxyGroupBean {
        public static final String TYPE_SELECT = "select";
        public static final String TYPE_URL_TEST = "url-test";
        public static final String TYPE_URL_TEST_2 = "url-test-2";
        public static final String TYPE_FALLBACK = "fallback";
        public static final String TYPE_LOAD_BALANCE = "load-balance";
        public static final String TYPE_RELAY = "relay";

        /**
         * With SOURCE retention the Type check exists only for lint; at run time setType and Gson
         * accept any string.
         */
        @StringDef({TYPE_SELECT, TYPE_URL_TEST, TYPE_URL_TEST_2, TYPE_FALLBACK, TYPE_LOAD_BALANCE, TYPE_RELAY})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }

        /**
         * Sets name, the select type and proxies only. The given list is stored as is, so later
         * changes to it show up in the bean.
         */
        public static ProxyGroupBean newSelectInstance(String name, List<String> proxies) {
            ProxyGroupBean bean = new ProxyGroupBean();
            bean.name = name;
            bean.type = TYPE_SELECT;
            bean.proxies = proxies;
            return bean;
        }

        /**
         * Builds a url-test-2 group. interval arrives as a primitive long and is boxed, so it is
         * never null; timeout, autoSelectPercent and tolerance pass through and stay out of the
         * output when null. Example: interval 300 with the three optionals null gives a group with
         * url and interval 300, and no timeout, auto-select-percent or tolerance key.
         */
        public static ProxyGroupBean newUrlTest2Instance(String name, List<String> proxies, String url, long interval,
                                                         @Nullable Long timeout, @Nullable Float autoSelectPercent,
                                                         @Nullable Integer tolerance) {
            ProxyGroupBean bean = new ProxyGroupBean();
            bean.name = name;
            bean.type = TYPE_URL_TEST_2;
            bean.proxies = proxies;
            bean.url = url;
            bean.interval = interval;
            bean.timeout = timeout;
            bean.auto_select_percent = autoSelectPercent;
            bean.tolerance = tolerance;
            return bean;
        }

        private String name;
        @Type
        private String type;
        private List<String> proxies;
        @Nullable
        private String url;
        /**
         * Boxed so that a select group, which never sets it, carries no interval key.
         */
        @Nullable
        private Long interval;
        @Nullable
        private Long timeout;
        /**
         * Written as auto-select-percent. Of the two factories, only the url-test-2 one sets it.
         */
        @SerializedName("auto-select-percent")
        @Nullable
        private Float auto_select_percent;
        @Nullable
        private Integer tolerance;

        @Nullable
        public Float getAuto_select_percent() {
            return auto_select_percent;
        }

        @Nullable
        public Long getInterval() {
            return interval;
        }

        public String getName() {
            return name;
        }

        public List<String> getProxies() {
            return proxies;
        }

        @Nullable
        public Long getTimeout() {
            return timeout;
        }

        @Nullable
        public Integer getTolerance() {
            return tolerance;
        }

        public String getType() {
            return type;
        }

        @Nullable
        public String getUrl() {
            return url;
        }

        public void setAuto_select_percent(@Nullable Float auto_select_percent) {
            this.auto_select_percent = auto_select_percent;
        }

        public void setInterval(@Nullable Long interval) {
            this.interval = interval;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProxies(List<String> proxies) {
            this.proxies = proxies;
        }

        public void setTimeout(@Nullable Long timeout) {
            this.timeout = timeout;
        }

        public void setTolerance(@Nullable Integer tolerance) {
            this.tolerance = tolerance;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(@Nullable String url) {
            this.url = url;
        }
    }

    /**
     * Like Type, this is a source-only check; setMode and Gson accept any string at run time.
     */
    @StringDef({MODE_RULE, MODE_GLOBAL, MODE_DIRECT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    public static final String MODE_RULE = "rule";
    public static final String MODE_GLOBAL = "global";
    public static final String MODE_DIRECT = "direct";

    /**
     * Mapped under the key mode. A missing key leaves it null.
     */
    private String mode;

    @StringDef({LOG_LEVEL_SILENT, LOG_LEVEL_ERROR, LOG_LEVEL_WARNING, LOG_LEVEL_INFO, LOG_LEVEL_DEBUG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }

    public static final String LOG_LEVEL_SILENT = "silent";
    public static final String LOG_LEVEL_ERROR = "error";
    public static final String LOG_LEVEL_WARNING = "warning";
    public static final String LOG_LEVEL_INFO = "info";
    public static final String LOG_LEVEL_DEBUG = "debug";

    private String secret;
    /**
     * The three port fields are Integer, so an unset port is null and omitted rather than written
     * as 0.
     */
    @Nullable
    private Integer port;
    @SerializedName("socks-port")
    @Nullable
    private Integer socks_port;
    @SerializedName("mixed-port")
    @Nullable
    private Integer mixed_port;
    @Nullable
    private Boolean ipv6;
    @SerializedName("log-level")
    @Nullable
    private String log_level;
    @SerializedName("unified-delay")
    @Nullable
    private Boolean unified_delay;
    /**
     * Written as external-controller. Null leaves the key out.
     */
    @SerializedName("external-controller")
    @Nullable
    private String external_controller;
    @SerializedName("clash-for-android")
    @Nullable
    private ClashForAndroidBean clash_for_android;
    @Nullable
    private DNSBean dns;
    @Nullable
    private TunBean tun;
    /**
     * Each entry is read and written with the Gson mapping of ServersBean.ProxyBean.
     */
    @Nullable
    private List<ServersBean.ProxyBean> proxies;
    /**
     * Written as proxy-groups. A null list leaves the key out, while an empty list is written as
     * an empty array.
     */
    @SerializedName("proxy-groups")
    @Nullable
    private List<ProxyGroupBean> proxy_groups;

    @Nullable
    public ClashForAndroidBean getClash_for_android() {
        return clash_for_android;
    }

    @Nullable
    public DNSBean getDns() {
        return dns;
    }

    @Nullable
    public String getExternal_controller() {
        return external_controller;
    }

    @Nullable
    public Boolean getIpv6() {
        return ipv6;
    }

    @Nullable
    public String getLog_level() {
        return log_level;
    }

    @Nullable
    public Integer getMixed_port() {
        return mixed_port;
    }

    public String getMode() {
        return mode;
    }

    @Nullable
    public Integer getPort() {
        return port;
    }

    @Nullable
    public List<ServersBean.ProxyBean> getProxies() {
        return proxies;
    }

    @Nullable
    public List<ProxyGroupBean> getProxy_groups() {
        return proxy_groups;
    }

    public String getSecret() {
        return secret;
    }

    @Nullable
    public Integer getSocks_port() {
        return socks_port;
    }

    @Nullable
    public TunBean getTun() {
        return tun;
    }

    @Nullable
    public Boolean getUnified_delay() {
        return unified_delay;
    }

    public void setClash_for_android(@Nullable ClashForAndroidBean clash_for_android) {
        this.clash_for_android = clash_for_android;
    }

    /**
     * Passing null drops the whole dns block from the written output.
     */
    public void setDns(@Nullable DNSBean dns) {
        this.dns = dns;
    }

    public void setExternal_controller(@Nullable String external_controller) {
        this.external_controller = external_controller;
    }

    public void setIpv6(@Nullable Boolean ipv6) {
        this.ipv6 = ipv6;
    }

    public void setLog_level(@Nullable String log_level) {
        this.log_level = log_level;
    }

    public void setMixed_port(@Nullable Integer mixed_port) {
        this.mixed_port = mixed_port;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPort(@Nullable Integer port) {
        this.port = port;
    }

    public void setProxies(@Nullable List<ServersBean.ProxyBean> proxies) {
        this.proxies = proxies;
    }

    public void setProxy_groups(@Nullable List<ProxyGroupBean> proxy_groups) {
        this.proxy_groups = proxy_groups;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setSocks_port(@Nullable Integer socks_port) {
        this.socks_port = socks_port;
    }

    /**
     * Passing null drops the tun block from the written output, just as setDns does for dns.
     */
    public void setTun(@Nullable TunBean tun) {
        this.tun = tun;
    }

    /**
     * Null leaves unified-delay out of the output, while false writes it explicitly.
     */
    public void setUnified_delay(@Nullable Boolean unified_delay) {
        this.unified_delay = unified_delay;
    }
}
