/*
 * Precomputed EventBus subscriber index. Instead of scanning classes by reflection, EventBus asks
 * getSubscriberInfo for a class and receives the handler names, event types and thread modes
 * listed here. The table is filled once in the static initializer and only read afterwards, so
 * every instance shares the same entries.
 */
package com.calvenia.datacenter;

import com.calvenia.datacenter.event.AccountTimeExpiredEvent;
import com.calvenia.datacenter.event.AccountTrafficOverEvent;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.ModuleForceLogoutEvent;
import com.calvenia.datacenter.event.PaySuccessEvent;
import com.calvenia.datacenter.event.RequestIOErrorEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.datacenter.manager.LotteryManager;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.manager.PopMessagesManager;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.manager.rule.download.BaseRuleManager;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by exact subscriber class. It is written only during class initialization, which makes
     * it visible to every thread that later reads it.
     */
    public static final HashMap subscriberInfos;

    static {
        HashMap hashMap = new HashMap();
        subscriberInfos = hashMap;
        // The true flag asks EventBus to also check the superclass. Each handler name must match a
        // public method on the class that takes the listed event type, or EventBus throws when it
        // resolves the entry. Every entry uses ThreadMode.MAIN, so handlers run on the main thread
        // whichever thread posts.
        hashMap.put(BaseRuleManager.class, new SimpleSubscriberInfo(BaseRuleManager.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onApiConfigChanged", ApiConfigChangedEvent.class, ThreadMode.MAIN)}));
        // LotteryManager, PopMessagesManager and MessageManager share the same pair of login and
        // logout handlers.
        hashMap.put(LotteryManager.class, new SimpleSubscriberInfo(LotteryManager.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN)}));
        hashMap.put(PopMessagesManager.class, new SimpleSubscriberInfo(PopMessagesManager.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN)}));
        // ServersManager also reacts to route changes and to account time expiry and traffic-over
        // events.
        hashMap.put(ServersManager.class, new SimpleSubscriberInfo(ServersManager.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onRouteChanged", RouteChangedEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onAccountTimeExpired", AccountTimeExpiredEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onAccountTrafficOver", AccountTrafficOverEvent.class, ThreadMode.MAIN)}));
        // VPNRepository and BaseRuleManager both listen for ApiConfigChangedEvent.
        hashMap.put(VPNRepository.class, new SimpleSubscriberInfo(VPNRepository.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onApiConfigChanged", ApiConfigChangedEvent.class, ThreadMode.MAIN)}));
        hashMap.put(VerifyRepository.class, new SimpleSubscriberInfo(VerifyRepository.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onModuleForceLogout", ModuleForceLogoutEvent.class, ThreadMode.MAIN)}));
        // DataCenter.initialize registers ApiServerManager on the common bus, which activates
        // these two handlers.
        hashMap.put(ApiServerManager.class, new SimpleSubscriberInfo(ApiServerManager.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onServerConfigChanged", ServerConfigChangedEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onRequestIOError", RequestIOErrorEvent.class, ThreadMode.MAIN)}));
        hashMap.put(MessageManager.class, new SimpleSubscriberInfo(MessageManager.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN)}));
        // AccountManager has the login and logout pair plus a handler for PaySuccessEvent.
        hashMap.put(AccountManager.class, new SimpleSubscriberInfo(AccountManager.class, true, new SubscriberMethodInfo[]{new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onPaySuccess", PaySuccessEvent.class, ThreadMode.MAIN)}));
    }

    @Override
    public final SubscriberInfo getSubscriberInfo(Class subscriberClass) {
        // A class missing from the table, including a subclass of a listed one, yields null.
        // EventBus then falls back to reflection for that class.
        SubscriberInfo subscriberInfo = (SubscriberInfo) subscriberInfos.get(subscriberClass);
        if (subscriberInfo != null) {
            return subscriberInfo;
        }
        return null;
    }
}
