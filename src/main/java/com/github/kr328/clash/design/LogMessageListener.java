/*
 * Kotlin function object that takes each log message it receives and launches a coroutine in the
 * design's scope, with an empty context and default start. It hands the message and the activity
 * to the coroutine body, then returns Unit.
 */
package com.github.kr328.clash.design;

import com.github.kr328.clash.LogcatActivity;
import com.github.kr328.clash.core.model.LogMessage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

// 日志消息监听器实现
public final class LogMessageListener implements Function1 {
  public final LogcatDesign design;
  public final LogcatActivity activity;

  public LogMessageListener(LogcatDesign design, LogcatActivity activity) {
    this.design = design;
    this.activity = activity;
  }

  @Override
  public final Object invoke(Object logMessage) {
    // An argument that is not a LogMessage fails here with ClassCastException, before anything is
    // launched.
    final LogMessage log = (LogMessage) logMessage;
    BuildersKt.launch(
        this.design,
        EmptyCoroutineContext.INSTANCE,
        CoroutineStart.DEFAULT,
        new LogcatDesign$adapter$1$1(log, this.activity, null)
    );
    return Unit.INSTANCE;
  }
}
