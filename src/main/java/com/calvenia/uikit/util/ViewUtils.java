/*
 * Static helpers that set a view's padding, size, margins, outline clipping, elevation and text
 * size. Dp values go through SizeUtils.dp2px first. Size and margin setters edit the view's
 * current layout params, or build new ones when there are none, and then hand them back with
 * setLayoutParams so the change is applied. Several names are aliases that forward to one
 * implementation.
 */
package com.calvenia.uikit.util;

import android.graphics.Outline;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

/**
 * Layout helpers. Methods whose name ends in Dp, and those taking a float, take dp; the others take
 * pixels (or a ViewGroup.LayoutParams constant for sizes).
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Sizes a status or navigation bar placeholder to the inset.
     */
    public static void applyInset(View view, int px) {
        // A null view is ignored, and the height goes through setHeight, so a view without layout
        // params gets MATCH_PARENT width.
        if (view == null) return;
        setHeight(view, px);
    }

    /**
     * Keeps a layer above the keyboard by padding its bottom with the keyboard height.
     */
    public static void applyBottomInset(View view, int px) {
        if (view == null) return;
        // Left, top and right padding are kept, and the bottom is replaced rather than added to,
        // so a later call with 0 removes it.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), px);
    }

    public static void setPaddingTop(View view, int px) {
        if (view == null) return;
        view.setPadding(view.getPaddingLeft(), px, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPaddingDp(View view, float dp) {
        // One dp value becomes the same pixel padding on all four sides, for example 8 dp at
        // density 2 gives 16 px on each side.
        int px = SizeUtils.dp2px(dp);
        view.setPadding(px, px, px, px);
    }

    public static void removeFromParent(View view) {
        // Only a ViewGroup parent can remove a child, so a detached or null view is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Clips the view to a circle inscribed in its bounds.
     */
    public static void clipToCircle(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The oval uses the current width and height each time the outline is asked for,
                // so a non-square view gets an ellipse.
                outline.setOval(0, 0, v.getWidth(), v.getHeight());
            }
        });
        // Without this the outline only shapes the shadow; with it, drawing is clipped to the
        // outline too.
        view.setClipToOutline(true);
    }

    /**
     * Clips the view to its bounds with rounded corners.
     */
    public static void roundCorners(View view, int dp) {
        // The radius is converted once, when the provider is made: for example 4 dp at density 3
        // gives 12 px.
        final float radius = SizeUtils.dp2px(dp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public static void setCornerRadius(View view, int dp) {
        roundCorners(view, dp);
    }

    public static void setRoundCorner(View view, int dp) {
        roundCorners(view, dp);
    }

    /**
     * Prepares a list icon once per holder: rounded corners.
     */
    public static void setupView(View view) {
        roundCorners(view, 4);
    }

    public static void setElevation(View view, float dp) {
        // setElevation takes pixels, so the dp value is converted first.
        view.setElevation(SizeUtils.dp2px(dp));
    }

    public static void setHeight(View view, int px) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // With no params, the width falls back to MATCH_PARENT; existing params keep their
            // width.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px);
        } else {
            lp.height = px;
        }
        // The params are set again, even when they are the same object, so that the new size is
        // applied.
        view.setLayoutParams(lp);
    }

    public static void setHeightDp(View view, float dp) {
        setHeight(view, SizeUtils.dp2px(dp));
    }

    public static void setWidth(View view, int px) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // Mirrors setHeight: missing params give the height WRAP_CONTENT.
            lp = new ViewGroup.LayoutParams(px, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = px;
        }
        view.setLayoutParams(lp);
    }

    public static void setSize(View view, int widthPx, int heightPx) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(widthPx, heightPx);
        } else {
            lp.width = widthPx;
            lp.height = heightPx;
        }
        view.setLayoutParams(lp);
    }

    public static void setSizeDp(View view, int widthDp, int heightDp) {
        setSize(view, SizeUtils.dp2px(widthDp), SizeUtils.dp2px(heightDp));
    }

    public static void setMinWidth(View view, int px) {
        // The View minimum and the TextView minimum width are separate values, so both are set for
        // a TextView.
        view.setMinimumWidth(px);
        if (view instanceof TextView) {
            ((TextView) view).setMinWidth(px);
        }
    }

    public static void setTextSizeSp(TextView view, float sp) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private static ViewGroup.MarginLayoutParams margins(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Existing MarginLayoutParams are edited in place; other params are copied into new
        // MarginLayoutParams that keep their width and height and start with zero margins.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) lp;
        }
        return lp == null
                ? new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new ViewGroup.MarginLayoutParams(lp);
    }

    public static void setMarginStart(View view, int px) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        // The start margin follows layout direction, so in a right-to-left layout it becomes the
        // right margin.
        lp.setMarginStart(px);
        view.setLayoutParams(lp);
    }

    public static void setStartMarginDp(View view, int dp) {
        setMarginStart(view, SizeUtils.dp2px(dp));
    }

    public static void setEndSpaceDp(View view, float dp) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        lp.setMarginEnd(SizeUtils.dp2px(dp));
        view.setLayoutParams(lp);
    }

    public static void setMarginTop(View view, int px) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        // Only the top margin changes, and the other margins already on the params are kept.
        lp.topMargin = px;
        view.setLayoutParams(lp);
    }

    public static void setTopMargin(View view, float dp) {
        setMarginTop(view, SizeUtils.dp2px(dp));
    }

    public static void setTopMarginDp(View view, int dp) {
        setMarginTop(view, SizeUtils.dp2px(dp));
    }

    public static void setBottomMarginDp(View view, int dp) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        lp.bottomMargin = SizeUtils.dp2px(dp);
        view.setLayoutParams(lp);
    }
}
