/*
 * Marks the AsyncTaskManager idle and starts its next task on the UI thread. Mode 0 only reposts
 * itself as mode 1 through ThreadUtils; mode 1, or any other mode, clears running and calls
 * runNext.
 */
package com.calvenia.core.utils;

import com.blankj.utilcode.util.ThreadUtils;

public final class TaskFinishRunnable implements Runnable {
    public final int mode;
    public final AsyncTaskManager manager;

    public TaskFinishRunnable(AsyncTaskManager asyncTaskManager, int mode) {
        this.mode = mode;
        this.manager = asyncTaskManager;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ThreadUtils.runOnUiThread(new TaskFinishRunnable(this.manager, 1));
                return;
            default:
                AsyncTaskManager asyncTaskManager = this.manager;
                asyncTaskManager.running = false;
                asyncTaskManager.runNext();
                return;
        }
    }
}
