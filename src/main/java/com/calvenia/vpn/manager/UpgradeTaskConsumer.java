/*
 * Advances an UpgradeDialogManager.Task when an Rx result arrives: kind 0 takes an Optional as
 * success and calls runStep(true), and any other kind takes a Throwable and calls runStep(false),
 * so the value itself is only cast.
 */
package com.calvenia.vpn.manager;

import com.calvenia.core.Optional;

import io.reactivex.functions.Consumer;

public final class UpgradeTaskConsumer implements Consumer {

    public final int kind;
    public final UpgradeDialogManager.Task task;

    public UpgradeTaskConsumer(UpgradeDialogManager.Task task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void accept(Object o) {
        switch (this.kind) {
            case 0: {
                Optional opt = (Optional) o;
                this.task.runStep(true);
                break;
            }
            default: {
                Throwable t = (Throwable) o;
                this.task.runStep(false);
            }
        }
    }

}
