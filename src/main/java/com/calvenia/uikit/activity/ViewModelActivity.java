/*
 * Once the base onCreate succeeds, this gets the ViewModel named by the subclass's type argument
 * from a provider scoped to this activity. It then calls observeViewModel, so overrides can rely
 * on viewModel being set.
 */
package com.calvenia.uikit.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.ParameterizedType;

public abstract class ViewModelActivity<T extends ViewModel> extends BaseActivity {

    public T viewModel;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When init failed, no ViewModel is created and viewModel stays null.
        if (initFailed) {
            return;
        }

        // The subclass names its ViewModel class as the type argument, e.g.
        // ToastViewModelActivity<ServerListViewModel>.
        viewModel = new ViewModelProvider(this).get((Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);

        observeViewModel();
    }

    public void observeViewModel() {

    }
}
