/*
 * Wraps a window's callback so input events also call the activity's onUserInteraction while a
 * dialog window has the input. Key, key-shortcut, trackball and generic-motion events always
 * report, and touch events report only on ACTION_DOWN. Each event is then forwarded to the wrapped
 * callback, whose result is returned. Accessibility, panel, menu, attribute, focus, attach, search
 * and action-mode callbacks forward unchanged. BaseDialog installs it around its window's existing
 * callback.
 */
package com.calvenia.uikit.dialog;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

public class UserInteractionCallback implements Window.Callback {
    public final Activity activity;
    /**
     * The wrapped callback must be non-null, since every method forwards to it without a check.
     */
    public final Window.Callback delegate;

    public UserInteractionCallback(Activity activity, Window.Callback delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Reported before forwarding, so the activity sees the interaction even when the delegate
        // consumes the event.
        activity.onUserInteraction();
        return delegate.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent event) {
        // Only the first event of a gesture reports, so a drag with many moves calls
        // onUserInteraction once rather than once per event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.onUserInteraction();
        }
        return  delegate.dispatchTouchEvent(event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        activity.onUserInteraction();
        return delegate.dispatchKeyShortcutEvent(event);
    }

    @Override
    public final boolean dispatchTrackballEvent(MotionEvent event) {
        activity.onUserInteraction();
        return delegate.dispatchTrackballEvent(event);
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        activity.onUserInteraction();
        return delegate.dispatchGenericMotionEvent(event);
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Does not report interaction; the delegate's result is returned as is.
        return delegate.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * Panel, menu, window-state and search callbacks from here on forward unchanged, so the
     * wrapped callback keeps handling the dialog's menus, focus and attach events.
     */
    @Override
    public final View onCreatePanelView(int featureId) {
        return delegate.onCreatePanelView(featureId);
    }

    @Override
    public final boolean onCreatePanelMenu(int featureId, Menu menu) {
        return delegate.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public final boolean onPreparePanel(int featureId, View view, Menu menu) {
        return delegate.onPreparePanel(featureId, view, menu);
    }

    @Override
    public final boolean onMenuOpened(int featureId, Menu menu) {
        return delegate.onMenuOpened(featureId, menu);
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
        return delegate.onMenuItemSelected(featureId, menuItem);
    }

    @Override
    public final void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {
        delegate.onWindowAttributesChanged(layoutParams);
    }

    @Override
    public final void onContentChanged() {
        delegate.onContentChanged();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        delegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final void onAttachedToWindow() {
        delegate.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
    }

    @Override
    public final void onPanelClosed(int featureId, Menu menu) {
        delegate.onPanelClosed(featureId, menu);
    }

    @Override
    public final boolean onSearchRequested() {
        return delegate.onSearchRequested();
    }

    @Override
    public final boolean onSearchRequested(SearchEvent searchEvent) {
        return delegate.onSearchRequested(searchEvent);
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return delegate.onWindowStartingActionMode(callback);
    }

    /**
     * The typed overload is forwarded separately so its type argument reaches the delegate.
     */
    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return delegate.onWindowStartingActionMode(callback, type);
    }

    @Override
    public final void onActionModeStarted(ActionMode mode) {
        delegate.onActionModeStarted(mode);
    }

    @Override
    public final void onActionModeFinished(ActionMode mode) {
        delegate.onActionModeFinished(mode);
    }
}
