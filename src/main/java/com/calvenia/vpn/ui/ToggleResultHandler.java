/*
 * Serves as a toggle listener that switches the enhanced mode, and also as an RxJava consumer that
 * acts by mode. Mode 0 handles errors, and any other mode shows the account-cancel success toast.
 */
package com.calvenia.vpn.ui;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.permission.PermissionException;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.view.IosLikeToggleButton;

import io.reactivex.functions.Consumer;

public final class ToggleResultHandler implements Consumer, IosLikeToggleButton.Listener {

    public final int mode;

    public ToggleResultHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public void onChanged(boolean fakeIpModeEnabled) {
        VPNRepository.getInstance();
        // The toggle maps to one of two mode strings, and the mode field plays no part in this
        // method.
        String mode = fakeIpModeEnabled ? "fake-ip" : "none";
        AppProxy proxy = AppProxy.getInstance();
        AppInfo appInfo = proxy.appInfo;
        // The code saves and notifies only when the mode really changes, so setting the current
        // value causes no write and no callback. The listener may be null and is then skipped.
        if (!appInfo.getEnhancedMode().equals(mode)) {
            appInfo.setEnhancedMode(mode);
            proxy.saveAppInfo();
            AppProxy.Listener listener = proxy.listener;
            if (listener != null) {
                listener.onEnhancedModeChanged(mode);
            }
        }
    }

    @Override
    public void accept(Object o) {
        switch (mode) {
            case 0: {
                Throwable throwable = (Throwable) o;
                // Permission failures stay silent here, and any other error is shown as a toast.
                if (!(throwable instanceof PermissionException)) {
                    CentralHub.getInstance(IToast.class).showError(throwable);
                }
                return;
            }
            default: {
                CentralHub.getInstance(IToast.class).showLongResource(R.string.app_cancel_account_success);
                return;
            }
        }
    }

}
