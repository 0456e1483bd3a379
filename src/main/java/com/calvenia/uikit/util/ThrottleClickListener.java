package com.calvenia.uikit.util;

import android.view.View;

import androidx.activity.ClickAndStringHelpers;

import java.util.WeakHashMap;

/**
 * Click listener that lets one click per view through each second; onThrottleClick gets the
 * clicks that pass.
 */
public interface ThrottleClickListener extends View.OnClickListener {
    /**
     * Interface fields are implicitly static, so all implementations share this one map of the
     * last accepted click time per view.
     */
    WeakHashMap<View, Long> lastClickTimes = new WeakHashMap<>();

    void onThrottleClick(View v);

    @Override
    default void onClick(View v) {
        ClickAndStringHelpers.throttleClick(this, v);
    }
}
