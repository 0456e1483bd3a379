/*
 * Shows server-supplied pop messages as dialogs, but only while MainActivity is resumed. On resume
 * it shows the cached pop list and subscribes to the SelfRepository event bus, so later list
 * changes call showPopMessages again. On pause it cancels queued dialogs and unsubscribes. Each
 * showPopMessages call first cancels the dialogs that are still pending. It then queues a dialog
 * for each message that is due and stores the server time when that dialog appears. Later calls
 * use this stored time to decide whether the message is due again. dialogTasks holds the queued
 * tasks until they are dismissed or cancelled.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calvenia.core.utils.TimeUtil;
import com.calvenia.datacenter.event.MessagePopListChangedEvent;
import com.calvenia.datacenter.http.modules.base.user.message.beans.PopListBean;
import com.calvenia.datacenter.manager.PopMessagesManager;
import com.calvenia.datacenter.proxy.beans.PopMessageBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.vpn.ui.main.MainActivity;

import java.util.Iterator;
import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageDialogManager implements Application.ActivityLifecycleCallbacks {

    public static MessageDialogManager instance = null;

    public final LinkedList<DialogManager.DialogTask> dialogTasks = new LinkedList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagePopListChanged(MessagePopListChangedEvent e) {
        showPopMessages(e.popList);
    }

    public final void showPopMessages(PopListBean popList) {
        // Cancelling first stops a refreshed list from stacking new dialogs on top of ones still
        // queued from the previous list; dialogs already shown are left alone.
        cancelPendingDialogs();
        // A null or empty list only clears pending dialogs and queues nothing.
        if (popList == null || popList.getMessages() == null || popList.getMessages().isEmpty()) {
            return;
        }
        // Create new dialogs.
        for (PopListBean.MessageBean message : popList.getMessages()) {
            SelfRepository.getInstance();
            PopMessageBean popRecord = PopMessagesManager.getInstance().popMessageMap.get(message.getId());
            // The interval is multiplied by 1000 before it is compared with the server-time
            // difference; with display_interval 3600 and a last show time T, the message is due
            // again once server time reaches T + 3,600,000.
            boolean shouldDisplay;
            // A message with no stored record has never been shown, so it is always due.
            if (popRecord == null) {
                shouldDisplay = true;
            } else if (popRecord.getMessage().isDaily_display_enabled()) {
                // Needs to display for each day.
                shouldDisplay = !TimeUtil.isSameDay(
                        CommonRepository.getInstance().getServerTime(), popRecord.getShowTime()
                );
            } else {
                // Needs to display after interval.
                shouldDisplay = (
                        (CommonRepository.getInstance().getServerTime() - popRecord.getShowTime())
                                >= popRecord.getMessage().getDisplay_interval() * 1000L
                );
            }
            if (!shouldDisplay) {
                continue;
            }
            // The cast to DialogTaskImpl gives access to its observer list, so the observer is
            // attached to the task that was just queued.
            DialogManager.DialogTask task = (
                    DialogManager.getInstance().showDialog(
                            new MultiActionHandler(message, 4)
                    )
            );
            ((DialogManager.DialogTaskImpl) task).observers.add(new DialogManager.DialogTask.Observer() {
                // Adds a record on first display or refreshes the show time, then saves, so the
                // due checks above see the latest show.
                @Override
                public void onShown() {
                    SelfRepository.getInstance();
                    PopMessagesManager manager = PopMessagesManager.getInstance();
                    PopMessageBean record = manager.popMessageMap.get(message.getId());
                    if (record == null) {
                        manager.popMessageMap.put(message.getId(),
                                new PopMessageBean(message, CommonRepository.getInstance().getServerTime()));
                    } else {
                        record.setShowTime(CommonRepository.getInstance().getServerTime());
                    }
                    manager.save();
                }

                @Override
                public void onDismissed(DialogManager.DialogTask task) {
                    // Removing dismissed tasks keeps dialogTasks limited to dialogs that are
                    // queued or on screen.
                    dialogTasks.remove(task);
                }
            });
            dialogTasks.add(task);
        }
    }

    /**
     * Removes only PENDING tasks, through the iterator so the list is not changed mid-loop; tasks
     * in any other state stay in the list.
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
        // The first batch comes from the cached list, and registering afterwards lets
        // MessagePopListChangedEvent drive later refreshes while MainActivity is resumed.
        if (activity instanceof MainActivity) {
            SelfRepository.getInstance();
            showPopMessages(PopMessagesManager.getInstance().popList);
            SelfRepository.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if (activity instanceof MainActivity) {
            // Pausing drops queued dialogs and stops list updates until the next resume.
            cancelPendingDialogs();
            SelfRepository.getInstance().getEventBus().unregister(this);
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
