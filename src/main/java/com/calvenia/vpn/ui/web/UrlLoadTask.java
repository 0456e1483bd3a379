package com.calvenia.vpn.ui.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvenia.vpn.service.RouterImpl;

/**
 * A link that a page opens in a new window goes to the browser; the window's own view is dropped.
 */
public final class UrlLoadTask implements Runnable {
    public final WebViewClient client;
    public final String url;
    public final WebView view;

    public UrlLoadTask(WebViewClient client, String url, WebView view) {
        this.client = client;
        this.url = url;
        this.view = view;
    }

    @Override
    public void run() {
        RouterImpl.getInstance().openUrl(url);
        view.destroy();
    }
}
