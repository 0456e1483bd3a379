/*
 * Click handler for the whole player that reports the notice currently shown to the player's
 * listener.
 */
package com.calvenia.vpn.manager.notice;

import android.view.View;

import androidx.activity.ClickAndStringHelpers;

import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;
import com.calvenia.uikit.util.ThrottleClickListener;

public final class NoticePlayerClickHandler implements ThrottleClickListener {
    
    public final NoticePlayer player;

    public NoticePlayerClickHandler(NoticePlayer player) {
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        // Clicks go through the throttle helper rather than straight to the listener.
        ClickAndStringHelpers.throttleClick(this, view);
    }

    public final void onThrottleClick(View view) {
        NoticePlayer playerVar = player;
        NoticePlayer.Listener listener = playerVar.listener;
        if (listener != null) {
            NoticesV2Bean.NoticeBean noticeBean = playerVar.playingNotice;
            // Nothing is reported before the first notice or after detach, when playingNotice is
            // null.
            if (noticeBean == null)
                return;

            listener.onNoticeClick(noticeBean);
        }
    }
}
