/*
 * Second tab of the order screen, listing card-key exchange logs. onViewCreated wires
 * pull-to-refresh to an OrderFragmentCallback of kind 0, which fetches the logs, and wires row
 * taps to kind 1, which opens a detail dialog. It then adds CardKeyItemDecoration for spacing and
 * calls autoRefresh to start the first fetch. Those callbacks share state with this fragment
 * through its public fields: the adapter, the in-flight disposable and the loaded flag.
 */
package com.calvenia.vpn.ui.order;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.uikit.fragment.BaseFragment;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.disposables.Disposable;

/**
 * 卡密订单
 *
 */
public class CardKeyOrderFragment extends BaseFragment {

    /* LAYOUT VIEWS */
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    /* VARIABLES */
    public BaseQuickAdapter adapter;

    /**
     * Set to true by the kind 2 consumer after the first successful response.
     */
    public boolean loaded;
    /**
     * Holds the current exchange-log request so that a new refresh can dispose it first;
     * FinallyAction kind 0 sets it back to null when the request ends.
     */
    public Disposable disposable;

    @Override
    public final int getLayoutResId() {
        return R.layout.app_fragment_order_card_key;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.srl_refresh);
        recyclerView = view.findViewById(R.id.rv_order);

        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        refreshLayout.setOnRefreshListener(new OrderFragmentCallback(this, 0));

        // Assigned before the decoration is added because CardKeyItemDecoration reads
        // fragment.adapter on every layout pass.
        adapter = new CardKeyOrderAdapter(R.layout.app_item_order_card_key);
        adapter.setOnItemClickListener(new OrderFragmentCallback(this, 1));

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new CardKeyItemDecoration(this));

        // autoRefresh fires the refresh listener, which performs the initial load, so no separate
        // load call is needed.
        refreshLayout.autoRefresh();
    }

}
