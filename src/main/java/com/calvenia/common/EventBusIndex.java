/*
 * Subscriber index for EventBus. A static map, filled once at class load, lets the bus look up a
 * subscriber's event methods by class instead of scanning the class. CrashReportImpl is the only
 * class registered, with its onPrivacyAgreed handler.
 */
package com.calvenia.common;

import com.calvenia.common.services.CrashReportImpl;
import com.calvenia.datacenter.event.PrivacyAgreedEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventBusIndex implements SubscriberInfoIndex {
    public static final HashMap<Class<?>, SubscriberInfo> subscriberInfoMap;
    static {
        subscriberInfoMap = new HashMap<>();

        // onPrivacyAgreed takes a PrivacyAgreedEvent and is delivered on the main thread, matching
        // its @Subscribe declaration.
        SubscriberMethodInfo[] _com_calvenia_common_services_CrashReportImpl = {
                new SubscriberMethodInfo(
                        "onPrivacyAgreed", PrivacyAgreedEvent.class, ThreadMode.MAIN
                ),
        };

        subscriberInfoMap.put(CrashReportImpl.class,
                new SimpleSubscriberInfo(CrashReportImpl.class, true, _com_calvenia_common_services_CrashReportImpl));
    }

    @Override
    public final SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not in the map.
        SubscriberInfo info = subscriberInfoMap.get(subscriberClass);
        if (null != info) {
            return info;
        }
        return null;
    }
}
