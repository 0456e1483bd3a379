/*
 * Observer for the buy-VIP dialog. When the dialog is shown, it stores the server time in the
 * user's settings as the last show time, which BuyVipActivityManager's once-per-day check reads.
 * On dismissal it clears the manager's dialogTask.
 */
package com.calvenia.vpn.manager;

import com.calvenia.datacenter.proxy.UserSettingInfoProxy;
import com.calvenia.datacenter.proxy.beans.UserSettingInfo;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VPNRepository;

class DialogTaskObserver implements DialogManager.DialogTask.Observer {
    public final BuyVipActivityManager manager;

    public DialogTaskObserver(BuyVipActivityManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onShown() {
        VPNRepository.getInstance();
        UserSettingInfoProxy proxy = UserSettingInfoProxy.getInstance();
        long currentTime = CommonRepository.getInstance().getServerTime();
        // With no user id there is nobody to save for, so the show time stays unrecorded and the
        // daily limit does not take effect.
        if (proxy.userId != null) {
            UserSettingInfo settingInfo = proxy.settingInfo;
            // Persist the show time only when it actually changed
            if (settingInfo != null && settingInfo.getLastShowBuyVipActivityTime() != currentTime) {
                proxy.settingInfo.setLastShowBuyVipActivityTime(currentTime);
                proxy.saveSettingInfo(proxy.userId);
            }
        }
    }

    @Override
    public final void onDismissed(DialogManager.DialogTask dialogTask) {
        // Clearing lets the next check start a fresh dialog instead of finding a finished one.
        manager.dialogTask = null;
    }
}
