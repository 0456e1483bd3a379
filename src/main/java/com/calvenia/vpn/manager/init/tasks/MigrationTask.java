/*
 * Runs InstallHelperCallable once and passes its result through two DispatchHandler steps while
 * switching threads: the callable runs on the main thread, the mapping on an io thread and the
 * success step back on the main thread; params is not read.
 */
package com.calvenia.vpn.manager.init.tasks;

import com.calvenia.datacenter.repository.DispatchHandler;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class MigrationTask extends Task {
    @Override
    public final Single run(HashMap params) {
        InstallHelperCallable callable = new InstallHelperCallable();
        // subscribeOn sits inside observeOn, so the callable is called on the main thread while
        // everything downstream starts on Schedulers.io.
        SingleObserveOn source = new SingleObserveOn<>(
                new SingleSubscribeOn<>(new SingleFromCallable<>(callable), AndroidSchedulers.mainThread()),
                Schedulers.io());
        DispatchHandler mapper = new DispatchHandler(24);
        SingleObserveOn mapped = new SingleObserveOn<>(new SingleMap<>(source, mapper),
                AndroidSchedulers.mainThread());
        // Runs on the main thread because of the observeOn above; doOnSuccess sees the mapped
        // value without changing it.
        DispatchHandler successHandler = new DispatchHandler(25);
        return new SingleDoOnSuccess<>(mapped, successHandler);
    }
}
