/*
 * Shows a single URL in a WebView, taking the URL and an optional title from saved state or the
 * launching intent. initBeforeView must store the URL before setupWindow loads it. setupWindow
 * does the main wiring: the nav bar, back navigation through web history, WebView settings, and a
 * JS bridge named fnjs. It also serves /assets/ requests from app assets and handles popups,
 * alerts, confirms, progress, titles and file choosers. Links with a payment-app scheme are opened
 * in the external app. The pending file-chooser callback is shared between onShowFileChooser and
 * the launcher's result handler. onViewDestroy tears the WebView down.
 */
package com.calvenia.vpn.ui.web;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.webkit.WebViewAssetLoader;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ThreadUtils;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.StartActivityUtil;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonNavView;

public class WebActivity extends BaseActivity {

    /**
     * The key for the URL extra and saved-state entry. Prefixing it with the class name keeps it
     * apart from other extras.
     */
    public static final String URL_KEY = WebActivity.class.getName() + ".url";

    /**
     * The key for the optional title. When no title is given, the page's own title is shown
     * instead.
     */
    public static final String TITLE_KEY = WebActivity.class.getName() + ".title";

    public CommonNavView navView;

    public WebProgress progressBar;

    public WebView webView;

    /**
     * Both values are restored in initBeforeView and saved again in onSaveInstanceState.
     */
    public String url, title;

    /**
     * Holds the WebView's pending file-chooser callback from onShowFileChooser until the chooser
     * returns. Each callback must receive exactly one onReceiveValue.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * Registered as a field initializer so that registration happens during construction. The
     * Activity Result API requires it before the activity is started.
     */
    public final ActivityResultLauncher<Intent> fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new WebActivityHandler(this));

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_web;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final boolean initBeforeView(Bundle savedInstanceState) {

        // If the base setup refuses, no URL is read and setup stops here.
        if (!super.initBeforeView(savedInstanceState)) {
            return false;
        }

        Bundle bundle;
        // Saved state takes precedence, so a recreated activity uses the URL and title it saved.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getIntent().getExtras();
        }

        // Without a URL entry the activity finishes and returns false. For example, an intent with
        // only a title extra never loads anything.
        if (bundle == null || !bundle.containsKey(URL_KEY)) {
            finish();
            return false;
        }

        url = bundle.getString(URL_KEY);
        title = bundle.getString(TITLE_KEY);

        return true;

    }

    @Override
    public final void onViewDestroy() {

        WebView webView = this.webView;

        webView.stopLoading();
        webView.clearHistory();
        // The WebView is detached from its parent before destroy, because WebView must not be
        // destroyed while it is still attached.
        ViewUtils.removeFromParent(webView);
        webView.destroy();

    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {

        super.setupWindow(savedInstanceState);

        navView = findViewById(R.id.cnv_nav);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.web_view);

        // A separate WebActivityHandler instance from the one used as the file-chooser result
        // handler.
        navView.setListener(new WebActivityHandler(this));

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {

                WebActivity activity = WebActivity.this;
                WebView webView = activity.webView;
                // Back first walks the web history. Once the history is empty, this callback is
                // disabled briefly and back is re-dispatched so the default handling runs. Without
                // the disable, the call would come back to this callback.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    setEnabled(false);
                    activity.getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }

            }

        });

        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Blocks window.open calls made without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Needed for onCreateWindow below to be called for target=_blank links and for
        // window.open.
        settings.setSupportMultipleWindows(true);

        // Maps the /assets/ path on the loader's default domain to the app's assets. Any other
        // request gets null from the loader and loads normally.
        final WebViewAssetLoader loader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
                .build();

        // An explicit title wins, and onReceivedTitle then leaves it alone.
        if (title != null) {
            navView.setTitle(title);
        }

        webView.setWebChromeClient(new WebChromeClient()  {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                // A plain link that opens a new window is sent to the router instead, and
                // returning false tells WebView no window was created.
                WebView.HitTestResult result = view.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {

                    String url = result.getExtra();
                    if (!TextUtils.isEmpty(url)) {
                        RouterImpl.getInstance().openUrl(url);
                    }

                    return false;
                }

                // A detached WebView that exists only to catch the popup's first navigation. Its
                // client passes the URL to UrlLoadTask on the UI thread and returns true, so the
                // popup itself never loads the page.
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                        String url = request.getUrl().toString();

                        ThreadUtils.runOnUiThreadDelayed(new UrlLoadTask(this, url, view), 0L);

                        return true;

                    }

                });

                // Handing the new WebView over and sending the message completes window creation.
                // Returning true confirms that a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);

                resultMsg.sendToTarget();

                return true;

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                WebActivity activity = WebActivity.this;
                // Returns false on a finishing or destroyed activity, because showing a dialog
                // there would fail.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return false;
                }

                // The dialog is not cancelable, so it can only close through its button listener.
                // That listener holds the JsResult the blocked page is waiting on.
                JsResultListener listener = new JsResultListener(result, 2);
                new AlertDialog.Builder(activity)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setCancelable(false)
                        .show();

                return true;

            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                WebActivity activity = WebActivity.this;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return false;
                }

                // Both buttons act on the same JsResult, and the two listeners differ only by the
                // number they are built with.
                JsResultListener listener1 = new JsResultListener(result, 0);
                JsResultListener listener2 = new JsResultListener(result, 1);
                new AlertDialog.Builder(activity)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener1)
                        .setNegativeButton(android.R.string.cancel, listener2)
                        .setCancelable(false)
                        .show();

                return true;

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);

                WebActivity activity = WebActivity.this;
                // The bar is reset only when a load starts while it is hidden. Loading from 10 to
                // 50 to 100 resets at 10 and then only moves the value forward.
                if (newProgress == 100) {
                    activity.progressBar.setWebProgress(newProgress);
                } else if (!activity.progressBar.showing) {
                    // A new load shows the bar from zero; later ticks only move it on.
                    WebProgress progressBar = activity.progressBar;
                    progressBar.showing = true;
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.progress = 0f;
                    progressBar.animateProgress(false);
                }
                activity.progressBar.setWebProgress(newProgress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

                super.onReceivedTitle(view, title);

                WebActivity activity = WebActivity.this;
                // The page title is shown only when the intent or saved state supplied no title.
                if (activity.title == null) {
                    activity.navView.setTitle(title);
                }

            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {

                WebActivity activity = WebActivity.this;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return false;
                }

                // Returning false means WebView treats the chooser request as not handled.
                if (filePathCallback == null || fileChooserParams == null) {
                    return false;
                }

                // An earlier unanswered request is closed with an empty array before it is
                // replaced, so it does not stay pending forever.
                ValueCallback<Uri[]> cb = activity.filePathCallback;
                if (cb != null) {
                    cb.onReceiveValue(new Uri[]{});
                }
                activity.filePathCallback = filePathCallback;

                ActivityResultLauncher<Intent> launcher = activity.fileChooserLauncher;
                // The intent is built from the page's chooser parameters, such as accept types.
                Intent intent = fileChooserParams.createIntent();

                StartActivityUtil.getInstance();
                launcher.launch(intent);

                return true;

            }

        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returns null for anything outside the loader's /assets/ mapping, letting WebView
                // fetch it normally.
                return loader.shouldInterceptRequest(request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String url = request.getUrl().toString();

                // The Alipay scheme is handed to the external app when one can open it, and this
                // activity then finishes. If none can, returning false leaves the URL to WebView.
                if (url.startsWith("alipays://")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    PackageManager manager = getPackageManager();
                    if (intent.resolveActivity(manager) != null) {
                        StartActivityUtil.getInstance();
                        StartActivityUtil.startActivity(intent);
                        finish();
                        return true;
                    }

                    return false;

                }

                // Handled the same way as the Alipay case, but it matches only WeChat pay URLs,
                // with the path included in the prefix.
                if (url.startsWith("weixin://wap/pay?")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    PackageManager manager = getPackageManager();
                    if (intent.resolveActivity(manager) != null) {
                        StartActivityUtil.getInstance();
                        StartActivityUtil.startActivity(intent);
                        finish();
                        return true;
                    }

                    return false;

                }

                // Every other URL keeps WebView's default handling.
                return super.shouldOverrideUrlLoading(view, request);

            }

        });

        // Exposed to pages as window.fnjs. It is added before loadUrl so that the first page
        // already sees it.
        webView.addJavascriptInterface(new JSInterface(this, webView), "fnjs");
        webView.loadUrl(url);

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same keys initBeforeView reads, so a recreated activity reloads the same
        // page and title.
        outState.putString(URL_KEY, url);
        outState.putString(TITLE_KEY, title);

    }

}
