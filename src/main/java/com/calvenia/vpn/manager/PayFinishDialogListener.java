package com.calvenia.vpn.manager;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Buttons of the pay-finish dialog (PayFinishHandler.create): "not paid" only closes it, "paid"
 * closes it and returns to the main screen, as the pay QR screen's finish dialog does.
 */
class PayFinishDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        RouterImpl.getInstance().openMainWithArgs();
    }
}
