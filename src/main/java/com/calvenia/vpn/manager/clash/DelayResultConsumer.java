/*
 * Completes one DelayTester run in RxJava, where mode 0 handles a measured delay and any other
 * mode handles a failure. In both cases it detaches the waiting emitters and the pending observer,
 * stores the outcome on the tester, and then settles every detached emitter with the value or the
 * error.
 */
package com.calvenia.vpn.manager.clash;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.LinkedList;

public final class DelayResultConsumer implements Consumer {
    public final int mode;
    public final ClashNetManager.DelayTester tester;
    public final boolean useSecondary;

    public DelayResultConsumer(ClashNetManager.DelayTester delayTester, boolean useSecondary, int mode) {
        this.mode = mode;
        this.tester = delayTester;
        this.useSecondary = useSecondary;
    }

    @Override
    public final void accept(Object obj) {
        ClashNetManager.DelayTester tester = this.tester;
        switch (this.mode) {
            case 0: {
                Long delay = (Long) obj;
                // The emitters are copied and the list replaced before any callback runs, so
                // emitters added while notifying wait for the next run instead of being settled by
                // this one.
                ArrayList emitters = new ArrayList<>(tester.emitters);
                tester.emitters = new LinkedList<>();
                tester.pendingObserver = null;
                // A secondary result updates only the current delay and leaves result
                // unchanged.
                if (useSecondary) {
                    tester.setDelay(delay);
                } else {
                    tester.result = delay;
                    tester.setDelay(delay);
                }
                for (Object emitter : emitters) {
                    ((SingleEmitter) emitter).onSuccess(delay);
                }
                return;
            }
            default: {
                Throwable e = (Throwable) obj;
                // A failed test is recorded as a timeout
                Long delay = -1L;
                ArrayList emitters = new ArrayList<>(tester.emitters);
                tester.emitters = new LinkedList<>();
                tester.pendingObserver = null;
                if (useSecondary) {
                    tester.setDelay(delay);
                } else {
                    tester.result = delay;
                    tester.setDelay(delay);
                }
                for (Object emitter : emitters) {
                    ((SingleEmitter) emitter).onError(e);
                }
                return;
            }
        }
    }
}
