/*
 * Central event source for VPN state: route, selected server, account, app modes, notices, servers
 * and lottery. getInstance binds listener objects for the single repository to seven managers and
 * proxies, so their callbacks end up as events on this repository's bus. It also registers the
 * repository on CommonRepository's bus, so API config changes arrive in onApiConfigChanged. The
 * static setters change AppProxy's stored AppInfo, save it and post change events through the
 * repository they reach via AppProxy's listener.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.base.EventDispatcher;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.event.VPNServerChangedEvent;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.manager.LotteryManager;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.manager.notice.NoticesManager;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.calvenia.datacenter.proxy.UserSettingInfoProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.proxy.beans.UserSettingInfo;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VPNRepository extends BaseRepository {

    public static VPNRepository instance;

    public static VPNRepository getInstance() {
        if (instance == null) {
            VPNRepository repository = new VPNRepository();

            // ServersChangeListener serves three sources, ServersManager, NoticesManager and
            // ServersProxy, with a separate instance for each.
            ServersManager.getInstance().listener = new ServersChangeListener(repository);

            AccountManager.getInstance().listener = new VPNAccountListener(repository);

            NoticesManager.getInstance().listener = new ServersChangeListener(repository);

            AppProxy.getInstance().listener = new VPNAppListener(repository);

            // AccountInfoProxy and LotteryManager keep lists, so these listeners are added; the
            // other sources hold a single field, which is overwritten.
            AccountInfoProxy.getInstance().listeners.add(new VPNAccountInfoListener(repository));

            ServersProxy.getInstance().listener = new ServersChangeListener(repository);

            LotteryManager.getInstance().listeners.add(new VPNLotteryListener(repository));

            // This also creates CommonRepository if needed; the registration is what lets the
            // @Subscribe method below receive events posted on that bus.
            CommonRepository.getInstance().getEventBus().register(repository);

            instance = repository;
        }
        return instance;
    }

    public static int getRoute() {
        return AppProxy.getInstance().appInfo.getRoute();
    }

    public static void setRoute(int route) {
        AppProxy proxy = AppProxy.getInstance();
        AppInfo appInfo = proxy.appInfo;
        // An unchanged route returns early: nothing is saved and no event is posted.
        if (appInfo.getRoute() != route) {
            appInfo.setRoute(route);
            proxy.saveAppInfo();
            AppProxy.Listener listener = proxy.listener;
            // With no listener set, the new route is still saved, but the server is not cleared
            // and no event goes out.
            if (listener != null) {
                // the app listener is always the one installed by getInstance()
                VPNAppListener appListener = (VPNAppListener) listener;
                CentralHub.getInstance(ILogger.class)
                        .warn("com.calvenia.datacenter.repository.VPNRepository", "onRouteChanged: " + route);
                EventDispatcher dispatcher = appListener.repository;
                // The server is cleared before RouteChangedEvent, so subscribers see a null server
                // when the route event arrives; if a server was set, VPNServerChangedEvent with
                // null is posted first.
                setVpnServer(null);
                dispatcher.getEventBus().post(new RouteChangedEvent(route));
            }
        }
    }

    public static void setVpnServer(AppInfo.ServerBean vpnServer) {
        AppProxy proxy = AppProxy.getInstance();
        AppInfo appInfo = proxy.appInfo;
        // Objects.equals handles null on either side, so setting null while already null is a
        // no-op.
        if (!Objects.equals(appInfo.getVpnServer(), vpnServer)) {
            appInfo.setVpnServer(vpnServer);
            proxy.saveAppInfo();
            AppProxy.Listener listener = proxy.listener;
            if (listener != null) {
                // the app listener is always the one installed by getInstance()
                VPNAppListener appListener = (VPNAppListener) listener;
                CentralHub.getInstance(ILogger.class)
                        .warn("com.calvenia.datacenter.repository.VPNRepository", "onVPNServerChanged: " + vpnServer);
                appListener.repository.getEventBus().post(new VPNServerChangedEvent(vpnServer));
            }
        }
    }

    public static void syncLinkAccountTip() {
        UserSettingInfoProxy proxy = UserSettingInfoProxy.getInstance();
        // makes sure the common repository is initialized
        CommonRepository.getInstance();
        long serverTime = CommonRepository.getServerTime();
        // Nothing is written when no user id is known or the setting object is null, and an
        // unchanged time skips the save; for example, a stored 1000 with a server time of 1000
        // means no write.
        if (proxy.userId != null) {
            UserSettingInfo setting = proxy.settingInfo;
            if (setting != null && setting.getLastShowLinkAccountTipTime() != serverTime) {
                proxy.settingInfo.setLastShowLinkAccountTipTime(serverTime);
                // The settings are saved under the same user id that was checked above.
                proxy.saveSettingInfo(proxy.userId);
            }
        }
    }

    /**
     * Because of ThreadMode.MAIN, EventBus delivers this on the Android main thread; a null config
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        ConfigBean config = event.config;

        if (config != null) {
            int route = getRoute();

            // An empty route list forces route 0 whatever the current route is.
            if (config.getAvailable_routes().isEmpty()) {
                setRoute(0);
            } else if (!config.getAvailable_routes().contains(route)) {
                if (config.getAvailable_routes().contains(0)) {
                    // 当前模式不支持 该配置里面默认给第一个可用的模式
                    setRoute(0);
                } else if (config.getAvailable_routes().contains(1)) {
                    // 当前模式不支持 该配置里面默认给第一个可用的模式
                    setRoute(1);
                } else {
                    setRoute(0);
                }
            }
        }
    }
}
