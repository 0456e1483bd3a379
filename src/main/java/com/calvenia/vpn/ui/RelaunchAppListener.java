package com.calvenia.vpn.ui;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Cancel only dismisses; confirm dismisses first, then calls AppUtils.relaunchApp(true), which
 * restarts the app and kills this process.
 */
class RelaunchAppListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    @Override
    public final void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public final void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        AppUtils.relaunchApp(true);
    }

    public RelaunchAppListener() {}
}
