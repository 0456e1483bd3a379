/*
 * Shared scheduler that cycles the current notice list through attached players. Players join on
 * attach and leave on detach. An idle player that is asked to advance gets the notice after the
 * one it last played, wrapping to the start. Each NoticesChangedEvent, handled on the main thread,
 * replaces the list and offers every player its next notice.
 */
package com.calvenia.vpn.manager.notice;

import androidx.activity.NoticeQueueStep;

import com.calvenia.datacenter.event.NoticesChangedEvent;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;
import com.calvenia.datacenter.manager.notice.NoticesManager;
import com.calvenia.datacenter.repository.VPNRepository;

import java.util.ArrayList;
import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoticeManager {

    public static NoticeManager instance;


    public NoticesV2Bean notices;
    public final LinkedList<INoticePlayer> players = new LinkedList<>();

    public NoticeManager() {
        updateNotices(NoticesManager.getInstance().notices);
        VPNRepository.getInstance().getEventBus().register(this);
    }

    public final void advancePlayer(INoticePlayer player) {
        if (notices == null) return;
        if (notices.getNotices() == null) return;
        if (notices.getNotices().isEmpty()) return;
        if (!player.isIdle()) return;

        // When a single notice is already playing there is nothing new to show, so the player is
        // left as it is.
        if (notices.getNotices().size() == 1 && notices.getNotices().get(0).equals(player.getPlayingNotice())) {
            return;
        }

        NoticesV2Bean.NoticeBean playingNotice = player.getPlayingNotice();
        int startIndex = NoticePlayer.DEFAULT_INDEX;
        if (playingNotice != null) {
            int currentIndex = notices.getNotices().indexOf(playingNotice);
            if (currentIndex != -1) {
                startIndex = currentIndex + 1;
                // Example: with 3 notices and index 2 playing, startIndex becomes 3, which wraps
                // to 0; a notice no longer in the list also restarts from 0.
                if (startIndex >= notices.getNotices().size()) {
                    startIndex = NoticePlayer.DEFAULT_INDEX;
                }
            }
        }

        player.play(notices.getNotices().get(startIndex), new NoticeQueueStep(22, this, player));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticesChanged(NoticesChangedEvent event) {
        updateNotices(event.notices);
    }

    public final void updateNotices(NoticesV2Bean notices) {
        this.notices = notices;
        // The loop runs over a copy, so changes to players during advancing don't disturb it.
        ArrayList<INoticePlayer> players = new ArrayList<>(this.players);
        for (INoticePlayer player : players) {
            advancePlayer(player);
        }
    }
}
