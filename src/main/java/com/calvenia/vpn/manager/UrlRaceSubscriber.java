/*
 * Serves two roles over one list. As a DialogBuilder it builds a BuyVipActivityDialog from the
 * list, which MultiActionHandler fills with buy-VIP items. As a SingleOnSubscribe it treats the
 * list as URLs and starts a HEAD request to every one of them at once, feeding each outcome into
 * one SingleEmitter.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Dialog;

import com.calvenia.core.Wrapper;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpRequestSingle;
import com.calvenia.datacenter.http.HttpTimeoutInterceptor;
import com.calvenia.datacenter.http.HttpWrapper;
import com.calvenia.datacenter.http.modules.Api;
import com.calvenia.datacenter.manager.ErrorCountConsumer;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.ui.dialog.BuyVipActivityDialog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleResumeNext;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class UrlRaceSubscriber implements DialogManager.DialogBuilder, SingleOnSubscribe {
    public final List urls;

    public UrlRaceSubscriber(BuyVipActivityManager buyVipActivityManager, List list) {
        this.urls = list;
    }

    public UrlRaceSubscriber(List list) {
        this.urls = list;
    }

    @Override
    public Dialog create(Activity activity) {
        BuyVipActivityDialog buyVipActivityDialog = new BuyVipActivityDialog(activity, this.urls);
        buyVipActivityDialog.listener = new BuyVipDialogListener();
        return buyVipActivityDialog;
    }

    @Override
    public void subscribe(SingleEmitter singleEmitter) {
        // Every request subscription goes into this composite, which becomes the emitter's
        // disposable, so disposing the resulting Single disposes every request still pending.
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        List list = this.urls;
        int size = list.size();
        // One counter starting at zero, together with the URL count, is shared by every request's
        // error consumer, so failures are tallied across all URLs rather than per request.
        Wrapper wrapper = new Wrapper(0);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            CommonRepository commonRepository = CommonRepository.getInstance();
            commonRepository.getClass();
            AtomicInteger sequence = Api.sequence;
            HttpBuilder httpBuilder = new HttpBuilder(str);
            httpBuilder.resolveApiV2();
            Integer num = httpBuilder.timeout;
            // Each URL gets its own HttpBuilder and a HEAD call, with a call timeout only when the
            // builder has one. The response goes through a map step and an error-resume step bound
            // to that builder, runs on the io scheduler and is observed on the main thread.
            Single single = HttpWrapper.wrapSubscribeOn(new SingleResumeNext(new SingleMap(httpBuilder.createApiService().head(num == null ? null : HttpTimeoutInterceptor.Timeout.CallTimeout.create(num.intValue()), null, null, null, null, null, null, str), new HttpRequestSingle(httpBuilder, 2)), new HttpRequestSingle(httpBuilder, 0)).subscribeOn(Schedulers.io())).observeOn(AndroidSchedulers.mainThread());
            // The success consumer receives the emitter, this URL and the composite; the error
            // consumer receives the shared counter and the URL count.
            ConsumerSingleObserver consumerSingleObserver = new ConsumerSingleObserver(new PayOrderHandler(3, singleEmitter, str, compositeDisposable), new ErrorCountConsumer(wrapper, size, singleEmitter, 1));
            single.subscribe(consumerSingleObserver);
            compositeDisposable.add(consumerSingleObserver);
        }
        singleEmitter.setDisposable(compositeDisposable);
    }
}
