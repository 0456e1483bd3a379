/*
 * LifecycleViewModel that also owns one ToastLiveData holder per instance.
 */
package com.calvenia.uikit.lifecycle;

public class LifecycleToastViewModel extends LifecycleViewModel {

    public final ToastLiveData toastLiveData = new ToastLiveData();
}
