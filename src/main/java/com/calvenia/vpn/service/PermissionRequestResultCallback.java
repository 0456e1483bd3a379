/*
 * Adapts an XXPermissions request result to one Single, which succeeds with Optional.EMPTY only
 * when every requested permission was granted.
 */
package com.calvenia.vpn.service;

import com.calvenia.centralhub.services.permission.PermissionException;
import com.calvenia.core.Optional;
import com.hjq.permissions.OnPermissionCallback;

import io.reactivex.SingleEmitter;

import java.util.List;

class PermissionRequestResultCallback implements OnPermissionCallback {
    public final SingleEmitter emitter;

    public PermissionRequestResultCallback(SingleEmitter singleEmitter) {
        this.emitter = singleEmitter;
    }

    @Override
    public void onGranted(List list, boolean allGranted) {
        // A partial grant emits nothing here, so any result then has to come from onDenied.
        if (allGranted) {
            this.emitter.onSuccess(Optional.EMPTY);
        }
    }

    @Override
    public void onDenied(List list, boolean neverAskAgain) {
        // neverAskAgain is not checked, so a permanent denial and a one-time denial fail with the
        // same code 1.
        this.emitter.onError(new PermissionException(1));
    }
}
