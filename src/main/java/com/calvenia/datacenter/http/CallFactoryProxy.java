/*
 * Lets Retrofit create OkHttp calls from one client while still allowing a whole-call timeout to
 * be set per request.
 */
package com.calvenia.datacenter.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CallFactoryProxy implements Call.Factory {

    public final OkHttpClient client;

    public CallFactoryProxy(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public final Call newCall(Request request) {
        Call call = client.newCall(request);
        // A per-request call timeout can be attached to the request as a tag
        HttpTimeoutInterceptor.Timeout.CallTimeout timeout = request.tag(HttpTimeoutInterceptor.Timeout.CallTimeout.class);
        if (timeout != null) {
            // The tag value is applied in milliseconds to this call only and replaces the client's
            // callTimeout; for example, 30000 gives 30 s.
            call.timeout().timeout(timeout.value, TimeUnit.MILLISECONDS);
        }
        return call;
    }
}
