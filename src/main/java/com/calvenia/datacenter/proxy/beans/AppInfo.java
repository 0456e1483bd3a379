/*
 * Holds app-wide settings: the VPN mode, route, enhanced mode, the chosen VPN server, privacy and
 * auto guest-login flags, and the last URL that worked for the API server, the server config and
 * each rule list. The getters and setters only expose these fields. enhancedMode starts at fake-ip
 * and isPrivacyAgreed at false, while every other field starts at its Java default: 0, false or
 * null. The nested ServerBean names a server by label code and proxy name and compares by value.
 */
package com.calvenia.datacenter.proxy.beans;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import java.util.Objects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * description: APP的设置信息
 */
@Keep
public class AppInfo {

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ENHANCED_MODE_NONE, ENHANCED_MODE_FAKE_IP})
    public @interface EnhancedMode {}

    /** 不启用 **/
    public static final String ENHANCED_MODE_NONE = "none";
    /** 启用 **/
    public static final String ENHANCED_MODE_FAKE_IP = "fake-ip";

    /**
     * Starts at 0 until setLastShowStatementTime is called.
     */
    private long lastShowStatementTime;
    /**
     * Every nullable URL and mode field below is null until its setter runs. Callers must handle
     * that state on a fresh instance.
     */
    private @Nullable String vpnMode2;
    private int route;
    private @Nullable String lastSuccessApiServerUrl;
    private @Nullable String lastSuccessServerConfigUrl;
    private @Nullable String lastSuccessGlobalRuleUrl;
    private @Nullable String lastSuccessInRuleUrl;
    private @Nullable String lastSuccessOutRuleUrl;
    private @Nullable String lastSuccessBlackGlobalRuleUrl;
    private @Nullable String lastSuccessBlackInRuleUrl;
    private @Nullable String lastSuccessBlackOutRuleUrl;
    private boolean hasAutoGuestLoggedIn;
    /**
     * The initializer runs inside the implicit no-argument constructor. So any instance built
     * through that constructor, including by a reflective deserializer that uses it, keeps fake-ip
     * when no other value is set.
     */
    private String enhancedMode = ENHANCED_MODE_FAKE_IP;
    /**
     * Null until a server is set. The getter returns this same object, so changes made through it
     * change this record.
     */
    private @Nullable ServerBean vpnServer;
    /**
     * The explicit false matches the Java default, so a fresh instance reports privacy as not
     * agreed.
     */
    private boolean isPrivacyAgreed = false;

    public long getLastShowStatementTime() {
        return lastShowStatementTime;
    }

    public @Nullable String getVpnMode2() {
        return vpnMode2;
    }

    public @Nullable String getLastSuccessApiServerUrl() {
        return lastSuccessApiServerUrl;
    }

    public @Nullable String getLastSuccessServerConfigUrl() {
        return lastSuccessServerConfigUrl;
    }

    public @Nullable String getLastSuccessGlobalRuleUrl() {
        return lastSuccessGlobalRuleUrl;
    }

    public @Nullable String getLastSuccessInRuleUrl() {
        return lastSuccessInRuleUrl;
    }

    public @Nullable String getLastSuccessOutRuleUrl() {
        return lastSuccessOutRuleUrl;
    }

    public @Nullable String getLastSuccessBlackGlobalRuleUrl() {
        return lastSuccessBlackGlobalRuleUrl;
    }

    public @Nullable String getLastSuccessBlackInRuleUrl() {
        return lastSuccessBlackInRuleUrl;
    }

    public @Nullable String getLastSuccessBlackOutRuleUrl() {
        return lastSuccessBlackOutRuleUrl;
    }

    public boolean isHasAutoGuestLoggedIn() {
        return hasAutoGuestLoggedIn;
    }

    public int getRoute() {
        return route;
    }

    public boolean isPrivacyAgreed() {
        return isPrivacyAgreed;
    }


    /**
     * Returns the stored reference rather than a copy, so a caller that edits the returned
     * ServerBean edits this AppInfo's server.
     */
    public @Nullable ServerBean getVpnServer() {
        return vpnServer;
    }

    public String getEnhancedMode() {
        return enhancedMode;
    }

    public void setLastShowStatementTime(long lastShowStatementTime) {
        this.lastShowStatementTime = lastShowStatementTime;
    }

    public void setVpnMode2(@Nullable String vpnMode2) {
        this.vpnMode2 = vpnMode2;
    }

    public void setHasAutoGuestLoggedIn(boolean hasAutoGuestLoggedIn) {
        this.hasAutoGuestLoggedIn = hasAutoGuestLoggedIn;
    }

    public void setLastSuccessApiServerUrl(@Nullable String lastSuccessApiServerUrl) {
        this.lastSuccessApiServerUrl = lastSuccessApiServerUrl;
    }

    public void setLastSuccessServerConfigUrl(@Nullable String lastSuccessServerConfigUrl) {
        this.lastSuccessServerConfigUrl = lastSuccessServerConfigUrl;
    }

    public void setLastSuccessGlobalRuleUrl(@Nullable String lastSuccessGlobalRuleUrl) {
        this.lastSuccessGlobalRuleUrl = lastSuccessGlobalRuleUrl;
    }

    public void setLastSuccessInRuleUrl(@Nullable String lastSuccessInRuleUrl) {
        this.lastSuccessInRuleUrl = lastSuccessInRuleUrl;
    }

    public void setLastSuccessOutRuleUrl(@Nullable String lastSuccessOutRuleUrl) {
        this.lastSuccessOutRuleUrl = lastSuccessOutRuleUrl;
    }

    public void setLastSuccessBlackGlobalRuleUrl(@Nullable String lastSuccessBlackGlobalRuleUrl) {
        this.lastSuccessBlackGlobalRuleUrl = lastSuccessBlackGlobalRuleUrl;
    }

    public void setLastSuccessBlackInRuleUrl(@Nullable String lastSuccessBlackInRuleUrl) {
        this.lastSuccessBlackInRuleUrl = lastSuccessBlackInRuleUrl;
    }

    public void setLastSuccessBlackOutRuleUrl(@Nullable String lastSuccessBlackOutRuleUrl) {
        this.lastSuccessBlackOutRuleUrl = lastSuccessBlackOutRuleUrl;
    }

    public void setPrivacyAgreed(boolean privacyAgreed) {
        isPrivacyAgreed = privacyAgreed;
    }

    public void setRoute(int route) {
        this.route = route;
    }

    public void setVpnServer(@Nullable ServerBean vpnServer) {
        this.vpnServer = vpnServer;
    }

    /**
     * The parameter carries no EnhancedMode annotation, so any string can be stored here, and
     * getEnhancedMode returns it unchanged.
     */
    public void setEnhancedMode(String enhancedMode) {
        this.enhancedMode = enhancedMode;
    }

    /**
     * Holds a server as a label code and a proxy name. The bean is mutable, and both fields feed
     * equals and hashCode, so changing one while the bean sits in a hash-based collection stops it
     * from being found there.
     */
    @Keep
    public static class ServerBean {
        /**
         * Leaves both fields null. Such a bean equals any other bean whose two fields are null.
         */
        public ServerBean() {}

        public ServerBean(String labelCode, String proxyName) {
            this.labelCode = labelCode;
            this.proxyName = proxyName;
        }

        private String labelCode;
        private String proxyName;

        public String getLabelCode() {
            return labelCode;
        }

        public String getProxyName() {
            return proxyName;
        }

        public void setLabelCode(String labelCode) {
            this.labelCode = labelCode;
        }

        public void setProxyName(String proxyName) {
            this.proxyName = proxyName;
        }

        /**
         * Objects.equals treats null fields as equal, and the getClass check means an instance of
         * a subclass never equals a plain ServerBean.
         */
        @Override
        public boolean equals(Object o) {
            if(this == o) {
                return true;
            }
            if(null == o || getClass() != o.getClass()) {
                return false;
            }
            ServerBean that = (ServerBean) o;
            return
                Objects.equals(labelCode, that.labelCode) &&
                Objects.equals(proxyName, that.proxyName);
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so beans that are equal always share a
            // hash code.
            return Objects.hash(labelCode, proxyName);
        }

        @Override
        @NonNull
        public String toString() {
            return "ServerBean{" +
                "labelCode='" + labelCode + '\'' +
                ", proxyName='" + proxyName + '\'' +
                '}';
        }
    }

}
