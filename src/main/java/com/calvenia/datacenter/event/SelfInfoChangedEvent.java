/*
 * Carries one user InfoBean, set at construction and exposed as a public final field.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

/**
 * 个人信息刷新事件
 */
public final class SelfInfoChangedEvent {
    public final InfoBean info;

    public SelfInfoChangedEvent(InfoBean info) {
        this.info = info;
    }
}
