/*
 * Adds 10dp above the first payment-method row and 10dp below the last, leaving inner rows without
 * extra gaps; a single row gets both.
 */
package com.calvenia.vpn.ui.dialog;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.uikit.util.SizeUtils;

/**
 * @desc: 支付方式列表首尾间隔
 */
class PayTypeItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public final void getItemOffsets(Rect outRect, View view,
                                     RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Item View Holder
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager != null) {
            // Positions are checked against the layout manager's item count, so no offsets are
            // added while the RecyclerView has no layout manager.
            int adapterPosition = parent.getChildAdapterPosition(view);

            // 最上面间隔
            if (adapterPosition == 0) {
                outRect.top = SizeUtils.dp2px(10.0f);
            }

            // 最下面间隔
            if (adapterPosition == layoutManager.getItemCount() - 1) {
                outRect.bottom = SizeUtils.dp2px(10.0f);
            }
        }
    }

    public PayTypeItemDecoration() {}
}
