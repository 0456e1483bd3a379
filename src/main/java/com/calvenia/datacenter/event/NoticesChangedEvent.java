/*
 * Carries one NoticesV2Bean, set at construction and exposed as a public final field to readers.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;

/**
 * 滚动公告变更事件
 */
public class NoticesChangedEvent {
    public final NoticesV2Bean notices;

    public NoticesChangedEvent(NoticesV2Bean notices) {
        this.notices = notices;
    }
}
