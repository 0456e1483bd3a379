/*
 * Manages the out entry of the normal rule config, using the last loaded out rule URL in AppInfo
 * as the stored value, the local config as the default and the API config as the fetched value.
 */
package com.calvenia.datacenter.manager.rule.download;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.vpn.manager.CommonUtils;

import java.util.Objects;

public class OutRuleManager extends BaseRuleManager {

    public static OutRuleManager instance;

    public OutRuleManager(String tag) {
        super(tag);
    }

    @Override
    public final String readStoredValue() {
        return AppProxy.getInstance().appInfo.getLastSuccessOutRuleUrl();
    }

    @Override
    public final String readDefaultValue() {
        IConfigProvider configProvider = CentralHub.getInstance(IConfigProvider.class);
        return configProvider.getLocalConfig().getRule().getOut();
    }

    @Override
    public final String fetchValue() {
        ConfigBean config = CommonUtils.getApiConfig().config;
        if (config == null) {
            // Until an API config has been loaded this returns null instead of dereferencing a
            // missing ConfigBean.
            return null;
        }
        return config.getRule().getOut();
    }

    @Override
    public final void onLoaded(String value) {
        AppProxy appProxy = AppProxy.getInstance();
        AppInfo appInfo = appProxy.appInfo;
        // An unchanged URL returns early, so AppInfo is written to MMKV only when the value really
        // changes.
        if (Objects.equals(appInfo.getLastSuccessOutRuleUrl(), value)) return;
        appInfo.setLastSuccessOutRuleUrl(value);
        appProxy.saveAppInfo();
    }
}
