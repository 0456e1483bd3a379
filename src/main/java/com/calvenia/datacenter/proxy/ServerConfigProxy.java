/*
 * Keeps one lazily built proxy that holds the server configuration, restored from the
 * "data_center" MMKV store the first time getInstance is called. The cached JSON is parsed with
 * Gson. If the key is missing, or parsing throws, the config comes from the local config of the
 * IConfigProvider service. On a parse failure the exception and the raw value are logged and the
 * key is deleted first, so later launches go straight to the provider instead of failing again.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.datacenter.repository.ConfigChangedNotifier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

public final class ServerConfigProxy extends BaseProxy {
    public static ServerConfigProxy instance;
    public ConfigChangedNotifier listener;
    public ServerConfigBean serverConfig;

    public static ServerConfigProxy getInstance() {
        if(null == instance) {
            ServerConfigProxy proxy = new ServerConfigProxy();
            String json = MMKV.mmkvWithID("data_center").decodeString("data_center_server_config_2");
            ServerConfigBean config;
            // The labeled block lets a successful parse skip the provider lookup through break
            // parse. A missing key and a failed parse both fall out of the if and reach the
            // fallback assignment.
            parse: {
                if(null != json) {
                    try {
                        TypeToken<ServerConfigBean> type = new TypeToken<ServerConfigBean>(){};
                        config = new Gson().fromJson(json, type);
                        break parse;
                    } catch(Exception e) {
                        CentralHub.getInstance(ILogger.class).errorWithException(ServerConfigProxy.class.getName(), "Parse ServerConfigBean failed", e);
                        CentralHub.getInstance(ILogger.class).info(ServerConfigProxy.class.getName(), "Local kv invalid, k: " + "data_center_server_config_2" + ", v: " + json);
                        // Deleting the key after logging means the logged value is the only record
                        // of the bad entry once it is gone.
                        MMKV.mmkvWithID("data_center").removeValueForKey("data_center_server_config_2");
                    }
                }
                // 没有缓存或缓存无效时，取配置提供方的服务器配置
                config = CentralHub.getInstance(IConfigProvider.class).getLocalConfig().getServerConfig();
            }
            proxy.serverConfig = config;
            // The instance is stored only after serverConfig is filled, so this call and every
            // later one return a proxy whose field is already set.
            instance = proxy;
        }
        return instance;
    }

    public interface Listener {
        // empty
    }
}
