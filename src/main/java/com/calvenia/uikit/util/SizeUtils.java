package com.calvenia.uikit.util;

/**
 * dp to pixel conversion with the system display density. The three names do the same.
 */
public final class SizeUtils {
    private SizeUtils() {
    }

    public static int dp2px(float dp) {
        return com.blankj.utilcode.util.SizeUtils.dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int toPx(float dp) {
        return dp2px(dp);
    }
}
