/*
 * Handles two steps of crash-report setup, chosen by type. With type 0 the incoming value is
 * ignored, and the Android ID and OAID lookups are started and zipped together. The zipped result
 * goes to a new instance with type 1, which writes the non-empty IDs into Bugly. Errors from the
 * zip go to ToastErrorConsumer.
 */
package com.calvenia.common.services;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.centralhub.services.IToast;
import com.tencent.bugly.crashreport.CrashReport;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleOnErrorReturn;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import app.ToastErrorConsumer;

import java.util.Objects;

public final class CrashReportIdConsumer implements Consumer {
    public final int type;
    public final CrashReportImpl crashReport;

    public CrashReportIdConsumer(CrashReportImpl crashReport, int type) {
        this.type = type;
        this.crashReport = crashReport;
    }

    @Override
    public void accept(Object obj) {
        // Type 0 is the success consumer for the migration in CrashReportImpl.initCrashReport, so
        // the IDs are read only after the migration succeeds.
        if (type == 0) {
            IDeviceId deviceId = CentralHub.getInstance(IDeviceId.class);
            SingleSubscribeOn androidId = deviceId.getAndroidId();
            // A failed lookup becomes "" instead of an error, so one missing ID does not stop the
            // other from being recorded.
            SingleOnErrorReturn androidIdOrEmpty = new SingleOnErrorReturn<>(androidId, null, "");
            SingleSubscribeOn oaid = deviceId.getOAID();
            Single ids = Single.zip(
                    androidIdOrEmpty,
                    new SingleOnErrorReturn<>(oaid, null, ""),
                    new androidx.core.view.accessibility.DeviceIdSteps(27)
            )
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(ids);
            CrashReportIdConsumer next = new CrashReportIdConsumer(crashReport, 1);
            IToast toast = CentralHub.getInstance(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(next, new ToastErrorConsumer(toast, 12));
        } else {
            // Expects the zip combiner to yield a two-element array with the Android ID first,
            // then the OAID. For example, {"", "abc"} skips setDeviceId and stores only the OAID
            // custom key.
            Object[] objects = (Object[]) obj;
            String deviceId = (String) objects[0];
            String oaid = (String) objects[1];
            if (!TextUtils.isEmpty(deviceId)) {
                CrashReport.setDeviceId(Utils.getApp(), deviceId);
            }
            if (!TextUtils.isEmpty(oaid)) {
                crashReport.setCustomKey("OAID", oaid);
            }
        }
    }
}
