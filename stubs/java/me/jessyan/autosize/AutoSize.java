package me.jessyan.autosize;

import android.app.Application;

/**
 * Stand-in for the AndroidAutoSize library (me.jessyan.autosize): screen adaptation is done by
 * {@link AutoSizeCompat}; init only keeps the application in {@link AutoSizeConfig}.
 */
public final class AutoSize {
    private AutoSize() {
    }

    public static void checkAndInit(Application application) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.application == null) {
            config.application = application;
        }
    }
}
