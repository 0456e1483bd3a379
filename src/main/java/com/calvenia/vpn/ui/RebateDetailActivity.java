/*
 * Shows the user's rebate log entries in a paged list with pull-to-refresh and load-more.
 * setupWindow wires the refresh layout, adapter and item spacing, then calls autoRefresh, whose
 * refresh callback loads the first page. loadRebateLogs requests the rebate logs endpoint with a
 * page size of 20, adding the id of the last loaded item as a cursor for load-more. Results
 * replace the list on refresh and are appended on load-more. A page shorter than 20 marks the end
 * of the data.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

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
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.agent.beans.RebateLogsBean;
import com.calvenia.datacenter.repository.AgentRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.SizeUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RebateDetailActivity extends BaseActivity {

    public static final int INITIAL_PAGE = 0;

    public SmartRefreshLayout smartRefreshLayout;
    public RecyclerView recyclerView;
    public BaseQuickAdapter<RebateLogsBean.LogBean, BaseViewHolder> adapter;

    /**
     * Refresh sends no cursor, and load-more sends the id of the last item currently in the
     * adapter.
     */
    private class RebateDetailRefreshListener implements OnRefreshLoadMoreListener {

        @Override
        public void onRefresh(@androidx.annotation.NonNull RefreshLayout smartRefreshLayout) {
            loadRebateLogs(null);
        }

        @Override
        public void onLoadMore(@androidx.annotation.NonNull RefreshLayout smartRefreshLayout) {
            RebateLogsBean.LogBean topItem = null;
            List<RebateLogsBean.LogBean> itemList = adapter.getData();
            if (!itemList.isEmpty()) {
                // Despite its name, topItem is the last element. With 20 items loaded, the id of
                // the item at index 19 becomes last_id.
                topItem = itemList.get(itemList.size() - 1);
            }
            // An empty list sends 0 rather than null, so the request still counts as load-more and
            // appends instead of replacing.
            loadRebateLogs(topItem != null ? topItem.getId() : Long.valueOf(0));
        }
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        smartRefreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_content);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        smartRefreshLayout.setOnRefreshListener(new RebateDetailRefreshListener());
        smartRefreshLayout.setOnLoadMoreListener(new RebateDetailRefreshListener());
        adapter = new BaseQuickAdapter<RebateLogsBean.LogBean, BaseViewHolder>(R.layout.app_item_rebate_detail) {

            @Override
            public void convert(@org.jetbrains.annotations.NotNull BaseViewHolder holder, RebateLogsBean.LogBean logBean) {
                holder.setText(R.id.tv_id, I18nUtil.format(getString(R.string.app_rebate_detail_id), logBean.getAccount()));
                // Date(long) reads create_time as epoch milliseconds, and the date is formatted
                // with the app's current language.
                holder.setText(R.id.tv_time,
                        new SimpleDateFormat("yyyy-MM-dd", LanguageUtils.getAppContextLanguage()).format(
                                new Date(logBean.getCreate_time())));
                holder.setText(R.id.tv_pay_amount, I18nUtil.format("%.2f", Double.valueOf(logBean.getAmount())));
                holder.setText(R.id.tv_rebate_amount, I18nUtil.format("%.2f", Double.valueOf(logBean.getRebate_amount())));
                // The ratio is stored as a fraction and multiplied by 100 for display, so 0.15
                // becomes 15.0 before StringUtil.formatFloat.
                holder.setText(R.id.tv_ratio, I18nUtil.format(
                        getString(R.string.app_rebate_detail_rebate_ratio),
                        StringUtil
                                .formatFloat(logBean.getRebate_ratio() * 100.0f)));
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@androidx.annotation.NonNull Rect outRect, @androidx.annotation.NonNull View view, @androidx.annotation.NonNull RecyclerView parent, @androidx.annotation.NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Spacing is applied only when there is data: 15dp on both sides, 13dp above the
                // first item, 10dp above every other item, and an extra 10dp below the last item.
                if (!adapter.getData().isEmpty()) {
                    outRect.left = SizeUtils.dp2px(15);
                    outRect.right = SizeUtils.dp2px(15);
                    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                    if (layoutManager != null) {
                        int position = parent.getChildAdapterPosition(view);
                        if (position == 0) {
                            outRect.top = SizeUtils.dp2px(13);
                        } else {
                            outRect.top = SizeUtils.dp2px(10);
                        }
                        if (position == layoutManager.getItemCount() - 1) {
                            outRect.bottom = SizeUtils.dp2px(10);
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // autoRefresh fires onRefresh, so the first page loads through the same path as a manual
        // pull-to-refresh.
        smartRefreshLayout.autoRefresh();
    }

    /**
     * A null lastId means a first-page load that replaces the list, and a non-null value means an
     * append.
     */
    public final void loadRebateLogs(@Nullable Long lastId) {
        AgentRepository.getInstance();
        HashMap params = new HashMap<>();
        if (lastId != null) {
            params.put("last_id", lastId);
        }
        // This page size must match the 20 in the end-of-data check below.
        params.put("num", 20);
        HttpBuilder httpBuilder = new HttpBuilder("/api/user/agent/rebateLogs");
        httpBuilder.params = params;
        ((Single<RebateLogsBean>) httpBuilder.executeAs(RebateLogsBean.class))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new RefreshDoneAction(this, 2))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(rebateLogsBean -> {
                    List<RebateLogsBean.LogBean> logBeans = rebateLogsBean.getLogs();
                    if (lastId != null) {
                        adapter.addData(logBeans);
                    } else {
                        adapter.setList(logBeans);
                    }
                    // A full page of 20 leaves load-more enabled, while 7 items marks no more
                    // data. The check also runs after a refresh, so a short first page disables
                    // load-more immediately.
                    if (logBeans.size() < 20) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                }, CentralHub.<IToast>getInstance(IToast.class)::showError);
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_rebate_detail;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }
}
