package me.jessyan.autosize;

import android.app.Application;

/**
 * Stand-in for the AndroidAutoSize library (me.jessyan.autosize): keeps the design width that
 * {@link AutoSizeCompat} scales to (0 = none set, no scaling).
 */
public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    Application application;
    int designWidthInDp;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) {
        this.designWidthInDp = designWidthInDp;
        return this;
    }
}
