/*
 * Spaces the list rows: 15dp on both sides of every row, 10dp above the first row and 10dp below
 * the last, and no offsets while the adapter is empty.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.uikit.util.SizeUtils;

class InviteDetailItemDecoration extends RecyclerView.ItemDecoration {
    public final InviteDetailActivity activity;

    public InviteDetailItemDecoration(InviteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // The base call zeroes the rect, so any edge a branch skips stays 0; for example, middle
        // rows get no bottom gap.
        super.getItemOffsets(rect, view, recyclerView, state);
        // No offsets are applied while the adapter is empty.
        if (!activity.adapter.getData().isEmpty()) {
            rect.left = SizeUtils.dp2px(15.0f);
            rect.right = SizeUtils.dp2px(15.0f);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
                if (childAdapterPosition == 0) {
                    rect.top = SizeUtils.dp2px(10.0f);
                } else {
                    rect.top = 0;
                }
                // With three items, position 2 equals getItemCount() - 1 and gets the bottom gap.
                // A single item at position 0 gets both the top and bottom gaps.
                if (childAdapterPosition == layoutManager.getItemCount() - 1) {
                    rect.bottom = SizeUtils.dp2px(10.0f);
                }
            }
        }
    }
}
