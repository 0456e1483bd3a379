/*
 * Spaces the rows of the normal order list: 15dp on the left and right and 10dp above each row,
 * plus an extra 10dp below the last row. Nothing is applied while the adapter has no data.
 */
package com.calvenia.vpn.ui.order;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.uikit.util.SizeUtils;

/**
 * 普通订单列表分割线
 *
 */
class OrderItemDecoration extends RecyclerView.ItemDecoration {

    public final NormalOrderFragment fragment;

    public OrderItemDecoration(NormalOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // An empty list keeps only what super set, so the empty view gets no padding.
        if (fragment.adapter.getData().isEmpty()) return;
        outRect.left = SizeUtils.dp2px(15);
        outRect.right = SizeUtils.dp2px(15);
        outRect.top = SizeUtils.dp2px(10);
        final RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager != null) {
            int position = parent.getChildAdapterPosition(view);
            // For example, with 3 orders the item count is 3 and only position 2 gets the bottom
            // gap.
            if (position == manager.getItemCount() - 1) {
                outRect.bottom = SizeUtils.dp2px(10);
            }
        }
    }

}
