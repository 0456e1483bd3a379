package com.calvenia.vpn.ui.web;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.calvenia.vpn.ui.common.CommonNavView;

/**
 * The file chooser's result goes to the page that asked for it; the nav bar's back button acts
 * like the system back (web history first).
 */
public final class WebActivityHandler implements ActivityResultCallback<ActivityResult>, CommonNavView.Listener {
    public final WebActivity activity;

    public WebActivityHandler(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        ValueCallback<android.net.Uri[]> callback = activity.filePathCallback;
        if (callback != null) {
            callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData()));
            activity.filePathCallback = null;
        }
    }

    @Override
    public void onNavBack() {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
