/*
 * Draws a horizontal line under each visible child of a RecyclerView, spanning from the parent's
 * left padding to its width minus the right padding, at the child's bottom plus its bottom margin.
 */
package com.calvenia.vpn.ui.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Default Paint; no color or stroke width is set on it here.
     */
    private final Paint mPaint = new Paint();

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                     RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // No extra space below items: the line is drawn over existing layout, not in an added gap.
        outRect.bottom = 0;
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        int paddingLeft = parent.getPaddingLeft();
        int measuredWidth = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = parent.getChildAt(index);
            // For example, a child with bottom 120 and bottomMargin 8 gets its line at y 128.
            int bottomMargin = ((RecyclerView.LayoutParams) childAt.getLayoutParams()).bottomMargin + childAt.getBottom();
            canvas.drawLine(paddingLeft, bottomMargin, measuredWidth, bottomMargin, mPaint);
        }
    }
}
