/*
 * Handles the outcomes of the withdraw screen's wallet and withdrawal calls, chosen by mode. Modes
 * 0 and 1 show error dialogs for loading and for binding the wallet address. Mode 2 applies a
 * loaded wallet to the address field, and any other mode confirms a finished withdrawal and opens
 * WithdrawOrderActivity. Only mode 2 reads the received value, as a WalletBean.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WalletBean;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import io.reactivex.functions.Consumer;

public final class WithdrawResultConsumer implements Consumer<Object> {

    public final WithdrawActivity activity;
    public final int mode;

    public WithdrawResultConsumer(WithdrawActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object object) {
        switch (mode) {
            case 0: {
                CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
                dialog.setContent(activity.getString(R.string.app_withdraw_load_wallet_address_wrong));
                dialog.setConfirmText(activity.getString(R.string.app_common_retry));
                // The confirm button is relabelled as retry, and this listener decides what a
                // retry does.
                dialog.listener = new WithdrawLoadWalletDialogListener(activity);
                dialog.show();
                break;
            }
            case 1: {
                CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
                dialog.setContent(activity.getString(R.string.app_withdraw_bind_wallet_address_wrong));
                // Only the confirm button is left, so the user has one way out, handled by the
                // bind listener.
                dialog.hideCancelButton();
                dialog.listener = new WithdrawBindWalletDialogListener(activity);
                dialog.show();
                break;
            }
            case 2: {
                WalletBean walletBean = (WalletBean) object;
                if (TextUtils.isEmpty(walletBean.getWallet_address())) {
                    // An empty address, null or "", unlocks the field for input and leaves its
                    // text as it was.
                    if (activity.walletBound) {
                        activity.walletBound = false;
                        activity.addressInput.setEnabled(true);
                    }
                } else {
                    // The flag and field state change only on a transition, so repeated loads that
                    // return an address just refresh the text.
                    if (!activity.walletBound) {
                        activity.walletBound = true;
                        activity.addressInput.setEnabled(false);
                    }
                    activity.addressInput.setText(walletBean.getWallet_address());
                }
                break;
            }
            default: {
                CentralHub.getInstance(IToast.class).showLongResource(R.string.app_withdraw_withdraw_success);
                activity.finish();
                RouterImpl impl = RouterImpl.getInstance();
                // The intent is built on the application context and launched from whatever
                // activity is on top.
                Intent intent = new Intent(Utils.getApp(), WithdrawOrderActivity.class);
                impl.launchIntent(ActivityUtils.getTopActivity(), intent, null);
                break;
            }
        }
    }

}
