/*
 * Carries one lottery DescBean, set at construction and exposed as a public final field.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.DescBean;

/**
 * 抽奖信息变更事件
 */
public class LotteryInfoChangedEvent {
    public final DescBean desc;

    public LotteryInfoChangedEvent(DescBean desc) {
        this.desc = desc;
    }
}
