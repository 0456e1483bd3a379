/*
 * Carries one AppInfo.ServerBean, set at construction and exposed as a public final field.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.proxy.beans.AppInfo;

/**
 * vpn服务器编号变更事件
 */
public class VPNServerChangedEvent {
    public final AppInfo.ServerBean server;

    public VPNServerChangedEvent(AppInfo.ServerBean server) {
        this.server = server;
    }
}
