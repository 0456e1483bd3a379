/*
 * A Runnable that carries three untyped payloads and reads them according to kind. Kind 0 expects
 * HttpMethods, HttpBuilder and a url string, and tells every registered listener about a network
 * error. Any other kind expects two Wrapper objects and a SingleEmitter: it detaches the observers
 * held in both wrappers and then completes the emitter with TRUE.
 */
package com.calvenia.datacenter.http;

import com.calvenia.core.Wrapper;
import com.github.kr328.clash.remote.Broadcasts;
import com.github.kr328.clash.remote.Remote;

import io.reactivex.SingleEmitter;

import java.util.Objects;

import java.util.ArrayList;

public final class HttpNotifyTask implements Runnable {
    public final Object extra;
    public final Object primary;
    public final Object secondary;
    public final int kind;

    public HttpNotifyTask(int kind, Object primary, Object secondary, Object extra) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object extra = this.extra;
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (i) {
            case 0:
                HttpMethods httpMethods = (HttpMethods) primary;
                HttpBuilder httpBuilder = (HttpBuilder) secondary;
                String str = (String) extra;
                // The loop runs over a copy of the listener list, so a listener that adds or
                // removes listeners inside onNetError does not disturb it.
                ArrayList arrayList = new ArrayList(httpMethods.listeners);
                int size = arrayList.size();
                int index = 0;
                while (index < size) {
                    Object listener = arrayList.get(index);
                    index++;
                    ((HttpMethods.Listener) listener).onNetError(httpBuilder, str);
                }
                return;
            default:
                Wrapper wrapper = (Wrapper) primary;
                Wrapper wrapper2 = (Wrapper) secondary;
                SingleEmitter emitter = (SingleEmitter) extra;
                int remoteFlag = Remote.a;
                Object observerValue = wrapper.value;
                // Both wrapped values must be set before this runs. A null value throws
                // NullPointerException before anything is removed or the emitter is signalled.
                Objects.requireNonNull(observerValue);
                Remote.Observer observer = (Remote.Observer) observerValue;
                Remote.g.remove(observer);
                Broadcasts broadcasts = Remote.e;
                Object broadcastObserverValue = wrapper2.value;
                Objects.requireNonNull(broadcastObserverValue);
                broadcasts.c.remove((Broadcasts.Observer) broadcastObserverValue);
                emitter.onSuccess(Boolean.TRUE);
                return;
        }
    }
}
