/*
 * A config-error dialog that keeps its CheckConfigTask, so that clicks on its title can open a
 * reload dialog tied to the same task.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

class ConfigErrorDialog extends CommonWhiteDialog {

    public final CheckConfigTask task;

    public ConfigErrorDialog(CheckConfigTask task, ComponentActivity ctx) {
        super(ctx);
        this.task = task;
    }

    @Override
    public final void setupWindow(Bundle bundle) {
        super.setupWindow(bundle);
        // Attached after the base view setup in super.setupWindow.
        this.titleView.setOnClickListener(
                new ConfigErrorTitleClickListener(this)
        );
    }
}
