package com.calvenia.uikit.lifecycle;

import androidx.lifecycle.MutableLiveData;

/**
 * heldValue keeps the last k() value and is set before super.k() runs.
 */
public class HoldMutableLiveData<T> extends MutableLiveData<T> {

    // Last value passed to k()
    public Object heldValue;

    @Override
    public final void k(T value) {
        heldValue = value;
        super.k(value);
    }
}
