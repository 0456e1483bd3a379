/*
 * Asks the user to confirm a withdrawal by showing its amount and address, both fixed at
 * construction, with cancel and confirm buttons. setupWindow binds the views and gives each button
 * a WithdrawConfirmClickListener holding this dialog and its own tag. The Listener interface
 * defines the two callbacks; listener is public.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aerofleck.odyssey.R;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.vpn.ui.WithdrawActivity;

public class WithdrawConfirmDialog extends BaseDialog {

    public interface Listener {
        void onCancel(WithdrawConfirmDialog dialog);
        void onConfirm(WithdrawConfirmDialog dialog);
    }

    public final double amount;
    public final String address;
    public Listener listener;

    public TextView amountView;
    public TextView addressView;
    public Button cancelButton;
    public Button confirmButton;

    public WithdrawConfirmDialog(@NonNull WithdrawActivity ctx, double amount, String address) {
        super(ctx);
        this.amount = amount;
        this.address = address;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_withdraw_confirm;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        this.amountView = (TextView) this.findViewById(R.id.tv_amount);
        this.addressView = (TextView) this.findViewById(R.id.tv_address);
        this.cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        this.confirmButton = (Button) this.findViewById(R.id.btn_confirm);

        // The amount goes through StringUtil.formatDouble with 6 as its second argument.
        this.amountView.setText(StringUtil.formatDouble(this.amount, 6));
        this.addressView.setText(this.address);

        // Cancel gets tag 0 and confirm gets tag 1; both listeners hold this same dialog.
        this.cancelButton.setOnClickListener(new WithdrawConfirmClickListener(this, 0));
        this.confirmButton.setOnClickListener(new WithdrawConfirmClickListener(this, 1));
    }
}
