package com.calvenia.datacenter.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

public final class EventBusUtil {

    /**
     * Built once during class initialisation, so every reader sees the three flags already set to
     * false.
     */
    public static final EventBusBuilder builder;

    static {
        builder = EventBus.builder()
                .logSubscriberExceptions(false)
                .logNoSubscriberMessages(false)
                .sendSubscriberExceptionEvent(false);
    }
}
