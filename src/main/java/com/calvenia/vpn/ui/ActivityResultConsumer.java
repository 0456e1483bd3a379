/*
 * Dispatches the result of an RxJava call to one of several screens, chosen by the mode given at
 * construction. Mode 0 shows the upload-log dialog, and modes 1 and 4 toast and close a password
 * screen. Mode 2 closes the link-account screen with an OK result, mode 3 fills the message list,
 * and any other mode shows the wallet balance. Each branch casts the target to a different
 * activity class, so the mode and target passed in must match or accept throws ClassCastException.
 * The result value is read only in mode 3 and in the wallet branch.
 */
package com.calvenia.vpn.ui;

import android.view.View;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.http.modules.base.user.message.beans.ListBean;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import io.reactivex.functions.Consumer;

public final class ActivityResultConsumer implements Consumer {

    public final int mode;
    public final Object target;

    public ActivityResultConsumer(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void accept(Object result) {
        switch (mode) {
            // Setting Activity: log upload finished
            case 0: {
                // target here is the SettingActivity whose upload-log dialog started the upload.
                SettingActivity settingActivity = (SettingActivity) target;
                CommonWhiteDialog dialog = new CommonWhiteDialog(settingActivity);
                dialog.setContent(settingActivity.getString(R.string.app_upload_log_success_dialog_content));
                // The confirm button is labelled app_common_service and the cancel button
                // app_common_confirm. OpenServicePageListener decides what each one does.
                dialog.setConfirmText(settingActivity.getString(R.string.app_common_service));
                dialog.setCancelText(settingActivity.getString(R.string.app_common_confirm));
                dialog.setCancelable(false);
                // The dialog is not cancelable, so the user can leave it only through one of its
                // two buttons, and this listener handles both.
                dialog.listener = new OpenServicePageListener();
                dialog.show();
                break;
            }
            // ChangePassword Activity
            case 1: {
                ChangePasswordActivity activity1 = (ChangePasswordActivity) target;
                CentralHub.getInstance(IToast.class).showLongResource(R.string.app_change_password_success);
                activity1.finish();
                break;
            }
            // LinkAccount Activity
            case 2: {
                LinkAccountActivity activity = (LinkAccountActivity) target;
                // -1 is the value of Activity.RESULT_OK, so the screen that started this one for a
                // result sees success.
                activity.setResult(-1);
                activity.finish();
                break;
            }
            // Message Activity
            case 3: {
                MessageActivity activity = (MessageActivity) target;
                // Every result replaces the list; isLoaded marks that the first one arrived.
                activity.adapter.setList(((ListBean) result).getMessages());
                if (!activity.isLoaded) {
                    activity.isLoaded = true;
                }
                break;
            }
            // SetPassword Activity
            case 4: {
                SetPasswordActivity activity = (SetPasswordActivity) target;
                CentralHub.getInstance(IToast.class).showLongResource(R.string.app_set_password_success);
                activity.finish();
                break;
            }
            // Wallet Activity
            default: {
                WalletActivity activity = (WalletActivity) target;
                BalanceBean balanceBean = (BalanceBean) result;
                activity.balancePrefixText.setVisibility(View.VISIBLE);
                activity.balanceText.setVisibility(View.VISIBLE);
                // The balance labels are made visible once a balance arrives. With the %.2f
                // pattern, a balance of 12.5 reads 12.50.
                activity.balanceText.setText(I18nUtil.format("%.2f", Double.valueOf(balanceBean.getBalance())));
                break;
            }
        }
    }

}
