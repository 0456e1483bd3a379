/*
 * Stand-in for the VPN engine's step that puts one log line on the log screen (a block of the
 * Clash design module's LogcatDesign, not served): run in the design's scope, on the main thread,
 * it appends the message to the screen's list.
 */
package com.github.kr328.clash.design;

import com.github.kr328.clash.LogcatActivity;
import com.github.kr328.clash.core.model.LogMessage;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class LogcatDesign$adapter$1$1 implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private final LogMessage message;
    private final LogcatActivity activity;

    public LogcatDesign$adapter$1$1(LogMessage message, LogcatActivity activity, Continuation<?> completion) {
        this.message = message;
        this.activity = activity;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        activity.add(message);
        return Unit.INSTANCE;
    }
}
