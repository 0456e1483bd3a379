/*
 * Disposable handed to one subscriber waiting on a DelayTester. Disposing it removes that
 * subscriber's emitter from the tester's list. When the last emitter leaves, it also disposes the
 * tester's running test and clears pendingObserver, so later waiters start from no pending test.
 */
package com.calvenia.vpn.manager.clash;

import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;

class DelayTesterEmitterDisposable implements Disposable {
    public final ClashNetManager.DelayTester tester;

    public final SingleEmitter emitter;

    public DelayTesterEmitterDisposable(ClashNetManager.DelayTester delayTester, SingleEmitter singleEmitter) {
        this.tester = delayTester;
        this.emitter = singleEmitter;
    }

    @Override
    public final void dispose() {
        this.tester.emitters.remove(this.emitter);
        // Cancel the running test once no subscriber is waiting for it anymore.
        if (this.tester.emitters.isEmpty() && this.tester.pendingObserver != null) {
            this.tester.pendingObserver.dispose();
            this.tester.pendingObserver = null;
        }
    }

    @Override
    public final boolean isDisposed() {
        return false;
    }
}
