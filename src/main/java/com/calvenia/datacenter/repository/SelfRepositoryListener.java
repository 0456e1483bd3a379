package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.manager.PopMessagesManager;
import com.calvenia.datacenter.proxy.SelfInfoProxy;

/**
 * One object implements the self-info, message and pop-message listener interfaces for repository.
 */
public final class SelfRepositoryListener implements SelfInfoProxy.Listener, MessageManager.Listener, PopMessagesManager.Listener {
    public final SelfRepository repository;

    public SelfRepositoryListener(SelfRepository repository) {
        this.repository = repository;
    }


}
