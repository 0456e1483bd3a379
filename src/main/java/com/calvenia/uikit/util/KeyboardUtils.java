/*
 * Keyboard helpers: one tests whether a touch-down lands outside an EditText, the other wires a
 * view to hide the keyboard when it loses focus.
 */
package com.calvenia.uikit.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class KeyboardUtils {

    public static boolean isTouchOutsideEditText(View view, MotionEvent event) {
        int deltaX;
        int deltaY;
        View editView;

        int[] location = {0, 0};
        editView = view;
        if (event.getAction() == MotionEvent.ACTION_DOWN && ((editView instanceof EditText))) {

            editView.getLocationOnScreen(location);
            deltaX = location[0];
            deltaY = location[1];
            // Edges count as outside: for a 100-wide EditText at screen x 20, raw x 20 and 120 are
            // outside and only x strictly between them is inside.
            return (event.getRawX() <= (float)deltaX || event.getRawX() >= (float)(deltaX + editView.getWidth())
                    || event.getRawY() <= (float)deltaY || event.getRawY() >= (float)(deltaY + editView.getHeight()));
        }
        return false;
    }

    public static void bindFocusHideKeyboard(View view) {
        view.setOnFocusChangeListener(new FocusKeyboardListener(view));
        // The listener is set before requestFocus so that a focus gain here reaches it.
        view.requestFocus();
    }
}
