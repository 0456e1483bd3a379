/*
 * Shows the in-app upgrade dialog and drives the download and install flow behind it. A
 * NeedUpgradeEvent from the repository event bus is deferred until an activity is ready and then
 * leads to showUpgradeDialog, which keeps at most one AppUpgradeDialog per activity. Confirming
 * either opens a download URL in the browser or runs a Task through three steps: pick a URL,
 * download, then launch the package installer. Each Rx chain is bound to the dialog's lifecycle,
 * so destroying the dialog disposes the chain and, if notifications were enabled, cancels the
 * notification.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.core.utils.UriUtil;
import com.calvenia.datacenter.event.NeedUpgradeEvent;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.ProgressForwarder;
import com.calvenia.uikit.util.ActivityUtil;
import com.calvenia.uikit.util.StartActivityUtil;
import com.calvenia.vpn.manager.init.tasks.CheckVersionUpgradeHandler;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;
import com.calvenia.vpn.util.ClipboardUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;

import java.util.Objects;

import java.io.File;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpgradeDialogManager {
    public static UpgradeDialogManager instance;

    /**
     * The map is keyed weakly by activity, so an entry disappears once its activity is garbage
     * collected; the value is the dialog currently shown for that activity.
     */
    public final WeakHashMap<Activity, AppUpgradeDialog> dialogs = new WeakHashMap<>();

    public interface UpgradeDialogListener {
        void onDismissed();
    }

    public UpgradeDialogManager() {
        // Registering here is what routes NeedUpgradeEvent to onNeedUpgrade; without it, no
        // event-driven dialog appears.
        CommonRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Holds the progress of one upgrade for one dialog. step picks what runStep does next: 0
     * chooses a URL, 1 downloads filePath and 2 installs. One Task is created per dialog, so these
     * fields carry over between confirm presses.
     */
    public static class Task {
        public final AppUpgradeDialog dialog;
        public final AndroidBean bean;
        public int step;
        public String filePath;
        public long startTime;

        public Task(AppUpgradeDialog dialog, AndroidBean bean) {
            this.dialog = dialog;
            this.bean = bean;
        }

        /**
         * Resolves the URL to download from. For example, an empty list fails at once with an
         * ApiException, ["u"] yields "u" without any network request, and two or more URLs are
         * probed by UrlRaceSubscriber on the main thread.
         */
        public static Single<String> createDownloadSingle(List<String> urls) {
            if (urls.isEmpty()) {
                return Single.error(new ApiException("Urls is empty", 0, null));
            } else if (urls.size() == 1) {
                return Single.just(urls.get(0));
            }
            return new SingleCreate<String>(new UrlRaceSubscriber(urls)).subscribeOn(AndroidSchedulers.mainThread());
        }

        /**
         * notificationEnabled decides whether a progress notification is shown and later
         * cancelled; it is passed unchanged to each following step.
         */
        public final void runStep(boolean notificationEnabled) {
            AndroidBean bean = this.bean;
            AppUpgradeDialog dialog = this.dialog;
            if (step == 0) {
                if (!bean.isMust()) {
                    dialog.setCancelVisible(false);
                }

                // The confirm button is disabled and shows 0%, so it cannot restart the step while
                // the step runs.
                dialog.confirmButton.setEnabled(false);
                dialog.setConfirmText("0%");

                if (notificationEnabled) {
                    LocalNotificationManager.getInstance().showNotification(
                            Utils.getApp().getString(R.string.app_name),
                            I18nUtil.format(Utils.getApp().getString(R.string.app_notification_body_upgrade), 0)
                    );
                }

                // doOnDispose cancels the notification if the chain is disposed before it
                // finishes, which AutoDispose does when the dialog reaches ON_DESTROY.
                createDownloadSingle(bean.getDownloadUrls())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnDispose(() -> {
                            if (notificationEnabled) {
                                LocalNotificationManager.cancelDefaultNotification();
                            }
                        })
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(dialog.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(
                                result -> {
                                    // The chosen URL is stored in filePath, and step 1 starts
                                    // right away through a second runStep call with the same
                                    // notification setting.
                                    filePath = result;
                                    this.step = 1;
                                    this.runStep(notificationEnabled);
                                },
                                error -> {
                                    // On failure the button becomes a retry, and because step
                                    // stays 0, the next confirm repeats URL selection. The browser
                                    // fallback opens the first URL, or shows a toast when the list
                                    // is empty, which is the case createDownloadSingle rejects.
                                    dialog.confirmButton.setEnabled(true);
                                    dialog.setConfirmText(Utils.getApp().getString(R.string.app_common_retry));
                                    if (notificationEnabled) {
                                        LocalNotificationManager.cancelDefaultNotification();
                                    }
                                    if (bean.getDownloadUrls().isEmpty()) {
                                        CentralHub.getInstance(IToast.class).showShortResource(R.string.app_upgrade_failed_url_empty);
                                    } else {
                                        RouterImpl.getInstance().openUrl(bean.getDownloadUrls().get(0));
                                    }
                                }
                        );
            } else if (step == 1) {
                if (!bean.isMust()) {
                    dialog.setCancelVisible(false);
                }

                dialog.confirmButton.setEnabled(false);
                dialog.setConfirmText("0%");

                if (notificationEnabled) {
                    LocalNotificationManager.getInstance().showNotification(
                            Utils.getApp().getString(R.string.app_name),
                            I18nUtil.format(Utils.getApp().getString(R.string.app_notification_body_upgrade), 0)
                    );
                }

                // elapsedRealtime is monotonic and not affected by wall-clock changes; the value
                // stays on the Task, which the progress listener and result consumers receive.
                startTime = SystemClock.elapsedRealtime();

                // The forwarder updates the button and the notification; the result goes to
                // TaskResultConsumer 2 (install step and "download success") or 3 (retry).
                ((SingleSubscribeProxy) CentralHub.getInstance(IDownloader.class).download(filePath, UriUtil.getSha256Param(filePath), 6,
                        new ProgressForwarder(new UpgradeProgressListener(this, notificationEnabled)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnDispose(() -> {
                            if (notificationEnabled) {
                                LocalNotificationManager.cancelDefaultNotification();
                            }
                        })
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(dialog.getLifecycle(), Lifecycle.Event.ON_DESTROY))))
                        .subscribe(new TaskResultConsumer(this, 2, notificationEnabled), new TaskResultConsumer(this, 3, notificationEnabled));
            } else if (step == 2) {
                // Installing needs a non-empty path to a file that exists; otherwise the flow
                // falls back to step 0.
                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    ClipboardUtil.writePackageName(Utils.getApp().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Context context = Utils.getApp();
                    // The file is exposed through the FileProvider authority "<package>.provider"
                    // with the APK MIME type, so the installer reads it through a content URI
                    // rather than a raw file path.
                    intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(filePath)), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // setFlags above replaced all flags with the read grant; addFlags keeps that
                    // grant and adds NEW_TASK, which allows starting the intent from a
                    // non-activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // A null resolveActivity means no installed app handles the APK intent, so a
                    // toast is shown instead of starting it.
                    if (intent.resolveActivity(context.getPackageManager()) == null) {
                        CentralHub.getInstance(IToast.class).showLong(Utils.getApp().getString(R.string.app_upgrade_install_failed));
                    } else {
                        StartActivityUtil.getInstance().startActivity(intent);
                    }
                } else {
                    CentralHub.getInstance(IToast.class).showLong(Utils.getApp().getString(R.string.app_upgrade_file_not_exist));
                    // For example, if the downloaded file was deleted before install, the step
                    // resets to 0 and filePath is cleared, so runStep restarts from URL selection
                    // and downloads again.
                    step = 0;
                    filePath = null;
                    runStep(notificationEnabled);
                }
            } else {
                // Only steps 0 to 2 exist; any other value is logged and nothing else happens.
                CommonUtil.logError("Wrong step: " + step);
            }
        }
    }

    public final void showUpgradeDialog(Activity activity, final AndroidBean bean, final CheckVersionUpgradeHandler listener) {
        AppUpgradeDialog dialog;
        // A mapped dialog for an equal AndroidBean, compared with Objects.equals, is kept and
        // nothing new is shown. A dialog for a different bean is dismissed and replaced, and a key
        // mapped to null also leads to a new dialog.
        if (dialogs.containsKey(activity)) {
            dialog = dialogs.get(activity);
            if (dialog != null) {
                if (!Objects.equals(dialog.upgradeInfo, bean)) {
                    AppCompatDialog upgradeDialog = dialogs.get(activity);
                    if (upgradeDialog != null) {
                        upgradeDialog.dismiss();
                        dialogs.remove(activity);
                    }
                    dialog = null;
                }
            }
        } else {
            dialog = null;
        }

        if (dialog == null) {
            AppUpgradeDialog newDialog = new AppUpgradeDialog(activity, bean);
            // The listener captures this single Task, so step and filePath persist across confirm
            // presses on this dialog.
            Task task = new Task(newDialog, bean);

            newDialog.listener = new AppUpgradeDialog.AppUpgradeDialogListener() {
                @Override
                public void onConfirm(final AppUpgradeDialog dialog) {
                    // Browser mode skips the in-app download: the URL is chosen behind a loading
                    // indicator and opened externally, with the same first-URL or empty-list
                    // fallback on error.
                    if (bean.isOpenByBrowser()) {
                        Single<String> single = CommonUtils.applyLoading(Task.createDownloadSingle(bean.getDownloadUrls()))
                                .observeOn(AndroidSchedulers.mainThread());
                        CommonUtils.bindToLifecycle(dialog.getLifecycle(), Lifecycle.Event.ON_DESTROY, single)
                                .subscribe(
                                        url -> RouterImpl.getInstance().openUrl(url),
                                        error -> {
                                            if (bean.getDownloadUrls().isEmpty()) {
                                                CentralHub.getInstance(IToast.class).showShortResource(R.string.app_upgrade_failed_url_empty);
                                            } else {
                                                RouterImpl.getInstance().openUrl(bean.getDownloadUrls().get(0));
                                            }
                                        }
                                );
                    } else {
                        IPermissionApplyManager.PermissionDialogInfo permissionDialogInfo = new IPermissionApplyManager.PermissionDialogInfo(
                                dialog.getContext().getString(R.string.app_notification_permission_rationale_content),
                                dialog.getContext().getString(R.string.app_notification_permission_rationale_cancel),
                                dialog.getContext().getString(R.string.app_notification_permission_rationale_confirm)
                        );

                        ((SingleSubscribeProxy<Object>) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                ? CentralHub.getInstance(IPermissionApplyManager.class).requestPermission("android.permission.POST_NOTIFICATIONS", permissionDialogInfo, null)
                                : Single.just(Optional.EMPTY)
                        ).observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(dialog.getLifecycle(), Lifecycle.Event.ON_DESTROY))))
                                .subscribe(
                                        granted -> task.runStep(true),
                                        error -> task.runStep(false)
                                );
                    }
                }

                @Override
                public void onCancel() {
                    // The lookup reads the map rather than the captured dialog, so it dismisses
                    // whichever dialog is registered for the activity, then notifies the caller's
                    // listener if one was given.
                    AppCompatDialog upgradeDialog = dialogs.get(activity);
                    if (upgradeDialog != null) {
                        upgradeDialog.dismiss();
                        dialogs.remove(activity);
                    }

                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            };

            newDialog.show();
            // The dialog is recorded after show(), so later calls for this activity reuse or
            // replace it.
            dialogs.put(activity, newDialog);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedUpgrade(NeedUpgradeEvent event) {
        // Showing is deferred through ActivityUtil until an activity is ready;
        // UpgradeDialogConsumer carries this manager and the event.
        ActivityUtil.runWhenActivityReady(new UpgradeDialogConsumer(this, event));
    }
}
