/*
 * Abstract base for the fetch-status dialog binding; it passes the component, root view and local
 * field count to ViewDataBinding.
 */
package com.calvenia.vpn.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class DialogFetchStatusBinding extends ViewDataBinding {

    public DialogFetchStatusBinding(Object component, int localFieldCount, View root) {
        super(component, root, localFieldCount);
    }
}
