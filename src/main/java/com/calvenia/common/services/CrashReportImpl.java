/*
 * Crash reporting service backed by Bugly; the user ID, custom keys and caught exceptions are
 * passed straight to CrashReport. Bugly itself starts in initCrashReport, which the EventBus
 * handler runs on the main thread when a PrivacyAgreedEvent arrives. After init the class runs the
 * migration and then, through CrashReportIdConsumer, fetches the Android ID and OAID and attaches
 * them to reports.
 */
package com.calvenia.common.services;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ICrashReport;
import com.calvenia.centralhub.services.IMigration;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.config.beans.LocalConfigBean;
import com.calvenia.centralhub.services.config.beans.PackageConfigBean;
import com.calvenia.datacenter.event.PrivacyAgreedEvent;
import com.tencent.bugly.crashreport.CrashReport;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.ToastErrorConsumer;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CrashReportImpl implements ICrashReport {
    public static CrashReportImpl instance;

    @Override
    public final void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    @Override
    public final void setCustomKey(String key, String value) {
        // Stored as Bugly user data against the application context.
        CrashReport.putUserData(Utils.getApp(), key, value);
    }

    @Override
    public final void recordException(Exception e) {
        CrashReport.postCatchedException(e);
    }

    public final void initCrashReport() {
        //设置crash上报的信息
        Context context = Utils.getApp();
        // Application.getProcessName exists only from API 28 (P), so older versions fall back to
        // ProcessUtils.
        String processName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            processName = ProcessUtils.getCurrentProcessName();
        }
        LocalConfigBean localConfig = CentralHub.getInstance(IConfigProvider.class).getLocalConfig();
        IConfigProvider provider = CentralHub.getInstance(IConfigProvider.class);
        PackageConfigBean packageConfig = provider.getPackageConfig();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Strips all whitespace, so " Pixel 7 Pro " becomes "Pixel7Pro"; a null model becomes an
        // empty string.
        strategy.setDeviceModel(Build.MODEL != null ? Build.MODEL.trim().replaceAll("\\s*", "") : "");
        strategy.setAppChannel(packageConfig.getChannelCode());
        // Uploads happen from the main process, whose name equals the package name, or when the
        // name is unknown; the app's other processes do not upload.
        strategy.setUploadProcess(processName == null || processName.equals(context.getPackageName()));
        // The app ID comes from the Bugly section of the local config, and the strategy is fully
        // set before this call consumes it.
        CrashReport.initCrashReport(Utils.getApp().getApplicationContext(), localConfig.getBugly().getAppId(), false, strategy);
        Single migration = CentralHub.getInstance(IMigration.class)
                .migrate()
                .observeOn(AndroidSchedulers.mainThread());
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(migration);
        CrashReportIdConsumer idConsumer = new CrashReportIdConsumer(this, 0);
        IToast toast = CentralHub.getInstance(IToast.class);
        Objects.requireNonNull(toast);
        // With the unbound scope the subscription is never disposed automatically; it ends only
        // when the Single finishes.
        proxy.subscribe(idConsumer, new ToastErrorConsumer(toast, 12));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreed(PrivacyAgreedEvent event) {
        initCrashReport();
    }
}
