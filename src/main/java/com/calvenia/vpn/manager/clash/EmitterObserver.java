/*
 * Turns one broadcast into the result of an RxJava Single. The first l callback removes this
 * observer from Remote.e.c and then completes the emitter with true, and the other four callbacks
 * ignore their broadcasts.
 */
package com.calvenia.vpn.manager.clash;

import com.github.kr328.clash.remote.Broadcasts;
import com.github.kr328.clash.remote.Remote;

import io.reactivex.SingleEmitter;

class EmitterObserver implements Broadcasts.Observer {
    public final SingleEmitter emitter;

    public EmitterObserver(SingleEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void d() {
    }

    @Override
    public final void l() {
        Remote.e.c.remove(this);
        emitter.onSuccess(true);
    }

    @Override
    public final void p(String str) {
    }

    @Override
    public final void q() {
    }

    @Override
    public final void t() {
    }
}
