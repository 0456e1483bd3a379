/*
 * One-shot layout listener that, on the frame's next global layout, unregisters itself and
 * completes the waiting Single with true.
 */
package com.calvenia.vpn.manager.notice;

import android.view.ViewTreeObserver;

import io.reactivex.SingleEmitter;

class NoticeLayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NoticePlayer player;
    public final SingleEmitter emitter;

    public NoticeLayoutReadyListener(NoticePlayer player, SingleEmitter emitter) {
        this.player = player;
        this.emitter = emitter;
    }

    public final void onGlobalLayout() {
        NoticePlayer noticePlayerVar = player;
        ViewTreeObserver observer = noticePlayerVar.contentFrame.getViewTreeObserver();
        // It is removed before emitting, so later layouts of the frame don't call onSuccess again.
        observer.removeOnGlobalLayoutListener(this);
        emitter.onSuccess(true);
    }
}
