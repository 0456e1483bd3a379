/*
 * Relays one node's delay change to every ClashNetManager listener under the node's proxy name.
 * When the new delay counts as a timeout, it recounts the timed-out testers across the manager and
 * passes that count to setMode.
 */
package com.calvenia.vpn.manager.clash;

import java.util.ArrayList;

public final class DelayResultNotifier implements ClashNetManager.DelayTester.Listener {
    public final ClashNetManager netManager;
    public final ClashNetManager.DelayTestNodeBean node;

    public DelayResultNotifier(ClashNetManager clashNetManager, ClashNetManager.DelayTestNodeBean delayTestNodeBean) {
        this.netManager = clashNetManager;
        this.node = delayTestNodeBean;
    }

    @Override
    public final void onDelayChanged(Long l) {
        String str = this.node.proxyName;
        ClashNetManager clashNetManager = this.netManager;
        // Iterates over a copy, so listeners may add or remove themselves during the callback.
        for (Object listener : new ArrayList<>(clashNetManager.listeners)) {
            ((ClashNetManager.Listener) listener).onDelayChanged(str, l);
        }
        if (ClashNetManager.DelayTester.isTimeout(l)) {
            // Count the testers whose current delay is a timeout
            int i = 0;
            for (ClashNetManager.DelayTester tester
                    : clashNetManager.delayTesters.values()) {
                if (ClashNetManager.DelayTester.isTimeout(tester.delay)) {
                    i++;
                }
            }
            // Example: with three testers of which two report timeouts, setMode receives 2; a
            // change that is not a timeout skips the recount.
            clashNetManager.setMode(i);
        }
    }
}
