/*
 * Forwards its config argument, typed as Object, to BaseDataEvent as the data payload read by
 * receivers.
 */
package com.calvenia.datacenter.event;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;

/**
 * 服务器配置变更事件
 */
public final class ServerConfigChangedEvent extends BaseDataEvent<ServerConfigBean> {
    public ServerConfigChangedEvent(Object config) {
        super(config);
    }
}
