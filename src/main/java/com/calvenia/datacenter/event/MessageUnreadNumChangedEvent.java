/*
 * Carries the unread count as a primitive int, so it is never null.
 */
package com.calvenia.datacenter.event;

/**
 * 消息未读数量的变更事件
 */
public class MessageUnreadNumChangedEvent {
    public final int unreadNum;

    public MessageUnreadNumChangedEvent(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
