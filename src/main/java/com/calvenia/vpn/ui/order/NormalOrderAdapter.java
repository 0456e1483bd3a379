/*
 * Binds each normal order to a row. The order's invoice status decides the status text, status
 * color, row height and whether the cancel button shows. NormalOrderFragment registers btn_cancel
 * as a child click view, so a cancel can start only from rows where the button is visible.
 */
package com.calvenia.vpn.ui.order;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.uikit.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 普通订单列表适配器
 *
 */
class NormalOrderAdapter extends BaseQuickAdapter<OrdersBean.OrderBean, BaseViewHolder> {

    /**
     * Used only to resolve the currency string resource for the price.
     */
    public final NormalOrderFragment fragment;

    public NormalOrderAdapter(NormalOrderFragment fragment) {
        super(R.layout.app_item_order);
        this.fragment = fragment;
    }

    @Override
    public final void convert(BaseViewHolder helper, OrdersBean.OrderBean item) {
        helper.setText(R.id.tv_name, item.getPlan().getName());
        helper.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage()).format(new Date(item.getCreate_time())));
        // The currency string is followed by the price, formatted by StringUtil.formatDouble with
        // two decimal places requested.
        helper.setText(R.id.tv_price, fragment.getString(R.string.app_common_money) + StringUtil.formatDouble(item.getPrice(), 2));
        // Switching on a String requires a non-null invoice status; a null value throws
        // NullPointerException.
        switch (item.getInvoice_status()) {
            // The three paid variants share one branch: the label depends on whether the order was
            // carried, and the color is the paid color either way.
            case "paid_gateway":
            case "paid_balance":
            case "paid_admin": {
                if ("carried".equals(item.getStatus())) {
                    helper.setText(R.id.tv_status, R.string.app_order_status_carried);
                } else {
                    helper.setText(R.id.tv_status, R.string.app_order_status_paid);
                }
                helper.setTextColorRes(R.id.tv_status, R.color.app_order_status_paid);
                // Rows are recycled, so every handled branch sets the height and button visibility
                // explicitly; rows without a cancel button are 96dp.
                ViewUtils.setHeightDp(helper.getView(R.id.cl_root), 96);
                helper.setGone(R.id.btn_cancel, true);
                break;
            }
            case "cancelled": {
                helper.setText(R.id.tv_status, R.string.app_order_status_canceled);
                helper.setTextColorRes(R.id.tv_status, R.color.app_order_status_canceled);
                ViewUtils.setHeightDp(helper.getView(R.id.cl_root), 96);
                helper.setGone(R.id.btn_cancel, true);
                break;
            }
            case "unpaid": {
                helper.setText(R.id.tv_status, R.string.app_order_status_unpaid);
                helper.setTextColorRes(R.id.tv_status, R.color.app_order_status_unpaid);
                // Unpaid rows are taller, 130dp, to leave room for the cancel button.
                ViewUtils.setHeightDp(helper.getView(R.id.cl_root), 130);
                String shop = item.getShop();
                // store purchases cannot be cancelled here
                helper.setGone(R.id.btn_cancel,
                        "google_time".equals(shop) ||
                        "google_traffic".equals(shop) ||
                        "google_time_svip".equals(shop) ||
                        "google_traffic_svip".equals(shop) ||
                        "apple_time".equals(shop) ||
                        "apple_traffic".equals(shop) ||
                        "apple_time_svip".equals(shop) ||
                        "apple_traffic_svip".equals(shop));
                break;
            }
            // Unknown statuses are only logged, so a recycled row keeps the text, color, height
            // and button state of the order it showed before.
            default: CommonUtil.logError("Wrong order invoice status: " + item.getInvoice_status());
        }
    }

}
