package com.calvenia.vpn.manager.init.tasks;

import android.content.DialogInterface;

public final class CheckConfigDismissHandler implements DialogInterface.OnDismissListener {
    public final int mode;
    public final CheckConfigTask task;

    public CheckConfigDismissHandler(CheckConfigTask checkConfigTask, int mode) {
        this.mode = mode;
        this.task = checkConfigTask;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Mode 0 (the error dialog) clears dialog and any other mode (the reload dialog) clears
        // reloadDialog, so the task never
        // keeps a dismissed dialog.
        switch (mode) {
            case 0:
                task.dialog = null;
                break;
            default:
                task.reloadDialog = null;
                break;
        }
    }
}
