/*
 * Listens to the server, API and test config proxies through one object, holding the
 * CommonRepository it acts for, set once at construction.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.proxy.TestConfigProxy;

public final class ConfigChangedNotifier implements ServerConfigProxy.Listener, ApiConfigProxy.Listener, TestConfigProxy.Listener {
    public final CommonRepository eventDispatcher;

    public ConfigChangedNotifier(CommonRepository repository) {
        this.eventDispatcher = repository;
    }

}
