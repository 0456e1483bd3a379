/*
 * Carries one ServersBean line list, set at construction and exposed as a public final field.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;

/**
 * 线路列表变更事件
 */
public class ServersChangedEvent {
    public final ServersBean servers;

    public ServersChangedEvent(ServersBean servers) {
        this.servers = servers;
    }
}
