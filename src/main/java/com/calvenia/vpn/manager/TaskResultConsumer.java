/*
 * The kind selects one of five result handlers. Kinds 0 to 3 drive an UpgradeDialogManager.Task: 0
 * stores a downloaded path at step 1 and advances the task; 2 stores it at step 2, posts a
 * download-success notification and re-enables the confirm button; 1 and 3 handle failures by
 * showing an error, showing cancel for optional upgrades and offering retry. Any other kind treats
 * target as a ServersManager and applies a loaded ServersBean. The notify flag decides whether
 * notifications are touched and is passed on to runStep or updateServers.
 */
package com.calvenia.vpn.manager;

import android.os.SystemClock;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.base.EventDispatcher;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;
import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.calvenia.datacenter.repository.ServersChangeListener;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;

import io.reactivex.functions.Consumer;

public final class TaskResultConsumer implements Consumer {

    public final int kind;
    public final Object target;
    public final boolean notify;

    /**
     * The target comes before the kind here, and its type must match what the chosen kind casts it
     * to.
     */
    public TaskResultConsumer(Object target, int kind, boolean notify) {
        this.kind = kind;
        this.target = target;
        this.notify = notify;
    }

    @Override
    public final void accept(Object o) {
        switch (this.kind) {
            case 0: {
                UpgradeDialogManager.Task task = (UpgradeDialogManager.Task) this.target;
                String filePath = (String) o;
                boolean notify = this.notify;
                if (notify) {
                    LocalNotificationManager notificationManager = LocalNotificationManager.getInstance();
                    LocalNotificationManager.cancelDefaultNotification();
                }
                // Step 1 and the emitted path are set on the task before runStep is called with
                // the same notify flag.
                task.step = 1;
                task.filePath = filePath;
                task.runStep(notify);
                break;
            }

            case 1: {
                UpgradeDialogManager.Task task = (UpgradeDialogManager.Task) this.target;
                Throwable t = (Throwable) o;
                AppUpgradeDialog dialog = task.dialog;
                if (this.notify) {
                    LocalNotificationManager notificationManager = LocalNotificationManager.getInstance();
                    LocalNotificationManager.cancelDefaultNotification();
                }

                // A network failure keeps the ApiException's own message; any other error is
                // replaced by the generic upgrade-failed text.
                if (t instanceof ApiException && ((ApiException) t).code == HttpResponseBaseBean.RESPONSE_CODE_NET_EXCEPTION) {
                    CentralHub.getInstance(IToast.class).showError(t);
                } else {
                    CentralHub.getInstance(IToast.class)
                            .showError(new Throwable(Utils.getApp().getString(R.string.app_upgrade_failed)));
                }

                // For a forced upgrade (isMust true) cancel stays hidden, so retry is the only
                // choice left.
                if (!task.bean.isMust()) {
                    dialog.setCancelVisible(true);
                }

                dialog.confirmButton.setEnabled(true);
                dialog.setConfirmText(Utils.getApp().getString(R.string.app_common_retry));
                break;
            }

            case 2: {
                UpgradeDialogManager.Task task = (UpgradeDialogManager.Task) this.target;
                String filePath = (String) o;
                AppUpgradeDialog dialog = task.dialog;
                // Same recording as kind 0, but at step 2.
                task.step = 2;
                task.filePath = filePath;
                boolean notify = this.notify;
                if (notify) {
                    LocalNotificationManager notificationManager = LocalNotificationManager.getInstance();
                    String title = Utils.getApp().getString(R.string.app_name);
                    String message = Utils.getApp().getString(R.string.app_notification_body_download_success);
                    LocalNotificationManager.showNotification(title, message);
                }

                dialog.confirmButton.setEnabled(true);
                // The confirm label reuses the download-success notification text.
                dialog.setConfirmText(Utils.getApp().getString(R.string.app_notification_body_download_success));
                task.runStep(notify);
                break;
            }

            // Failure handling identical to kind 1.
            case 3: {
                UpgradeDialogManager.Task task = (UpgradeDialogManager.Task) this.target;
                Throwable t = ((Throwable) o);
                AppUpgradeDialog dialog = task.dialog;
                if (this.notify) {
                    LocalNotificationManager notificationManager = LocalNotificationManager.getInstance();
                    LocalNotificationManager.cancelDefaultNotification();
                }

                if (t instanceof ApiException && ((ApiException) t).code == HttpResponseBaseBean.RESPONSE_CODE_NET_EXCEPTION) {
                    CentralHub.getInstance(IToast.class).showError(t);
                }else {
                    CentralHub.getInstance(IToast.class)
                            .showError(new Throwable(Utils.getApp().getString(R.string.app_upgrade_failed)));
                }

                if (!task.bean.isMust()) {
                    dialog.setCancelVisible(true);
                }

                dialog.confirmButton.setEnabled(true);
                dialog.setConfirmText(Utils.getApp().getString(R.string.app_common_retry));
                break;
            }

            default: {
                ServersManager serversManager = (ServersManager) this.target;
                ServersBean bean = (ServersBean) o;
                CentralHub.getInstance(ILogger.class).warn("com.calvenia.datacenter.manager.ServersManager", "Load servers success.");
                // elapsedRealtime counts from boot and is not changed by wall-clock adjustments,
                // so the time since the last load stays correct.
                serversManager.lastLoadTime = SystemClock.elapsedRealtime();
                ServersProxy serversProxy = ServersProxy.getInstance();
                serversProxy.updateServers(bean, this.notify);
                // The servers are updated on every success, but the state event is posted only on
                // the change to 2, so repeated loads do not post it again.
                if (serversManager.loadState != 2) {
                    serversManager.loadState = 2;

                    ServersChangeListener listener = serversManager.listener;
                    // With no listener the state still becomes 2, but no event is posted.
                    if (listener != null) {
                        EventDispatcher dispatcher = listener.repository;
                        CentralHub.getInstance(ILogger.class)
                                .warn("com.calvenia.datacenter.repository.VPNRepository", "onServersLoadingStateChanged: 2");
                        dispatcher.getEventBus().post(new ServersLoadingStateChangedEvent(2));
                    }
                }
            }
        }

    }
}
