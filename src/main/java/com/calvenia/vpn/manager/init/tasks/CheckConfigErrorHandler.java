package com.calvenia.vpn.manager.init.tasks;

import androidx.activity.ComponentActivity;

import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.vpn.ui.dialog.ReloadConfigDialog;

import io.reactivex.functions.Consumer;

public final class CheckConfigErrorHandler implements ReloadConfigDialog.Listener, Consumer {
    public final CheckConfigTask task;

    public CheckConfigErrorHandler(CheckConfigTask checkConfigTask) {
        this.task = checkConfigTask;
    }

    @Override
    public void accept(Object throwableObject) {
        Throwable error = (Throwable) throwableObject;
        // API errors with code 100 or 101 do not trigger the retry dialog
        if (error instanceof ApiException) {
            int code = ((ApiException) error).code;
            if (code == HttpResponseBaseBean.RESPONSE_CODE_TOKEN_EXPIRED || code == HttpResponseBaseBean.RESPONSE_CODE_NEED_UPGRADE) {
                return;
            }
        }
        // Any other error marks a retry pending and raises errorCount; the retry dialog appears
        // only while an activity is attached, otherwise just the failure is recorded.
        task.retryPending = true;
        task.errorCount++;
        ComponentActivity activity = task.activity;
        if (activity != null) {
            task.showErrorDialog(activity);
        }
    }
}
