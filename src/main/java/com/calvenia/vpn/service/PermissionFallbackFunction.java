/*
 * Handles the failure of the retried permission request started by PermissionErrorHandler. If it
 * failed again with code 1, the fallback prompt is shown through fallbackCallback, and in every
 * case the stream fails with the error that triggered the retry.
 */
package com.calvenia.vpn.service;

import android.app.Activity;
import android.util.Pair;

import com.calvenia.centralhub.services.permission.PermissionException;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public final class PermissionFallbackFunction implements Function {
    public final String[] permissions;
    public final Activity activity;
    public final PermissionDialogConsumer fallbackCallback;
    public final Throwable error;

    public PermissionFallbackFunction(PermissionApplyManagerImpl manager, String[] permissions,
                                      Activity activity, PermissionDialogConsumer fallbackCallback,
                                      Throwable error) {
        this.permissions = permissions;
        this.activity = activity;
        this.fallbackCallback = fallbackCallback;
        this.error = error;
    }

    public final Object apply(Object obj) {
        Throwable throwable = (Throwable) obj;
        if (throwable instanceof PermissionException &&
                ((PermissionException) throwable).code == 1) {
            final Activity activity = this.activity;
            final String[] permissions = this.permissions;
            Pair pair = new Pair(activity, new PermissionSettingsOpenCallback(activity, permissions));
            this.fallbackCallback.accept(pair);
        }
        // Returns the stored first error, not the throwable just received, so downstream sees the
        // same error whether or not the retry ran.
        return Single.error(error);
    }
}
