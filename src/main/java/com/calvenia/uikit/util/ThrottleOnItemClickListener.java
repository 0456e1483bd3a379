/*
 * onItemClick passes every adapter item click to ClickAndStringHelpers.throttleItemClick.
 * Implementers put their handling in onThrottleItemClick, which receives only the position.
 */
package com.calvenia.uikit.util;

import android.view.View;

import androidx.activity.ClickAndStringHelpers;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.WeakHashMap;

/**
 * Item click listener that lets one click per item view through each second.
 */
public interface ThrottleOnItemClickListener extends OnItemClickListener {
    /**
     * As an interface field, this map is static and shared by every implementation, and its weak
     * keys let unreferenced views drop out.
     */
    WeakHashMap<View, Long> lastClickTimes = new WeakHashMap<>();

    void onThrottleItemClick(int position);

    @Override
    default void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        ClickAndStringHelpers.throttleItemClick(this, adapter, view, position);
    }
}
