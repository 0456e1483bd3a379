/*
 * Receives the BalanceBean from a balance request and opens a PayConfirmDialog for the chosen
 * plan, giving the dialog a PayOrderHandler of kind 1 built from the same manager, plan and
 * activity as its listener.
 */
package com.calvenia.vpn.manager;

import androidx.fragment.app.FragmentActivity;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;

import io.reactivex.functions.Consumer;

public final class PayBalanceConsumer implements Consumer {

    public final PayManager manager;
    public final FragmentActivity activity;
    public final PlansBean.PlanGoodsBean planGoods;
    public final boolean enabled;

    public PayBalanceConsumer(PayManager manager, FragmentActivity activity, PlansBean.PlanGoodsBean planGoods,
            boolean enabled) {
        this.manager = manager;
        this.activity = activity;
        this.planGoods = planGoods;
        this.enabled = enabled;
    }

    @Override
    public final void accept(Object o) {
        // Throws ClassCastException if the emitted value is not a BalanceBean.
        BalanceBean balance = (BalanceBean) o;
        PayConfirmDialog dialog = new PayConfirmDialog(activity, planGoods, enabled, balance);
        // This constructor takes the plan before the activity and stores it in the handler's third
        // field and the activity in its second.
        dialog.listener = new PayOrderHandler(manager, planGoods, activity, 1);
        dialog.show();
    }
}
