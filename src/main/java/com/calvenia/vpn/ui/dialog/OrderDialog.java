/*
 * Shows the read-only details of one order, held in a final field. setupWindow first looks up the
 * views of the order layout and then fills them from the order. It maps the invoice status to a
 * label and colour, hides the coupon and balance deduction rows when their amounts are not
 * positive, and formats the creation and payment times. The trade-number row, the trade-number
 * text and the confirm button send clicks through onClick to the throttled handler
 * onThrottleClick. That handler either copies the trade number and shows a toast, or dismisses the
 * dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ClickAndStringHelpers;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @desc: 订单详情弹窗
 */
public class OrderDialog extends BaseDialog implements ThrottleClickListener {

    /* 订单信息 */
    public final OrdersBean.OrderBean order;

    /* 套餐名称 */
    public TextView nameView;

    /* 支付状态 */
    public TextView statusView;

    /* 商品原始价格 */
    public TextView originPriceView;

    /* 优惠码抵扣的价格 */
    public ConstraintLayout couponPayPriceLayout;
    public TextView couponPayPriceView;

    /* 余额抵扣的价格 */
    public ConstraintLayout balancePayPriceLayout;
    public TextView balancePayPriceView;

    /* 最终支付价格 */
    public TextView payPriceView;

    /* 订单编号 */
    public LinearLayout tradeNoCopyLayout;
    public TextView tradeNoView;

    /* 订单创建时间 */
    public TextView createTimeView;

    /* 支付时间 */
    public TextView payTimeView;

    /* 确认按钮 */
    public Button confirmButton;

    /**
     * Only stores the order; nothing is read from it until setupWindow fills the views.
     */
    public OrderDialog(FragmentActivity activity, OrdersBean.OrderBean order) {
        super(activity);
        this.order = order;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_order;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        // All view lookups come first because the filling steps below use these fields directly.
        this.nameView = findViewById(R.id.tv_name);
        this.statusView = findViewById(R.id.tv_status);

        this.originPriceView = findViewById(R.id.tv_origin_price_value);

        this.couponPayPriceLayout = findViewById(R.id.cl_coupon_pay_price);
        this.couponPayPriceView = findViewById(R.id.tv_coupon_pay_price_value);

        this.balancePayPriceLayout = findViewById(R.id.cl_balance_pay_price);
        this.balancePayPriceView = findViewById(R.id.tv_balance_pay_price_value);

        this.payPriceView = findViewById(R.id.tv_pay_price_value);

        this.tradeNoCopyLayout = findViewById(R.id.ll_trade_no_copy);
        this.tradeNoView = findViewById(R.id.tv_trade_no_value);

        this.createTimeView = findViewById(R.id.tv_create_time_value);
        this.payTimeView = findViewById(R.id.tv_pay_time_value);

        this.confirmButton = findViewById(R.id.btn_confirm);

        nameView.setText(order.getPlan().getName());

        // Three paid invoice states share one branch, and cancelled and unpaid each get their own
        // label and colour. Any other value only logs an error, so the status view keeps the text
        // and colour the layout gives it.
        switch (order.getInvoice_status()) {
            case "cancelled":
                statusView.setText(R.string.app_order_status_canceled);
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_order_status_canceled));
                break;
            case "unpaid":
                statusView.setText(R.string.app_order_status_unpaid);
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_order_status_unpaid));
                break;
            case "paid_admin":
            case "paid_balance":
            case "paid_gateway":
                // Within the paid branch, the order's own status picks the label but not the
                // colour. For example, invoice_status "paid_gateway" with status "carried" shows
                // the carried label in the paid colour, and any other status shows the paid label.
                if ("carried".equals(order.getStatus())) {
                    statusView.setText(R.string.app_order_status_carried);
                } else {
                    statusView.setText(R.string.app_order_status_paid);
                }
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_order_status_paid));
                break;
            default:
                CommonUtil.logError("Wrong order invoice status: " + order.getInvoice_status());
                break;
        }

        // The original price comes from the plan, while the paid amount further down comes from
        // the order itself, so the deduction rows between them can explain the difference.
        originPriceView.setText(getContext().getString(R.string.app_common_money) +
                StringUtil.formatDouble(order.getPlan().getPrice(), 2));

        // A deduction row is shown only for a strictly positive amount; 0 hides the whole row
        // instead of showing a zero line.
        if (order.getCoupon_pay_price() > 0.00d) {
            couponPayPriceLayout.setVisibility(View.VISIBLE);
            couponPayPriceView.setText("-" + getContext().getString(R.string.app_common_money) +
                    StringUtil.formatDouble(order.getCoupon_pay_price(), 2));
        } else {
            couponPayPriceLayout.setVisibility(View.GONE);
        }

        if (order.getBalance_pay_price() > 0.00d) {
            balancePayPriceLayout.setVisibility(View.VISIBLE);
            balancePayPriceView.setText("-" + getContext().getString(R.string.app_common_money) +
                    StringUtil.formatDouble(order.getBalance_pay_price(), 2));
        } else {
            balancePayPriceLayout.setVisibility(View.GONE);
        }

        payPriceView.setText(getContext().getString(R.string.app_common_money) +
                StringUtil.formatDouble(order.getPrice(), 2));

        tradeNoView.setText(order.getTrade_no());

        // One formatter built with the app's current language locale serves both timestamps. Each
        // value goes into new Date(long), so it is read as milliseconds since the epoch.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage());
        createTimeView.setText(simpleDateFormat.format(new Date(order.getCreate_time())));

        // With no payment time, the view keeps its layout text instead of a formatted date.
        if (order.getInvoice_pay_time() != null) {
            payTimeView.setText(simpleDateFormat.format(new Date(order.getInvoice_pay_time())));
        }

        // Both the surrounding row and the text inside it copy the number, so a tap on either
        // works.
        tradeNoCopyLayout.setOnClickListener(this);
        tradeNoView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Raw clicks are handed to ClickAndStringHelpers.throttleClick with this dialog as the
        // ThrottleClickListener; the actions themselves live in onThrottleClick.
        ClickAndStringHelpers.throttleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        int id = view.getId();

        if (id == R.id.ll_trade_no_copy || id == R.id.tv_trade_no_value) {
            // Copies whatever the trade-number view currently displays, which setupWindow set from
            // order.getTrade_no(), then shows the copied toast through the IToast service from
            // CentralHub.
            ClipboardUtils.copyText(tradeNoView.getText());
            CentralHub.getInstance(IToast.class).showLongResource(R.string.app_common_copied);
        }

        else if (id == R.id.btn_confirm) {
            dismiss();
        }
    }
}
