package com.hjq.toast;

import android.util.Log;

/** Stand-in for the Toaster library (com.hjq.toast): logs the text of each toast and lets it through. */
public class ToastLogInterceptor implements IToastInterceptor {
    @Override
    public boolean intercept(ToastParams params) {
        Log.i("Toaster", String.valueOf(params.text));
        return false;
    }
}
