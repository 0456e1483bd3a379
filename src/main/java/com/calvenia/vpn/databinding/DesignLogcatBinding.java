/*
 * Abstract binding for the logcat screen. It holds the design and the selection-mode flag, both
 * set through the abstract setters, plus the activity bar and recycler view that the
 * implementation's constructor passes in. The local field count of 1 gives the single observable
 * slot the implementation uses for the design's surface.
 */
package com.calvenia.vpn.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.LogcatDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.AppRecyclerView;

public abstract class DesignLogcatBinding extends ViewDataBinding {

    public static final int layoutId = 0;

    public LogcatDesign design;
    public boolean isSelectionMode;
    public final ActivityBarLayout activityBarLayout;
    public final AppRecyclerView recyclerView;

    public DesignLogcatBinding(DataBindingComponent component, View view, ActivityBarLayout activityBar, AppRecyclerView recycler) {
        super(component, view, 1);
        activityBarLayout = activityBar;
        recyclerView = recycler;
    }

    public abstract void setDesign(LogcatDesign design);
    public abstract void enableSelectionMode();
}
