/*
 * Routes Android memory-pressure callbacks into one releaseMemory hook: onLowMemory always calls
 * it, onTrimMemory calls it at UI-hidden level or higher and at running-critical, and
 * configuration changes are ignored.
 */
package com.calvenia.datacenter.base;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public abstract class MemoryCleanable implements ComponentCallbacks2 {

    @Override
    public final void onTrimMemory(int level) {
        if (level >= TRIM_MEMORY_BACKGROUND) {
            releaseMemory();
        } else if (level >= TRIM_MEMORY_UI_HIDDEN || level == TRIM_MEMORY_RUNNING_CRITICAL) {
            releaseMemory();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public final void onLowMemory() {
        releaseMemory();
    }

    public abstract void releaseMemory();
}
