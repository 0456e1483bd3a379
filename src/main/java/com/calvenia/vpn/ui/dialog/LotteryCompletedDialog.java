/*
 * Shows a fixed message passed at construction, with a single confirm button that dismisses the
 * dialog. Taps outside the window are ignored. The public listener field is not read anywhere in
 * this class.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aerofleck.odyssey.R;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.vpn.ui.invite.controller.InviteCallbackHandler;

public class LotteryCompletedDialog extends BaseDialog {
    public final String content;
    public InviteCallbackHandler listener;
    public TextView contentView;
    public Button confirmButton;

    /**
     * The content string is kept as given and placed into the text view once in setupWindow.
     */
    public LotteryCompletedDialog(final FragmentActivity activity, final String content) {
        super(activity);
        this.content = content;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_lottery_completed;
    }

    @Override
    public final void setupWindow(final Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        contentView = findViewById(R.id.tv_rule_content);
        confirmButton = findViewById(R.id.btn_confirm);

        contentView.setText(content);
        confirmButton.setOnClickListener(v -> dismiss());
        // This only blocks dismissal by touches outside the window; the back key still follows the
        // dialog's normal cancelable setting.
        setCanceledOnTouchOutside(false);
    }

    public interface Listener {

    }
}
