package com.calvenia.uikit.lifecycle;

import androidx.lifecycle.MutableLiveData;

/**
 * heldValue keeps the last setValue() value and is set before super.setValue() runs.
 */
public class HoldMutableLiveData<T> extends MutableLiveData<T> {

    // Last value passed to setValue()
    public Object heldValue;

    @Override
    public final void setValue(T value) {
        heldValue = value;
        super.setValue(value);
    }
}
