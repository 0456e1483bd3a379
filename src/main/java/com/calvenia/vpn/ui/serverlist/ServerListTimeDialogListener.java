/*
 * Handles both buttons of the time dialog, and each one sets showTimeDialog back to false. Confirm
 * also opens the system date settings from the current top activity through RouterImpl. When no
 * activity handles the date settings action, it opens the general settings screen instead.
 */
package com.calvenia.vpn.ui.serverlist;

import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

class ServerListTimeDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public ServerListTimeDialogListener(ServerListActivity activity) {
        this.activity = activity;
    }

    public final ServerListActivity activity;

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        // The flag is cleared before the settings screen opens, so the dialog state is reset
        // whatever the launch does.
        activity.viewModel.showTimeDialog.setValue(false);

        RouterImpl router = RouterImpl.getInstance();
        // fall back to the general settings screen when no date settings screen exists
        Intent intent = new Intent("android.settings.DATE_SETTINGS");
        if (intent.resolveActivity(Utils.getApp().getPackageManager()) == null) {
            intent = new Intent("android.settings.SETTINGS");
        }
        // NEW_TASK starts the system settings screen in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        router.launchIntent(ActivityUtils.getTopActivity(), intent, null);
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        activity.viewModel.showTimeDialog.setValue(false);
    }
}
