package com.hjq.toast;

/** Stand-in for the Toaster library (com.hjq.toast): sees each toast first; true drops it. */
public interface IToastInterceptor {
    boolean intercept(ToastParams params);
}
