/*
 * Handles success results on the registration screen. Modes 0 and 1 start the code countdown,
 * while mode 2 and any other mode close the screen with RESULT_OK. The received value is not read.
 */
package com.calvenia.vpn.ui;

import android.app.Activity;

import io.reactivex.functions.Consumer;

public final class RegisterResultHandler implements Consumer {

    public final RegisterActivity activity;
    public final int mode;

    public RegisterResultHandler(RegisterActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object ignored) {
        switch (mode) {
            case 0: {
                activity.codeCountdown.start();
                break;
            }
            case 1: {
                activity.codeCountdown.start();
                break;
            }
            case 2: {
                // The result is set before finish so the launching screen sees RESULT_OK.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
            default: {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
        }
    }

}
