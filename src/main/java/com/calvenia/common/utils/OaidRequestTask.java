/*
 * Resolves the device OAID once and shares it among subscribers. subscribe runs under the helper's
 * monitor and emits a cached result or parks the emitter as an OAIDHelper listener. The first
 * caller also starts the library query through OaidFallbackTask, with a five-second timeout.
 * accept then acts as that query's subscriber: tag 1 checks and caches the value, and any other
 * tag logs the error and fails every waiting listener.
 */
package com.calvenia.common.utils;

import android.text.TextUtils;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleTimeout;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class OaidRequestTask implements SingleOnSubscribe, Consumer {
    private final OAIDHelper helper;
    private final int kind;

    public OaidRequestTask(OAIDHelper helper, int tag) {
        this.kind = tag;
        this.helper = helper;
    }

    @Override
    public void subscribe(final SingleEmitter emitter) {
        final OAIDHelper helper = this.helper;
        // Locking the helper joins the loaded check, the listener add and the loading flag into
        // one step, so two subscribers cannot both start a query or miss a result stored by
        // accept, which locks the same object.
        synchronized (helper) {
            if (helper.loaded) {
                if (TextUtils.isEmpty(helper.oaid)) {
                    emitter.onError(new Throwable(Utils.getApp().getString(R.string.common_failed)));
                } else {
                    emitter.onSuccess(helper.oaid);
                }
            } else {
                helper.listeners.add(new OAIDHelper.Listener() {
                    @Override
                    public void onFailure() {
                        helper.listeners.remove(this);
                        Throwable e = new Throwable(Utils.getApp().getString(R.string.common_failed));
                        emitter.onError(e);
                    }

                    @Override
                    public void onSuccess(String oaid) {
                        helper.listeners.remove(this);
                        emitter.onSuccess(oaid);
                    }
                });
                // A query is already running; this subscriber waits on its listener.
                if (helper.loading) {
                    return;
                }
                helper.loading = true;
                OaidFallbackTask sdkTask = new OaidFallbackTask();
                Single single = new SingleCreate<>(sdkTask).subscribeOn(AndroidSchedulers.mainThread());
                TimeUnit unit = TimeUnit.SECONDS;
                Scheduler scheduler = Schedulers.computation();
                ObjectHelper.requireNonNull(unit, "unit is null");
                ObjectHelper.requireNonNull(scheduler, "scheduler is null");
                // Fails with a TimeoutException if no value arrives within 5 seconds; the null
                // fallback means no other source is tried.
                SingleTimeout timeout = new SingleTimeout<>(single, 5L, unit, scheduler, null);
                AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(timeout)
                        .subscribe(new OaidRequestTask(helper, 1), new OaidRequestTask(helper, 2));
            }
        }
    }

    @Override
    public void accept(Object o) {
        Throwable e;
        switch (kind) {
            case 1:
                synchronized (helper) {
                    String oaid = (String) o;
                    // Rejects values made only of zeros and hyphens, such as
                    // 00000000-0000-0000-0000-000000000000, the same as an empty result.
                    if (TextUtils.isEmpty(oaid) || oaid.matches("[0-]+")) {
                        helper.notifyFailed();
                    } else {
                        // loaded is set before notifying, so a subscriber arriving afterwards
                        // reads the cached oaid.
                        helper.loaded = true;
                        helper.oaid = oaid;
                        for (OAIDHelper.Listener listener : new ArrayList<OAIDHelper.Listener>(helper.listeners)) {
                            listener.onSuccess(oaid);
                        }
                    }
                }
                break;
            default:
                // Errors, including the timeout, are logged before the waiting subscribers are
                // failed.
                e = (Throwable) o;
                CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.common.utils.OAIDHelper", "get oaid failed", e);
                synchronized (helper) {
                    helper.notifyFailed();
                }
                break;
        }
    }
}
