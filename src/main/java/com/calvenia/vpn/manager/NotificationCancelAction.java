/*
 * Rx Action that cancels the default local notification through LocalNotificationManager when
 * notify is true and does nothing otherwise; both kind branches do the same work, so any kind
 * value behaves alike.
 */
package com.calvenia.vpn.manager;

import io.reactivex.functions.Action;

public final class NotificationCancelAction implements Action {

    public final int kind;
    public final boolean notify;

    public NotificationCancelAction(int kind, boolean notify) {
        this.kind = kind;
        this.notify = notify;
    }

    @Override
    public final void run() {
        // Case 0 and the default branch run identical steps.
        switch (this.kind) {
            case 0: {
                if (this.notify) {
                    LocalNotificationManager manager = LocalNotificationManager.getInstance();
                    LocalNotificationManager.cancelDefaultNotification();
                }
                break;
            }
            default:
                if (this.notify) {
                    LocalNotificationManager manager = LocalNotificationManager.getInstance();
                    LocalNotificationManager.cancelDefaultNotification();
                }
        }
    }
}
