/*
 * A Disposable whose dispose schedules the wrapped runnable on the Android main thread; isDisposed
 * always reports false, so each dispose call schedules the runnable again.
 */
package com.calvenia.uikit.util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

class MainThreadDismissDisposable implements Disposable {
    public final Runnable runnable;
    public MainThreadDismissDisposable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final boolean isDisposed() {
        return false;
    }

    @Override
    public final void dispose() {
        AndroidSchedulers.mainThread().scheduleDirect(runnable);
    }
}
