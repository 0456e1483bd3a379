/*
 * Stand-in for the VPN engine's service broadcasts (sent by the Clash service process, which can't
 * run here). The stand-in TunService reports through it, on the main thread: l() when the VPN has
 * started, p(reason) when it has stopped, q() when it went down without the app asking. Remote.h
 * follows l() and p().
 */
package com.github.kr328.clash.remote;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Broadcasts {
    /** Observers may add or remove themselves while being called. */
    public final Collection<Observer> c = new CopyOnWriteArrayList<>();

    public interface Observer {
        void d();

        /** The VPN has started. */
        void l();

        /** The VPN has stopped. */
        void p(String reason);

        /** The VPN went down without the app asking. */
        void q();

        void t();
    }

    public void started() {
        Remote.h = true;
        for (Observer observer : c) observer.l();
    }

    public void stopped(String reason) {
        Remote.h = false;
        for (Observer observer : c) observer.p(reason);
    }

    public void lost() {
        for (Observer observer : c) observer.q();
    }
}
