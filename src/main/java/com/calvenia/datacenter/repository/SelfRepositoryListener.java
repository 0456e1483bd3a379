/*
 * Relays unread-count and pop-list changes from the message managers to the self repository's
 * event bus. Each callback writes the new value at warn level under the repository's tag, then
 * posts an event carrying that same value, so subscribers get it without asking the managers.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.event.MessagePopListChangedEvent;
import com.calvenia.datacenter.event.MessageUnreadNumChangedEvent;
import com.calvenia.datacenter.http.modules.base.user.message.beans.PopListBean;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.manager.PopMessagesManager;
import com.calvenia.datacenter.proxy.SelfInfoProxy;

public final class SelfRepositoryListener implements SelfInfoProxy.Listener, MessageManager.Listener, PopMessagesManager.Listener {
    public final SelfRepository eventDispatcher;

    public SelfRepositoryListener(SelfRepository repository) {
        this.eventDispatcher = repository;
    }

    public void onUnreadNumChanged(int unreadNum) {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.datacenter.repository.SelfRepository", "onMessageUnreadNumChanged: " + unreadNum);
        // The count is posted as given; nothing here filters repeated or unchanged values.
        eventDispatcher.getEventBus().post(new MessageUnreadNumChangedEvent(unreadNum));
    }

    public void onPopListChanged(PopListBean popList) {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.datacenter.repository.SelfRepository", "onMessagePopListChanged: " + popList);
        // The event wraps the same PopListBean reference the callback received.
        eventDispatcher.getEventBus().post(new MessagePopListChangedEvent(popList));
    }
}
