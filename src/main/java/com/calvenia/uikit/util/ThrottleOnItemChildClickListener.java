package com.calvenia.uikit.util;

import android.view.View;

import androidx.activity.ClickAndStringHelpers;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.WeakHashMap;

/**
 * Item child click listener that lets one click per child view through each second.
 */
public interface ThrottleOnItemChildClickListener extends OnItemChildClickListener {
    WeakHashMap<View, Long> lastClickTimes = new WeakHashMap<>();

    void onThrottleItemChildClick(int position);

    @Override
    default void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        ClickAndStringHelpers.throttleItemChildClick(this, adapter, view, position);
    }
}
