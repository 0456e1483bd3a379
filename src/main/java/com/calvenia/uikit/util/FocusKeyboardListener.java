/*
 * A focus listener that posts the stored hideKeyboardTask to the view's queue when the view gains
 * focus. When focus is lost, it cancels that pending post and asks the input method manager to
 * hide the keyboard for the view's window.
 */
package com.calvenia.uikit.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.blankj.utilcode.util.Utils;

class FocusKeyboardListener implements View.OnFocusChangeListener {
    public final View view;
    public final ShowSoftInputRunnable hideKeyboardTask;
    public FocusKeyboardListener(View view) {

        this.view = view;
        hideKeyboardTask = new ShowSoftInputRunnable(view, 0);
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        ShowSoftInputRunnable task = hideKeyboardTask;
        View targetView = view;
        if (hasFocus) {
            targetView.post(task);
            return;
        }
        // Removing the callback first stops a still-queued task from running after the hide.
        targetView.removeCallbacks(task);

        InputMethodManager imm = (InputMethodManager) Utils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {

            imm.hideSoftInputFromWindow(targetView.getWindowToken(),0);
        }
    }
}
