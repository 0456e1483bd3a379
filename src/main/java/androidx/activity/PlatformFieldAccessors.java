/*
 * Static one-line accessors that read or write public fields of platform objects directly: the
 * colorMode of a Configuration, the four edges of an Insets and a window's
 * layoutInDisplayCutoutMode, plus a PrecomputedText type test and a cast to
 * OnBackInvokedDispatcher.
 */
package androidx.activity;

import android.content.res.Configuration;
import android.graphics.Insets;
import android.text.PrecomputedText;
import android.view.WindowManager;
import android.window.OnBackInvokedDispatcher;

import androidx.core.splashscreen.SplashScreen;

public abstract class PlatformFieldAccessors implements SplashScreen.KeepOnScreenCondition {
    public static int a(Configuration configuration) {
        return configuration.colorMode;
    }

    /**
     * Edge readers: b gives left, f gives top, h gives right and i gives bottom.
     */
    public static int b(Insets insets) {
        return insets.left;
    }

    /**
     * Unchecked cast: a non-null object of another type throws ClassCastException, and null passes
     * through.
     */
    public static OnBackInvokedDispatcher c(Object obj) {
        return (OnBackInvokedDispatcher) obj;
    }

    public static void d(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    public static int f(Insets insets) {
        return insets.top;
    }

    public static boolean g(Object obj) {
        return obj instanceof PrecomputedText;
    }

    public static int h(Insets insets) {
        return insets.right;
    }

    public static int i(Insets insets) {
        return insets.bottom;
    }
}
