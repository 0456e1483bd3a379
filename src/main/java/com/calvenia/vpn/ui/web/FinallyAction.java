package com.calvenia.vpn.ui.web;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.calvenia.vpn.manager.CheckLoginManager;
import com.calvenia.vpn.manager.CommonUtils;

/**
 * Bridge steps that need the page's JSInterface. Kind 0 is the checker of getServiceParams: only
 * the app's own pages, served from its assets, may read them. Kind 1 (login) runs the login flow
 * and replies once the user is logged in; kinds 2 and 3 show and hide the overlay over the nav bar.
 */
public final class FinallyAction implements JSInterface.PermissionChecker, JSInterface.VoidHandler {
    public static final String ASSETS_ORIGIN = "https://appassets.androidplatform.net/";

    public final JSInterface jsInterface;
    public final int kind;

    public FinallyAction(JSInterface jsInterface, int kind) {
        this.jsInterface = jsInterface;
        this.kind = kind;
    }

    @Override
    public boolean check() {
        String url = jsInterface.webView.getUrl();
        return url != null && url.startsWith(ASSETS_ORIGIN);
    }

    @Override
    public void handle(Void params, JSInterface.Callback<Void> callback) {
        switch (kind) {
            case 1:
                CommonUtils.autoDisposeOn(jsInterface.activity.getLifecycle(), Lifecycle.Event.ON_DESTROY, CheckLoginManager.checkLogin())
                        .subscribe(result -> callback.onResult(null, null), error -> callback.onResult(null, (Throwable) error));
                return;
            case 2:
                jsInterface.overlayView.setVisibility(View.VISIBLE);
                callback.onResult(null, null);
                return;
            default:
                jsInterface.overlayView.setVisibility(View.GONE);
                callback.onResult(null, null);
        }
    }
}
