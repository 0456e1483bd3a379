package com.calvenia.uikit.util;

/**
 * Plain-text clipboard of the app's context. copy takes the same path as copyText.
 */
public final class ClipboardUtils {
    private ClipboardUtils() {
    }

    public static CharSequence getText() {
        return com.blankj.utilcode.util.ClipboardUtils.getText();
    }

    public static void copyText(CharSequence text) {
        com.blankj.utilcode.util.ClipboardUtils.copyText(text);
    }

    public static void copy(String text) {
        copyText(text);
    }
}
