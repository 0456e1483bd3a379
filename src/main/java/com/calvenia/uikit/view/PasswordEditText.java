/*
 * An edit text that shows or hides a drawable by content and focus: while focused and non-empty it
 * calls setDrawableVisible(true), and otherwise false. It registers itself as the focus listener
 * and forwards each focus change to any listener the caller gave.
 */
package com.calvenia.uikit.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

public final class PasswordEditText extends RegexEditText
    implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

  /**
   * The caller's listener, called after the drawable state is updated.
   */
  public OnFocusChangeListener focusChangeListener;


  // External touch listeners are ignored.
  @Override public void setOnTouchListener(OnTouchListener onTouchListener) {
    return;
  }

  @Override public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
    this.focusChangeListener = onFocusChangeListener;
    // The view itself stays the registered listener, so focus changes reach onFocusChange before
    // the caller's listener.
    super.setOnFocusChangeListener(this);
  }

  @Override public final void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus && getText() != null) {
      setDrawableVisible(getText().length() > 0);
    } else {
      setDrawableVisible(false);
    }

    if (focusChangeListener != null) {
      focusChangeListener.onFocusChange(v, hasFocus);
    }
  }

  @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {

    // Only a focused field updates the drawable while typing; losing focus hides it in
    // onFocusChange.
    if (isFocused()) {
      setDrawableVisible(s.length() > 0);
    }
  }

  @Override public final void afterTextChanged(Editable s) {
  }

  @Override public final boolean onTouch(View view, MotionEvent event) {
    event.getX();
    throw null;
  }

  private void setDrawableVisible(boolean visible) {
    throw null;
  }
}
