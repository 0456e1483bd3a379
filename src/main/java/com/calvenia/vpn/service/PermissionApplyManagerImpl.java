/*
 * Answers permission questions for the app: shouldShowRationaleForAll asks Android whether a
 * rationale should be shown for each permission, and requestPermission builds a Single that,
 * subscribed on the main thread, feeds the result of its source into AuthFlowHandler together with
 * two dialog consumers.
 */
package com.calvenia.vpn.service;

import app.auth.AuthFlowHandler;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.core.Wrapper;
import com.calvenia.datacenter.repository.DispatchHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.lang.reflect.InvocationTargetException;

public class PermissionApplyManagerImpl implements IPermissionApplyManager {
    public static PermissionApplyManagerImpl instance;

    /**
     * Returns true only when every permission wants a rationale; the first false ends the loop,
     * and an empty array returns true.
     */
    public static boolean shouldShowRationaleForAll(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            boolean shouldShow = false;
            // Before API 33 the notification permission counts as false, so any array holding it
            // returns false on those versions.
            if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                shouldShow = false;
            } else if (Build.VERSION.SDK_INT >= 32) {
                shouldShow = activity.shouldShowRequestPermissionRationale(permission);
            } else if (Build.VERSION.SDK_INT == 31) {
                // On API 31 the PackageManager method is looked up by reflection; if it is missing
                // or its call fails, the activity's own check answers.
                try {
                    PackageManager packageManager = activity.getApplication().getPackageManager();
                    shouldShow = ((Boolean) PackageManager.class.getMethod("shouldShowRequestPermissionRationale", String.class).invoke(packageManager, permission)).booleanValue();
                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException unused) {
                    shouldShow = activity.shouldShowRequestPermissionRationale(permission);
                }
            } else {
                shouldShow = activity.shouldShowRequestPermissionRationale(permission);
            }
            if (!shouldShow) {
                return false;
            }
        }
        return true;
    }

    @Override
    public SingleFlatMap requestPermission(String permission, PermissionDialogInfo permissionDialogInfo, PermissionDialogInfo permissionDialogInfo2) {
        // The consumers are told apart by index 0 and 1, and a new Wrapper holding FALSE gives
        // each request its own starting state.
        PermissionDialogConsumer dialogHandler = new PermissionDialogConsumer(this, permissionDialogInfo, 0);
        PermissionDialogConsumer dialogHandler2 = new PermissionDialogConsumer(this, permissionDialogInfo2, 1);
        return new SingleFlatMap<>(new SingleSubscribeOn<>(new SingleCreate<>(new DispatchHandler(28)), AndroidSchedulers.mainThread()), new AuthFlowHandler(this, permission, new Wrapper(Boolean.FALSE), dialogHandler, dialogHandler2, 3));
    }
}
