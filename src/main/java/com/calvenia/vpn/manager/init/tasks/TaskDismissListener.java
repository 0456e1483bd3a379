/*
 * Clears a task's dialog field when its dialog closes, with mode choosing the task type: 0
 * CheckVersionTask, 1 InstallTask, 2 PrivacyTask, any other StatementTask. The mode must match the
 * task's class, or the cast throws ClassCastException on dismissal.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.content.DialogInterface;

public final class TaskDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Task task;

    public TaskDismissListener(Task task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (mode) {
            case 0:
                ((CheckVersionTask) task).dialog = null;
                break;
            case 1:
                ((InstallTask) task).dialog = null;
                break;
            case 2:
                ((PrivacyTask) task).dialog = null;
                break;
            default:
                ((StatementTask) task).dialog = null;
                break;
        }
    }
}
