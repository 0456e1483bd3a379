/*
 * Abstract binding for one log-message row. It holds the bound LogMessage in a public field, and
 * the implementation's setLogMessage stores the value and schedules the rebind.
 */
package com.calvenia.vpn.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.core.model.LogMessage;

public abstract class AdapterLogMessageBinding extends ViewDataBinding {

    public static final int layoutId = 0;

    public LogMessage logMessage;

    public AdapterLogMessageBinding(Object component, int localFieldCount, View root) {
        super(component, root, localFieldCount);
    }

    public abstract void setLogMessage(LogMessage logMessage);
}
