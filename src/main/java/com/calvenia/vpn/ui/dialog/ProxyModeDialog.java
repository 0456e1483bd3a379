/*
 * Shows a choice between two proxy modes, "rule" and "global", as a vertical list with a check
 * mark on the row whose key equals the mode given at construction. All setup happens in
 * setupWindow: it builds the row adapter, sends row taps to a DialogActionListener, adds spacing
 * between rows, and sets the fixed two-row list. Each row is an immutable ItemBean, so its
 * selected flag is decided once, when the list is built. The listener field is public for other
 * classes to fill in.
 */
package com.calvenia.vpn.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.vpn.ui.main.HomeFragmentCallback;

import java.util.ArrayList;

public class ProxyModeDialog extends KeepStatusBarDialog {

    /**
     * Compared with "rule" and "global" to pick the checked row; any other value, null included,
     * leaves both rows unchecked.
     */
    public final String mode;
    public RecyclerView contentList;
    public BaseQuickAdapter adapter;
    public HomeFragmentCallback listener;

    public ProxyModeDialog(@NonNull FragmentActivity activity, String mode) {
        super(activity);
        this.mode = mode;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_proxy_mode;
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

        this.adapter = new BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.app_item_proxy_mode) {
            @Override
            public final void convert(BaseViewHolder holder, ItemBean item) {
                holder.setText(R.id.tv_title, item.title);
                holder.setText(R.id.tv_intro, item.intro);

                holder.getView(R.id.iv_select).setSelected(item.selected);
                // Both branches set padding because row views are reused: a selected icon fills
                // its view, and an unselected one is inset 4dp on every side.
                if (item.selected) {
                    holder.getView(R.id.iv_select).setPadding(0,0,0,0);
                } else {
                    holder.getView(R.id.iv_select).setPadding(SizeUtils.dp2px(4),SizeUtils.dp2px(4),SizeUtils.dp2px(4),SizeUtils.dp2px(4));
                }
            }
        };
        // Row taps go to a DialogActionListener built with this dialog and tag 1; RouteDialog and
        // ServerListLabelDialog pass tags 2 and 3.
        this.adapter.setOnItemClickListener(new DialogActionListener(this, 1));
        this.contentList.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        this.contentList.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row gets 15dp side margins, no top gap, and a bottom gap of 12dp, or 14dp
                // on the last row; with the two rows here, position 0 gets 12dp and position 1
                // gets 14dp.
                outRect.left = SizeUtils.dp2px(15);
                outRect.right = SizeUtils.dp2px(15);
                outRect.top = 0;
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                // Without a layout manager the item count is unknown, so the bottom offset stays
                // at the zero the superclass set.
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

        // The row order is fixed: rule first, then global; the two keys differ, so at most one row
        // can match mode.
        ArrayList<ItemBean> items = new ArrayList<>(2);
        {
            String title = this.getContext().getString(R.string.app_home_mode_rule);
            String intro = this.getContext().getString(R.string.app_proxy_mode_dialog_rule_intro);
            // Calling equals on the literal keeps a null mode from throwing.
            boolean selected = "rule".equals(this.mode);
            ItemBean item = new ItemBean("rule", title, intro, selected);
            items.add(item);
        }
        {
            String title = this.getContext().getString(R.string.app_home_mode_global);
            String intro = this.getContext().getString(R.string.app_proxy_mode_dialog_global_intro);
            boolean selected = "global".equals(this.mode);
            ItemBean item = new ItemBean("global", title, intro, selected);
            items.add(item);
        }
        this.adapter.setList(items);
    }

    /**
     * Row data for the adapter; selected is fixed at construction, so moving the check mark needs
     * a new list passed to setList.
     */
    public static class ItemBean {

        public final String mode;
        public final String title;
        public final String intro;
        public final boolean selected;

        public ItemBean(String mode, String title, String intro, boolean selected) {
            this.mode = mode;
            this.title = title;
            this.intro = intro;
            this.selected = selected;
        }
    }


    public interface Listener {

    }
}
