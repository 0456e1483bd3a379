/*
 * Carries one PopListBean for the message pop-up list, set at construction and exposed as a final
 * field.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.user.message.beans.PopListBean;

/**
 * 消息弹窗列表的变更事件
 */
public class MessagePopListChangedEvent {
    public final PopListBean popList;

    public MessagePopListChangedEvent(PopListBean popList) {
        this.popList = popList;
    }
}
