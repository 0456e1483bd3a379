/*
 * Plain holder of configuration: two rule sets with in, out and global strings, a platform name, a
 * privacy-check flag, three nested single-string configs and an embedded ServerConfigBean. It has
 * no validation method, so every reference field stays null until it is set, and callers have to
 * handle that.
 */
package com.calvenia.centralhub.services.config.beans;

import androidx.annotation.Keep;

@Keep
public class LocalConfigBean {
    /**
     * black_rule and rule share the three-string shape; the underscore name carries into
     * getBlack_rule and setBlack_rule.
     */
    private LocalRuleConfig black_rule;
    private LocalRuleConfig rule;
    private LocalSalesiqConfig salesiq;
    private LocalBuglyConfig bugly;
    private String platform;
    /**
     * A primitive, so it reads false when never set.
     */
    private boolean needCheckPrivacy;
    private LocalGoogleConfig google;
    /**
     * Returned unchecked by getServerConfig; its own isValidFromGson covers the nested data.
     */
    private ServerConfigBean serverConfig;

    public LocalRuleConfig getBlack_rule() {
        return black_rule;
    }

    public LocalBuglyConfig getBugly() {
        return bugly;
    }

    public LocalGoogleConfig getGoogle() {
        return google;
    }

    public String getPlatform() {
        return platform;
    }

    public LocalRuleConfig getRule() {
        return rule;
    }

    public LocalSalesiqConfig getSalesiq() {
        return salesiq;
    }
    public ServerConfigBean getServerConfig() {
        return serverConfig;
    }

    public boolean isNeedCheckPrivacy() {
        return needCheckPrivacy;
    }

    public void setBlack_rule(LocalRuleConfig black_rule) {
        this.black_rule = black_rule;
    }

    public void setBugly(LocalBuglyConfig bugly) {
        this.bugly = bugly;
    }

    public void setGoogle(LocalGoogleConfig google) {
        this.google = google;
    }

    public void setNeedCheckPrivacy(boolean needCheckPrivacy) {
        this.needCheckPrivacy = needCheckPrivacy;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRule(LocalRuleConfig rule) {
        this.rule = rule;
    }

    public void setSalesiq(LocalSalesiqConfig salesiq) {
        this.salesiq = salesiq;
    }

    public void setServerConfig(ServerConfigBean serverConfigBean) {
        this.serverConfig = serverConfigBean;
    }

    /**
     * Three independent strings; none is required or checked.
     */
    @Keep
    public static class LocalRuleConfig {
        private String in;
        private String out;
        private String global;

        public String getGlobal() {
            return global;
        }

        public String getIn() {
            return in;
        }

        public String getOut() {
            return out;
        }

        public void setGlobal(String global) {
            this.global = global;
        }

        public void setIn(String in) {
            this.in = in;
        }

        public void setOut(String out) {
            this.out = out;
        }
    }

    @Keep
    public static class LocalSalesiqConfig {
        private String wc;

        public String getWc() {
            return wc;
        }

        public void setWc(String wc) {
            this.wc = wc;
        }
    }

    @Keep
    public static class LocalBuglyConfig {
        private String appId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }

    @Keep
    public static class LocalGoogleConfig {
        private String serverClientId;

        public String getServerClientId() {
            return serverClientId;
        }

        public void setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
        }
    }
}
