/*
 * Collects the options for one API request in public fields and turns them into an RxJava Single.
 * execute first refreshes apiV2 from the server config. It then picks GET, form POST or plain POST
 * from httpMethod and params, converts the fields into the tag objects and authorization header
 * that ApiService expects, and sends the call through a service from createApiService.
 * ConvertResponseFunction maps the Response with the caller's converter, and errors are handed to
 * HttpRequestSingle. The three ApiService instances are cached on the HttpMethods singleton and
 * built on first use.
 */
package com.calvenia.datacenter.http;

import android.text.TextUtils;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.datacenter.http.exceptions.RequestIOException;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleResumeNext;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpBuilder {

    @Retention(RetentionPolicy.SOURCE)
    public @interface HTTPMethod {
    }

    public final String url;
    /**
     * Becomes a CallTimeout tag; null adds no tag, so the client-level call timeout applies.
     */
    public Integer timeout;
    /**
     * When non-null on a POST, the request is sent form-encoded with these entries as fields; GET
     * ignores it.
     */
    public HashMap params;
    /**
     * Has three states: null sends no Crypto tag, while true or false sends a tag carrying that
     * value.
     */
    public Boolean encrypt;
    public boolean addHeaders = true;
    /**
     * On POST, sends SelfInfoProxy's token as the authorization header; GET never sends it.
     */
    public boolean attachSelfInfo = true;
    // 0 = GET, 1 = POST
    public int httpMethod = 1;
    public boolean skipSuccessCheck = false;
    /**
     * Takes precedence over download in createApiService. It selects the upload client, which has
     * no call timeout and 60 s read and write timeouts.
     */
    public boolean upload = false;
    public boolean download = false;
    public DownloadResponseBody.Listener downloadListener;

    /**
     * Overwritten by resolveApiV2 at the start of every execute, so a value set by the caller does
     * not survive; buildPath reads it.
     */
    public boolean apiV2 = false;

    public HttpBuilder(String url) {
        this.url = url;
    }

    public final void resolveApiV2() {
        CommonRepository.getInstance();
        apiV2 = ServerConfigProxy.getInstance().serverConfig.getData().isApiV2();
    }

    /**
     * Walks the cause chain and returns the first RequestIOException, or null when there is none.
     * For example, a RuntimeException caused by an IOException caused by a RequestIOException
     * yields that innermost exception.
     */
    public static RequestIOException findRequestIOException(Throwable e) {
        if (e instanceof RequestIOException) {
            return (RequestIOException) e;
        }
        Throwable cause = e.getCause();
        if (cause == null) {
            return null;
        }
        return findRequestIOException(cause);
    }

    /**
     * Dispatches on httpMethod: 0 issues get, 1 with params issues postForm, 1 without params
     * issues post, and any other value returns a failed Single. Each branch passes
     * ConvertResponseFunction a different third argument: 0 for GET, 1 for form POST and 2 for
     * plain POST.
     */
    public final Single execute(IHttpConverter converter) {
        resolveApiV2();

        int method = httpMethod;
        if (method != 0) {
            if (method != 1) {
                // The error is returned rather than thrown, so it only reaches the subscriber; for
                // example, httpMethod 2 fails with "Unsupported http method: 2".
                return Single.error(new Error("Unsupported http method: " + httpMethod));
            }

            HashMap params = this.params;
            if (params != null) {
                Integer t = timeout;
                Boolean enC = encrypt;
                boolean add = addHeaders;
                boolean attach = attachSelfInfo;
                ApiService service = createApiService();
                HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout = t == null ? null
                        : HttpTimeoutInterceptor.Timeout.CallTimeout.create(t.intValue());
                CommonRepository.getInstance();
                // The three nulls leave the connect, read and write timeout tags unset. This
                // branch reads the API v2 flag directly from the server config, which resolveApiV2
                // has just copied into apiV2. When attachSelfInfo is false, a null token is passed
                // and the authorization header is dropped.
                Single single = service.postForm(callTimeout, null, null, null,
                        ServerConfigProxy.getInstance().serverConfig.getData().isApiV2()
                                ? new HttpAPIV2Interceptor.APIV2() : null,
                        enC == null ? null : new HttpCryptoInterceptor.Crypto(enC.booleanValue()),
                        add ? new HttpHeaderInterceptor.Header() : null,
                        attach ? SelfInfoProxy.getInstance().token : null, url, params);
                SingleMap map = new SingleMap<>(single, new ConvertResponseFunction(this, converter, 1));
                // SingleResumeNext sends any error from the request or from conversion to
                // HttpRequestSingle, and subscribeOn moves the network call onto the IO scheduler.
                return HttpWrapper.wrapSubscribeOn(new SingleResumeNext<>(map, new HttpRequestSingle(this, 0)).subscribeOn(Schedulers.io()));
            }

            Integer t = timeout;
            Boolean enC = encrypt;
            boolean add = addHeaders;
            boolean attach = attachSelfInfo;
            boolean api = apiV2;
            Single single = createApiService().post(
                    t == null ? null : HttpTimeoutInterceptor.Timeout.CallTimeout.create(t.intValue()), null, null, null,
                    api ? new HttpAPIV2Interceptor.APIV2() : null,
                    enC == null ? null : new HttpCryptoInterceptor.Crypto(enC.booleanValue()),
                    add ? new HttpHeaderInterceptor.Header() : null,
                    attach ? SelfInfoProxy.getInstance().token : null, url);
            SingleMap map = new SingleMap<>(single, new ConvertResponseFunction(this, converter, 2));
            return HttpWrapper.wrapSubscribeOn(new SingleResumeNext<>(map, new HttpRequestSingle(this, 0)).subscribeOn(Schedulers.io()));
        }

        Integer t = timeout;
        Boolean enC = encrypt;
        boolean add = addHeaders;
        boolean api = apiV2;
        // GET takes no authorization header or form fields, so attachSelfInfo and params have no
        // effect in this branch.
        Single single = createApiService().get(
                t == null ? null : HttpTimeoutInterceptor.Timeout.CallTimeout.create(t.intValue()), null, null, null,
                api ? new HttpAPIV2Interceptor.APIV2() : null,
                enC == null ? null : new HttpCryptoInterceptor.Crypto(enC.booleanValue()),
                add ? new HttpHeaderInterceptor.Header() : null, url);
        SingleMap map = new SingleMap<>(single, new ConvertResponseFunction(this, converter, 0));
        return HttpWrapper.wrapSubscribeOn(new SingleResumeNext<>(map, new HttpRequestSingle(this, 0)).subscribeOn(Schedulers.io()));
    }

    public final Single executeAs(Class type) {
        return execute(new HttpConverter<>(type));
    }

    public final Single executeOptionalAs(Class type) {
        return execute(new HttpConverterOptional<>(type));
    }

    /**
     * Maps a path to its v2 form when apiV2 is set: "/api/user/info" becomes "/api/v2/user/info",
     * because substring(5) drops "/api/". Paths already under "/api/v2/" and paths not starting
     * with "/api/", including absolute URLs, are returned unchanged. The converters use the result
     * in their error messages.
     */
    public final String buildPath() {
        boolean api = apiV2;
        String path = url;
        if (api && !path.startsWith("/api/v2/") && path.startsWith("/api/")) {
            return "/api/v2/" + path.substring(5);
        }
        return path;
    }

    /**
     * Returns one of three ApiService instances cached on HttpMethods: the upload service when
     * upload is set, otherwise the download service when download is set, otherwise the default
     * service. Each is built once, on first use, so later changes to methods.baseUrl or to the
     * interceptor setup do not reach a service that is already built.
     */
    public final ApiService createApiService() {
        if (upload) {
            HttpMethods methods = HttpMethods.getInstance();
            if (methods.uploadApiService == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.addInterceptor(new HttpTimeoutInterceptor());
                // A call timeout of 0 disables the whole-call limit, so long transfers are bounded
                // only by the connect, read and write timeouts unless a CallTimeout tag sets one
                // for the call.
                builder.callTimeout(0L, TimeUnit.MILLISECONDS);
                builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
                builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
                builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
                Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                retrofitBuilder.callFactory(new CallFactoryProxy(builder.build()));
                retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
                retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                // Retrofit.Builder.build() throws when no base URL has been set, so an empty
                // methods.baseUrl makes the first upload request fail here.
                if (!TextUtils.isEmpty(methods.baseUrl)) {
                    retrofitBuilder.baseUrl(methods.baseUrl);
                }
                methods.uploadApiService = retrofitBuilder.build().create(ApiService.class);
            }
            return methods.uploadApiService;
        }

        if (download) {
            HttpMethods methods = HttpMethods.getInstance();
            if (methods.downloadApiService == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.addInterceptor(new HttpTimeoutInterceptor());
                builder.addInterceptor(new DownloadInterceptor());
                builder.callTimeout(0L, TimeUnit.MILLISECONDS);
                builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
                builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
                builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
                Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                retrofitBuilder.callFactory(new CallFactoryProxy(builder.build()));
                retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                // Downloads use absolute URLs; Retrofit still requires some base URL
                if (!TextUtils.isEmpty(methods.baseUrl)) {
                    retrofitBuilder.baseUrl(methods.baseUrl);
                } else {
                    retrofitBuilder.baseUrl("https://www.baidu.com");
                }
                methods.downloadApiService = retrofitBuilder.build().create(ApiService.class);
            }
            return methods.downloadApiService;
        }

        HttpMethods methods = HttpMethods.getInstance();
        if (methods.apiService == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HttpHeaderInterceptor headerInterceptor = new HttpHeaderInterceptor(
                    CentralHub.getService(IConfigProvider.class).getPackageConfig().getChannelCode(),
                    CentralHub.getService(IConfigProvider.class).getLocalConfig().getPlatform());
            // OkHttp runs these application interceptors in the order they were added on the way
            // out, and in reverse order on the way back, so each one sees the request as changed
            // by the ones before it.
            builder.addInterceptor(headerInterceptor);
            builder.addInterceptor(new HttpTimeoutInterceptor());
            builder.addInterceptor(new HttpAPIV2Interceptor());
            builder.addInterceptor(new HttpRequestIOExceptionInterceptor());
            builder.addInterceptor(new HttpSecureInterceptor());
            builder.addInterceptor(new HttpCryptoInterceptor());
            builder.addInterceptor(new HttpServerTimeInterceptor());
            // Every timeout on the default client is 10 s; a CallTimeout tag overrides only the
            // whole-call limit, and only for one request.
            builder.callTimeout(10000L, TimeUnit.MILLISECONDS);
            builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
            builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
            builder.writeTimeout(10000L, TimeUnit.MILLISECONDS);
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.callFactory(new CallFactoryProxy(builder.build()));
            retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            if (!TextUtils.isEmpty(methods.baseUrl)) {
                retrofitBuilder.baseUrl(methods.baseUrl);
            }
            methods.apiService = retrofitBuilder.build().create(ApiService.class);
        }
        return methods.apiService;
    }
}
