package com.calvenia.uikit.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * Builds styled text segment by segment. The public style fields apply to the segment appended
 * last: set them after its append and before the next one. create() (or build()) applies the last
 * segment, sets the text on the bound TextView, if any, and returns it.
 */
public final class SpanUtils {
    private static final int UNSET_COLOR = 0xFE000000;

    public TextView textView;
    public int foregroundColor = UNSET_COLOR;
    /** Absolute size in pixels; -1 keeps the view's size. */
    public int fontSize = -1;
    public boolean bold;
    public ClickableSpan clickSpan;

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private CharSequence pending;

    public SpanUtils() {
    }

    private SpanUtils(TextView textView) {
        this.textView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public static SpanUtils of(TextView textView) {
        return with(textView);
    }

    public SpanUtils append(CharSequence text) {
        applyPending();
        pending = text;
        return this;
    }

    public CharSequence create() {
        applyPending();
        if (textView != null) {
            textView.setText(builder);
        }
        return builder;
    }

    public CharSequence build() {
        return create();
    }

    private void applyPending() {
        if (pending != null) {
            int start = builder.length();
            builder.append(pending);
            int end = builder.length();
            int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (foregroundColor != UNSET_COLOR) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flag);
            }
            if (fontSize != -1) {
                builder.setSpan(new AbsoluteSizeSpan(fontSize, false), start, end, flag);
            }
            if (bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flag);
            }
            if (clickSpan != null) {
                builder.setSpan(clickSpan, start, end, flag);
            }
        }
        pending = null;
        foregroundColor = UNSET_COLOR;
        fontSize = -1;
        bold = false;
        clickSpan = null;
    }
}
