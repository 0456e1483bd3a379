/*
 * Binding for the fetch-status dialog, which has no variables or expressions. Its progress
 * indicator and text are listed only by id, executeBindings just clears the dirty flag, and
 * setVariable declines every id.
 */
package com.calvenia.vpn.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.aerofleck.odyssey.R;

public class DialogFetchStatusBindingImpl extends DialogFetchStatusBinding {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The two views are looked up by id and placed in slots 1 and 2.
        sViewsWithIds.put(R.id.progress_indicator, 1);
        sViewsWithIds.put(R.id.text, 2);
    }

    /**
     * Starts at 0, so hasPendingBindings returns false until invalidateAll sets bit 1.
     */
    public long mDirtyFlags;

    public DialogFetchStatusBindingImpl(Object component, int localFieldCount, View root) {
        super(component, localFieldCount, root);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
