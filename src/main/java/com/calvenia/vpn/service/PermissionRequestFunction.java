/*
 * Maps an upstream value to a new Single that runs an XXPermissions request through RouteStep's
 * permission mode, subscribed on the Android main thread. PermissionErrorHandler uses it in a
 * flatMap after the rationale dialog, so the request starts only once the dialog's Single has
 * emitted.
 */
package com.calvenia.vpn.service;

import android.app.Activity;

import com.calvenia.core.Optional;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;

public final class PermissionRequestFunction implements Function {

    public final int mode;
    public final PermissionApplyManagerImpl manager;
    public final Activity activity;
    public final String[] permissions;

    public PermissionRequestFunction(PermissionApplyManagerImpl manager, Activity activity, String[] permissions, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.activity = activity;
        this.permissions = permissions;
    }

    public final Object apply(Object t) {
        final int mode = this.mode;
        // The upstream value is cast to Optional; a value of another type throws
        // ClassCastException here.
        Optional optional = (Optional) t;
        // Both branches build the same request, so the stored mode doesn't change the result.
        switch (mode) {
            case 0: {
                final RouteStep step = new RouteStep(this.manager, this.activity, this.permissions);
                Single<Activity> single = new SingleCreate<>(step);
                single = single.subscribeOn(AndroidSchedulers.mainThread());
                return single;
            }
            default: {
                final RouteStep step = new RouteStep(this.manager, this.activity, this.permissions);
                Single<Activity> single = new SingleCreate<>(step);
                single = single.subscribeOn(AndroidSchedulers.mainThread());
                return single;
            }
        }
    }
}
