/*
 * Supplies EventBus with a prebuilt table of which subscriber classes handle which event types, so
 * each handler is known up front by name and event type. The static block builds one
 * SimpleSubscriberInfo per class, and putIndex stores it in SUBSCRIBER_INDEX keyed by that class;
 * after that, getSubscriberInfo only reads the map. Every entry asks for main-thread delivery and
 * sets the superclass-check flag to true. Each method name string must match a method of that
 * class that takes the listed event type, so renaming a handler or changing its parameter means
 * editing its entry here.
 */
package com.calvenia.vpn;

import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.event.AccountTimeExpiredEvent;
import com.calvenia.datacenter.event.AccountTrafficOverEvent;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.BlackGlobalRulePathChangedEvent;
import com.calvenia.datacenter.event.BlackInRulePathChangedEvent;
import com.calvenia.datacenter.event.BlackOutRulePathChangedEvent;
import com.calvenia.datacenter.event.EnhancedModeChangedEvent;
import com.calvenia.datacenter.event.GlobalRulePathChangedEvent;
import com.calvenia.datacenter.event.InRulePathChangedEvent;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.LotteryInfoChangedEvent;
import com.calvenia.datacenter.event.MessagePopListChangedEvent;
import com.calvenia.datacenter.event.MessageUnreadNumChangedEvent;
import com.calvenia.datacenter.event.NeedUpgradeEvent;
import com.calvenia.datacenter.event.NoticesChangedEvent;
import com.calvenia.datacenter.event.OutRulePathChangedEvent;
import com.calvenia.datacenter.event.PaySuccessEvent;
import com.calvenia.datacenter.event.PrivacyAgreedEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.event.ServersChangedEvent;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;
import com.calvenia.datacenter.event.TestConfigChangedEvent;
import com.calvenia.datacenter.event.VPNModeChangedEvent;
import com.calvenia.datacenter.event.VPNServerChangedEvent;
import com.calvenia.vpn.manager.AgentManager;
import com.calvenia.vpn.manager.BuyVipActivityManager;
import com.calvenia.vpn.manager.CheckOfficialAccountManager;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.manager.MessageDialogManager;
import com.calvenia.vpn.manager.NoticeDialogManager;
import com.calvenia.vpn.manager.UpgradeDialogManager;
import com.calvenia.vpn.manager.clash.ClashConfigManager;
import com.calvenia.vpn.manager.clash.ClashRuleManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.manager.notice.NoticeManager;
import com.calvenia.vpn.ui.AboutActivity;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.dialog.RouteDialog;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.main.HomeFragment;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.main.MineFragment;
import com.calvenia.vpn.ui.serverlist.ServerListViewModel;
import com.calvenia.vpn.ui.shop.ShopFragment;
import com.calvenia.vpn.ui.web.JSInterface;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Because the table is static, every instance of this index shares the same map, filled when the
 * class first loads.
 */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the subscriber class itself, not by event type; a class without an entry gets
     * nothing from this index.
     */
    public static final HashMap<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Entries land in a HashMap, so the order of the putIndex calls below carries no meaning.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The second argument, true, is EventBus's shouldCheckSuperclass flag, and ThreadMode.MAIN
        // runs the handler on the Android main thread. ServerConfigChangedEvent is indexed here
        // and for ClashConfigManager and HomeFragment.
        putIndex(new SimpleSubscriberInfo(AboutActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onServerConfigChanged", ServerConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        // VPNProvider, from this package, reacts to privacy consent and to both login and logout.
        putIndex(new SimpleSubscriberInfo(VPNProvider.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPrivacyAgreed", PrivacyAgreedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // A single handler, for account changes.
        putIndex(new SimpleSubscriberInfo(BuyVipActivityManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAccountChanged", AccountChangedEvent.class, ThreadMode.MAIN),
        }));

        // Logout plus three account events: any change, time expiry and traffic exhaustion, the
        // same three that HomeFragment handles.
        putIndex(new SimpleSubscriberInfo(ClashStateManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAccountChanged", AccountChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAccountTimeExpired", AccountTimeExpiredEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAccountTrafficOver", AccountTrafficOverEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UpgradeDialogManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNeedUpgrade", NeedUpgradeEvent.class, ThreadMode.MAIN),
        }));

        // Nine handlers: self info, route, VPN mode, and six rule-path events, three plain and
        // three black-prefixed, each set covering in, out and global.
        putIndex(new SimpleSubscriberInfo(ClashRuleManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfInfoChanged", SelfInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRouteChanged", RouteChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVPNModeChanged", VPNModeChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onInRulePathChanged", InRulePathChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onOutRulePathChanged", OutRulePathChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGlobalRulePathChanged", GlobalRulePathChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBlackInRulePathChanged", BlackInRulePathChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBlackOutRulePathChanged", BlackOutRulePathChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBlackGlobalRulePathChanged", BlackGlobalRulePathChangedEvent.class, ThreadMode.MAIN),
        }));

        // Login and logout, plus payment success, which is indexed only for this class.
        putIndex(new SimpleSubscriberInfo(ShopFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPaySuccess", PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        // ServersChangedEvent reaches this class and ClashConfigManager; VPNServerChangedEvent
        // reaches only this class.
        putIndex(new SimpleSubscriberInfo(ClashServerManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onServersChanged", ServersChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVPNServerChanged", VPNServerChangedEvent.class, ThreadMode.MAIN),
        }));

        // RouteChangedEvent is indexed here and for ClashRuleManager, ClashConfigManager and
        // HomeFragment.
        putIndex(new SimpleSubscriberInfo(RouteDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApiConfigChanged", ApiConfigChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRouteChanged", RouteChangedEvent.class, ThreadMode.MAIN),
        }));

        // MainActivity and MineFragment share both the handler name and the event type for
        // unread-message counts.
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageUnreadNumChanged", MessageUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // LogoutEvent is indexed for eight classes: VPNProvider, ClashStateManager, ShopFragment,
        // MainActivity, LoginManager, JSInterface, AgentManager and HomeFragment, so one post
        // reaches the registered instances of all of them.
        putIndex(new SimpleSubscriberInfo(LoginManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // NoticeDialogManager and NoticeManager both subscribe to NoticesChangedEvent under the
        // same method name.
        putIndex(new SimpleSubscriberInfo(NoticeDialogManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNoticesChanged", NoticesChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(NoticeManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNoticesChanged", NoticesChangedEvent.class, ThreadMode.MAIN),
        }));

        // Five handlers, mixing route, enhanced-mode, server-list, test-config and server-config
        // events.
        putIndex(new SimpleSubscriberInfo(ClashConfigManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRouteChanged", RouteChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEnhancedModeChanged", EnhancedModeChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onServersChanged", ServersChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTestConfigChanged", TestConfigChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onServerConfigChanged", ServerConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        // JSInterface receives login and logout as well.
        putIndex(new SimpleSubscriberInfo(JSInterface.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // ApiConfigChangedEvent is indexed for RouteDialog, SettingActivity, MineFragment,
        // HomeFragment and LoginActivity.
        putIndex(new SimpleSubscriberInfo(SettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApiConfigChanged", ApiConfigChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSelfInfoChanged", SelfInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEnhancedModeChanged", EnhancedModeChangedEvent.class, ThreadMode.MAIN),
        }));

        // Four handlers, covering unread count, self info, API config and account changes.
        putIndex(new SimpleSubscriberInfo(MineFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageUnreadNumChanged", MessageUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSelfInfoChanged", SelfInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onApiConfigChanged", ApiConfigChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAccountChanged", AccountChangedEvent.class, ThreadMode.MAIN),
        }));

        // AgentManager follows login and logout only.
        putIndex(new SimpleSubscriberInfo(AgentManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // The largest entry, with ten handlers; LotteryInfoChangedEvent appears only here.
        putIndex(new SimpleSubscriberInfo(HomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApiConfigChanged", ApiConfigChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onServerConfigChanged", ServerConfigChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAccountChanged", AccountChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAccountTimeExpired", AccountTimeExpiredEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAccountTrafficOver", AccountTrafficOverEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRouteChanged", RouteChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVPNModeChanged", VPNModeChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLotteryInfoChanged", LotteryInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // MessagePopListChangedEvent appears only in this entry.
        putIndex(new SimpleSubscriberInfo(MessageDialogManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessagePopListChanged", MessagePopListChangedEvent.class, ThreadMode.MAIN),
        }));

        // ServersLoadingStateChangedEvent appears only in this entry.
        putIndex(new SimpleSubscriberInfo(ServerListViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onServersLoadingStateChanged", ServersLoadingStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // LoginActivity follows API config changes only.
        putIndex(new SimpleSubscriberInfo(LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onApiConfigChanged", ApiConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        // AccountChangedEvent is indexed for BuyVipActivityManager, ClashStateManager,
        // MineFragment, HomeFragment and this class.
        putIndex(new SimpleSubscriberInfo(CheckOfficialAccountManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAccountChanged", AccountChangedEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * HashMap.put replaces any earlier entry for the same class, so a class listed twice would
     * keep only its last entry; each class here appears once.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public final SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A class with no entry yields null, which tells the bus this index has nothing on it;
        // both branches return exactly what the map holds.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
