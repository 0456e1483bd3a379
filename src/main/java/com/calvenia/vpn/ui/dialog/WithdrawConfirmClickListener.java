/*
 * Sends throttled clicks on a WithdrawConfirmDialog button to the dialog's listener: type 0 calls
 * onCancel and any other type calls onConfirm, both with the dialog. Raw clicks go through the
 * shared throttle helper first. The dialog is not dismissed here, and a click does nothing while
 * no listener is set.
 */
package com.calvenia.vpn.ui.dialog;

import android.view.View;

import androidx.activity.ClickAndStringHelpers;

import com.calvenia.uikit.util.ThrottleClickListener;

public final class WithdrawConfirmClickListener implements ThrottleClickListener {
    public final int type;
    public final WithdrawConfirmDialog dialog;

    public WithdrawConfirmClickListener(WithdrawConfirmDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        switch (type) {
            case 0:
                WithdrawConfirmDialog.Listener listener = dialog.listener;
                if (listener != null) {
                    listener.onCancel(dialog);
                }
                break;
            default:
                listener = dialog.listener;
                if (listener != null) {
                    listener.onConfirm(dialog);
                }
                break;
        }
    }
}
