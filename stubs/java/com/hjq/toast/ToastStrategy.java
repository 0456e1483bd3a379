package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for the Toaster library (com.hjq.toast): shows the text as an Android toast on the
 * main thread, long for duration 1, short otherwise.
 */
public class ToastStrategy implements IToastStrategy {
    private final Application application;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ToastStrategy(Application application) {
        this.application = application;
    }

    @Override
    public void showToast(ToastParams params) {
        CharSequence text = params.text;
        int length = params.duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Runnable show = () -> Toast.makeText(application, text, length).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            handler.post(show);
        }
    }
}
