/*
 * Dialog listener whose cancel only dismisses the dialog, while confirm dismisses it and then asks
 * the router singleton to open the service page.
 */
package com.calvenia.vpn.ui;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

class OpenServicePageListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    @Override
    public final void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public final void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        RouterImpl.getInstance().openServicePage();
    }

    public OpenServicePageListener() {}
}
