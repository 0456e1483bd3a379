/*
 * Process-wide holder for shared HTTP state: the base URL, API services, token, a server clock
 * offset and a listener list. getServerTime supplies the times used by the header and log
 * interceptors, shifted by the offset that HttpServerTimeInterceptor writes. dispatchResponse
 * reacts to two business codes in a reply. An upgrade reply is parsed and its payload passed to
 * listeners, and a token-expired reply triggers onEnd; both callbacks run on the UI thread.
 */
package com.calvenia.datacenter.http;

import android.os.SystemClock;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.exceptions.ApiException;

import java.util.LinkedList;

public class HttpMethods {
    public static volatile HttpMethods instance;
    public String baseUrl;
    public ApiService apiService;
    public ApiService uploadApiService;
    public ApiService downloadApiService;
    public String token;
    /**
     * Null until a response carries a usable timestamp header; until then getServerTime returns
     * the device wall clock.
     */
    public Long serverTimeOffset;
    public final LinkedList<Listener> listeners = new LinkedList<>();

    /**
     * Double-checked locking: the second null check inside the lock stops two threads from each
     * creating an instance, and the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static HttpMethods getInstance() {
        if (instance == null) {
            synchronized (HttpMethods.class) {
                if (instance == null) {
                    instance = new HttpMethods();
                }
            }
        }
        return instance;
    }

    public final long getServerTime() {
        if (serverTimeOffset == null) {
            return System.currentTimeMillis();
        }
        // elapsedRealtime is monotonic and does not change when the user sets the device clock, so
        // a stored offset stays valid. For example, an offset of 4998800 at elapsed 1500 gives
        // 5000300.
        return SystemClock.elapsedRealtime() + serverTimeOffset;
    }

    public final void dispatchResponse(int responseCode, String data, HttpBuilder builder) throws ApiException {
        // Codes other than these two fall through with no effect.
        switch (responseCode) {
            case HttpResponseBaseBean.RESPONSE_CODE_NEED_UPGRADE: {
                // For an upgrade reply, the raw data is parsed again as an envelope whose payload
                // is an AndroidBean.
                HttpResponseBean<AndroidBean> responseBean = (HttpResponseBean<AndroidBean>) HttpConverter.parseOrThrow(new GsonBeanParser(data, 3), builder);
                AndroidBean androidBean = responseBean.getData();
                if (androidBean != null) {
                    ThreadUtils.runOnUiThread(() -> {
                        for (Listener listener : listeners) {
                            listener.onSuccess(androidBean);
                        }
                    });
                } else {
                    String message = I18nUtil.format(
                        Utils.getApp().getString(R.string.datacenter_http_response_format_error), builder.buildPath());
                    // A missing payload is reported as a malformed reply, with a message naming
                    // the request path.
                    throw new ApiException(message, HttpResponseBaseBean.RESPONSE_CODE_RESPONSE_EXCEPTION, null);
                }
            } break;
            case HttpResponseBaseBean.RESPONSE_CODE_TOKEN_EXPIRED: {
                ThreadUtils.runOnUiThread(() -> {
                    for (Listener listener : listeners) {
                        listener.onEnd();
                    }
                });
            } break;
        }
    }

    /**
     * onSuccess: the server asks for an upgrade; onNetError: a request to url failed with an IO
     * error; onEnd: the token expired.
     */
    public interface Listener {
        void onSuccess(AndroidBean data);
        void onNetError(HttpBuilder builder, String url);
        void onEnd();
    }
}
