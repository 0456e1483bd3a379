/*
 * Keeps a button's text and its compound-drawable icons centred together as one group.
 * updateIconLayout checks the absolute left and right drawables first, then the relative start and
 * end ones. It records their combined intrinsic width and a position code, and sets the gravity.
 * onLayout then measures the widest text line and pads the icon side so icon, gap and text sit
 * centred. Changing drawables or icon padding reruns this through requestLayout.
 */
package com.calvenia.uikit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.GravityCompat;

import com.calvenia.uikit.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>带小图标按钮</p>
 * <pre>
 *     <com.calvenia.uikit.view.IconButton
 *    	    android:layout_width="wrap_content"
 * 	        android:layout_height="wrap_content" />
 * </pre>
 */
public class IconButton extends AppCompatButton {

    /**
     * Gap between an icon and the text; it is also set as the compound drawable padding.
     */
    public int iconPadding;

    public int iconWidth;

    /**
     * Position codes: 0 none, 1 left, 2 right, 3 both sides, 4 start, 5 end.
     */
    public int iconPosition;

    public IconButton(@NonNull final Context context, @Nullable final AttributeSet attrs) throws Exception {
        super(context, attrs, 0);
        // Without attributes, the constructor skips reading the padding and the first
        // updateIconLayout; a later drawable setter runs it.
        if (attrs == null) {
            return;
        }
        // The icon padding is read in pixels, defaulting to 0.
        try (TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.IconButton, 0, 0)) {
            setIconPadding(array.getDimensionPixelSize(R.styleable.IconButton_iconPadding, 0));
        }
        // Runs after the padding is read, so the first layout already knows icon width and
        // position.
        updateIconLayout();
    }

    @Override
    public final void onLayout(final boolean changed, final int left, final int top,
            final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int layoutWidth = getWidth();

        // 左右都有图标时需要两份间距
        final int offset = iconPadding * (iconPosition == 3 ? 2 : 1) + iconWidth;

        final float contentWidth;
        {
            final var text = getText();
            // The text is wrapped to the width left after the icons, so the widest line matches
            // what will actually be shown.
            final var staticLayout = StaticLayout.Builder.obtain(
                    text, 0, text.length(), getPaint(), layoutWidth - offset).build();
            final var lineCount = staticLayout.getLineCount();
            float width = 0;
            for (int ii = 0; ii < lineCount; ++ii) {
                width = Math.max(width, staticLayout.getLineWidth(ii));
            }
            contentWidth = width;
        }

        // Example: width 300, one 24 px icon and padding 8 give offset 32. With a widest line of
        // 100, padding is (300 - 32 - 100) / 2 = 84. The 216 px group then has 84 px free on each
        // side.
        final int padding = (int) ((layoutWidth - offset - (int) Math.ceil(contentWidth)) / 2d);

        setCompoundDrawablePadding(iconPadding);

        // With start-side gravity, padding on the icon side pushes the group toward the centre.
        // Codes 4 and 5 use relative padding so that right-to-left layouts mirror it.
        switch (iconPosition) {
            case 1: {
                setPadding(padding, getPaddingTop(), 0, getPaddingBottom());
                break;
            }
            case 4: {
                setPaddingRelative(padding, getPaddingTop(), 0, getPaddingBottom());
                break;
            }
            case 2: {
                setPadding(0, getPaddingTop(), padding, getPaddingBottom());
                break;
            }
            case 5: {
                setPaddingRelative(0, getPaddingTop(), padding, getPaddingBottom());
                break;
            }
            // Both icons are present with centre gravity, so equal padding on both sides keeps the
            // group centred.
            case 3: {
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                break;
            }
            default: {
                // Without icons, horizontal padding is cleared and CENTER gravity alone centres
                // the text.
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
            }
        }
    }

    /**
     * <p>设置图标填充属性</p>
     *
     * @param iconPadding 图标填充属性
     */
    public void setIconPadding(final int iconPadding) {
        this.iconPadding = iconPadding;
        // Requesting layout makes onLayout recompute the centring padding with the new gap.
        requestLayout();
    }

    /**
     * <p>设置图标后更新布局</p>
     */
    @Override
    public final void setCompoundDrawables(final Drawable left, final Drawable top,
            final Drawable right, final Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // New drawables change the icon width and position, so both are recomputed.
        updateIconLayout();
    }

    /**
     * <p>设置相对方向的图标后更新布局</p>
     *
     * @param start  the Drawable to be drawn to the start of the text
     * @param top    the Drawable to be drawn above the text
     * @param end    the Drawable to be drawn to the end of the text
     * @param bottom the Drawable to be drawn below the text
     */
    @Override
    public final void setCompoundDrawablesRelative(final Drawable start, final Drawable top,
            final Drawable end, final Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        updateIconLayout();
    }

    public final void updateIconLayout() {

        // Index 0 is left and index 2 is right. Relative drawables are consulted only when both
        // absolute ones are null.
        final var drawables = getCompoundDrawables();
        final Drawable drawableLt = drawables[0];
        final Drawable drawableRb = drawables[2];
        if (drawableLt == null) {
            if (drawableRb == null) {
                final var relativeDrawables = getCompoundDrawablesRelative();
                final var drawableStart = relativeDrawables[0];
                final var drawableEnd = relativeDrawables[2];

                if (drawableStart == null) {
                    if (drawableEnd == null) {

                        iconWidth = 0;
                        iconPosition = 0;

                        setGravity(Gravity.CENTER);
                    } else {

                        iconWidth = drawableEnd.getIntrinsicWidth();
                        iconPosition = 5;

                        setGravity(GravityCompat.END | Gravity.CENTER_VERTICAL);
                    }
                } else {
                    if (drawableEnd == null) {

                        iconWidth = drawableStart.getIntrinsicWidth();
                        iconPosition = 4;

                        setGravity(GravityCompat.START | Gravity.CENTER_VERTICAL);
                    } else {

                        iconWidth = drawableStart.getIntrinsicWidth() + drawableEnd.getIntrinsicWidth();
                        iconPosition = 3;

                        setGravity(Gravity.CENTER);
                    }
                }
            } else {

                iconWidth = drawableRb.getIntrinsicWidth();
                iconPosition = 2;

                // END in left-to-right and START in right-to-left both mean the physical right
                // side, matching the right padding of code 2.
                setGravity(Gravity.CENTER_VERTICAL
                        | (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR
                        ? GravityCompat.END : GravityCompat.START));
            }
        } else {
            if (drawableRb == null) {

                iconWidth = drawableLt.getIntrinsicWidth();
                iconPosition = 1;

                // Both branches mean the physical left side, matching the left padding of code 1.
                setGravity(Gravity.CENTER_VERTICAL
                        | (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR
                        ? GravityCompat.START : GravityCompat.END));
            } else {

                iconWidth = drawableLt.getIntrinsicWidth() + drawableRb.getIntrinsicWidth();
                iconPosition = 3;

                setGravity(Gravity.CENTER);
            }
        }

        // Requesting layout lets onLayout recompute the padding from the new icon width and
        // position.
        requestLayout();
    }

    /**
     * <p>图标在控件中位置</p>
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawablePosition {
    }
}
