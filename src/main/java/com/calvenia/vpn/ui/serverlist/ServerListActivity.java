/*
 * Shows the server list screen: a tip bar, a label selector, a three-column filter grid, a server
 * list and a delay-test button. setupWindow binds the views and builds both adapters with DiffUtil
 * callbacks, so a newly set list rebinds only the rows that changed. observeViewModel then ties
 * each ViewModel LiveData to a ServerListViewObserver, and the integer code passed with it chooses
 * what that observer updates. Taps on filters, servers and the label dialog go to
 * ServerListClickHandler, and taps on the three header views go to onThrottleClick. ServerAdapter
 * draws group rows and single-server rows, and for single servers it turns special delay values
 * into a testing, failed or blank state.
 */
package com.calvenia.vpn.ui.serverlist;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ClickAndStringHelpers;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.activity.ToastViewModelActivity;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.uikit.view.GridSpaceItemDecoration;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.ServerListLabelDialog;
import com.calvenia.vpn.util.FlagUtil;

import java.util.Objects;
import kotlin.Lazy;

public class ServerListActivity extends ToastViewModelActivity<ServerListViewModel>
        implements ThrottleClickListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * These view fields are set in setupWindow and are null before it runs.
     */
    public ConstraintLayout tipContainer;
    public ProgressBar tipProgress;
    public ImageView tipIcon;
    public TextView tipText;
    public ConstraintLayout labelContainer;
    public ImageView labelIcon;
    public TextView labelText;
    public RecyclerView filterList;
    public RecyclerView serverList;
    public ImageView testIcon;

    public BaseQuickAdapter filterAdapter;
    public ServerAdapter serverAdapter;

    public CommonWhiteDialog cancelDialog;
    public CommonWhiteDialog settingsDialog;

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        tipContainer = findViewById(R.id.cl_tip);
        tipProgress = findViewById(R.id.pb_tip);
        tipIcon = findViewById(R.id.iv_tip);
        tipText = findViewById(R.id.tv_tip);

        labelContainer = findViewById(R.id.cl_label);
        labelIcon = findViewById(R.id.iv_label);
        labelText = findViewById(R.id.tv_label);
        filterList = findViewById(R.id.rv_filter);
        serverList = findViewById(R.id.rv_content);
        testIcon = findViewById(R.id.iv_test);

        ViewUtils.roundCorners(labelIcon, 6);

        filterAdapter = new BaseQuickAdapter<ServerListViewModel.FilterBean, BaseViewHolder>(R.layout.app_item_server_list_filter) {
            @Override
            public final void convert(BaseViewHolder helper, ServerListViewModel.FilterBean item) {
                // The selected state goes on both the root and the name view, so both selectors
                // show the chosen filter.
                helper.setText(R.id.tv_name, item.title);

                helper.getView(R.id.cl_root).setSelected(item.selected);
                helper.getView(R.id.tv_name).setSelected(item.selected);
            }
        };
        // Filters match by filterId. A change in title or selection rebinds the cell; for example,
        // when the selection moves, exactly two cells rebind.
        filterAdapter.setDiffCallback(new DiffUtil.ItemCallback<ServerListViewModel.FilterBean>() {

            @Override
            public boolean areContentsTheSame(ServerListViewModel.FilterBean oldItem, ServerListViewModel.FilterBean newItem) {
                return oldItem.title.equals(newItem.title) && oldItem.selected == newItem.selected;
            }

            @Override
            public boolean areItemsTheSame(ServerListViewModel.FilterBean oldItem, ServerListViewModel.FilterBean newItem) {
                return oldItem.filterId == newItem.filterId;
            }
        });

        // Code 2 marks a filter tap for the shared click handler; server rows use 0 and the label
        // dialog uses 1.
        filterAdapter.setOnItemClickListener(new ServerListClickHandler(this, 2));
        // Turning off the item animator stops diff-driven updates from playing change animations
        // on every refresh.
        filterList.setItemAnimator(null);
        // Three columns with 12dp of spacing between cells in both directions.
        filterList.setLayoutManager(new GridLayoutManager(this, 3));
        filterList.addItemDecoration(new GridSpaceItemDecoration(SizeUtils.dp2px(12), SizeUtils.dp2px(12)));
        filterList.setAdapter(filterAdapter);

        serverAdapter = new ServerAdapter();
        // Rows match by proxyName. A change in nation, name, icon, status, delay or selected
        // rebinds the row, for example delay going from -2 to 85.
        serverAdapter.setDiffCallback(new DiffUtil.ItemCallback<ServerBean>() {

            @Override
            public boolean areContentsTheSame(ServerBean oldItem, ServerBean newItem) {
                return Objects.equals(oldItem.node.nation, newItem.node.nation)
                        && Objects.equals(oldItem.node.name, newItem.node.name)
                        && Objects.equals(oldItem.node.icon, newItem.node.icon)
                        && oldItem.node.status == newItem.node.status
                        && oldItem.delay == newItem.delay
                        && oldItem.selected == newItem.selected;
            }

            @Override
            public boolean areItemsTheSame(ServerBean oldItem, ServerBean newItem) {
                return oldItem.node.proxyName.equals(newItem.node.proxyName);
            }
        });
        serverAdapter.setOnItemClickListener(new ServerListClickHandler(this, 0));
        serverList.setItemAnimator(null);
        serverList.setLayoutManager(new LinearLayoutManager(this));
        serverList.setAdapter(serverAdapter);

        // All three clickable header views share this activity's onClick, which throttles the tap
        // before onThrottleClick picks an action by view id.
        tipContainer.setOnClickListener(this);
        labelContainer.setOnClickListener(this);
        testIcon.setOnClickListener(this);
    }

    @Override
    public final void observeViewModel() {
        super.observeViewModel();

        // Each observer gets its own code; the fourteen codes 0 to 13 are each used exactly once
        // below, so a new LiveData needs a code that is not yet taken.
        viewModel.isLoading.observe(this, new ServerListViewObserver(this, 3));
        viewModel.tipIconTint.observe(this, new ServerListViewObserver(this, 9));
        viewModel.tipIconVisible.observe(this, new ServerListViewObserver(this, 11));
        viewModel.tipProgressVisible.observe(this, new ServerListViewObserver(this, 4));
        viewModel.tipText.observe(this, new ServerListViewObserver(this, 12));
        viewModel.tipTextColor.observe(this, new ServerListViewObserver(this, 13));

        viewModel.hasMultipleLabels.observe(this, new ServerListViewObserver(this, 10));
        viewModel.selectedLabel.observe(this, new ServerListViewObserver(this, 5));
        viewModel.hasMultipleFilters.observe(this, new ServerListViewObserver(this, 8));

        viewModel.filterList.observe(this, new ServerListViewObserver(this, 7));
        viewModel.serverList.observe(this, new ServerListViewObserver(this, 0));

        viewModel.hasAnyServer.observe(this, new ServerListViewObserver(this, 6));

        // Both dialog flags are set back to false by ServerListVipDialogListener and
        // ServerListTimeDialogListener when the user closes the dialog with either button.
        viewModel.showVipDialog.observe(this, new ServerListViewObserver(this, 1));
        viewModel.showTimeDialog.observe(this, new ServerListViewObserver(this, 2));
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_server_list;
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
    public void onClick(View view) {
        // Passes the raw click on for throttling, so fast repeated taps do not run the action
        // twice.
        ClickAndStringHelpers.throttleClick(this, view);
    }

    @Override
    public void onThrottleClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.cl_tip) {
            // Tapping the tip reloads only in state 1 (flag false) or 4 (flag true); other
            // states ignore the tap.
            if (viewModel.state == 1) {
                VPNRepository.getInstance();
                ServersManager.getInstance().loadServers(false);
            } else if (viewModel.state == 4) {
                VPNRepository.getInstance();
                ServersManager.getInstance().loadServers(true);
            }
        } else if (viewId == R.id.cl_label) {
            // With no label selected, a null code is passed and the dialog opens with nothing
            // preselected.
            ClashServerManager.AppServersBean.LabelBean labelBean = (ClashServerManager.AppServersBean.LabelBean) viewModel.selectedLabel.getValue();
            String oldLabelCode = labelBean == null ? null : labelBean.code;
            ServerListLabelDialog dialog = new ServerListLabelDialog(this, oldLabelCode);
            // Code 1 tells the shared click handler that the choice came from the label dialog.
            dialog.listener = new ServerListClickHandler(this, 1);
            dialog.show();
        } else if (viewId == R.id.iv_test) {
            ClashNetManager.getInstance().startDelayTests();
        }
    }

    /**
     * Draws two kinds of rows, chosen by ServerBean.itemType. Group rows show a fixed icon, a name
     * and a selection mark. Server rows also show a flag or icon, a delay state and a lock. Every
     * branch sets or resets each view it touches, because recycled holders keep the state of their
     * last bind.
     */
    public static class ServerAdapter extends BaseMultiItemQuickAdapter<ServerBean, BaseViewHolder>{

        public ServerAdapter() {
            // item type 0: url-test group, 1: single server
            addItemType(0, R.layout.app_item_server_list_group);
            addItemType(1, R.layout.app_item_server_list);
        }

        @Override
        public final void convert(BaseViewHolder helper, ServerBean item) {
            // Type 0 is the url-test group row; such rows show no delay and no lock.
            boolean freeServer = item.itemType == 0;
            long delay = item.delay;
            boolean selected = item.selected;

            NodeBean serverBean = item.node;

            if (freeServer) {
                helper.setImageResource(R.id.iv_flag, R.drawable.app_server_url_test);
                helper.setText(R.id.tv_name, serverBean.name);

                // A selected mark has no padding so it fills its view. An unselected mark is inset
                // by 4dp on each side and so looks smaller.
                helper.getView(R.id.iv_select).setSelected(selected);
                if (selected) {
                    helper.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                } else {
                    helper.getView(R.id.iv_select).setPadding(SizeUtils.dp2px(4), SizeUtils.dp2px(4), SizeUtils.dp2px(4), SizeUtils.dp2px(4));
                }
            } else {
                // Image order: a remote icon URL comes first, then a local flag looked up by the
                // nation code, and the flag view is hidden when both are empty.
                String icon = serverBean.icon;

                if (TextUtils.isEmpty(icon)) {

                    String iso = serverBean.nation;
                    if (TextUtils.isEmpty(iso)) {
                        helper.setGone(R.id.iv_flag, true);
                    } else {
                        helper.setGone(R.id.iv_flag, false);

                        ImageView imageView = helper.getView(R.id.iv_flag);
                        // Clears whatever ImageUtil last loaded into this recycled view before the
                        // local flag resource is set.
                        ImageUtil.getInstance().clearImage(imageView.getContext(), imageView);

                        // A nation code that has no entry in countryFlags falls back to
                        // app_flag_xx.
                        Integer flagResId = (Integer) FlagUtil.countryFlags.get(iso);
                        imageView.setImageResource(flagResId == null ? R.drawable.app_flag_xx : flagResId);
                    }
                } else {

                    helper.setGone(R.id.iv_flag, false);
                    ImageView imageView = helper.getView(R.id.iv_flag);
                    // Loads the remote icon into the flag view, passing app_flag_xx to ImageUtil
                    // as the drawable for this load.
                    ImageUtil.getInstance().loadImage(imageView.getContext(), icon, imageView, R.drawable.app_flag_xx);
                }

                helper.setText(R.id.tv_name, serverBean.name);

                // Delay values: -2 means testing, -1 means failed, -3 means blank, and any other
                // value is shown as a number through the app_server_list_delay format.
                if (delay == -2L) {
                    helper.setGone(R.id.iv_test_status, false);
                    ViewUtils.setSize(helper.getView(R.id.iv_test_status), SizeUtils.dp2px(14), SizeUtils.dp2px(14));
                    helper.setImageResource(R.id.iv_test_status, R.drawable.app_server_testing);

                    // The running animator is kept in the view's tag, so rebinding a row that is
                    // still testing does not start a second rotation; a null tag means none is
                    // running.
                    if (helper.getView(R.id.iv_test_status).getTag() == null) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(helper.getView(R.id.iv_test_status), "rotation", new float[]{0f, 360f});
                        animator.setRepeatCount(ValueAnimator.INFINITE);
                        animator.setDuration(1000);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.start();
                        helper.getView(R.id.iv_test_status).setTag(animator);
                    }

                    ViewUtils.setMarginStart(helper.getView(R.id.tv_delay), SizeUtils.dp2px(16));
                    helper.setTextColorRes(R.id.tv_delay, R.color.uikit_color_secondary_text);

                    helper.setText(R.id.tv_delay, R.string.app_server_list_delay_testing);
                } else if (delay == -1L) {
                    helper.setGone(R.id.iv_test_status, false);
                    ViewUtils.setSize(helper.getView(R.id.iv_test_status), SizeUtils.dp2px(12), SizeUtils.dp2px(12));
                    helper.setImageResource(R.id.iv_test_status, R.drawable.app_server_test_failed);

                    // Leaving the testing state cancels the stored animator and sets rotation back
                    // to 0; otherwise a recycled view could keep spinning, or stay tilted, on a
                    // failed row.
                    Object tag = helper.getView(R.id.iv_test_status).getTag();
                    if (tag != null) {
                        ObjectAnimator animator = (ObjectAnimator) tag;
                        animator.cancel();
                        helper.getView(R.id.iv_test_status).setTag(null);
                        helper.getView(R.id.iv_test_status).setRotation(0);
                    }

                    ViewUtils.setMarginStart(helper.getView(R.id.tv_delay), SizeUtils.dp2px(16));
                    // An opaque red ARGB value marks the failed text.
                    helper.setTextColor(R.id.tv_delay, 0xFFE43838);

                    helper.setText(R.id.tv_delay, R.string.app_server_list_delay_test_failed);
                } else if (delay == -3L) {
                    // With -3 the status icon is hidden and the delay text is emptied; the margin
                    // and color from the last bind stay as they were.
                    helper.setGone(R.id.iv_test_status, true);

                    Object tag = helper.getView(R.id.iv_test_status).getTag();
                    if (tag != null) {
                        ObjectAnimator animator = (ObjectAnimator) tag;
                        animator.cancel();
                        helper.getView(R.id.iv_test_status).setTag(null);
                        helper.getView(R.id.iv_test_status).setRotation(0);
                    }

                    helper.setText(R.id.tv_delay, "");
                } else {
                    helper.setGone(R.id.iv_test_status, true);

                    Object tag = helper.getView(R.id.iv_test_status).getTag();
                    if (tag != null) {
                        ObjectAnimator animator = (ObjectAnimator) tag;
                        animator.cancel();
                        helper.getView(R.id.iv_test_status).setTag(null);
                        helper.getView(R.id.iv_test_status).setRotation(0);
                    }

                    // A real delay has no status icon beside it, so the text margin drops to 0.
                    // For example, 85 is put into the app_server_list_delay template by
                    // I18nUtil.format.
                    ViewUtils.setMarginStart(helper.getView(R.id.tv_delay), 0);
                    helper.setTextColorRes(R.id.tv_delay, R.color.uikit_color_light_primary);

                    String delayText = I18nUtil.format(getContext().getString(R.string.app_server_list_delay), delay);
                    helper.setText(R.id.tv_delay, delayText);
                }

                // A locked node shows the lock instead of the selection mark, and the mark's
                // selected state is updated only for unlocked nodes.
                if (serverBean.status == ServersBean.NodeBean.STATUS_LOCK) {
                    helper.setGone(R.id.iv_select, true);
                    helper.setGone(R.id.iv_lock, false);
                } else {
                    helper.setGone(R.id.iv_select, false);
                    helper.setGone(R.id.iv_lock, true);

                    helper.getView(R.id.iv_select).setSelected(selected);
                }

                // The padding follows selection even when the mark is hidden for a locked node.
                if (selected) {
                    helper.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                } else {
                    helper.getView(R.id.iv_select).setPadding(SizeUtils.dp2px(4), SizeUtils.dp2px(4), SizeUtils.dp2px(4), SizeUtils.dp2px(4));
                }
            }
        }

        @Override
        public final void onItemViewHolderCreated(BaseViewHolder helper, int viewType) {
            // Only single-server rows clip the flag to a circle, and this is done once when the
            // holder is created instead of on every bind.
            if (viewType == 1) {
                ViewUtils.clipToCircle(helper.getView(R.id.iv_flag));
            }
        }
    }

}
