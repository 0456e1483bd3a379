/*
 * Wraps the Toaster library to show text toasts, moving each call to the main thread first.
 * postToast and postToastText compare the current looper with the main looper. On the main thread
 * they call the static show with duration 0 or 1. On any other thread they log the off-thread call
 * with a fresh Throwable for its stack trace and re-post the same call through
 * ThreadUtils.runOnUiThread. getInstance lazily creates one shared instance.
 */
package com.calvenia.uikit.manager;

import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;

public class ToastManager {
    public static ToastManager instance;

    public static ToastManager getInstance() {
        if(ToastManager.instance == null) {
            ToastManager.instance = new ToastManager();
        }
        return ToastManager.instance;
    }

    /**
     * Null or empty text is dropped silently. Before that, the call throws if Toaster was not
     * initialised, even for empty text. Duration 0 is short, 1 long.
     */
    public static void show(CharSequence charSequence, int duration) {
        ToastParams params = new ToastParams();
        params.text = charSequence;
        params.duration = duration;
        Toaster.show(params);
    }

    /**
     * Shows a short toast.
     */
    public final void postToast(CharSequence charSequence) {
        ToastManager toastManager = this;
        if(Looper.myLooper() == Looper.getMainLooper()) {
            toastManager.show(charSequence, 0);
        } else {
            CentralHub.getInstance(ILogger.class).errorWithException(ToastManager.class.getName(),"toast not main thread", new Throwable());
            // The re-posted call runs on the main looper, so its check takes the show branch
            // instead of posting again.
            ThreadUtils.runOnUiThread(() -> toastManager.postToast(charSequence));
        }
    }

    /**
     * Shows a long toast.
     */
    public final void postToastText(String s) {
        ToastManager toastManager = this;
        if(Looper.myLooper() == Looper.getMainLooper()) {
            toastManager.show(s, 1);
        } else {
            Log.w(ToastManager.class.getName(),"toast not main thread", new Throwable());
            ThreadUtils.runOnUiThread(() -> toastManager.postToastText(s));
        }
    }
}
