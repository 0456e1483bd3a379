package com.calvenia.datacenter.utils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

public final class EventBusUtil {

    /**
     * Built once during class initialisation, so every reader sees flags a, b and c already set to
     * false.
     */
    public static final EventBusBuilder eventBusBuilder;

    static {
        // Touches EventBus so its static state is initialised before the builder is created.
        HashMap<?, ?> cache = EventBus.r;
        EventBusBuilder builder = new EventBusBuilder();
        builder.a = false;
        builder.b = false;
        builder.c = false;
        eventBusBuilder = builder;
    }
}
