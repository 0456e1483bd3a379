package com.hjq.toast;

import android.app.Application;

/**
 * Stand-in for the Toaster library (com.hjq.toast): holds the shared toast settings that the
 * app's ToastManager reads. a = the application, b = the strategy that shows a toast,
 * c = the style (none: the system toast look), d = the interceptor, created by the caller.
 */
public final class Toaster {
    public static Application a;
    public static IToastStrategy b;
    public static IToastStyle c;
    public static IToastInterceptor d;

    private Toaster() {
    }

    public static void init(Application application) {
        a = application;
        b = new ToastStrategy(application);
    }
}
