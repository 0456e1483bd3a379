package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.StartBean;

import io.reactivex.functions.Function;

/**
 * After a lottery draw the description (and with it the account) is loaded again; the draw result
 * is passed on.
 */
public final class LotteryUpdateCallback implements Function<StartBean, StartBean> {
    public final LotteryManager manager;

    public LotteryUpdateCallback(LotteryManager manager) {
        this.manager = manager;
    }

    @Override
    public final StartBean apply(StartBean bean) {
        manager.loadDesc();
        return bean;
    }
}
