/*
 * A text view that ORs the strike-through flag into its paint flags once, at construction.
 */
package com.calvenia.uikit.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text drawn struck through, e.g. an original price.
 */
public class StrikeTextView extends AppCompatTextView {
    public StrikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OR keeps the paint flags already set, and only the two-argument constructor is declared,
        // the one used when inflating from a layout.
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
