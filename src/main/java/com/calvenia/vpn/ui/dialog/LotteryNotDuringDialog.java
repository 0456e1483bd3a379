/*
 * Displays a text message given to the constructor, with a confirm button that closes the dialog.
 * Touches outside the window do not close it. This class never reads the listener field.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aerofleck.odyssey.R;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.vpn.ui.invite.controller.InviteCallbackHandler;

public class LotteryNotDuringDialog extends BaseDialog {

    public final String content;
    public InviteCallbackHandler listener;
    public TextView contentView;
    public Button confirmButton;

    public LotteryNotDuringDialog(final FragmentActivity activity, final String content) {
        super(activity);
        // Stored unchanged and shown once when the window is set up.
        this.content = content;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_lottery_not_during;
    }


    @Override
    public final void setupWindow(final Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        contentView = findViewById(R.id.tv_rule_content);
        confirmButton = findViewById(R.id.btn_confirm);

        contentView.setText(content);
        confirmButton.setOnClickListener(v -> dismiss());
        // Affects only touches outside the dialog; confirm or the back key, if the dialog is
        // cancelable, still close it.
        setCanceledOnTouchOutside(false);
    }

    public interface Listener {

    }
}
