/*
 * Logs the result of setting servers, with type 0 for a success Optional and any other type for a
 * Throwable. The server list is identified only by its hash code, so each line shows which list
 * was meant without printing its nodes.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;

import io.reactivex.functions.Consumer;

public final class SetServersLogger implements Consumer {
    public final int type;
    public final ServersBean servers;

    public SetServersLogger(ServersBean serversBean, int type) {
        this.type = type;
        this.servers = serversBean;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                Optional optional = (Optional) obj;
                ILogger iLogger = CentralHub.getInstance(ILogger.class);
                StringBuilder sb = new StringBuilder("SetServers success: ");
                ServersBean serversBean = this.servers;
                // A null server list prints the text null instead of calling hashCode, which would
                // throw.
                sb.append(serversBean == null ? "null" : (Object) Integer.valueOf(serversBean.hashCode()));
                iLogger.warn("com.calvenia.vpn.manager.clash.ClashConfigManager", sb.toString());
                return;
            default:
                Throwable th = (Throwable) obj;
                ILogger iLogger2 = CentralHub.getInstance(ILogger.class);
                StringBuilder sb2 = new StringBuilder("SetServers failed: ");
                ServersBean serversBean2 = this.servers;
                // Same null guard on the failure path, where the exception is passed to the logger
                // along with the message.
                sb2.append(serversBean2 == null ? "null" : (Object) Integer.valueOf(serversBean2.hashCode()));
                iLogger2.errorWithException("com.calvenia.vpn.manager.clash.ClashConfigManager", sb2.toString(), th);
                return;
        }
    }
}
