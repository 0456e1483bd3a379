/*
 * On every frame of a window insets animation, forwards the bottom size of the IME insets to the
 * stored callback as a float, and returns the insets unchanged.
 */
package com.calvenia.uikit.util;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

class ImeInsetsAnimationCallback extends WindowInsetsAnimationCompat.Callback {
    public final IMEUtil.Callback callback;

    public ImeInsetsAnimationCallback(IMEUtil.Callback callback) {
        // Mode 0 is DISPATCH_MODE_STOP, so the animation is not dispatched on to child views.
        super(0);
        this.callback = callback;
    }

    @Override  // androidx.core.view.WindowInsetsAnimationCompat$Callback
    public final WindowInsetsCompat onProgress(WindowInsetsCompat insets, List runningAnimations) {
        WindowInsetsCompat windowInsetsCompat = insets;
        // 8 is the IME insets type
        int height = windowInsetsCompat.getInsets(8).bottom;
        this.callback.onHeightChanged(((float)height));
        return insets;
    }
}
