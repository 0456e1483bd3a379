/*
 * MutableLiveData subclass that adds no behaviour or members of its own.
 */
package com.calvenia.uikit.lifecycle;

import androidx.lifecycle.MutableLiveData;

public class DiffMutableLiveData<T> extends MutableLiveData<T> {
}
