package com.calvenia.vpn.ui.order;

import android.view.View;

import androidx.activity.j;
import androidx.annotation.NonNull;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.uikit.util.ThrottleOnItemChildClickListener;
import com.calvenia.uikit.util.ThrottleOnItemClickListener;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.OrderDialog;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.functions.Consumer;

/**
 * One object handles item clicks, item-child clicks, pull-to-refresh and each delivered OrdersBean
 * for the fragment it was built with.
 */
public final class NormalOrderListener implements ThrottleOnItemChildClickListener, OnRefreshListener, ThrottleOnItemClickListener, Consumer<OrdersBean> {

    public final NormalOrderFragment fragment;

    public NormalOrderListener(@NonNull NormalOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showOrderDialog(int position) {
        // The element at position is cast to OrderBean, so every element in that list must be one.
        new OrderDialog(fragment.X(), (OrdersBean.OrderBean) fragment.orderAdapter.b.get(position))
                .show();
    }

    @Override
    public void accept(OrdersBean bean) {
        fragment.orderAdapter.s(bean.getOrders());
        // dataLoaded turns true on the first delivery only, so the next call runs once per
        // fragment rather than on every reload.
        if (!fragment.dataLoaded) {
            fragment.dataLoaded = true;
            fragment.orderAdapter.r();
        }
    }

    @Override
    public void b(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        j.c(this, adapter, view, position);
    }

    @Override
    public void c(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        j.d(this, adapter, view, position);
    }

    @Override
    public void showCancelDialog(int position) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(fragment.X());
        dialog.setContent(fragment.y(R.string.app_cancel_order_dialog_content));
        // The row position is fixed when the dialog is built, not when it is confirmed.
        dialog.listener = new NormalOrderFragment$2(fragment, position);
        dialog.show();
    }

    @Override
    public void f() {
        fragment.loadOrders();
    }
}
