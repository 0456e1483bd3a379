package com.calvenia.vpn.ui.web;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call from a page, run on the main thread. The call's JSON is {callbackId, params}; the
 * checker may refuse it, else the handler runs and its result or error goes back to the page
 * under the call's callbackId (a call without one gets no reply).
 */
public final class NativeCallTask implements Runnable, JSInterface.Callback<Object> {
    public final JSInterface jsInterface;
    public final String params;
    public final JSInterface.PermissionChecker checker;
    public final WebView webView;
    public final JSInterface.VoidHandler handler;
    public Integer callbackId;

    public NativeCallTask(JSInterface jsInterface, String params, JSInterface.PermissionChecker checker, WebView webView, JSInterface.VoidHandler handler) {
        this.jsInterface = jsInterface;
        this.params = params;
        this.checker = checker;
        this.webView = webView;
        this.handler = handler;
    }

    /**
     * Reads the callbackId of a call's JSON; null when the call has none or is not JSON.
     */
    public static Integer parseCallbackId(String params) {
        try {
            JSONObject call = new JSONObject(params);
            return call.has("callbackId") ? call.getInt("callbackId") : null;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void run() {
        callbackId = parseCallbackId(params);
        if (!checker.check()) {
            onResult(null, new SecurityException("permission denied"));
            return;
        }
        ((JSInterface.Handler) handler).handle(null, this);
    }

    @Override
    public void onResult(Object result, Throwable e) {
        if (callbackId == null) {
            return;
        }
        if (e != null) {
            JSInterface.reportError(webView, callbackId, e.getMessage());
        } else {
            JSInterface.reportCallback(webView, callbackId, result);
        }
    }
}
