/*
 * Turns download progress reports into the text on the upgrade dialog's confirm button and, when
 * asked, into a local notification whose updates are throttled. Each onProgress call works out a
 * percentage and writes it to the task's dialog. The task's startTime serves as the time of the
 * last notification, so the notification changes at most every 500 ms, except that it is always
 * refreshed once the download reaches 100%.
 */
package com.calvenia.vpn.manager;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.DownloadResponseBody;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;

/**
 * 把下载进度回调（onProgress）转换为升级弹窗按钮文案，并按需更新本地通知文案
 */
public final class UpgradeProgressListener implements DownloadResponseBody.Listener {
    public final UpgradeDialogManager.Task task;
    public final boolean showNotification;

    public UpgradeProgressListener(@NonNull UpgradeDialogManager.Task task,
                                   boolean showNotification
    ) {
        this.task = task;
        this.showNotification = showNotification;
    }

    @Override
    public final void onProgress(long progress, long total) {
        final AppUpgradeDialog upgradeDialog = task.dialog;
        final String body;
        // The percentage is capped at 100 and is -1 when the total is unknown (0 or negative). For
        // example, 512 of 2048 bytes gives 51200 / 2048 = 25. The multiply happens before the
        // divide so that whole-number division does not round small ratios down to 0.
        final int progressPercent = total > 0 ? (int) Math.min(100, (progress * 100) / total) : -1;
        if (progressPercent >= 0) {
            final String progressText = progressPercent + "%";
            upgradeDialog.setConfirmText(progressText);
            body = I18nUtil.format(Utils.getApp().getString(R.string.app_notification_body_upgrade), progressPercent);
        } else {
            // With no known total, the dialog and the notification both show the generic
            // downloading text instead of a number.
            body = Utils.getApp().getString(R.string.app_notification_body_upgrade_downloading);
            upgradeDialog.setConfirmText(body);
        }
        if (showNotification) {
            final long now = SystemClock.elapsedRealtime();
            // 通知最多每 500ms 刷新一次，下载完成时总会刷新
            final boolean shouldUpdate = progressPercent >= 100 || now - task.startTime >= 500L;
            if (shouldUpdate) {
                task.startTime = now;
                LocalNotificationManager.getInstance().showNotification(Utils.getApp().getString(R.string.app_name), body);
            }
        }
    }
}
