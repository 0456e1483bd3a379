package com.hjq.toast;

/** Stand-in for the Toaster library (com.hjq.toast): a toast look; none is set, toasts keep the system look. */
public interface IToastStyle {
}
