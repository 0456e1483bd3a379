/*
 * Closes the third-party registration screen with RESULT_OK when a request succeeds. Modes 0, 1
 * and any other mode all do the same, and the received value is never read.
 */
package com.calvenia.vpn.ui;

import android.app.Activity;

import io.reactivex.functions.Consumer;

public final class RegisterByThirdResultHandler implements Consumer {

    public final RegisterByThirdActivity activity;
    public final int mode;

    public RegisterByThirdResultHandler(RegisterByThirdActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object ignored) {
        switch (mode) {
            case 0: {
                // The result is set before finish so that the screen that launched this one
                // receives it.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            }
            case 1: {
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
