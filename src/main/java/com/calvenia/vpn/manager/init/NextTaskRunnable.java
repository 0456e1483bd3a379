/*
 * Wraps a call back into InitManager.runTask. kind picks a branch, but every branch passes
 * manager.currentTask, so the index read when run() executes decides what runs.
 */
package com.calvenia.vpn.manager.init;

// Reruns the task that is currently in progress.
public final class NextTaskRunnable implements Runnable {

    public final int kind;
    public final InitManager manager;


    public NextTaskRunnable(InitManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                manager.runTask(manager.currentTask);
                break;

            case 1:
                manager.runTask(manager.currentTask);
                break;

            default:
                manager.runTask(manager.currentTask);
                break;
        }
    }
}
