/*
 * Passes a throttled click on one of three lottery dialogs to that dialog's listener, as a
 * Consumer call that receives the dialog itself. The raw onClick goes through the shared throttle
 * helper, and then onThrottleClick picks the dialog class by type. Each branch casts the stored
 * BaseDialog, so the type must match the dialog given to the constructor.
 */
package com.calvenia.vpn.ui.dialog;

import android.view.View;

import androidx.activity.ClickAndStringHelpers;

import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ThrottleClickListener;

/**
 * Type 0 is LotteryCompletedDialog, 1 is LotteryNotDuringDialog and anything else is
 * LotterySuccessDialog. The dialog's listener gets the dialog and dismisses it. A dialog without a
 * listener stays open.
 */
public final class DismissOnClickListener implements ThrottleClickListener {
    public final int type;
    public final BaseDialog dialog;

    public DismissOnClickListener(BaseDialog dialog, int type) {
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
                // The listener field is read again for the call, and a null listener makes the
                // click do nothing.
                if (((LotteryCompletedDialog) dialog).listener != null) {
                    ((LotteryCompletedDialog) dialog).listener.accept(dialog);
                }
                break;
            case 1:
                if (((LotteryNotDuringDialog) dialog).listener != null) {
                    ((LotteryNotDuringDialog) dialog).listener.accept(dialog);
                }
                break;
            default:
                if (((LotterySuccessDialog) dialog).listener != null) {
                    ((LotterySuccessDialog) dialog).listener.accept(dialog);
                }
                break;
        }
    }
}
