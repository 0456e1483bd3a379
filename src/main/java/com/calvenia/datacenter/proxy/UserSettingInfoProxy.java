/*
 * Keeps one proxy with the current settings, which saveSettingInfo writes as JSON into a per-user
 * MMKV store.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.proxy.beans.UserSettingInfo;
import com.calvenia.datacenter.utils.MMKVUtil;
import com.google.gson.Gson;

public class UserSettingInfoProxy extends BaseProxy {
    public static UserSettingInfoProxy instance;

    public Long userId;
    public UserSettingInfo settingInfo;

    public static UserSettingInfoProxy getInstance() {
        if(null == instance) {
            instance = new UserSettingInfoProxy();
        }
        return instance;
    }

    /**
     * The target store is chosen by the userId argument, not the userId field. A null settingInfo
     * is written as Gson's null text.
     */
    public final void saveSettingInfo(long userId) {
        MMKVUtil.openDataCenterMmkv(userId).encode("data_center_user_setting_info", new Gson().toJson(this.settingInfo));
    }
}
