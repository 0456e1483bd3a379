package com.calvenia.uikit.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.hjq.toast.ToastLogInterceptor;
import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;

public class ToastManager {
    public static ToastManager instance;

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static ToastManager getInstance() {
        if(ToastManager.instance == null) {
            ToastManager.instance = new ToastManager();
        }
        return ToastManager.instance;
    }

    /**
     * Null or empty text is dropped silently. Before that, the call throws if Toaster.a is null,
     * even for empty text.
     */
    public static void show(CharSequence charSequence) {
        ToastParams params = new ToastParams();
        params.text = charSequence;
        params.duration = 0;
        if (Toaster.a == null) {
            throw new IllegalStateException("Toaster has not been initialized");
        }

        if (charSequence == null || charSequence.length() == 0) {

            return;
        }
        // Unset fields fall back to the shared Toaster values, so the interceptor sees fully
        // filled params.
        if (params.strategy == null) {
            params.strategy = Toaster.b;
        }
        if (params.interceptor == null) {
            // The interceptor is created once and cached in Toaster.d for later calls.
            if (Toaster.d == null) {
                Toaster.d = new ToastLogInterceptor();
            }
            params.interceptor = Toaster.d;
        }
        if (params.style == null) {
            params.style = Toaster.c;
        }
        params.interceptor.intercept(params);

        // duration starts at 0, so this branch only applies if the interceptor set it to -1. For
        // example, 21 characters gives 1 and 20 gives 0.
        int i = params.duration;
        if (i == -1) {
            params.duration = params.text.length() > 20 ? 1 : 0;
        }
        params.strategy.showToast(params);
    }

    public final void postToast(CharSequence charSequence) {
        ToastManager toastManager = this;
        Handler aHandler = ThreadUtils.a;
        // Off the main thread, the call logs a Throwable to capture the caller's stack. It then
        // re-posts itself, and that re-entry takes this branch.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            toastManager.show(charSequence);
        } else {
            ((ILogger) CentralHub.getInstance(ILogger.class)).errorWithException(ToastManager.class.getName(),"toast not main thread", new Throwable());
            ThreadUtils.runOnUiThread(() -> toastManager.postToast(charSequence));
        }
    }

    public final void postToastText(String s) {
        ToastManager toastManager = this;
        Handler aHandler = ThreadUtils.a;
        if(Looper.myLooper() == Looper.getMainLooper()) {
            toastManager.show(s);
        } else {
            // Same flow as postToast, but the warning goes to Log instead of ILogger.
            Log.w(ToastManager.class.getName(),"toast not main thread", new Throwable());
            ThreadUtils.runOnUiThread(() -> toastManager.postToastText(s));
        }
    }
}
