/*
 * Wraps a Single so that its result reaches subscribers on the Android main thread, and so that
 * HideLoadingAction runs once the Single ends or is disposed.
 */
package com.calvenia.uikit.util;

import com.calvenia.datacenter.repository.DispatchHandler;

import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleDoOnSubscribe;

/**
 * Subscribes with DispatchHandler(20) run on subscribe, after s.observeOn(AndroidSchedulers.mainThread()).
 */
public class LoadingSingleTransformer<T> implements SingleTransformer<T, T> {

    @Override
    public final SingleDoFinally apply(Single s) {

        // SingleDoFinally is outermost, so its action runs after success or error has been
        // delivered downstream, or on dispose.
        return new SingleDoFinally<T>(
                new SingleDoOnSubscribe<T>(
                        s.observeOn(AndroidSchedulers.mainThread()), new DispatchHandler(20)),
                new HideLoadingAction());
    }
}
