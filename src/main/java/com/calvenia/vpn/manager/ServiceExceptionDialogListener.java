/*
 * Dialog listener whose confirm closes the dialog and relaunches the app; cancel does nothing.
 */
package com.calvenia.vpn.manager;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

class ServiceExceptionDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        AppUtils.relaunchApp(true);
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        // Do nothing.
    }
}
