/*
 * AutoDisposeViewModel that owns a final ToastLiveData holder, one per instance.
 */
package com.calvenia.uikit.lifecycle;

public class ToastViewModel extends AutoDisposeViewModel {

    public final ToastLiveData toastLiveData = new ToastLiveData();
}
