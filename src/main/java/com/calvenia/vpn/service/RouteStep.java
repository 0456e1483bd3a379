/*
 * Serves as one step object in two RxJava roles, chosen by the mode each constructor fixes. As a
 * SingleOnSubscribe, mode 0 shows a rationale dialog and mode 1 runs an XXPermissions request,
 * each completing the emitter through a result callback. As a Function, mode 2 starts an Activity
 * for an Intent (the map in RouterImpl.launchIntent) and mode 3 runs one router interceptor (the
 * flatMap links in RouterImpl.runInterceptors).
 */
package com.calvenia.vpn.service;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;

import androidx.activity.result.ActivityResultLauncher;

import com.calvenia.centralhub.services.IRouter;
import com.calvenia.core.Optional;
import com.calvenia.uikit.util.StartActivityUtil;
import com.hjq.permissions.XXPermissions;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;

public final class RouteStep implements SingleOnSubscribe, Function {
    /**
     * 0 rationale dialog, 1 permission request, 2 launch, 3 interceptor; target and payload change
     * type with it.
     */
    public final int mode;
    public final Object target;
    public final Object payload;

    public RouteStep(IRouter.IRouterInterceptor interceptor, Activity activity, Intent intent) {
        mode = 3;
        this.target = interceptor;
        this.payload = intent;
    }

    public RouteStep(ActivityResultLauncher resultLauncher, Intent intent) {
        mode = 2;
        this.target = resultLauncher;
        this.payload = intent;
    }

    /**
     * Stores the permissions in target and the Activity in payload, the order subscribe's default
     * branch casts them back in.
     */
    public RouteStep(PermissionApplyManagerImpl t, Activity activity, String[] strings) {
        mode = 1;
        this.payload = activity;
        this.target = strings;
    }

    public RouteStep(PermissionApplyManagerImpl t, PermissionDialogConsumer permissionDialogConsumer, Activity activity) {
        mode = 0;
        this.target = permissionDialogConsumer;
        this.payload = activity;
    }

    @Override
    public final Object apply(Object t) {
        final int mode = this.mode;
        final Object payload = this.payload;
        final Object target = this.target;
        switch (mode) {
            case 2: {
                final ActivityResultLauncher resultLauncher = (ActivityResultLauncher) target;
                Intent intent = (Intent) payload;
                Optional optional = (Optional) t;
                final RouterImpl routerImpl = RouterImpl.instance;
                // With no launcher the Intent is started directly and no result comes back; with
                // one, the result goes to whoever registered the launcher.
                if (resultLauncher == null) {
                    final StartActivityUtil startActivityUtil = StartActivityUtil.getInstance();
                    StartActivityUtil.startActivity(intent);
                } else {
                    final StartActivityUtil startActivityUtil = StartActivityUtil.getInstance();
                    resultLauncher.launch(intent);
                }
                // Passes the interceptor chain's value through unchanged, so the map adds the
                // launch only as a side effect.
                return optional;
            }
            default: {
                IRouter.IRouterInterceptor interceptor = (IRouter.IRouterInterceptor) target;
                Intent intent = (Intent) payload;
                Optional optional = (Optional) t;
                final RouterImpl routerImpl = RouterImpl.instance;
                // The previous interceptor's value is not read; the result is this interceptor's
                // own Single for the same Intent, which becomes the chain's new value.
                return interceptor.intercept(intent);
            }
        }
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        switch (mode) {
            case 0: {
                final PermissionDialogConsumer dialogCallback = (PermissionDialogConsumer) target;
                Activity activity = (Activity) payload;
                dialogCallback.accept(new Pair<>(activity, new PermissionRationaleResultCallback(emitter)));
                break;
            }
            // Any mode other than 0 lands here and is treated as a permission request.
            default: {
                Activity activity = (Activity) payload;
                String[] permissions = (String[]) target;
                XXPermissions.with(activity).permission(permissions).request(new PermissionRequestResultCallback(emitter));
                break;
            }
        }
    }
}
