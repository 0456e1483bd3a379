/*
 * Keeps one lazily built proxy holding a ConfigBean restored from the "data_center_test_config_1"
 * key of the "data_center" MMKV store. getInstance parses the JSON with a new Gson. If the key is
 * missing, config stays null. If parsing throws, the error and raw value are logged and the key is
 * deleted, which also leaves config null.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean;
import com.calvenia.datacenter.repository.ConfigChangedNotifier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

public class TestConfigProxy extends BaseProxy {
    public static TestConfigProxy instance;
    public ConfigChangedNotifier listener;
    public ConfigBean config;

    public static TestConfigProxy getInstance() {
        if(null == instance) {
            TestConfigProxy proxy = new TestConfigProxy();
            String json = MMKV.mmkvWithID("data_center").decodeString("data_center_test_config_1");
            ConfigBean config = null;
            if(null != json) {
                try {
                    TypeToken<ConfigBean> type = new TypeToken<ConfigBean>(){};
                    config = new Gson().fromJson(json, type);
                } catch(Exception e) {
                    CentralHub.getInstance(ILogger.class).errorWithException(TestConfigProxy.class.getName(), "Parse TestConfigBean failed", e);
                    CentralHub.getInstance(ILogger.class).info(TestConfigProxy.class.getName(), "Local kv invalid, k: " + "data_center_test_config_1" + ", v: " + json);
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_test_config_1");
                }
            }
            // No fallback source is consulted, so config is null whenever the stored entry is
            // absent or unreadable.
            proxy.config = config;
            instance = proxy;
        }
        return instance;
    }

    public interface Listener {
        // empty
    }
}
