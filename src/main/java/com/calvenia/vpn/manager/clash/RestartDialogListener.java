/*
 * Button handler for a CommonWhiteDialog. Both buttons dismiss the dialog, and only confirm then
 * calls RouterImpl's openShop.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

class RestartDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    @Override
    public final void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public final void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        RouterImpl.getInstance().openShop();
    }

    public RestartDialogListener() {
    }
}
