package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for the XXPermissions library (com.hjq.permissions): the answer to a request.
 * onGranted gets the granted permissions and whether all were granted; onDenied gets the denied
 * ones and whether any of them will no longer be asked for.
 */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean allGranted);

    void onDenied(List<String> permissions, boolean neverAskAgain);
}
