/*
 * Lists the routes named in the current API config and checks the one VPNRepository reports as
 * active. setupWindow builds the adapter, the row spacing and tap handling. onStart fills the list
 * and subscribes to two event buses, and onStop unsubscribes. While the dialog is started, each
 * route-change or config-change event rebuilds every row through refreshRoutes, so the check mark
 * follows the repository. Row binding and spacing are the same as in ProxyModeDialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.ui.main.HomeFragmentCallback;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouteDialog extends KeepStatusBarDialog {

    public RecyclerView contentList;
    public BaseQuickAdapter adapter;
    public HomeFragmentCallback listener;

    public RouteDialog(@NonNull Activity ctx) {
        super(ctx);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_route;
    }

    @Override
    public final int getInsetsTargetId() {
        return R.id.vw_navi;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        setLightNavigationBars(true);

        this.contentList = (RecyclerView) this.findViewById(R.id.rv_content);

        // Same binding as ProxyModeDialog: a selected icon has no padding, and an unselected one
        // is inset 4dp on each side.
        this.adapter = new BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.app_item_route) {
            @Override
            public final void convert(BaseViewHolder holder, ItemBean item) {
                holder.setText(R.id.tv_title, item.title);
                holder.setText(R.id.tv_intro, item.intro);

                holder.getView(R.id.iv_select).setSelected(item.selected);
                if (item.selected) {
                    holder.getView(R.id.iv_select).setPadding(0,0,0,0);
                } else {
                    holder.getView(R.id.iv_select).setPadding(SizeUtils.dp2px(4),SizeUtils.dp2px(4),SizeUtils.dp2px(4),SizeUtils.dp2px(4));
                }
            }
        };
        // Row taps reach DialogActionListener with this dialog and tag 2.
        this.adapter.setOnItemClickListener(new DialogActionListener(this, 2));
        this.contentList.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        // Gives 15dp side margins and a bottom gap of 12dp, or 14dp on the last row.
        this.contentList.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = SizeUtils.dp2px(15);
                outRect.right = SizeUtils.dp2px(15);
                outRect.top = 0;
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (null == layoutManager) {
                    return;
                }
                int itemCount = layoutManager.getItemCount();
                int currentPos = parent.getChildAdapterPosition(view);
                if (currentPos == itemCount - 1) {
                    outRect.bottom = SizeUtils.dp2px(14);
                } else {
                    outRect.bottom = SizeUtils.dp2px(12);
                }
            }
        });
        this.contentList.setAdapter(this.adapter);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Filled before subscribing, so the list is current at once, and later events rebuild it
        // only while the dialog is started.
        refreshRoutes();

        CommonRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Paired with the registration in onStart, so a stopped dialog is left off both buses and
        // gets no events.
        CommonRepository.getInstance().getEventBus().unregister(this);;
        VPNRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Uses the adapter made in setupWindow, so setupWindow must have run before the first onStart
     * or any event.
     */
    public final void refreshRoutes() {
        ConfigBean config = CommonUtils.getApiConfig().config;
        // A missing config or an empty route list clears all rows instead of leaving stale ones.
        if (config == null || config.getAvailable_routes().isEmpty()) {
            this.adapter.setList(Collections.emptyList());
            return;
        }

        ArrayList<ItemBean> items = new ArrayList<>(config.getAvailable_routes().size());
        // The active route is read once per rebuild and compared with each available route.
        int route = VPNRepository.getInstance().getRoute();
        for (Integer aroute : config.getAvailable_routes()) {
            int rt = aroute;
            // Only ROUTE_OUT gets the "out" title and intro; every other value gets the "in"
            // strings, so for available routes [ROUTE_OUT, x] the second row shows the "in" text.
            String title = aroute == ConfigBean.ROUTE_OUT ? this.getContext().getString(R.string.app_home_route_out) : this.getContext().getString(R.string.app_home_route_in);
            String intro = aroute == ConfigBean.ROUTE_OUT ? this.getContext().getString(R.string.app_route_dialog_out_intro) : this.getContext().getString(R.string.app_route_dialog_in_intro);
            // Only the row whose route equals the active route is checked; if no route matches,
            // nothing is checked.
            boolean selected = aroute == route;
            ItemBean item = new ItemBean(title, rt, intro, selected);
            items.add(item);
        }
        this.adapter.setList(items);
    }

    /**
     * ThreadMode.MAIN has EventBus deliver on the main thread, so the adapter is changed from the
     * UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteChanged(RouteChangedEvent event) {
        this.refreshRoutes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        this.refreshRoutes();
    }

    /**
     * Row data; note that the constructor takes title before routeType.
     */
    public static class ItemBean {

        public final int routeType;
        public final String title;
        public final String intro;
        public final boolean selected;

        public ItemBean(String title, int routeType, String intro, boolean selected) {
            this.routeType = routeType;
            this.title = title;
            this.intro = intro;
            this.selected = selected;
        }
    }


    public interface Listener {
        void showRouteChangeDialog(RouteDialog dialog, int index);
    }
}
