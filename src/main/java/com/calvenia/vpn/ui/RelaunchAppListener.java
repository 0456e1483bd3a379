package com.calvenia.vpn.ui;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Cancel only dismisses; confirm dismisses first, then calls AppUtils.d.
 */
class RelaunchAppListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    @Override
    public final void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public final void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        AppUtils.d(true);
    }

    public RelaunchAppListener() {}
}
