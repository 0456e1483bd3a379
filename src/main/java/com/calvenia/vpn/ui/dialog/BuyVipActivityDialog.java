/*
 * Shows a list of VIP purchase offers with a close icon and a confirm button. Each ContentBean
 * becomes one row of styled text: a bold rule built from its title, followed by a reward line when
 * it has a description. An item decoration spaces the rows. Both buttons only forward to the
 * Listener and leave dismissal to it, and tapping outside does not close the dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.ClickAndStringHelpers;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.repository.beans.BuyVipActivityBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;

import java.util.List;

public class BuyVipActivityDialog extends BaseDialog implements ThrottleClickListener {
    /**
     * The offers supplied by the caller, handed to the adapter as they are in setupWindow.
     */
    public final List<BuyVipActivityBean.ContentBean> items;

    public Listener listener;
    public ImageView closeView;
    public RecyclerView recyclerView;
    public Button confirmButton;

    public BaseQuickAdapter adapter;

    public interface Listener {
        void onClose(BuyVipActivityDialog dialog);

        void onConfirm(BuyVipActivityDialog dialog);
    }

    public BuyVipActivityDialog(@NonNull Activity activity, List<BuyVipActivityBean.ContentBean> items) {
        super(activity);
        this.items = items;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_buy_vip_activity;
    }

    @Override
    public final void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        closeView = findViewById(R.id.iv_close);
        recyclerView = findViewById(R.id.rv_content);
        confirmButton = findViewById(R.id.btn_confirm);

        closeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        adapter = new BaseQuickAdapter<BuyVipActivityBean.ContentBean, BaseViewHolder>(R.layout.app_item_but_vip_activity) {

            @Override
            public final void convert(final BaseViewHolder holder, final BuyVipActivityBean.ContentBean item) {
                // The rule text is formatted from a string resource with the item title. Before
                // anything else is appended, it is styled at 15 dp, bold, in #232324.
                SpanUtils util = SpanUtils.of(holder.getView(R.id.tv_rule));
                Context context = BuyVipActivityDialog.this.getContext();
                util.append(I18nUtil.format(context.getString(R.string.app_buy_vip_activity_dialog_rule_buy), item.title));
                util.foregroundColor = Color.parseColor("#232324");
                util.fontSize = SizeUtils.dpToPx(15f);
                util.bold = true;
                // 只有奖励描述不为空时才追加奖励
                if (!TextUtils.isEmpty(item.description)) {
                    // The reward text joins the prefix resource, the description and the suffix
                    // resource. It is drawn in the light primary colour at 13 dp.
                    util.append(context.getString(R.string.app_buy_vip_activity_dialog_rule_reward_prefix) + item.description + context.getString(R.string.app_invite_rule_reward_suffix));
                    util.foregroundColor = ContextCompat.getColor(getContext(), R.color.uikit_color_light_primary);
                    util.fontSize = SizeUtils.dpToPx(13f);
                }
                // build applies the appended segments to this row's tv_rule view.
                util.build();
            }
        };

        // The adapter is set before the layout manager, and both are in place before any data
        // arrives.
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Returns early, leaving all offsets at zero, when the list is empty.
                if (adapter.getData().isEmpty()) {
                    return;
                }

                // Every row gets 10 dp above it, and only the last row also gets 10 dp below. With
                // two offers, row 0 gets top 10 and row 1 gets top 10 and bottom 10.
                outRect.top = SizeUtils.dpToPx(10);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager != null) {
                    int position = parent.getChildAdapterPosition(view);
                    int itemCount = layoutManager.getItemCount();
                    if (position == itemCount - 1) {
                        outRect.bottom = SizeUtils.dpToPx(10);
                    }
                }
            }
        });

        // setList replaces the adapter's data with the caller's items.
        adapter.setList(items);

        // Taps outside are ignored, so only the close icon, the confirm button or the listener's
        // own code can end the dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onClick(View v) {
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View view) {
        // Close and confirm only notify the listener, passing this dialog, and do nothing when no
        // listener is set.
        if (view.getId() == R.id.iv_close) {
            if (listener != null) {
                listener.onClose(this);
            }
            return;
        }
        if (view.getId() == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirm(this);
            }
        }
    }

}
