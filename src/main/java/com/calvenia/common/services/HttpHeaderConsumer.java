/*
 * Loads the device headers once and shares the result with every waiting subscriber. With type 0
 * this class is the SingleOnSubscribe behind HttpHeaderImpl.getHeaders. With type 1 it receives
 * the loaded IDs, and with type 2 it receives an error. All three roles share HttpHeaderImpl's
 * state and pendingEmitters.
 */
package com.calvenia.common.services;

import android.text.TextUtils;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IMigration;
import com.calvenia.datacenter.DataCenter;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class HttpHeaderConsumer implements SingleOnSubscribe, Consumer {

    public final int type;
    public final HttpHeaderImpl httpHeader;

    public HttpHeaderConsumer(HttpHeaderImpl httpHeader, int type) {
        this.type = type;
        this.httpHeader = httpHeader;
    }

    @Override
    public void accept(Object obj) {
        if (type != 1) {
            Throwable error = (Throwable) obj;
            LinkedList<SingleEmitter<Boolean>> emitters = httpHeader.pendingEmitters;
            // Resetting the state to 0 lets the next subscriber start a fresh load instead of
            // waiting forever.
            httpHeader.state = 0;
            // The queue is copied and cleared before anyone is notified. A subscriber that
            // subscribes again from its callback is then handled by the new state, and it is
            // neither notified twice nor allowed to change the list being iterated.
            List<SingleEmitter<Boolean>> emitterList = new ArrayList<>(emitters);
            emitters.clear();
            for (SingleEmitter<Boolean> emitter : emitterList) {
                emitter.onError(error);
            }
        } else {
            // Expects a two-element array with the machine code first, then the OAID; an empty
            // value leaves the existing header untouched.
            Object[] objects = (Object[]) obj;
            LinkedList<SingleEmitter<Boolean>> emitters = httpHeader.pendingEmitters;
            String machineCode = (String) objects[0];
            String oaid = (String) objects[1];
            if (!TextUtils.isEmpty(machineCode)) {
                DataCenter.getInstance().headers.put("machinecode", machineCode);
            }
            if (!TextUtils.isEmpty(oaid)) {
                DataCenter.getInstance().headers.put("oaid", oaid);
            }
            // From here on, subscribe answers true at once without loading again.
            httpHeader.state = 2;
            List<SingleEmitter<Boolean>> emitterList = new ArrayList<>(emitters);
            emitters.clear();
            for (SingleEmitter<Boolean> emitter : emitterList) {
                emitter.onSuccess(true);
            }
        }
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        LinkedList<SingleEmitter<Boolean>> emitters = httpHeader.pendingEmitters;
        // 0: not loaded, 1: loading, 2: loaded
        switch (httpHeader.state) {
            // For example, A subscribes at state 0 and starts the load (state 1), and B subscribes
            // meanwhile and is queued. On success both receive true and the state becomes 2.
            case 0:
                emitters.add(emitter);
                httpHeader.state = 1;
                Single migration = CentralHub.getInstance(IMigration.class)
                        .migrate()
                        .observeOn(AndroidSchedulers.mainThread());
                SingleFlatMap headers = new SingleFlatMap<>(migration, new androidx.core.view.accessibility.DeviceIdSteps(28));
                AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(headers).subscribe(
                        new HttpHeaderConsumer(httpHeader, 1),
                        new HttpHeaderConsumer(httpHeader, 2)
                );
                break;
            case 1:
                emitters.add(emitter);
                break;
            case 2:
                emitter.onSuccess(true);
                break;
        }
    }
}
