/*
 * Chooses which API server HttpMethods talks to. When a request fails with an IO error against the
 * current base URL's host and port, it moves to the next entry of the configured apiServers2 list,
 * wrapping around. setApiServerUrl remembers the chosen URL in AppProxy's app info and swaps the
 * base URL. A server-config change cancels any pending switch and picks the remembered server if
 * it is still listed, or else the first one. At most one switch is pending at a time, tracked by
 * loadObserver.
 */
package com.calvenia.datacenter.manager;

import android.text.TextUtils;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.datacenter.event.RequestIOErrorEvent;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpMethods;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.Objects;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ConstantConditions")
public class ApiServerManager {

    public static ApiServerManager instance;

    public boolean started;
    public ConsumerSingleObserver loadObserver;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestIOError(RequestIOErrorEvent event) {
        HttpBuilder builder = (HttpBuilder) event.data;
        // Requests that skip the success check, downloads and uploads never trigger a server
        // switch.
        if (builder.skipSuccessCheck || builder.download || builder.upload) {
            return;
        }

        // The event's message is parsed as the URL of the failing request.
        final String errorValue = event.errorMessage;

        final String apiUrl = HttpMethods.getInstance().baseUrl;
        if (TextUtils.isEmpty(errorValue) || TextUtils.isEmpty(apiUrl)) {
            return;
        }

        URL errorUrl;
        try {
            errorUrl = new URL(errorValue);
        } catch (MalformedURLException e) {
            return;
        }

        URL apiServerUrl;
        try {
            apiServerUrl = new URL(apiUrl);
        } catch (MalformedURLException e) {
            return;
        }

        // getPort returns -1 when no port is written, so an error URL with an explicit :443
        // against a base URL without a port counts as a different server and is ignored.
        if (!errorUrl.getHost().equals(apiServerUrl.getHost()) || errorUrl.getPort() != apiServerUrl.getPort()) {
            return;
        }

        // While a switch is pending, further errors are absorbed, so a burst of failures moves the
        // server only once.
        if (loadObserver != null) {
            return;
        }
        if (loadObserver != null) {
            loadObserver.dispose();
            loadObserver = null;
        }

        List<String> serverValues = ServerConfigProxy.getInstance().serverConfig.getData().getApiServers2();
        // switches to the server listed after the one that failed
        Single<String> single = Single.<String>create(emitter -> {
                    // With servers [A, B, C] and base C, index 2 gives (2+1)%3 = 0, so A. A base
                    // not in the list gives -1, which also maps to A. An empty list makes the
                    // modulo throw, and the empty error handler below absorbs that.
                    int index = serverValues.indexOf(HttpMethods.getInstance().baseUrl);
                    emitter.onSuccess(serverValues.get((index + 1) % serverValues.size()));
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    loadObserver = null;
                });
        ConsumerSingleObserver<String> observer = new ConsumerSingleObserver<>(
                url -> ApiServerManager.setApiServerUrl(url), throwable -> {
        });
        single.subscribe(observer);
        loadObserver = observer;
    }

    public static void setApiServerUrl(String url) {
        AppProxy proxy = AppProxy.getInstance();
        AppInfo appInfo = proxy.appInfo;
        // The chosen URL is saved only when it differs from the stored one.
        if (!Objects.equals(appInfo.getLastSuccessApiServerUrl(), url)) {
            appInfo.setLastSuccessApiServerUrl(url);
            proxy.saveAppInfo();
        }
        HttpMethods methods = HttpMethods.getInstance();
        if (Objects.equals(methods.baseUrl, url)) {
            return;
        }
        methods.baseUrl = url;
        // Whenever the base URL changes, the apiService held for the previous one is cleared.
        methods.apiService = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerConfigChanged(ServerConfigChangedEvent event) {
        // Dropping the pending switch keeps it from overriding the server chosen from the new
        // config.
        if (loadObserver != null) {
            loadObserver.dispose();
            loadObserver = null;
        }
        applyServerConfig((ServerConfigBean) event.data);
    }

    public static void applyServerConfig(ServerConfigBean config) {
        List<String> apiServerList = config.getData().getApiServers2();
        String lastApiServer = AppProxy.getInstance().appInfo.getLastSuccessApiServerUrl();
        // Remembered B with list [A, B] keeps B; a remembered D that is no longer listed, or none
        // at all, falls back to A. An empty list makes get(0) throw.
        setApiServerUrl(TextUtils.isEmpty(lastApiServer) || !apiServerList.contains(lastApiServer) ?
                apiServerList.get(0) : lastApiServer);
    }
}
