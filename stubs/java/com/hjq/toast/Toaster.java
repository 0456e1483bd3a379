package com.hjq.toast;

import android.app.Application;

/**
 * Stand-in for the Toaster library (com.hjq.toast): init() keeps the application and the strategy
 * that shows Android toasts; show(ToastParams) fills the unset values of a toast with the shared
 * ones, lets the interceptor see it and hands it to the strategy.
 */
public final class Toaster {
    private static Application application;
    private static IToastStrategy strategy;
    private static IToastStyle style;
    private static IToastInterceptor interceptor;

    private Toaster() {
    }

    public static void init(Application app) {
        application = app;
        strategy = new ToastStrategy(app);
    }

    public static boolean isInit() {
        return application != null && strategy != null;
    }

    public static void show(ToastParams params) {
        if (!isInit()) {
            throw new IllegalStateException("Toaster has not been initialized");
        }
        if (params.text == null || params.text.length() == 0) {
            return;
        }
        if (params.strategy == null) {
            params.strategy = strategy;
        }
        if (params.interceptor == null) {
            if (interceptor == null) {
                interceptor = new ToastLogInterceptor();
            }
            params.interceptor = interceptor;
        }
        if (params.style == null) {
            params.style = style;
        }
        if (params.interceptor.intercept(params)) {
            return;
        }
        if (params.duration == -1) {
            params.duration = params.text.length() > 20 ? 1 : 0;
        }
        params.strategy.showToast(params);
    }
}
