/*
 * Carries one ConfigBean from the base.beans package, stored once in a public final field.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;

/**
 * 接口配置更改事件
 */
public final class ApiConfigChangedEvent {
    public final ConfigBean config;

    public ApiConfigChangedEvent(ConfigBean config) {
        this.config = config;
    }
}
