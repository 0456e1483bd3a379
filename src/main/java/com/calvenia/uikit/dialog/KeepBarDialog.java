package com.calvenia.uikit.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.calvenia.uikit.activity.UIPreferenceActivity;

/**
 * 状态栏和导航栏都沿用当前活动样式的对话框。
 */
public abstract class KeepBarDialog extends KeepStatusBarDialog {
    public KeepBarDialog(final Activity activity) {
        super(activity);
    }

    @Override
    public void setupWindow(final Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        final var ctx = this.activity;
        if (ctx instanceof UIPreferenceActivity) {
            // The navigation bar follows the activity's lightNavigationBars flag. This runs after the
            // base setup, so it overrides lightNavigationBars.
            this.setLightNavigationBars(((UIPreferenceActivity) ctx).lightNavigationBars);
        }
    }
}
