/*
 * Shows a vertical list of the three access control modes and marks the mode passed to the
 * constructor as selected. setupWindow builds an adapter whose rows show a title and a selection
 * icon. It spaces the rows through an item decoration, then fills the list with one ItemBean per
 * mode. Row clicks are handed to a DialogActionListener built with this dialog and 0. Each row's
 * selection state is fixed when its ItemBean is created, and no code here changes it afterwards.
 */
package com.calvenia.vpn.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.SettingActivityHandler;
import com.github.kr328.clash.service.model.AccessControlMode;

import java.util.ArrayList;
import java.util.List;

public class AccessControlModeDialog extends KeepStatusBarDialog {
    /**
     * The mode to highlight. It is compared by identity against each of the three enum constants,
     * so a null or any other value leaves no row selected.
     */
    public final AccessControlMode selectedMode;

    public SettingActivityHandler listener;
    public BaseQuickAdapter<ItemBean, BaseViewHolder> adapter;

    public interface Listener {

    }

    public AccessControlModeDialog(SettingActivity activity, AccessControlMode selectedMode) {
        super(activity);
        this.selectedMode = selectedMode;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_access_control_mode;
    }

    @Override
    public final int getInsetsTargetId() {
        return R.id.vw_navi;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        setLightNavigationBars(true);

        RecyclerView rvContent = findViewById(R.id.rv_content);
        // Each row reads only its own ItemBean, so redrawing a row always shows the same title and
        // selection state.
        adapter = new BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.app_item_access_control_mode) {
            @Override
            protected final void convert(final BaseViewHolder holder, final ItemBean item) {
                holder.setText(R.id.tv_title, item.title);
                holder.getView(R.id.iv_select).setSelected(item.selected);
                // The selected icon fills its bounds with no padding. An unselected icon is inset
                // by 4 dp on every side, so it draws smaller within the same view.
                if (item.selected) {
                    holder.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                } else {
                    holder.getView(R.id.iv_select).setPadding(SizeUtils.dpToPx(4), SizeUtils.dpToPx(4), SizeUtils.dpToPx(4), SizeUtils.dpToPx(4));
                }
            }
        };
        // Row clicks are delegated to a DialogActionListener that receives this dialog and 0.
        adapter.setOnItemClickListener(new DialogActionListener(this, 0));
        rvContent.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row is inset 15 dp on the left and right and gets no gap above it.
                outRect.left = SizeUtils.dpToPx(15);
                outRect.right = SizeUtils.dpToPx(15);
                outRect.top = 0;
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager != null) {
                    int position = parent.getChildAdapterPosition(view);
                    int itemCount = layoutManager.getItemCount();
                    // The last row gets 14 dp below it and every other row gets 12 dp. With three
                    // modes, positions 0 and 1 get 12 dp and position 2 gets 14 dp. If the layout
                    // manager is null, the bottom offset stays as super set it.
                    if (position == itemCount - 1) {
                        outRect.bottom = SizeUtils.dpToPx(14);
                    } else {
                        outRect.bottom = SizeUtils.dpToPx(12);
                    }
                }
            }
        });
        rvContent.setAdapter(adapter);

        // Rows are added in a fixed order: allow all, allow selected, deny selected. At most one
        // row is selected, because the three constants are distinct.
        List<ItemBean> dataList = new ArrayList<>(3);
        AccessControlMode am = AccessControlMode.AcceptAll;
        String title1 = getContext().getString(R.string.app_setting_access_control_mode_allow_all_apps);
        dataList.add(new ItemBean(am, title1, selectedMode == am));
        AccessControlMode as = AccessControlMode.AcceptSelected;
        String title2 = getContext().getString(R.string.app_setting_access_control_mode_allow_selected_apps);
        dataList.add(new ItemBean(as, title2, selectedMode == as));
        AccessControlMode ds = AccessControlMode.DenySelected;
        String title3 = getContext().getString(R.string.app_setting_access_control_mode_deny_selected_apps);
        dataList.add(new ItemBean(ds, title3, selectedMode == ds));
        adapter.setList(dataList);
    }

    /**
     * Immutable row model that pairs a mode with its display title and a flag for whether it
     * equals the dialog's selected mode.
     */
    public static class ItemBean {
        public final AccessControlMode mode;
        public final String title;
        public final boolean selected;

        public ItemBean(AccessControlMode mode, String title, boolean selected) {
            this.mode = mode;
            this.title = title;
            this.selected = selected;
        }
    }
}
