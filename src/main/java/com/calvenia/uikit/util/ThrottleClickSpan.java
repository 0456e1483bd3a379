package com.calvenia.uikit.util;

import android.os.SystemClock;
import android.view.View;
import android.text.style.ClickableSpan;

import java.util.WeakHashMap;

/**
 * Clickable span that lets one click per view through each second, by the same rule as
 * ThrottleClickListener.
 */
public abstract class ThrottleClickSpan extends ClickableSpan {
    public WeakHashMap<View, Long> clickTimes = new WeakHashMap<>();

    public abstract void onSpanClick();

    @Override
    public void onClick(View widget) {
        Long last = clickTimes.get(widget);
        long now = SystemClock.elapsedRealtime();
        if (now - (last == null ? 0L : last) > 1000) {
            clickTimes.put(widget, now);
            onSpanClick();
        }
    }
}
