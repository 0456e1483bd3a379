/*
 * Stand-in for the VPN engine's service log (the Clash common module's Log): the app installs the
 * Logger a; the stand-in service writes its own events there.
 */
package com.github.kr328.clash.common.log;

public final class Log {
    public static Logger a;

    private Log() {
    }

    public interface Logger {
        /** verbose */
        void a(String message);

        /** error */
        void b(String message, Throwable throwable);

        /** warning */
        void c(String message);

        /** info */
        void d(String message);
    }
}
