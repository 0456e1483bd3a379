/*
 * Ends the withdraw flow from a dialog with no real choice: cancel and confirm run the same two
 * calls, so either button leads off the screen.
 */
package com.calvenia.vpn.ui;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Dialog listener where both buttons dismiss the dialog and close the screen.
 */
class WithdrawBindWalletDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final WithdrawActivity activity;

    public WithdrawBindWalletDialogListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final CommonWhiteDialog dialog) {
        dialog.dismiss();
        // Runs after dismiss, so the dialog is closed first.
        this.activity.finish();
    }

    @Override
    public final void onConfirm(final CommonWhiteDialog dialog) {
        dialog.dismiss();
        this.activity.finish();
    }

}
