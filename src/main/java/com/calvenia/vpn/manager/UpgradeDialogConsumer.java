/*
 * androidx Consumer that, given an activity, shows the upgrade dialog through UpgradeDialogManager
 * using the AndroidBean from the NeedUpgradeEvent, with null as the third argument.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;

import androidx.core.util.Consumer;

import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.datacenter.event.NeedUpgradeEvent;

public final class UpgradeDialogConsumer implements Consumer {

    public final UpgradeDialogManager upgradeManager;
    public final NeedUpgradeEvent event;

    public UpgradeDialogConsumer(UpgradeDialogManager upgradeManager, NeedUpgradeEvent event) {
        this.upgradeManager = upgradeManager;
        this.event = event;
    }

    @Override
    public final void accept(Object o) {
        // Throws ClassCastException if the value is not an Activity.
        Activity activity = (Activity) o;
        AndroidBean androidInfo = event.androidInfo;
        upgradeManager.showUpgradeDialog(activity, androidInfo, null);
    }
}
