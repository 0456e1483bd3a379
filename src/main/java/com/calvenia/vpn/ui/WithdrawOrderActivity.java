/*
 * Shows the user's withdrawal orders in a pull-to-refresh list. setupWindow connects the refresh
 * layout and the order adapter to two WithdrawOrderController instances, one for refresh and one
 * for taps on the trade number. It then calls autoRefresh to start the first load. The adapter
 * binds the amount, trade number, time and a state badge for each OrderBean, and an item
 * decoration spaces the cards.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawOrdersBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.SizeUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WithdrawOrderActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    public BaseQuickAdapter<WithdrawOrdersBean.OrderBean, BaseViewHolder> orderAdapter;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_withdraw_order;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void setupWindow(final Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_refresh);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_content);

        this.refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        this.refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Refresh gestures go to this WithdrawOrderController.
        this.refreshLayout.setOnRefreshListener(new WithdrawOrderController(this));

        this.orderAdapter = new BaseQuickAdapter<WithdrawOrdersBean.OrderBean, BaseViewHolder>(R.layout.app_item_withdraw_order) {
            @Override
            protected void convert(final BaseViewHolder holder, final WithdrawOrdersBean.OrderBean item) {
                // The amount is formatted with %.2f after the currency string, so 12.5 becomes
                // 12.50.
                holder.setText(R.id.tv_amount, WithdrawOrderActivity.this.getString(R.string.app_common_money) + I18nUtil.format("%.2f", item.getAmount()));
                holder.setText(R.id.tv_trade_no_value, item.getTrade_no());
                // Date(long) takes milliseconds since the epoch, so getTime must be in
                // milliseconds. A new SimpleDateFormat is created on each bind, using the app
                // language's locale.
                holder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage()).format(new Date(item.getTime())));

                // Each known state sets icon, text colour and label together.
                switch (item.getState()) {
                    case WithdrawOrdersBean.OrderBean.STATE_WITHDRAWING:
                        holder.setImageResource(R.id.iv_state, R.drawable.app_withdraw_order_state_withdrawing);
                        holder.setTextColor(R.id.tv_state, 0xff00b08f);
                        holder.setText(R.id.tv_state, R.string.app_withdraw_order_state_withdrawing);
                        break;
                    case WithdrawOrdersBean.OrderBean.STATE_WITHDRAW_SUCCESS:
                        holder.setImageResource(R.id.iv_state, R.drawable.app_withdraw_order_state_success);
                        holder.setTextColor(R.id.tv_state, 0xff939699);
                        holder.setText(R.id.tv_state, R.string.app_withdraw_order_state_success);
                        break;
                    case WithdrawOrdersBean.OrderBean.STATE_WITHDRAW_CANCELED:
                        holder.setImageResource(R.id.iv_state, R.drawable.app_withdraw_order_state_canceled);
                        holder.setTextColor(R.id.tv_state, 0xffff3c3c);
                        holder.setText(R.id.tv_state, R.string.app_withdraw_order_state_canceled);
                        break;
                    // An unknown state is only logged. The state icon, colour and text keep
                    // whatever this recycled holder showed before.
                    default:
                        CommonUtil.logError("Wrong state: " + item.getState());
                        break;
                }
            }
        };
        // Taps on the trade number text and the copy row reach the child click listener. A
        // separate WithdrawOrderController instance from the refresh one handles them.
        this.orderAdapter.addChildClickViewIds(R.id.tv_trade_no_value, R.id.ll_trade_no_copy);
        this.orderAdapter.setOnItemChildClickListener(new WithdrawOrderController(this));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // No offsets are applied while the list is empty.
                if (orderAdapter.getData().isEmpty()) {
                    return;
                }

                outRect.left = SizeUtils.dp2px(15);
                outRect.right = SizeUtils.dp2px(15); // 让卡片左右距离边框15dp

                final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed, which
                // matches neither check below. With a single item, position 0 is also the last, so
                // it gets both the top and bottom spacing.
                final int position = parent.getChildAdapterPosition(view); // item position
                if (position == 0)  // 让第一个item距离上面的距离为2dp
                    outRect.top = SizeUtils.dp2px(2);
                if (position == layoutManager.getItemCount() - 1)  // 让最后一个item距离下面的距离为10dp
                    outRect.bottom = SizeUtils.dp2px(10);
            }
        });
        this.recyclerView.setAdapter(this.orderAdapter);

        // Fires the refresh listener as if the user had pulled down, together with the header
        // animation.
        this.refreshLayout.autoRefresh();
    }
}
