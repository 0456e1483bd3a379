/*
 * Adds even horizontal gaps between columns and a fixed gap between rows for RecyclerViews that
 * use GridLayoutManager. Any other layout manager keeps the default offsets.
 */
package com.calvenia.uikit.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>网格布局Item分隔样式</p>
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public final int rowSpacing;

    public GridSpaceItemDecoration(final int spacing, final int rowSpacing) {
        this.spacing = spacing;
        this.rowSpacing = rowSpacing;
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
            final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final var layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof final GridLayoutManager gridLayoutManager) {
            final var spanCount = gridLayoutManager.getSpanCount();

            final var position = parent.getChildAdapterPosition(view);
            // The column comes from the adapter position, which assumes that every item fills one
            // span.
            final var column = position % spanCount;

            // Example: spacing 30 with 3 columns gives left/right offsets of 0/20, 10/10 and 20/0.
            // Each gap between neighbours totals 30, and the outer edges get 0.
            final var left = column * spacing / spanCount;
            final var right = spacing - (column + 1) * spacing / spanCount;

            outRect.left = left;
            outRect.right = right;

            // Items in the first row get no top offset, so row spacing appears only between rows.
            if (position >= spanCount) {
                outRect.top = rowSpacing;
            }
        }
    }
}
