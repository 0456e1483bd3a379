package androidx.activity;

import com.calvenia.vpn.manager.notice.INoticePlayer;
import com.calvenia.vpn.manager.notice.NoticeManager;
import com.calvenia.vpn.manager.notice.NoticePlayer;

/**
 * The app's notice-queue steps (not an AndroidX class), run when a notice is over. Kind 22: the
 * NoticeManager moves the player on to its next notice. Kind 23: the NoticePlayer becomes idle,
 * then the next step (a NoticeQueueStep) runs.
 */
public final class NoticeQueueStep implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public NoticeQueueStep(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (kind == 22) {
            ((NoticeManager) first).advancePlayer((INoticePlayer) second);
        } else {
            ((NoticePlayer) first).idle = true;
            ((NoticeQueueStep) second).run();
        }
    }
}
