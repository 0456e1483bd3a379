/*
 * Serves two RxJava roles, chosen by the constructor arguments. As a Function, kind 0 maps a
 * failure to a Single that errors with an ApiException. Kinds 1, 2 and any other check a Retrofit
 * Response: on success they yield Optional.EMPTY (kinds 1 and 2) or the ResponseBody (other
 * kinds), and on failure they throw ApiException. As a SingleOnSubscribe, it registers an
 * HttpWrapper in the shared pending list, subscribes the upstream Single and hands the emitter a
 * PendingRequestDisposable built on that wrapper.
 */
package com.calvenia.datacenter.http;

import android.content.Context;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.exceptions.RequestIOException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.LinkedList;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class HttpRequestSingle implements Function, SingleOnSubscribe {
    public final Object target;
    public final int kind;

    public HttpRequestSingle(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object apply(Object param) throws ApiException {
        int i = this.kind;
        Optional empty = Optional.EMPTY;
        Object target = this.target;
        // The target is cast to HttpBuilder for every kind, so an instance used as a Function must
        // be built with a builder, not a Single.
        final HttpBuilder builder = (HttpBuilder) target;
        switch (i) {
            case 0:
                final Throwable throwable = (Throwable) param;
                // A RequestIOException found for the throwable marks a transport failure.
                // Listeners are notified on the UI thread, and the error becomes a localized
                // message with the failing url and code RESPONSE_CODE_NET_EXCEPTION, keeping the
                // original throwable as data.
                final RequestIOException cause = HttpBuilder.findRequestIOException(throwable);
                if (cause != null) {
                    String url = cause.url;
                    final HttpMethods instance = HttpMethods.getInstance();
                    instance.getClass();
                    ThreadUtils.runOnUiThread(new HttpNotifyTask(0, instance, builder, url));
                    Context context = Utils.getApp();
                    String string = context.getString(com.aerofleck.odyssey.R.string.datacenter_http_net_error);
                    return Single.error(new ApiException(I18nUtil.format(string, url), HttpResponseBaseBean.RESPONSE_CODE_NET_EXCEPTION, throwable));
                }
                // An existing ApiException passes through unchanged, so its code survives. Any
                // other throwable is wrapped with its text followed by the request path in
                // brackets, using code RESPONSE_CODE_UNKNOWN_EXCEPTION.
                if (throwable instanceof ApiException) {
                    return Single.error(throwable);
                }
                return Single.error(new ApiException(throwable + "[" + builder.buildPath() + "]", HttpResponseBaseBean.RESPONSE_CODE_UNKNOWN_EXCEPTION, null));
            case 1:
                Response response = (Response) param;
                ((HttpBuilder) target).getClass();
                // isSuccessful is true for HTTP codes 200 to 299. Otherwise the HTTP status
                // message plus the path in brackets is thrown with code 0.
                if (response.raw().isSuccessful()) {
                    return empty;
                }
                throw new ApiException(response.raw().message() + "[" + builder.buildPath() + "]", 0, null);
            case 2:
                Response response2 = (Response) param;
                ((HttpBuilder) target).getClass();
                if (response2.raw().isSuccessful()) {
                    return empty;
                }
                throw new ApiException(response2.raw().message() + "[" + builder.buildPath() + "]", 0, null);
            default:
                Response response3 = (Response) param;
                ((HttpBuilder) target).getClass();
                if (response3.raw().isSuccessful()) {
                    return (ResponseBody) response3.body();
                }
                throw new ApiException(response3.raw().message() + "[" + builder.buildPath() + "]", 0, null);
        }
    }

    @Override
    public void subscribe(SingleEmitter singleObserver) {
        Single upstream = (Single) this.target;
        HttpWrapper httpWrapper = new HttpWrapper();
        httpWrapper.emitter = singleObserver;
        LinkedList pendingRequests = HttpWrapper.pendingRequests;
        // The wrapper is added under the pendingRequests lock, the same lock HttpResultConsumer
        // takes to remove it, so concurrent requests do not corrupt the shared LinkedList.
        synchronized (pendingRequests) {
            pendingRequests.add(httpWrapper);
        }
        HttpResultConsumer onSuccess = new HttpResultConsumer(httpWrapper, singleObserver, 0);
        HttpResultConsumer onError = new HttpResultConsumer(httpWrapper, singleObserver, 1);
        // Upstream results are routed through HttpResultConsumer kinds 0 and 1, which remove the
        // wrapper from the pending list before forwarding success or error to this emitter.
        upstream.subscribe(new ConsumerSingleObserver(onSuccess, onError));
        singleObserver.setDisposable(new PendingRequestDisposable(httpWrapper));
    }
}
