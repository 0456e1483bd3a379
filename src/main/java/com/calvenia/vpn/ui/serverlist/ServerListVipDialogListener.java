/*
 * Handles the VIP dialog: either button sets showVipDialog back to false, and confirm also opens
 * the shop through RouterImpl.
 */
package com.calvenia.vpn.ui.serverlist;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

class ServerListVipDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final ServerListActivity activity;

    public ServerListVipDialogListener(ServerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        // The flag is cleared before the shop opens, so the dialog is not shown again once the
        // user acts on it.
        activity.viewModel.showVipDialog.setValue(false);

        RouterImpl.getInstance().openShop();
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        activity.viewModel.showVipDialog.setValue(false);
    }
}
