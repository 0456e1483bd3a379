package listeners;

import android.view.View;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Cancel (kind 0) or confirm (kind 1) button of a CommonWhiteDialog. The dialog's listener is told
 * and closes the dialog itself; with no listener the dialog just closes.
 */
public final class DialogButtonClickListener implements View.OnClickListener {
    public final CommonWhiteDialog dialog;
    public final int kind;

    public DialogButtonClickListener(CommonWhiteDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        CommonWhiteDialog.CommonWhiteDialogListener listener = dialog.listener;
        if (listener == null) {
            dialog.dismiss();
        } else if (kind == 0) {
            listener.onCancel(dialog);
        } else {
            listener.onConfirm(dialog);
        }
    }
}
