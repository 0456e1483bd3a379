/*
 * After the base setup, copies the light-status-bar preference from a UIPreferenceActivity host
 * and reapplies it through the insets controller so the status bar icons match the activity; other
 * hosts keep the base value.
 */
package com.calvenia.uikit.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.calvenia.uikit.activity.UIPreferenceActivity;

/**
 * 仅状态栏不变色，依旧可切换导航栏样式的对象
 */
public abstract class KeepStatusBarDialog extends BaseDialog {
    public KeepStatusBarDialog(final Activity activity) {
        super(activity);
    }

    @Override
    public void setupWindow(final Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        final var ctx = this.activity;
        if (ctx instanceof UIPreferenceActivity) {
            this.lightStatusBars = ((UIPreferenceActivity) ctx).lightStatusBars;
            if (null != this.insetsController) {
                this.insetsController.setAppearanceLightStatusBars(this.lightStatusBars);
            }
        }
    }
}
