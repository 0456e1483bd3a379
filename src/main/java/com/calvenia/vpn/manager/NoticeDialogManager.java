/*
 * Shows server notices flagged as popups as dialogs while MainActivity is resumed. On resume it
 * shows the notices cached in NoticesManager and subscribes to the VPNRepository event bus, so
 * NoticesChangedEvent refreshes them. On pause it cancels queued dialogs and unsubscribes. Each
 * refresh cancels pending dialogs first, then queues one for each popup notice that NoticesManager
 * does not report as already shown, and records the popup once its dialog appears.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calvenia.datacenter.event.NoticesChangedEvent;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;
import com.calvenia.datacenter.manager.notice.NoticesManager;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.ui.main.MainActivity;

import java.util.Iterator;
import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoticeDialogManager implements Application.ActivityLifecycleCallbacks {

    public static NoticeDialogManager instance = null;

    public final LinkedList<DialogManager.DialogTask> dialogTasks = new LinkedList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticesChanged(NoticesChangedEvent e) {
        showNotices(e.notices);
    }

    public final void showNotices(NoticesV2Bean noticesBean) {
        // Clears still-queued dialogs from the previous notice list before queuing new ones.
        cancelPendingDialogs();
        if (noticesBean == null || noticesBean.getNotices() == null || noticesBean.getNotices().isEmpty()) {
            return;
        }
        // Create new dialogs.
        for (NoticesV2Bean.NoticeBean notice : noticesBean.getNotices()) {
            // Notices without the popup flag never get a dialog.
            if (!notice.isPopup()) {
                continue;
            }
            VPNRepository.getInstance();
            // isPopupShown reads the record that recordPopup writes in onShown, so a notice
            // already shown is not queued again.
            if (!NoticesManager.getInstance().isPopupShown(notice)) {
                DialogManager.DialogTask task = (
                        DialogManager.getInstance().showDialog(
                                new MultiActionHandler(notice, 5)
                        )
                );
                ((DialogManager.DialogTaskImpl) task).observers.add(new DialogManager.DialogTask.Observer() {
                    @Override
                    public void onShown() {
                        VPNRepository.getInstance();
                        NoticesManager.getInstance().recordPopup(notice);
                    }

                    @Override
                    public void onDismissed(DialogManager.DialogTask task) {
                        // Keeps dialogTasks limited to dialogs still queued or on screen.
                        dialogTasks.remove(task);
                    }
                });
                dialogTasks.add(task);
            }
        }
    }

    /**
     * Cancels only PENDING tasks and removes them through the iterator; tasks in other states
     * remain tracked.
     */
    public final void cancelPendingDialogs() {
        Iterator<DialogManager.DialogTask> iterator = dialogTasks.iterator();
        while (iterator.hasNext()) {
            DialogManager.DialogTask task = iterator.next();
            if (task.getState() == DialogManager.DialogTask.State.PENDING) {
                iterator.remove();
                task.cancel();
            }
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Shows the cached notices first, then subscribes so that later changes arrive as events.
        if (activity instanceof MainActivity) {
            VPNRepository.getInstance();
            showNotices(NoticesManager.getInstance().notices);
            VPNRepository.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if (activity instanceof MainActivity) {
            // Queued notice dialogs are dropped and events stop until MainActivity resumes again.
            cancelPendingDialogs();
            VPNRepository.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
