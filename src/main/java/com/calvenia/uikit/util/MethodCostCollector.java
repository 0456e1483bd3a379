package com.calvenia.uikit.util;

import android.os.SystemClock;

/**
 * Shared stopwatch for the lifecycle timing logs: start() marks the time, elapsed() and getCost()
 * tell the milliseconds since the last start.
 */
public final class MethodCostCollector {
    private static final MethodCostCollector instance = new MethodCostCollector();

    private long startTime = SystemClock.elapsedRealtime();

    public static MethodCostCollector getInstance() {
        return instance;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public long elapsed() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    public long getCost() {
        return elapsed();
    }
}
