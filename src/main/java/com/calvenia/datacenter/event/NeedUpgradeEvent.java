/*
 * Carries one AndroidBean from the config service, set at construction and exposed as a final
 * field.
 */
package com.calvenia.datacenter.event;

import com.calvenia.centralhub.services.config.beans.AndroidBean;

/**
 * 需要更新事件
 */
public class NeedUpgradeEvent {
    public final AndroidBean androidInfo;

    public NeedUpgradeEvent(AndroidBean androidInfo) {
        this.androidInfo = androidInfo;
    }
}
