/*
 * Handles events for a fragment that lists normal orders: row taps, child-view taps,
 * pull-to-refresh and delivered order data. Taps and child taps go to ClickAndStringHelpers with
 * this listener, and the onThrottle methods then act on the tapped position. A row tap shows the
 * order's details. A child tap asks the user to confirm cancelling the order. Delivered data
 * replaces the fragment adapter's list.
 */
package com.calvenia.vpn.ui.order;

import android.view.View;

import androidx.activity.ClickAndStringHelpers;
import androidx.annotation.NonNull;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.uikit.util.ThrottleOnItemChildClickListener;
import com.calvenia.uikit.util.ThrottleOnItemClickListener;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.OrderDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.functions.Consumer;

public final class NormalOrderListener implements ThrottleOnItemChildClickListener, OnRefreshListener, ThrottleOnItemClickListener, Consumer<OrdersBean> {

    public final NormalOrderFragment fragment;

    public NormalOrderListener(@NonNull NormalOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottleItemClick(int position) {
        // Reads the order at this position from the adapter's current data, so the position must
        // still be valid for that list; the cast expects the adapter to hold OrderBean items.
        new OrderDialog(fragment.requireActivity(), (OrdersBean.OrderBean) fragment.adapter.getData().get(position))
                .show();
    }

    @Override
    public void accept(OrdersBean bean) {
        // Replaces the whole adapter list with the delivered orders rather than appending, so each
        // refresh shows exactly the latest result.
        fragment.adapter.setList(bean.getOrders());
        // loaded turns true on the first delivery only.
        if (!fragment.loaded) {
            fragment.loaded = true;
        }
    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        ClickAndStringHelpers.throttleItemChildClick(this, adapter, view, position);
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        ClickAndStringHelpers.throttleItemClick(this, adapter, view, position);
    }

    @Override
    public void onThrottleItemChildClick(int position) {
        // The cancel request is not sent directly: a confirmation dialog opens first, and its
        // CancelOrderListener gets the fragment and the row position as they were at tap time.
        CommonWhiteDialog dialog = new CommonWhiteDialog(fragment.requireActivity());
        dialog.setContent(fragment.getString(R.string.app_cancel_order_dialog_content));
        dialog.listener = new CancelOrderListener(fragment, position);
        dialog.show();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh simply asks the fragment to load the orders again.
        fragment.loadOrders();
    }
}
