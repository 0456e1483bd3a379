/*
 * Shows the soft keyboard for a view in one of three ways chosen by mode. Mode 0 asks the app-wide
 * InputMethodManager to show it with no flags. Mode 1 focuses the view and reposts itself with
 * mode 2. Any other mode asks the view context's InputMethodManager with flag 1 (SHOW_IMPLICIT).
 */
package com.calvenia.uikit.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;

/**
 * <p>Show soft keyboard</p>
 */
public final class ShowSoftInputRunnable implements Runnable {

    public final int mode;

    public final View view;

    public ShowSoftInputRunnable(final View view, final int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final var inputMethodManager =
                        (InputMethodManager) Utils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(view, 0);
                }
                break;
            }
            case 1: {
                // request focus first, then show the keyboard on the next frame
                view.requestFocus();
                // Posting runs the show request after the focus change has been handled in the
                // view's message queue.
                view.post(new ShowSoftInputRunnable(view, 2));
                break;
            }
            default: {
                ContextCompat.getSystemService(view.getContext(), InputMethodManager.class)
                        .showSoftInput(view, 1);
            }
        }
    }
}
