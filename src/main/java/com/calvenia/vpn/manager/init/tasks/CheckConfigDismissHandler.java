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
        // Mode 0 clears reloadDialog and any other mode clears alertDialog, so the task never
        // keeps a dismissed dialog.
        switch (mode) {
            case 0:
                task.reloadDialog = null;
                break;
            default:
                task.alertDialog = null;
                break;
        }
    }
}
