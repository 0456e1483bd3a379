/*
 * Recovers from a failed permission request. Given the error, it either starts a second attempt
 * preceded by a rationale dialog, or shows a fallback prompt and re-emits the error. The retry
 * path chains RouteStep mode 0 (dialog through dialogCallback), PermissionRequestFunction (a fresh
 * XXPermissions request) and PermissionFallbackFunction (handling a second failure), all observed
 * on the main thread. cachedGranted is read as a Boolean at the moment the error arrives.
 */
package com.calvenia.vpn.service;

import android.app.Activity;
import android.util.Pair;

import com.calvenia.centralhub.services.permission.PermissionException;
import com.calvenia.core.Wrapper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleResumeNext;

import java.util.Objects;

public final class PermissionErrorHandler implements Function {
    public final PermissionApplyManagerImpl manager;
    public final Wrapper cachedGranted;
    public final Activity activity;
    public final String[] permissions;
    public final PermissionDialogConsumer dialogCallback;
    public final PermissionDialogConsumer fallbackCallback;

    public PermissionErrorHandler(PermissionApplyManagerImpl manager, Wrapper cachedGranted, Activity activity, String[] permissions, PermissionDialogConsumer dialogCallback, PermissionDialogConsumer fallbackCallback) {
        this.manager = manager;
        this.cachedGranted = cachedGranted;
        this.activity = activity;
        this.permissions = permissions;
        this.dialogCallback = dialogCallback;
        this.fallbackCallback = fallbackCallback;
    }

    public final Object apply(Object obj) {
        Throwable throwable = (Throwable) obj;
        if (throwable instanceof PermissionException) {
            final int i = ((PermissionException) throwable).code;
            // Code 1 takes the retry path only when the cached flag is false and
            // PermissionApplyManagerImpl.shouldShowRationaleForAll returns true; otherwise it
            // falls through to the fallback prompt below.
            if (i == 1) {
                final Object cached = cachedGranted.value;
                // show the rationale dialog once, then request again
                if (!Objects.requireNonNull((Boolean) cached) && PermissionApplyManagerImpl.shouldShowRationaleForAll(activity, permissions)) {
                    final RouteStep step = new RouteStep(manager, dialogCallback, activity);
                    final Single observeOn = new SingleCreate<>(step).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
                    final PermissionRequestFunction requestFunction = new PermissionRequestFunction(manager, activity, permissions, 1);
                    final Single requestSingle = new SingleFlatMap<>(observeOn, requestFunction).observeOn(AndroidSchedulers.mainThread());
                    final PermissionFallbackFunction fallbackFunction = new PermissionFallbackFunction(manager, permissions, activity, fallbackCallback, throwable);
                    // Only this branch returns a Single that can still succeed; its errors are
                    // routed to PermissionFallbackFunction.
                    return new SingleResumeNext<>(requestSingle, fallbackFunction);
                }
                final Pair<Activity, PermissionSettingsOpenCallback> pair = new Pair<>(activity, new PermissionSettingsOpenCallback(activity, permissions));
                fallbackCallback.accept(pair);
            } else if (i == 3) {
                final Pair<Activity, PermissionSettingsOpenCallback> pair = new Pair<>(activity, new PermissionSettingsOpenCallback(activity, permissions));
                fallbackCallback.accept(pair);
            }
        }
        // Every path except the retry ends in the original error, so the caller's stream still
        // fails after a prompt; errors that aren't PermissionException, or carry other codes, pass
        // through unchanged.
        return Single.error(throwable);
    }
}
