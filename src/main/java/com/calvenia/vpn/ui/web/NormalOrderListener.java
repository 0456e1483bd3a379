/*
 * Runs one page call whose params field is a string. It reads the callbackId, asks the checker,
 * pulls out the text and hands it to the handler with a CallbackDispatcher built from the bridge,
 * callbackId, WebView and handler.
 */
package com.calvenia.vpn.ui.web;

import android.webkit.WebView;

import com.calvenia.core.utils.CallbackDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page call whose params are a string ({callbackId, params: "text"}), run on the main thread;
 * the reply goes through CallbackDispatcher.
 */
public final class NormalOrderListener implements Runnable {
    public final JSInterface jsInterface;
    public final String params;
    public final WebView webView;
    public final JSInterface.PermissionChecker checker;
    public final JSInterface.ObjectHandler<String> handler;

    public NormalOrderListener(JSInterface jsInterface, String params, WebView webView, JSInterface.PermissionChecker checker, JSInterface.ObjectHandler<String> handler) {
        this.jsInterface = jsInterface;
        this.params = params;
        this.webView = webView;
        this.checker = checker;
        this.handler = handler;
    }

    @Override
    public void run() {
        Integer callbackId = NativeCallTask.parseCallbackId(params);
        // A refused call that has no callbackId is dropped without any reply to the page.
        if (!checker.check()) {
            if (callbackId != null) {
                JSInterface.reportError(webView, callbackId, "permission denied");
            }
            return;
        }
        String text;
        try {
            // If the params field is missing, or the call is null or not JSON, text is null and
            // the handler still runs. For example, {"callbackId":3} gives text null with
            // callbackId 3.
            text = new JSONObject(params).optString("params", null);
        } catch (JSONException | NullPointerException e) {
            text = null;
        }
        handler.handle(text, new CallbackDispatcher(jsInterface, callbackId, webView, handler));
    }
}
