/*
 * Bridges JavaScript in the hosting WebView and native code. Each method marked
 * @JavascriptInterface takes a raw params string from the page. It pairs a PermissionChecker with
 * a handler and posts a task to the UI thread that runs them. Answers go back to the page through
 * reportCallback or reportError, keyed by the page's callbackId. Events the app starts itself go
 * out through callJS. The methods call three page functions: hybrid.__onCallNativeCallback,
 * hybrid.__onCallNativeError and hybrid.__onNativeCall. The login and logout bus events are
 * forwarded to the page through callJS.
 */
package com.calvenia.vpn.ui.web;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ThreadUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js 交互接口，定义交互接口
 * */
public class JSInterface {

    /**
     * A handler whose result is delivered to the page as a JSONArray.
     */
    public interface ArrayHandler<N> extends Handler<JSONArray, N> {}

    /**
     * Receives a handler's outcome as a result and a Throwable. The toastError handler passes null
     * for both when it finishes.
     */
    public interface Callback<T> {

        void onResult(T result, Throwable e);

    }

    /**
     * M is the result type given to the callback, and N is the type of the params the handler
     * receives.
     */
    public interface Handler<M, N> {

        void handle(N params, Callback<M> callback);

    }

    public interface ObjectHandler<N> extends Handler<JSONObject, N> {}

    /**
     * A boolean check that dispatchCall pairs with each handler.
     */
    public interface PermissionChecker {

        boolean check();

    }

    /**
     * A handler that takes no params and produces no result.
     */
    public interface VoidHandler extends Handler<Void, Void> {}

    public final WebActivity activity;

    public final WebView webView;

    /**
     * Looked up from the activity's layout in the constructor. The activity's content view must
     * therefore already be set when this object is built.
     */
    public View overlayView;

    public JSInterface(WebActivity activity, WebView webView) {

        this.activity = activity;
        this.webView = webView;

        overlayView = activity.findViewById(R.id.vw_overlay);
        // Ties this object to the activity's lifecycle through its own observer.
        activity.getLifecycle().addObserver(new JSInterfaceLifecycleObserver(this));

    }

    /**
     * Builds {callbackId, message} and quotes it as a JS string literal before calling the page.
     * For example, id 7 and message "x" become
     * hybrid.__onCallNativeError("{\"callbackId\":7,\"message\":\"x\"}").
     */
    public static void reportError(WebView webView, int callbackId, String message) {

        JSONObject params = new JSONObject();
        try {
            params.put("callbackId", callbackId);
            params.put("message", message);
        } catch (JSONException e) {
            // If the JSON cannot be built, nothing is sent and the page's pending call gets no
            // answer.
            return;
        }

        String javascript = "hybrid.__onCallNativeError(" + JSONObject.quote(params.toString()) + ")";
        // Like every WebView call, this must run on the UI thread.
        webView.evaluateJavascript(javascript, null);

    }

    /**
     * When the result is null the params key is left out, so the page receives only
     * {"callbackId":n}.
     */
    public static void reportCallback(WebView webView, int callbackId, Object result) {

        JSONObject params = new JSONObject();
        try {
            params.put("callbackId", callbackId);
            if (result != null) {
                params.put("params", result);
            }
        } catch (JSONException e) {
            return;
        }

        String javascript = "hybrid.__onCallNativeCallback(" + JSONObject.quote(params.toString()) + ")";
        webView.evaluateJavascript(javascript, null);

    }

    /**
     * Bridge methods are invoked on a WebView background thread. Their work is therefore posted to
     * the UI thread before the checker and handler run.
     */
    public final void dispatchCall(WebView webView, PermissionChecker checker, String params, VoidHandler handler) {
        ThreadUtils.runOnUiThread(new NativeCallTask(this, params, checker, webView, handler));
    }

    /**
     * The message is {name, params}. Putting a null value into a JSONObject removes that key, so
     * callJS("EventLogin", null) sends just {"name":"EventLogin"}.
     */
    public void callJS(String method, Object params) {

        JSONObject message = new JSONObject();
        try {
            message.put("name", method);
            message.put("params", params);
        } catch (JSONException e) {
            return;
        }

        String javascript = "hybrid.__onNativeCall(" + JSONObject.quote(message.toString()) + ")";
        webView.evaluateJavascript(javascript, null);

    }

    @JavascriptInterface
    public void getServiceParams(String params) {

        // Unlike the other bridge methods, this one uses as its checker a FinallyAction built with
        // this interface.
        PermissionChecker checker = new FinallyAction(this, 0);
        VoidHandler handler = new OrderFragmentCallback(1);
        dispatchCall(webView, checker, params, handler);

    }

    @JavascriptInterface
    public void getTokenAndTerminal(String params) {

        PermissionChecker checker = new OrderFragmentCallback(0);
        VoidHandler handler = new OrderFragmentCallback(6);
        dispatchCall(webView, checker, params, handler);

    }

    @JavascriptInterface
    public void hideOverlay(String params) {

        PermissionChecker checker = new OrderFragmentCallback(0);
        VoidHandler handler = new FinallyAction(this, 3);
        dispatchCall(webView, checker, params, handler);

    }

    @JavascriptInterface
    public void isServiceValid(String params) {

        PermissionChecker checker = new OrderFragmentCallback(0);
        VoidHandler handler = new OrderFragmentCallback(3);
        dispatchCall(webView, checker, params, handler);

    }

    @JavascriptInterface
    public void login(String params) {

        PermissionChecker checker = new OrderFragmentCallback(0);
        VoidHandler handler = new FinallyAction(this, 1);
        dispatchCall(webView, checker, params, handler);

    }

    /**
     * Runs on the main thread, which satisfies callJS's need for the UI thread. EventBus delivers
     * this only while the object is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {

        callJS("EventLogin", null);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {

        callJS("EventLogout", null);

    }

    @JavascriptInterface
    public void showOverlay(String params) {

        PermissionChecker checker = new OrderFragmentCallback(0);
        VoidHandler handler = new FinallyAction(this, 2);
        dispatchCall(webView, checker, params, handler);

    }

    @JavascriptInterface
    public void toInvite(String params) {

        PermissionChecker checker = new OrderFragmentCallback(0);
        VoidHandler handler = new OrderFragmentCallback(2);
        dispatchCall(webView, checker, params, handler);

    }

    @JavascriptInterface
    public void toService(String params) {

        PermissionChecker checker = new OrderFragmentCallback(0);
        VoidHandler handler = new OrderFragmentCallback(5);
        dispatchCall(webView, checker, params, handler);

    }

    @JavascriptInterface
    public void toShop(String params) {

        PermissionChecker checker = new OrderFragmentCallback(0);
        VoidHandler handler = new OrderFragmentCallback(4);
        dispatchCall(webView, checker, params, handler);

    }

    @JavascriptInterface
    public void toastError(String params) {

        PermissionChecker checker = new OrderFragmentCallback(0);
        // Shows whatever message string it is given as a long toast. It then completes the call
        // with no result and no error.
        ObjectHandler<String> handler = new ObjectHandler<String>() {

            @Override
            public void handle(String msg, Callback<JSONObject> callback) {

                IToast iToast = CentralHub.getInstance(IToast.class);
                iToast.showLong(msg);

                callback.onResult(null, null);

            }

        };

        // Posted directly rather than through dispatchCall, because dispatchCall accepts only a
        // VoidHandler and this handler is an ObjectHandler<String>.
        ThreadUtils.runOnUiThread(new NormalOrderListener(this, params, webView, checker, handler));

    }

}
