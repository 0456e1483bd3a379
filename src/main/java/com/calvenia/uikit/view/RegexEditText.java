/*
 * An edit text that can limit its content to a regular expression by acting as its own input
 * filter. setInputRegex compiles the pattern and appends this view to the current filters. filter
 * then checks the full text each edit would produce and blocks the edit when that text does not
 * match.
 */
package com.calvenia.uikit.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Pattern;

public class RegexEditText extends AppCompatEditText implements InputFilter {
  public Pattern pattern;

  @Override public final CharSequence filter(CharSequence source, int start, int end, Spanned destination, int dstart,
      int dend) {
    if (pattern == null) {
      return source;
    }
    // Builds the text as it would be after the edit: the part before dstart, the new source, and
    // the part from dend to the end. Example: destination "ab", source "c", dstart = dend = 1
    // gives "acb".
    String start_before = destination.toString().substring(0, dstart);
    String end_before = destination.toString().substring(dend - dstart + dstart, destination.toString().length() - start_before.length() + dstart);
    String str = start_before + source + end_before;

    // Pure insertion (dstart equals dend): a result that does not match drops the inserted text.
    if (dstart > dend - 1) {
      if (!pattern.matcher(str).matches()) {
        return "";
      }
    } else {
      // Replacement or deletion: returning the replaced slice keeps the old text, so the edit does
      // nothing; an empty result, such as deleting everything, is let through.
      if (!pattern.matcher(str).matches() && !str.isEmpty()) {
        str = destination.toString().substring(dstart, dend);
        return str;
      }
    }

    return source;
  }

  public String getInputRegex() {
    if (pattern == null) {
      return null;
    }
    return pattern.pattern();
  }

  public void setInputRegex(String inputRegex) {
    // A null or empty regex is ignored and leaves any earlier pattern in place.
    if (TextUtils.isEmpty(inputRegex)) {
      return;
    }
    pattern = Pattern.compile(inputRegex);
    // Existing filters, such as length limits, are kept, and this filter runs after them.
    InputFilter[] inputFilters = getFilters();
    if (inputFilters != null && inputFilters.length > 0) {
      InputFilter[] newInputFilters = new InputFilter[inputFilters.length + 1];
      System.arraycopy(inputFilters, 0, newInputFilters, 0, inputFilters.length);
      newInputFilters[inputFilters.length] = this;
      super.setFilters(newInputFilters);
    } else {
      super.setFilters(new InputFilter[] { this });
    }
  }

  protected RegexEditText() {
    super(null, null);
  }

  public RegexEditText(Context context) {
    super(context);
  }

  public RegexEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
