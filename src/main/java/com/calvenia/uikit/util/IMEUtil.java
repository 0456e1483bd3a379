/*
 * Binds a callback to the window's inset animations, or unbinds it when given null. With a
 * callback, API 30 and above set the soft-input mode to adjust nothing and older versions set it
 * to adjust resize. Then an ImeInsetsAnimationCallback wrapping the callback is installed on the
 * decor view.
 */
package com.calvenia.uikit.util;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import com.calvenia.vpn.ui.dialog.PayConfirmCallback;

public class IMEUtil {
    public interface Callback {
        public void onHeightChanged(float height);
    }
    public static void bindImeInsets(Window window, PayConfirmCallback callback) {
        if(callback == null) {
            ViewCompat.setWindowInsetsAnimationCallback(window.getDecorView(), null);
        } else {
            if(Build.VERSION.SDK_INT >= 30) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            } else {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            ViewCompat.setWindowInsetsAnimationCallback(window.getDecorView(), new ImeInsetsAnimationCallback(callback));
        }

    }

}
