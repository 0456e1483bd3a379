/*
 * Handles the buy-VIP offer dialog's buttons: closing only dismisses it, while confirming
 * dismisses it and then opens the shop through RouterImpl.
 */
package com.calvenia.vpn.manager;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.BuyVipActivityDialog;

class BuyVipDialogListener implements BuyVipActivityDialog.Listener {
    @Override
    public final void onClose(BuyVipActivityDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public final void onConfirm(BuyVipActivityDialog dialog) {
        dialog.dismiss();
        RouterImpl.getInstance().openShop();
    }

    public BuyVipDialogListener() {}
}
