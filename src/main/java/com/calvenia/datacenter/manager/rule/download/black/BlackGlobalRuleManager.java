/*
 * Manages the global entry of the black_rule config, using the last loaded black global rule URL
 * in AppInfo as the stored value, the local config as the default and the API config as the
 * fetched value.
 */
package com.calvenia.datacenter.manager.rule.download.black;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.manager.rule.download.BaseRuleManager;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.vpn.manager.CommonUtils;

import java.util.Objects;

public class BlackGlobalRuleManager extends BaseRuleManager {

    public static BlackGlobalRuleManager instance;

    public BlackGlobalRuleManager(String tag) {
        super(tag);
    }

    @Override
    public final String readStoredValue() {
        return AppProxy.getInstance().appInfo.getLastSuccessBlackGlobalRuleUrl();
    }

    @Override
    public final String readDefaultValue() {
        IConfigProvider configProvider = CentralHub.getInstance(IConfigProvider.class);
        // Reads the black_rule group rather than the rule group used by GlobalRuleManager.
        return configProvider.getLocalConfig().getBlack_rule().getGlobal();
    }

    @Override
    public final String fetchValue() {
        ConfigBean config = CommonUtils.getApiConfig().config;
        if (config == null) {
            // Until an API config has been loaded this returns null instead of dereferencing a
            // missing ConfigBean.
            return null;
        }
        return config.getBlack_rule().getGlobal();
    }

    @Override
    public final void onLoaded(String value) {
        AppProxy appProxy = AppProxy.getInstance();
        AppInfo appInfo = appProxy.appInfo;
        // An unchanged URL returns early, so AppInfo is written to MMKV only on a real change.
        if (Objects.equals(appInfo.getLastSuccessBlackGlobalRuleUrl(), value)) return;
        appInfo.setLastSuccessBlackGlobalRuleUrl(value);
        appProxy.saveAppInfo();
    }

}
