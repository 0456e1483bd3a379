/*
 * Runs when a delay test is canceled. It detaches the waiting emitters and the pending observer,
 * clears a failed value back to null, and fails every detached emitter with a "Delay test
 * canceled" ApiException.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.datacenter.http.exceptions.ApiException;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.LinkedList;

public final class DelayTestCancelAction implements Action {
    public final ClashNetManager.DelayTester tester;
    public final boolean useSecondary;

    public DelayTestCancelAction(ClashNetManager.DelayTester delayTester, boolean useSecondary) {
        this.tester = delayTester;
        this.useSecondary = useSecondary;
    }

    @Override
    public final void run() {
        ClashNetManager.DelayTester tester = this.tester;
        ArrayList emitters = new ArrayList<>(tester.emitters);
        tester.emitters = new LinkedList<>();
        tester.pendingObserver = null;
        // Only a value that isFailed reports gets cleared, so a delay already measured survives
        // cancellation; lastResult is reset together with it.
        if (useSecondary) {
            // The secondary test never touches result.
            if (ClashNetManager.DelayTester.isFailed(tester.delay)) {
                tester.lastResult = null;
                tester.setDelay(null);
            }
        } else if (ClashNetManager.DelayTester.isFailed(tester.result)) {
            tester.lastResult = null;
            tester.result = null;
            tester.setDelay(null);
        }
        // Each emitter receives its own exception instance.
        for (Object emitter : emitters) {
            ((SingleEmitter) emitter).onError(new ApiException("Delay test canceled", 0, null));
        }
    }
}
