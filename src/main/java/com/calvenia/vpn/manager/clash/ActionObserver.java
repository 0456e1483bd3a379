/*
 * Wraps an HttpNotifyTask as a broadcast observer. Every p callback runs the task and ignores its
 * uuid argument, while d, l, q and t do nothing, and the observer never removes itself.
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.datacenter.http.HttpNotifyTask;
import com.github.kr328.clash.remote.Broadcasts;

class ActionObserver implements Broadcasts.Observer {
    public final HttpNotifyTask action;

    public ActionObserver(HttpNotifyTask action) {
        this.action = action;
    }

    @Override
    public final void d() {
    }

    @Override
    public final void l() {
    }

    @Override
    public final void p(String uuid) {
        action.run();
    }

    @Override
    public final void q() {
    }

    @Override
    public final void t() {
    }
}
