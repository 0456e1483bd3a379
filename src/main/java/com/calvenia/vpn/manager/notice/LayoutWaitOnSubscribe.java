/*
 * Source for a Single that waits for the player's content frame to be laid out, used by play when
 * the frame has not been laid out yet.
 */
package com.calvenia.vpn.manager.notice;

import android.view.ViewTreeObserver;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class LayoutWaitOnSubscribe implements SingleOnSubscribe {
    public final NoticePlayer player;

    public LayoutWaitOnSubscribe(NoticePlayer player) {
        this.player = player;
    }

    @Override
    public final void subscribe(SingleEmitter emitter) {
        NoticePlayer playerVar = player;
        ViewTreeObserver observer = playerVar.contentFrame.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener = new NoticeLayoutReadyListener(playerVar, emitter);
        // Subscribing only registers the listener; the success arrives later, from that listener,
        // on the next layout.
        observer.addOnGlobalLayoutListener(listener);
    }
}
