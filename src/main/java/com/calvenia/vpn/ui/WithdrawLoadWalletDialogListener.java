/*
 * Offers the withdraw screen a retry: both buttons dismiss the dialog first, then cancel finishes
 * the activity while confirm keeps it open and calls loadWallet again.
 */
package com.calvenia.vpn.ui;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Dialog listener: cancel leaves the screen, confirm reloads the wallet.
 */
class WithdrawLoadWalletDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final WithdrawActivity activity;

    public WithdrawLoadWalletDialogListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final CommonWhiteDialog dialog) {
        dialog.dismiss();
        this.activity.finish();
    }

    @Override
    public final void onConfirm(final CommonWhiteDialog dialog) {
        dialog.dismiss();
        this.activity.loadWallet();
    }

}
