package com.hjq.toast;

/**
 * Stand-in for the Toaster library (com.hjq.toast): the values of one toast. duration 0 is short,
 * 1 is long, -1 lets the caller choose by text length.
 */
public class ToastParams {
    public CharSequence text;
    public int duration;
    public IToastStrategy strategy;
    public IToastStyle style;
    public IToastInterceptor interceptor;
}
