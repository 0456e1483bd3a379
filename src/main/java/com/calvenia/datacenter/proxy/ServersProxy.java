/*
 * Keeps one proxy holding the server list, loaded once from the "data_center" MMKV store and kept
 * in step with it by updateServers. getInstance parses the stored JSON with the shared
 * Gsons.proxyGson. A missing key leaves servers null, and a parse error is logged with the raw
 * value before the key is removed. Unlike the server-config proxy, there is no fallback source
 * here.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.gson.Gsons;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.repository.ServersChangeListener;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.Objects;

public final class ServersProxy extends BaseProxy {
    public static ServersProxy instance;

    public ServersChangeListener listener;
    public ServersBean servers;

    public static ServersProxy getInstance() {
        if(null == instance) {
            ServersProxy proxy = new ServersProxy();
            String json = MMKV.mmkvWithID("data_center").decodeString("data_center_servers_1");
            // Stays null both when nothing is stored and when parsing fails, so callers must
            // handle a null list.
            ServersBean servers = null;
            if(null != json) {
                try {
                    servers = Gsons.proxyGson.fromJson(json, new TypeToken<ServersBean>(){});
                } catch(Exception e) {
                    CentralHub.getInstance(ILogger.class).errorWithException(ServersProxy.class.getName(), "Parse ServersBean failed", e);
                    CentralHub.getInstance(ILogger.class).info(ServersProxy.class.getName(), "Local kv invalid, k: " + "data_center_servers_1" + ", v: " + json);
                    MMKV.mmkvWithID("data_center").removeValueForKey("data_center_servers_1");
                }
            }
            proxy.servers = servers;
            instance = proxy;
        }
        return instance;
    }

    /**
     * Objects.equals counts two nulls as equal. An unchanged list only triggers the listener when
     * notify is true, while a changed list always does. Passing null to a proxy that holds a list
     * stores Gson's null text and reports null to the listener.
     */
    public final void updateServers(ServersBean servers, boolean notify) {
        if(Objects.equals(this.servers, servers)) {
            if(notify && null != listener) {
                listener.onServersChanged(servers);
            }
        } else {
            this.servers = servers;
            // The store is written before the listener runs, so the persisted value already
            // matches by the time the callback sees the new list.
            MMKV.mmkvWithID("data_center").encode("data_center_servers_1", Gsons.proxyGson.toJson(this.servers));
            if(null != listener) {
                listener.onServersChanged(servers);
            }
        }
    }

    public interface Listener {
        // empty
    }
}
