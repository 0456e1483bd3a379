/*
 * One callback object serves several interfaces, and its kind plus three untyped slots decide what
 * each method does. As a JS bridge callback it reports a result to a WebView. As a
 * SingleOnSubscribe it launches a ClashStateManager request. As a Consumer it either completes a
 * pending Single or shows a notice. As a Function it either returns a local path or downloads, or
 * uploads a file to the configured upload url. AsyncTaskManager code also reads its slots directly
 * as a queued task. Slot values must have the types the chosen path casts to, or a
 * ClassCastException is thrown at call time.
 */
package com.calvenia.core.utils;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.activity.ClickAndStringHelpers;
import androidx.activity.result.ActivityResultLauncher;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpTimeoutInterceptor;
import com.calvenia.datacenter.http.HttpWrapper;
import com.calvenia.datacenter.http.UploadRequestBody;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.Api;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;
import com.calvenia.datacenter.manager.BaseDownloadManager;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.manager.notice.NoticePlayer;
import com.calvenia.vpn.ui.web.JSInterface;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleResumeNext;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class CallbackDispatcher implements AsyncTaskManager.IAsyncTask, Consumer, Function, SingleOnSubscribe, JSInterface.Callback {
    /**
     * Only 1 in accept and 2 in apply select a special branch; any other value takes the default
     * branch there. onResult and subscribe never read it.
     */
    public final int kind;
    /**
     * What each slot holds depends on the path: for example a callback id, a message, a file, a
     * ClashStateManager, or a Callable for a queued task.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public CallbackDispatcher(int kind, Object primary, Object secondary, Object tertiary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * The callback id goes in primary and the web view in secondary, where onResult reads them.
     * Kind 6 sends accept and apply to their default branches.
     */
    public CallbackDispatcher(JSInterface jsInterface, Integer callbackId, WebView webView, JSInterface.ObjectHandler handler) {
        this.kind = 6;
        this.primary = callbackId;
        this.secondary = webView;
        this.tertiary = handler;
    }

    /**
     * Slot order differs from parameter order: the message goes to primary and the emitter to
     * secondary, matching what accept's case 1 reads.
     */
    public CallbackDispatcher(SingleEmitter emitter, String message, CompositeDisposable compositeDisposable) {
        this.kind = 1;
        this.secondary = emitter;
        this.primary = message;
        this.tertiary = compositeDisposable;
    }

    @Override
    public void onResult(Object result, Throwable error) {
        Integer callbackId = (Integer) this.primary;
        WebView webView = (WebView) this.secondary;
        // The failure text goes back to the page only when a callback id exists; with a null id
        // the error is dropped.
        if (error != null) {
            if (callbackId != null) {
                JSInterface.reportError(webView, callbackId, error.toString());
                return;
            }
            return;
        }
        String message = (String) result;
        // The result must be a String. It is shown as a long toast, then the JS callback is
        // acknowledged with a null payload.
        CentralHub.getInstance(IToast.class).showLong(message);
        if (callbackId != null) {
            JSInterface.reportCallback(webView, callbackId, null);
        }
    }

    @Override
    public void subscribe(SingleEmitter singleEmitter) {
        ClashStateManager clashStateManager = (ClashStateManager) this.primary;
        ActivityResultLauncher launcher = (ActivityResultLauncher) this.secondary;
        Intent intent = (Intent) this.tertiary;
        // The emitter is stored before launching, so the manager already holds it when the
        // launched request is handled. Each subscription replaces the previously stored emitter.
        clashStateManager.emitter = singleEmitter;
        launcher.launch(intent);
    }

    @Override
    public void accept(Object value) {
        int kind = this.kind;
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (kind) {
            case 1:
                SingleEmitter singleEmitter = (SingleEmitter) secondary;
                String message = (String) primary;
                CompositeDisposable compositeDisposable = (CompositeDisposable) tertiary;
                Optional optional = (Optional) value;
                // The stored message, not the incoming Optional, is what the Single emits. The
                // composite is disposed only after the success is delivered.
                singleEmitter.onSuccess(message);
                compositeDisposable.dispose();
                return;
            default:
                NoticePlayer noticePlayer = (NoticePlayer) primary;
                NoticesV2Bean.NoticeBean noticeBean = (NoticesV2Bean.NoticeBean) secondary;
                androidx.activity.NoticeQueueStep callback = (androidx.activity.NoticeQueueStep) tertiary;
                Boolean verifyResult = (Boolean) value;
                // The stored notice is shown together with its queue callback step.
                noticePlayer.showNotice(noticeBean, callback);
                return;
        }
    }

    @Override
    public Object apply(Object value) {
        int kind = this.kind;
        Object tertiary = this.tertiary;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (kind) {
            case 2:
                BaseDownloadManager downloadManager = (BaseDownloadManager) primary;
                String localPath = (String) secondary;
                String downloadUrl = (String) tertiary;
                // Example: true emits localPath at once; false fetches downloadUrl and maps the
                // fetched result through TaskDispatcher with the manager.
                if (((Boolean) value).booleanValue()) {
                    return Single.just(localPath);
                }
                SingleSubscribeOn download = CentralHub.getInstance(IDownloader.class).fetchUrl(downloadUrl);
                return new SingleMap<>(download, new com.calvenia.datacenter.manager.TaskDispatcher(downloadManager, 3));
            default:
                File file = (File) primary;
                String name = (String) secondary;
                UploadRequestBody.Listener listener = (UploadRequestBody.Listener) tertiary;
                ConfigBean config = (ConfigBean) value;
                // TextUtils.isEmpty covers both null and "", so a missing upload url fails the
                // Single with an ApiException instead of throwing.
                if (TextUtils.isEmpty(config.getUpload_url())) {
                    return Single.error(new ApiException("Empty upload url", 0, null));
                }
                String upload_url = config.getUpload_url();
                AtomicInteger atomicInteger = Api.sequence;
                try {
                    // The name is URL-encoded as UTF-8 before it becomes the last path segment, so
                    // "a b.zip" becomes "a+b.zip".
                    name = URLEncoder.encode(name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return Single.error(new ApiException(e.getLocalizedMessage(), 0, null));
                }
                MediaType.Companion.getClass();
                MediaType mediaType = null;
                try {
                    // If the type cannot be parsed, mediaType stays null and the body is created
                    // without a content type.
                    mediaType = MediaType.Companion.get("application/zip");
                } catch (IllegalArgumentException unused) {
                }
                RequestBody uploadRequestBody = RequestBody.create(file, mediaType);
                // The body is wrapped in UploadRequestBody only when a listener is given; with a
                // null listener the plain file body is sent.
                if (listener != null) {
                    uploadRequestBody = new UploadRequestBody(uploadRequestBody, listener);
                }
                // A "/" is passed in only when upload_url does not already end with one, so "up"
                // and "up/" both yield "up/" followed by the name.
                String requestUrl = upload_url.endsWith("/") ? ClickAndStringHelpers.concat(upload_url, name) : ClickAndStringHelpers.concat(upload_url, "/", name);
                HttpBuilder httpBuilder = new HttpBuilder(requestUrl);
                com.google.gson.internal.SharedFunctions converter = new com.google.gson.internal.SharedFunctions(9);
                httpBuilder.upload = true;
                httpBuilder.resolveApiV2();
                Integer timeout = httpBuilder.timeout;
                // A null builder timeout sends no per-call timeout; otherwise its value becomes a
                // CallTimeout.
                Single request = httpBuilder.createApiService().postBody(timeout == null ? null : HttpTimeoutInterceptor.Timeout.CallTimeout.create(timeout.intValue()), null, null, null, null, null, null, requestUrl, uploadRequestBody);
                SingleMap mapped = new SingleMap<>(request, new androidx.credentials.playservices.controllers.identityauth.beginsignin.SharedCallback(5, httpBuilder, converter));
                // Errors from the mapped request go to HttpRequestSingle, which supplies the
                // replacement Single. The whole chain subscribes on the io scheduler before
                // HttpWrapper wraps it.
                return HttpWrapper.wrapSubscribeOn(new SingleResumeNext<>(mapped, new com.calvenia.datacenter.http.HttpRequestSingle(httpBuilder, 0)).subscribeOn(Schedulers.io()));
        }
    }
}
