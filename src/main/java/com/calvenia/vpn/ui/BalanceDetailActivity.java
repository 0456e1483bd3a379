/*
 * Shows the user's account log entries in a pull-to-refresh list that can also load more. Refresh
 * and load-more events each go to a BalanceDetailListener instance, and autoRefresh at the end of
 * setupWindow starts the first load once the adapter is attached. loadLogs requests one page of 20
 * entries from /api/user/account/logs, observes it on the main thread, runs RefreshDoneAction when
 * the request ends in any way, and hands the response to SharedCallback together with lastId.
 * Errors become a toast, and the request is disposed on ON_DESTROY.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.LogsBean;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.SizeUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.ToastErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.Single;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BalanceDetailActivity extends BaseActivity {
    public static final int NONE = 0;

    public SmartRefreshLayout refreshLayout;
    public RecyclerView listView;

    public BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder> adapter;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_balance_detail;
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
    public final void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        refreshLayout = findViewById(R.id.srl_refresh);
        listView = findViewById(R.id.rv_content);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new BalanceDetailListener(this));

        refreshLayout.setOnLoadMoreListener(new BalanceDetailListener(this));

        adapter = new BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder>(R.layout.app_item_balance_detail) {
            @Override
            protected void convert(@NonNull BaseViewHolder vh, LogsBean.LogBean item) {
                vh.setText(R.id.tv_desc, item.getDesc());
                // create_time is used as epoch milliseconds and formatted in the app's current
                // language; a new formatter is built for each bound row.
                vh.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage()).format(new Date(item.getCreate_time())));

                // Zero counts as income: 0 shows "+0.00" in the primary color and 3.5 shows
                // "+3.50", while -2 shows "-2.00", with the sign coming from the format itself, in
                // a fixed color int.
                if (item.getAmount() >= 0) {
                    vh.setTextColorRes(R.id.tv_amount, R.color.uikit_color_light_primary);
                    vh.setText(R.id.tv_amount, I18nUtil.format("+%.2f", item.getAmount()));
                } else {
                    vh.setTextColor(R.id.tv_amount, -52203);
                    vh.setText(R.id.tv_amount, I18nUtil.format("%.2f", item.getAmount()));
                }
            }
        };

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Insets are skipped while the list is empty. Otherwise every row gets 15dp left
                // and right, the first row 12dp on top and the last row 10dp below, so a single
                // row gets both.
                if (adapter.getData().isEmpty()) {
                    return;
                }

                outRect.left = SizeUtils.dp2px(15f);
                outRect.right = SizeUtils.dp2px(15f);

                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

                if (layoutManager == null) {
                    return;
                }

                int position = parent.getChildAdapterPosition(view);

                if (position == 0) {
                    outRect.top = SizeUtils.dp2px(12f);
                }

                if (position == layoutManager.getItemCount() - 1) {
                    outRect.bottom = SizeUtils.dp2px(10f);
                }
            }
        });


        listView.setAdapter(adapter);

        // Called after setAdapter so that the first page has an adapter to land in.
        refreshLayout.autoRefresh();
    }


    /**
     * A null lastId sends no last_id and asks for the first page; for example, lastId 987 sends
     * last_id=987 and num=20. doFinally runs RefreshDoneAction after success, error or disposal
     * alike.
     */
    public final void loadLogs(Long lastId) {
        AccountRepository.getInstance();
        HashMap map = new HashMap<>();
        if (lastId != null) {
            map.put("last_id", lastId);
        }
        map.put("num", 20);
        HttpBuilder builder = new HttpBuilder("/api/user/account/logs");
        builder.params = map;
        Single observeOn = builder.executeAs(LogsBean.class).observeOn(AndroidSchedulers.mainThread());
        SingleDoFinally doFinally = new SingleDoFinally<>(observeOn, new RefreshDoneAction(this, 0));
        AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY))
                .apply(doFinally)
                .subscribe(
                        new androidx.credentials.playservices.controllers.identityauth.beginsignin.SharedCallback(12, this, lastId),
                        new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12)
                );
    }
}
