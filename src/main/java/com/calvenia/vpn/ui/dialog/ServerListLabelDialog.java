/*
 * Lets the user pick a server label from those ClashServerManager loads, and checks the label
 * whose code equals selectedLabel. setupWindow builds the adapter; onStart fills the list and adds
 * this dialog to the manager's listeners, and onStop removes it. Each onServersUpdated call
 * rebuilds the list. After each rebuild a one-shot layout listener limits the list height to
 * 300dp, so a long label list scrolls instead of growing the dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.ui.serverlist.ServerListActivity;
import com.calvenia.vpn.ui.serverlist.ServerListClickHandler;

import java.util.ArrayList;
import java.util.List;

public class ServerListLabelDialog extends KeepStatusBarDialog implements ClashServerManager.Listener {

    /**
     * Label code to check; compared by equals with each label's code, so a null value checks no
     * row.
     */
    public final String selectedLabel;
    public RecyclerView contentList;
    public BaseQuickAdapter adapter;

    public ServerListClickHandler listener;

    public ServerListLabelDialog(@NonNull ServerListActivity ctx, String selectedLabel) {
        super(ctx);
        this.selectedLabel = selectedLabel;
    }


    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_server_list_label;
    }

    @Override
    public final int getInsetsTargetId() {
        return R.id.vw_navi;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        this.setLightNavigationBars(true);

        this.contentList = (RecyclerView) this.findViewById(R.id.rv_content);

        this.adapter = new BaseQuickAdapter<LabelBean, BaseViewHolder>(R.layout.app_item_server_list_label) {
            @Override
            public final void convert(BaseViewHolder holder, LabelBean item) {
                // Clears the old drawable and any pending image load first, because a reused
                // holder could otherwise show the previous label's icon.
                holder.setImageDrawable(R.id.iv_icon, null);
                ImageUtil.getInstance().clearImage(this.getContext(), holder.getView(R.id.iv_icon));

                String iconUrl = item.label.icon;
                boolean selected = item.selected;
                // The "none" label gets a bundled drawable inset 7dp, and other labels fill the
                // icon view with no padding.
                if (item.label.code.equals("none")) {
                    holder.setImageResource(R.id.iv_icon, R.drawable.app_server_label_none);
                    holder.getView(R.id.iv_icon).setPadding(SizeUtils.dp2px(7),SizeUtils.dp2px(7),SizeUtils.dp2px(7),SizeUtils.dp2px(7));

                } else {
                    holder.getView(R.id.iv_icon).setPadding(0,0,0,0);
                    // A non-null iconRes, a bundled drawable, wins over iconUrl.
                    // With neither, the icon stays empty.
                    if (item.label.iconRes != null) {
                        holder.setImageResource(R.id.iv_icon, item.label.iconRes);
                    } else if (!TextUtils.isEmpty(iconUrl)) {
                        ImageUtil.getInstance().loadImage(this.getContext(), iconUrl, holder.getView(R.id.iv_icon), 0);
                    }
                }

                holder.setText(R.id.tv_name, item.label.name);

                holder.getView(R.id.iv_select).setSelected(selected);

                // A selected mark fills its view; an unselected one is inset 4dp on each side.
                if (selected) {
                    holder.getView(R.id.iv_select).setPadding(0,0,0,0);
                } else {
                    holder.getView(R.id.iv_select).setPadding(SizeUtils.dp2px(4),SizeUtils.dp2px(4),SizeUtils.dp2px(4),SizeUtils.dp2px(4));
                }
            }

            @Override
            public final void onItemViewHolderCreated(BaseViewHolder holder, int viewType) {
                // Runs once per new holder, not on every bind, so each icon view is rounded only
                // once.
                ViewUtils.setRoundCorner(holder.getView(R.id.iv_icon), 6);
            }
        };
        // Row taps reach DialogActionListener with this dialog and tag 3.
        this.adapter.setOnItemClickListener(new DialogActionListener(this, 3));
        this.contentList.setAdapter(this.adapter);
        this.contentList.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public final void onStart() {
        super.onStart();

        this.refreshLabels();
        // Added after the first fill; between onStart and onStop every server update rebuilds the
        // list.
        ClashServerManager.getInstance().listeners.add(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        ClashServerManager.getInstance().listeners.remove(this);
    }

    public final void refreshLabels() {
        ClashServerManager.AppServersBean appServers = ClashServerManager.getInstance().loadServers();

        // A null result from loadServers gives an empty list, so no old rows remain.
        List<LabelBean> items = new ArrayList<>(appServers == null ? 0 : appServers.servers.size());

        if (null != appServers && !appServers.servers.isEmpty()) {
            for (ClashServerManager.AppServersBean.LabelBean label : appServers.servers) {
                // Checked by code equality, so each label whose code matches selectedLabel is
                // checked.
                LabelBean item = new LabelBean(label, label.code.equals(this.selectedLabel));
                items.add(item);
            }
        }
        this.adapter.setList(items);

        // Let the list wrap its rows again so the next layout measures the full content height
        ViewGroup.LayoutParams wrapParams = this.contentList.getLayoutParams();
        wrapParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.contentList.setLayoutParams(wrapParams);

        // Cap the list height once it has been laid out
        this.contentList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public final void onGlobalLayout() {
                // Removes itself on the first callback so it runs once; each refresh adds a new
                // one, which measures the height after that refresh.
                contentList.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup.LayoutParams layoutParams = contentList.getLayoutParams();
                int maxHeight = SizeUtils.dp2px(300);
                int contentHeight = contentList.getHeight();
                // A list that lays out taller than 300dp is fixed at 300dp and scrolls; a shorter
                // one keeps WRAP_CONTENT.
                if (contentHeight > maxHeight) {
                    layoutParams.height = maxHeight;
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                contentList.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public final void onServersUpdated() {
        // Each server update rebuilds the labels and measures the height again.
        this.refreshLabels();
    }

    @Override
    public final void onActiveServerChanged() {

    }

    public interface Listener {
    }

    /**
     * Row data pairing a manager label with its checked state, which is fixed when the row is
     * built.
     */
    public static class LabelBean {

        public final ClashServerManager.AppServersBean.LabelBean label;
        public final boolean selected;

        public LabelBean(ClashServerManager.AppServersBean.LabelBean label, boolean selected) {
            this.label = label;
            this.selected = selected;
        }
    }
}
