/*
 * Owns the AppInfo bean in a lazily created singleton. The constructor loads the bean from the
 * data_center MMKV store, and saveAppInfo writes the whole bean back. appInfo is never null,
 * because a missing, unparsable or failing entry is replaced by a new AppInfo with VPN mode
 * "rule". Callers change the bean in place and then call saveAppInfo, as the rule managers do.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

public class AppProxy extends BaseProxy {

    public static AppProxy instance;
    public final AppInfo appInfo;

    public Listener listener;

    public AppProxy() {
        AppInfo info = null;

        String string = MMKV.mmkvWithID("data_center").decodeString("data_center_app_info");
        if (string != null) {
            try {
                info = new Gson().fromJson(string, new TypeToken<AppInfo>() {
                });

                // Entries saved without a VPN mode are given "rule" in memory only, and the value
                // reaches storage on the next saveAppInfo.
                if (info.getVpnMode2() == null) {
                    CentralHub.getInstance(IConfigProvider.class);
                    info.setVpnMode2("rule");
                }
            } catch (Exception e) {
                CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.datacenter.proxy.AppProxy", "Parse AppInfoBean failed", e);
                CentralHub.getInstance(ILogger.class).info("com.calvenia.datacenter.proxy.AppProxy", "Local kv invalid, k: data_center_app_info, v: " + string);
                MMKV.mmkvWithID("data_center").removeValueForKey("data_center_app_info");
                // Resetting info lets the default branch below build a new AppInfo; a stored
                // literal null also ends up here, because info.getVpnMode2() then throws.
                info = null;
            }
        }

        if (info == null) {
            info = new AppInfo();
            CentralHub.getInstance(IConfigProvider.class);
            info.setVpnMode2("rule");
        }

        appInfo = info;
    }

    public static AppProxy getInstance() {
        if (instance == null) {
            instance = new AppProxy();
        }
        return instance;
    }

    public final void saveAppInfo() {
        // The whole bean is serialized each time, so one call persists every field changed since
        // the previous save.
        MMKV.mmkvWithID("data_center").encode("data_center_app_info", new Gson().toJson(appInfo));
    }

    public interface Listener {
        void onEnhancedModeChanged(String mode);

        void onVPNModeChanged(String mode);
    }
}
