package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.http.modules.base.user.message.beans.ListBean;

import io.reactivex.functions.Function;

/**
 * Loading the message list marks every message read, so the unread count drops to 0; the list is
 * passed on.
 */
public final class MessageListMapper implements Function<ListBean, ListBean> {
    public final MessageManager manager;

    public MessageListMapper(MessageManager manager) {
        this.manager = manager;
    }

    @Override
    public final ListBean apply(ListBean list) {
        manager.setUnreadCount(0);
        return list;
    }
}
