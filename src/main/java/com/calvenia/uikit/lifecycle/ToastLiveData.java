/*
 * Holder for a single untyped MutableLiveData that is created with the holder and never replaced.
 */
package com.calvenia.uikit.lifecycle;

import androidx.lifecycle.MutableLiveData;

public class ToastLiveData {

    public final MutableLiveData<Object> liveData = new MutableLiveData<>();
}
