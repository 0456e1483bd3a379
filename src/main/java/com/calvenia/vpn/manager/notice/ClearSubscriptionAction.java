/*
 * Runs when the layout-wait Single ends by success, error or disposal, and drops the player's
 * reference to its pending subscription.
 */
package com.calvenia.vpn.manager.notice;

import io.reactivex.functions.Action;

public final class ClearSubscriptionAction implements Action {
    public final NoticePlayer player;

    public ClearSubscriptionAction(NoticePlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.pendingSubscription = null;
    }
}
