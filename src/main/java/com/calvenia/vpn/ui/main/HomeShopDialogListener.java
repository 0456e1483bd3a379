/*
 * Handles the shop prompt: cancel closes the dialog, and confirm closes it and then opens the shop
 * page.
 */
package com.calvenia.vpn.ui.main;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

class HomeShopDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public HomeShopDialogListener() {
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        RouterImpl.getInstance().openShop();
    }
}
