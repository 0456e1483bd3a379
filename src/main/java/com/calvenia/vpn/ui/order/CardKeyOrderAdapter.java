/*
 * Binds each card-key exchange log to a list row, showing the plan name, the creation time
 * formatted in the app's language, and a status label.
 */
package com.calvenia.vpn.ui.order;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeLogsBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 卡密订单列表适配器
 *
 */
class CardKeyOrderAdapter extends BaseQuickAdapter<ExchangeLogsBean.LogBean, BaseViewHolder> {

    public CardKeyOrderAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public final void convert(BaseViewHolder helper, ExchangeLogsBean.LogBean item) {
        helper.setText(R.id.tv_name, item.getPlan().getName());
        // create_time is passed straight to Date, so it is read as milliseconds since the epoch; a
        // new formatter is built on each bind.
        helper.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage()).format(new Date(item.getCreate_time())));
        // Only the exact value "carried" shows the carried label; any other status, including
        // null, shows the exchanged label.
        if ("carried".equals(item.getStatus())) {
            helper.setText(R.id.tv_status, R.string.app_order_status_carried);
        } else {
            helper.setText(R.id.tv_status, R.string.app_order_card_key_status_exchanged);
        }
    }

}
