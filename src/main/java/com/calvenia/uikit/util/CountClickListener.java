/*
 * A click listener contract supplying an interval, a target count and a reach callback, with one
 * shared weak map.
 */
package com.calvenia.uikit.util;

import android.view.View;

import java.util.WeakHashMap;

public interface CountClickListener extends View.OnClickListener {
    WeakHashMap clickCounts = new WeakHashMap();
    long getIntervalMillis();
    int getCount();
    void onCountReached();
}
