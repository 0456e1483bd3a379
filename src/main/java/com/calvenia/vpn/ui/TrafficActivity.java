/*
 * Shows the user's traffic log as a list with pull-to-refresh and load-more. setupWindow gives
 * both gestures a TrafficLogRefreshListener, builds a card-style adapter and spacing decoration,
 * then starts an automatic refresh. loadLogs fetches one page of up to 20 entries, using lastId as
 * a cursor, and hands the result to SharedCallback. RefreshDoneAction runs when the request ends
 * either way, and errors go to a toast.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ToastErrorConsumer;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.vpn.util.StringUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public class TrafficActivity extends BaseActivity {

    public static final int START_PAGE = 0;

    public SmartRefreshLayout refreshLayout;
    public RecyclerView listView;
    public BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder> logAdapter;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_traffic;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        refreshLayout = findViewById(R.id.srl_refresh);
        listView = findViewById(R.id.rv_content);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new TrafficLogRefreshListener(this));
        refreshLayout.setOnLoadMoreListener(new TrafficLogRefreshListener(this));

        logAdapter = new BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder>(R.layout.app_item_traffic) {
            @Override
            protected final void convert(@NonNull BaseViewHolder holder, LogsBean.LogBean item) {
                int size = logAdapter.getData().size();
                // A row's look depends on its place in the whole list: a single row is a fully
                // rounded card, the first has the top drawable, the last the bottom drawable, and
                // middle rows are plain white. Example with 3 rows: index 0 gets the top drawable,
                // 1 white, and 2 the bottom drawable with its divider line hidden.
                int index = item != null && !logAdapter.getData().isEmpty()
                        ? logAdapter.getData().indexOf(item) : -1;
                if (size == 1) {
                    holder.setBackgroundResource(R.id.cl_root, R.drawable.app_solid_ffffffff_corner_10dp);
                } else if (index == 0) {
                    holder.setBackgroundResource(R.id.cl_root, R.drawable.app_traffice_item_bg_top);
                } else if (index == size - 1) {
                    holder.setBackgroundResource(R.id.cl_root, R.drawable.app_traffice_item_bg_bottom);
                } else {
                    holder.setBackgroundResource(R.id.cl_root, android.R.color.white);
                }
                holder.setGone(R.id.vw_line, index == size - 1);

                // The time is treated as epoch milliseconds and formatted in the app's language
                // locale; traffic goes through StringUtil.formatBytes.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", LanguageUtils.getAppContextLanguage());
                holder.setText(R.id.tv_time, format.format(new Date(item.getTime())));
                holder.setText(R.id.tv_traffic, StringUtil.formatBytes(item.getTraffic()));
            }
        };

        listView.setLayoutManager(new LinearLayoutManager(this));
        // Without an item animator, rows appear and rebind without animation as pages load.
        listView.setItemAnimator(null);
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // An empty list gets no offsets. Otherwise every row is inset 15dp on both sides,
                // and the first and last rows get 12dp above and below, so the cards sit as one
                // padded block.
                if (logAdapter.getData().isEmpty()) {
                    return;
                }

                outRect.left = SizeUtils.dp2px(15f);
                outRect.right = SizeUtils.dp2px(15f);

                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                // Without a layout manager the last row can't be found, so both vertical offsets
                // are skipped.
                if (layoutManager == null) {
                    return;
                }

                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.top = SizeUtils.dp2px(12f);
                }
                int itemCount = layoutManager.getItemCount();
                if (position == itemCount - 1) {
                    outRect.bottom = SizeUtils.dp2px(12f);
                }
            }
        });
        listView.setAdapter(logAdapter);

        // Starts a refresh on open, as if the user had pulled down.
        refreshLayout.autoRefresh();
    }

    /**
     * A null lastId leaves the cursor out of the request; otherwise it is sent as last_id. num
     * asks for 20 entries per page.
     */
    public final void loadLogs(Long lastId) {
        VPNRepository.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        if (lastId != null) {
            params.put("last_id", lastId);
        }
        params.put("num", 20);
        HttpBuilder builder = new HttpBuilder("/api/user/traffic/logs");
        builder.params = params;
        // Results arrive on the main thread, and RefreshDoneAction runs after success or error.
        // The subscription is disposed at ON_DESTROY, so no callback reaches a destroyed activity.
        SingleSubscribeProxy<LogsBean> proxy = (SingleSubscribeProxy<LogsBean>) builder.executeAs(LogsBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new RefreshDoneAction(this, 3))
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)));
        androidx.credentials.playservices.controllers.identityauth.beginsignin.SharedCallback onSuccess =
                new androidx.credentials.playservices.controllers.identityauth.beginsignin.SharedCallback(14, this, lastId);
        IToast toast = CentralHub.getService(IToast.class);
        // If the toast service is missing, this throws before the request is subscribed.
        Objects.requireNonNull(toast);
        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 12));
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }
}
