/*
 * Base class for the rule-list download managers, supplying how a rule value is loaded and what
 * happens after it changes. createLoader wraps a RulesFileLoader in a Single that runs on the
 * RxJava io scheduler and yields false when the load fails. onValueChanged hands each new value to
 * the optional Listener, and every ApiConfigChangedEvent delivered on the main thread triggers
 * refresh. Subclasses supply the stored value, the default, the fetched value and what to persist
 * after a load.
 */
package com.calvenia.datacenter.manager.rule.download;

import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.manager.BaseDownloadManager;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.RulesFileLoader;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleOnErrorReturn;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseRuleManager extends BaseDownloadManager {

    public Listener listener;

    public BaseRuleManager(String tag) {
        super(tag);

        // Registering in the constructor means each instance receives ApiConfigChangedEvent as
        // soon as it is built, before any subclass constructor body runs.
        CommonRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public final SingleOnErrorReturn createLoader(String value) {
        RulesFileLoader loader = new RulesFileLoader(value, 9);
        Single subscribeOn = new SingleCreate<>(loader).subscribeOn(Schedulers.io());
        // a failed load yields false instead of an error
        Boolean fallback = Boolean.FALSE;
        return new SingleOnErrorReturn<>(subscribeOn, null, fallback);
    }

    @Override
    public final void onValueChanged(String value) {
        // The field is copied to a local, so the null check and the call use the same reference
        // even if listener is reassigned in between.
        Listener listener = this.listener;
        if (listener != null) {
            listener.onRuleReady(value);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent ignored) {
        refresh();
    }

    public interface Listener {
        void onRuleReady(String value);
    }

}
