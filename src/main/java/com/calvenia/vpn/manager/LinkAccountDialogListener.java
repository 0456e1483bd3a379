/*
 * Handles the link-account tip's buttons: confirming dismisses the dialog and launches
 * LinkAccountActivity through RouterImpl from the current top activity, while cancelling does
 * nothing here.
 */
package com.calvenia.vpn.manager;

import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.LinkAccountActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

class LinkAccountDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    @Override
    public final void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        RouterImpl router = RouterImpl.getInstance();
        // Built with the application context so the intent does not depend on which activity is on
        // top; the top activity is the one that starts it.
        Intent intent = new Intent(Utils.getApp(), LinkAccountActivity.class);
        router.launchIntent(ActivityUtils.getTopActivity(), intent, null);
    }

    @Override
    public final void onCancel(CommonWhiteDialog dialog) {

    }

    public LinkAccountDialogListener() {}
}
