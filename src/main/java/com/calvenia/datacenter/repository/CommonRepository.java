/*
 * Acts as the shared event hub for app-wide network signals and offers static request helpers for
 * config, server time and verification codes. getInstance builds the single instance, adds it to
 * HttpMethods' listener list and sets a notifier bound to it on three config proxies. HttpMethods
 * reports upgrade demands and network errors back through onSuccess and onNetError, which log them
 * and repost them as events on this object's bus. The request helpers are static and need no
 * instance, while VPNRepository registers on this bus to receive ApiConfigChangedEvent.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.datacenter.event.NeedUpgradeEvent;
import com.calvenia.datacenter.event.PrivacyAgreedEvent;
import com.calvenia.datacenter.event.RequestIOErrorEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpMethods;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.base.beans.EmailCodeBean;
import com.calvenia.datacenter.http.modules.base.base.beans.PhoneCodeBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.proxy.TestConfigProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.HashMap;

public class CommonRepository extends BaseRepository implements HttpMethods.Listener {

    public static CommonRepository instance;

    public static CommonRepository getInstance() {
        if (instance == null) {
            CommonRepository repository = new CommonRepository();

            // The repository is added to a shared list rather than assigned, so other HttpMethods
            // listeners stay in place; the surrounding null check keeps it from being added twice.
            HttpMethods.getInstance().listeners.add(repository);

            // Each proxy gets its own notifier bound to this repository, and the assignment
            // replaces whatever listener that proxy held before.
            ServerConfigProxy.getInstance().listener = new ConfigChangedNotifier(repository);
            ApiConfigProxy.getInstance().listener = new ConfigChangedNotifier(repository);
            TestConfigProxy.getInstance().listener = new ConfigChangedNotifier(repository);

            instance = repository;
        }
        return instance;
    }

    public static SingleMap getConfig() {
        HttpBuilder builder = new HttpBuilder("/api/base/config");
        builder.attachSelfInfo = false;

        // observeOn comes before the SingleMap step, so the DataCenterRxHandler mapping runs on
        // the Android main thread.
        Single single = builder.executeAs(ConfigBean.class)
                .observeOn(AndroidSchedulers.mainThread());
        return new SingleMap<>(single, new DataCenterRxHandler(13));
    }

    public static SingleMap getTestConfig() {
        HttpBuilder builder = new HttpBuilder("/api/base/test/config");
        builder.attachSelfInfo = false;

        Single single = builder.executeAs(com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean.class)
                .observeOn(AndroidSchedulers.mainThread());
        // Mirrors getConfig but parses the test ConfigBean type and passes 12 instead of 13 to the
        // handler.
        return new SingleMap<>(single, new DataCenterRxHandler(12));
    }

    /**
     * Static delegation to HttpMethods, so calling it does not create the repository.
     */
    public static long getServerTime() {
        return HttpMethods.getInstance().getServerTime();
    }

    public static Single requestEmailCode(String email) {
        HashMap params = new HashMap<>();
        params.put("email", email);

        HttpBuilder builder = new HttpBuilder("/api/base/emailCode");
        builder.timeout = 30000;
        builder.params = params;

        return builder.executeOptionalAs(EmailCodeBean.class);
    }

    public static Single requestPhoneCode(String phone) {
        HashMap params = new HashMap<>();
        params.put("phone", phone);

        HttpBuilder builder = new HttpBuilder("/api/base/phoneCode");
        builder.timeout = 30000;
        builder.params = params;

        return builder.executeOptionalAs(PhoneCodeBean.class);
    }

    /**
     * HttpMethods calls this with an AndroidBean; the bean is logged as a warning and reposted
     * unchanged inside NeedUpgradeEvent.
     */
    @Override
    public final void onSuccess(AndroidBean bean) {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.datacenter.repository.CommonRepository", "onNeedUpgrade: " + bean);

        getEventBus().post(new NeedUpgradeEvent(bean));
    }

    @Override
    public final void onNetError(HttpBuilder builder, String message) {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.datacenter.repository.CommonRepository", "onRequestIOError: " + message);

        // The event carries both the failed builder and the message, so subscribers can tell which
        // request failed.
        getEventBus().post(new RequestIOErrorEvent(builder, message));
    }

    /**
     * This callback has no effect here.
     */
    @Override
    public final void onEnd() {
    }

    /**
     * Only a call made while the stored flag is false sets it, saves the app info and posts
     * PrivacyAgreedEvent; later calls find the flag set and do nothing, so repeated agreement
     * posts no further events.
     */
    public final void agreePrivacy() {
        if (!AppProxy.getInstance().appInfo.isPrivacyAgreed()) {
            AppProxy proxy = AppProxy.getInstance();
            AppInfo appInfo = proxy.appInfo;
            if (!appInfo.isPrivacyAgreed()) {
                appInfo.setPrivacyAgreed(true);
                proxy.saveAppInfo();
            }

            getEventBus().post(new PrivacyAgreedEvent());
        }
    }
}
