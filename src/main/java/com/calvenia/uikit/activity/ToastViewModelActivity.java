/*
 * Observes the ViewModel's toast LiveData with this activity as lifecycle owner, passing flag 1 to
 * ToastObserver.
 */
package com.calvenia.uikit.activity;

import com.calvenia.uikit.lifecycle.ToastViewModel;

import observers.ToastObserver;

public abstract class ToastViewModelActivity<T extends ToastViewModel> extends ViewModelActivity<T> {

    public static final int DEFAULT_OBSERVER_FLAG = 0;

    @Override
    public void observeViewModel() {
        viewModel.toastLiveData.liveData.observe(this /* lifecycle owner */ , new ToastObserver(this,
                1));
    }
}
