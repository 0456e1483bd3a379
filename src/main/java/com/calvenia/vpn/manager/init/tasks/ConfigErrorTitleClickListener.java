/*
 * Supplies a count of 5 and an interval of 1000 ms to ClickAndStringHelpers.countClick. When the
 * count is reached, it opens a ReloadConfigDialog over the error dialog, which stays open
 * underneath.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.app.Activity;
import android.view.View;

import androidx.activity.ClickAndStringHelpers;

import com.calvenia.uikit.util.CountClickListener;
import com.calvenia.vpn.ui.dialog.ReloadConfigDialog;

// Repeated clicks on the error dialog's title open the reload config dialog.
class ConfigErrorTitleClickListener implements CountClickListener {
    public final ConfigErrorDialog dialog;

    @Override
    public final long getIntervalMillis() {
        return 1000;
    }

    @Override
    public final int getCount() {
        return 5;
    }

    public ConfigErrorTitleClickListener(ConfigErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ClickAndStringHelpers.countClick(this, view);
    }

    @Override
    public final void onCountReached() {
        ConfigErrorDialog dialog = this.dialog;
        CheckConfigTask task = dialog.task;
        Activity ctx = dialog.activity;
        // The reload dialog gets a CheckConfigErrorHandler for the same task and its own dismiss
        // handler (kind 1), and is kept in task.reloadDialog.
        ReloadConfigDialog reloadDialog = new ReloadConfigDialog(ctx);
        reloadDialog.checkTask = new CheckConfigErrorHandler(task);
        reloadDialog.show();
        reloadDialog.setOnDismissListener(new CheckConfigDismissHandler(task, 1));
        task.reloadDialog = reloadDialog;
    }
}
