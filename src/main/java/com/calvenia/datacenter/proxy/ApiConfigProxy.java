/*
 * Holds the API ConfigBean in a lazily created singleton, restored once from the data_center MMKV
 * store on the first getInstance call. If the stored JSON fails to parse, the error and the raw
 * value are logged, the key is removed and config stays null. An absent key also leaves config
 * null.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.repository.ConfigChangedNotifier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

public class ApiConfigProxy extends BaseProxy {

    public static ApiConfigProxy instance;

    public ConfigBean config;
    public ConfigChangedNotifier listener;

    public ApiConfigProxy() {
    }

    public static ApiConfigProxy getInstance() {
        if (instance == null) {
            ApiConfigProxy proxy = new ApiConfigProxy();

            String string = MMKV.mmkvWithID("data_center").decodeString("data_center_api_config_9");
            if (string != null) {
                try {
                    // A stored JSON literal null parses to null without throwing, so config can be
                    // null even when no error was logged.
                    proxy.config = new Gson().fromJson(string, new TypeToken<ConfigBean>() {
                    });
                } catch (Exception e) {
                    CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.datacenter.proxy.ApiConfigProxy", "Parse ApiConfigBean failed", e);
                    CentralHub.getInstance(ILogger.class).info("com.calvenia.datacenter.proxy.ApiConfigProxy", "Local kv invalid, k: data_center_api_config_9, v: " + string);
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_api_config_9");
                }
            }
            // instance is set only after the restore attempt, so within one thread the returned
            // proxy has always had its stored config read.
            instance = proxy;
        }
        return instance;
    }

    public interface Listener {
    }
}
