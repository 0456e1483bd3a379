/*
 * Shows the paged user list from the invite list endpoint in a pull-to-refresh list. setupWindow
 * wires a SmartRefreshLayout whose refresh and load-more callbacks go to
 * InviteDetailRefreshListener, builds the adapter and item decoration, then calls autoRefresh.
 * loadPage requests one page of 20 entries and delivers it on the main thread. It runs
 * RefreshDoneAction when the request ends and passes the users, with their page number, to
 * InviteDetailUsersConsumer.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ToastErrorConsumer;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.ListBean;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoFinally;

import java.util.Objects;

import java.util.HashMap;

public class InviteDetailActivity extends BaseActivity {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    /**
     * Shared with InviteDetailItemDecoration, which reads its data list to decide row offsets.
     */
    public BaseQuickAdapter<ListBean.UserBean, BaseViewHolder> adapter;

    public int pageIndex;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_invite_detail;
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
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_content);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        SmartRefreshLayout layout = refreshLayout;
        // Refresh and load-more are handled by two separate listener instances, both built on this
        // activity.
        layout.setOnRefreshListener(new InviteDetailRefreshListener(this));
        layout.setOnLoadMoreListener(new InviteDetailRefreshListener(this));

        adapter = new InviteDetailAdapter(this);
        // A vertical list that is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new InviteDetailItemDecoration(this));
        recyclerView.setAdapter(adapter);

        // Called last so the adapter and listeners exist before the first load starts.
        refreshLayout.autoRefresh();
    }

    /**
     * Sends page unchanged with a fixed page size of 20 under num. The consumer receives the same
     * page value alongside the response.
     */
    public final void loadPage(int page) {
        SelfRepository.getInstance();
        HashMap params = new HashMap<>();
        params.put("page", page);
        params.put("num", 20);
        HttpBuilder builder = new HttpBuilder("/api/user/invite/list");
        builder.params = params;
        // executeAs parses ListBean. observeOn comes before doFinally, so on success or error both
        // the done action and the consumer run on the main thread.
        Single single = builder.executeAs(ListBean.class).observeOn(AndroidSchedulers.mainThread());
        RefreshDoneAction action = new RefreshDoneAction(this, 1);
        // doFinally runs after success, error or disposal. Wrapping it before AutoDispose means
        // RefreshDoneAction still runs when the screen is destroyed mid-request.
        SingleDoFinally finallySingle = new SingleDoFinally<>(single, action);
        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
        // Disposes the subscription at ON_DESTROY of this activity's lifecycle.
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(getLifecycle(), event)).apply(finallySingle);
        InviteDetailUsersConsumer consumer = new InviteDetailUsersConsumer(this, page);
        // requireNonNull fails before subscribing if no toast service is registered. Request
        // errors are shown as toasts.
        IToast toast = CentralHub.getInstance(IToast.class);
        Objects.requireNonNull(toast);
        proxy.subscribe(consumer, new ToastErrorConsumer(toast, 12));
    }

}
