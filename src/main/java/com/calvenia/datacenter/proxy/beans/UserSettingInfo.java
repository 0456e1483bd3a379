/*
 * Holds per-user timestamps and one flag that UserSettingInfoProxy writes with Gson under the
 * data_center_user_setting_info key. On a fresh instance both times are 0 and the flag is false,
 * so a 0 time means the prompt has never been recorded as shown.
 */
package com.calvenia.datacenter.proxy.beans;

import androidx.annotation.Keep;

/**
 * description: 用户设置信息
 */
@Keep
public class UserSettingInfo {
    private long lastShowLinkAccountTipTime;// 上次弹出关联账号提示的时间
    private long lastShowBuyVipActivityTime;// 上次弹出购买VIP活动弹窗的时间
    private boolean isInviteActivityRuleShowed; // 是否显示过邀请活动规则

    public long getLastShowBuyVipActivityTime() {
        return lastShowBuyVipActivityTime;
    }

    public long getLastShowLinkAccountTipTime() {
        return lastShowLinkAccountTipTime;
    }

    public boolean isInviteActivityRuleShowed() {
        return isInviteActivityRuleShowed;
    }

    /**
     * The setter drops the "is" prefix of the field name, while the getter keeps it as
     * isInviteActivityRuleShowed.
     */
    public void setInviteActivityRuleShowed(boolean inviteActivityRuleShowed) {
        isInviteActivityRuleShowed = inviteActivityRuleShowed;
    }

    public void setLastShowBuyVipActivityTime(long lastShowBuyVipActivityTime) {
        this.lastShowBuyVipActivityTime = lastShowBuyVipActivityTime;
    }

    public void setLastShowLinkAccountTipTime(long lastShowLinkAccountTipTime) {
        this.lastShowLinkAccountTipTime = lastShowLinkAccountTipTime;
    }
}
