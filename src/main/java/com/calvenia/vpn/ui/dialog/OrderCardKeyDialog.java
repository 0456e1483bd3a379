/*
 * Shows a single card-key exchange record, with the plan name, the price after a money-prefix
 * string, a status label, the trade number and the creation time. Clicks go through the throttle
 * helper. Tapping the trade number or its surrounding layout copies the trade number and shows a
 * toast, and confirm dismisses.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ClickAndStringHelpers;
import androidx.fragment.app.FragmentActivity;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeLogsBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderCardKeyDialog extends BaseDialog implements ThrottleClickListener {
    /**
     * setupWindow dereferences this bean and its plan, so both must be non-null by the time the
     * dialog is shown.
     */
    public final ExchangeLogsBean.LogBean logBean;
    public TextView nameView;
    public TextView priceView;
    public TextView statusView;
    public LinearLayout tradeNoCopyLayout;
    public TextView tradeNoView;
    public TextView createTimeView;
    public Button confirmButton;




    public OrderCardKeyDialog(FragmentActivity activity, final ExchangeLogsBean.LogBean logBean) {
        super(activity);
        this.logBean = logBean;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_order_card_key;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        nameView = findViewById(R.id.tv_name);
        priceView = findViewById(R.id.tv_origin_price_value);
        statusView = findViewById(R.id.tv_status);
        tradeNoCopyLayout = findViewById(R.id.ll_trade_no_copy);
        tradeNoView = findViewById(R.id.tv_trade_no_value);
        createTimeView = findViewById(R.id.tv_create_time_value);
        confirmButton = findViewById(R.id.btn_confirm);

        nameView.setText(logBean.getPlan().getName());
        // The money string is prepended to the plan price, which formatDouble formats with 2
        // passed as its second argument.
        priceView.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDouble(logBean.getPlan().getPrice(), 2));

        // Only the exact value "carried" selects the carried label; any other status, including
        // null, shows the exchanged label. Calling equals on the literal keeps a null status from
        // throwing.
        if ("carried".equals(logBean.getStatus())) {
            statusView.setText(R.string.app_order_status_carried);
        } else {
            statusView.setText(R.string.app_order_card_key_status_exchanged);
        }

        tradeNoView.setText(logBean.getTrade_no());

        // The pattern uses the app's configured language as its locale and formats in the device's
        // default time zone. Date(long) reads create_time as milliseconds since the epoch.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage());
        createTimeView.setText(simpleDateFormat.format(new Date(logBean.getCreate_time())));


        // Both the layout and the text view inside it are registered, so a tap on either one
        // copies the trade number.
        tradeNoCopyLayout.setOnClickListener(this);
        tradeNoView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(final View v) {
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public final void onThrottleClick(final View v) {
        int id = v.getId();
        if (id == R.id.ll_trade_no_copy || id == R.id.tv_trade_no_value) {

            // Copies the text already shown, which is the trade number set in setupWindow.
            ClipboardUtils.copyText(tradeNoView.getText());
            CentralHub.getInstance(IToast.class).showLongResource(R.string.app_common_copied);

        } else if (id == R.id.btn_confirm) {
            dismiss();
        }
    }
}
