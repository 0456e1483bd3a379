package com.hjq.toast;

/** Stand-in for the Toaster library (com.hjq.toast): shows a toast. */
public interface IToastStrategy {
    void showToast(ToastParams params);
}
