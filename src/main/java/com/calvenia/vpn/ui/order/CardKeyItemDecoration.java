/*
 * Spaces the rows of the card-key order list: 15dp on the left and right, 10dp above each row, and
 * an extra 10dp below the last row. It reads the fragment's adapter and applies nothing while that
 * adapter has no data.
 */
package com.calvenia.vpn.ui.order;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.uikit.util.SizeUtils;

/**
 * 卡密订单列表分割线
 *
 */
class CardKeyItemDecoration extends RecyclerView.ItemDecoration {

    public final CardKeyOrderFragment fragment;

    public CardKeyItemDecoration(CardKeyOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With an empty list the rect keeps only what super set, so an empty view gets no padding.
        if (fragment.adapter.getData().isEmpty()) return;
        outRect.left = SizeUtils.dp2px(15);
        outRect.right = SizeUtils.dp2px(15);
        outRect.top = SizeUtils.dp2px(10);
        final RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager != null) {
            int position = parent.getChildAdapterPosition(view);
            // For example, with 5 items only position 4 gets the bottom gap.
            if (position == manager.getItemCount() - 1) {
                outRect.bottom = SizeUtils.dp2px(10);
            }
        }
    }

}
