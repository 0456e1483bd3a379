/*
 * Callback with one method for a granted outcome and one for cancel.
 */
package com.calvenia.centralhub.services.permission;

public interface IPermissionDisplayCallback {
    void onGranted();

    void onCancel();
}
