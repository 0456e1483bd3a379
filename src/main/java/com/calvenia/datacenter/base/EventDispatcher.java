/*
 * Lazily builds a single EventBus from the shared EventBusUtil builder using double-checked
 * locking; the volatile field makes the instance built under the lock visible to other threads.
 */
package com.calvenia.datacenter.base;

import com.calvenia.datacenter.utils.EventBusUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

public class EventDispatcher {
    public volatile EventBus eventBus;
    public final Object lock = new Object();

    public final EventBus getEventBus() {
        if (eventBus == null) {
            synchronized (lock) {
                if (eventBus == null) {
                    EventBusBuilder builder = EventBusUtil.builder;
                    eventBus = builder.build();
                }
            }
        }
        return eventBus;
    }
}
