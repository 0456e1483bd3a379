/*
 * Turns the user's answer to a rationale display into the outcome of one RxJava Single: agreeing
 * succeeds with Optional.EMPTY, and declining fails with a PermissionException.
 */
package com.calvenia.vpn.service;

import com.calvenia.centralhub.services.permission.IPermissionDisplayCallback;
import com.calvenia.centralhub.services.permission.PermissionException;
import com.calvenia.core.Optional;

import io.reactivex.SingleEmitter;

class PermissionRationaleResultCallback implements IPermissionDisplayCallback {
    public final SingleEmitter emitter;

    public PermissionRationaleResultCallback(SingleEmitter singleEmitter) {
        this.emitter = singleEmitter;
    }

    @Override
    public void onGranted() {
        this.emitter.onSuccess(Optional.EMPTY);
    }

    @Override
    public void onCancel() {
        // Code 2 marks a decline at the rationale step, apart from code 1, which
        // PermissionRequestResultCallback uses for a system denial.
        this.emitter.onError(new PermissionException(2));
    }
}
