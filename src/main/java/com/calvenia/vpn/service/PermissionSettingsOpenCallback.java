/*
 * Display callback whose confirm opens the system permission settings screen for the stored
 * permissions through XXPermissions.
 */
package com.calvenia.vpn.service;

import android.app.Activity;

import com.calvenia.centralhub.services.permission.IPermissionDisplayCallback;
import com.hjq.permissions.XXPermissions;

class PermissionSettingsOpenCallback implements IPermissionDisplayCallback {
    public final Activity activity;
    public final String[] permissions;

    public PermissionSettingsOpenCallback(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onGranted() {
        XXPermissions.startPermissionActivity(this.activity, this.permissions);
    }

    /**
     * Declining leaves the permissions as they are and reports nothing further.
     */
    @Override
    public void onCancel() {
    }
}
