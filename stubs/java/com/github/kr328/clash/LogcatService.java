/*
 * Stand-in for the VPN engine's log recorder service (the Clash app's LogcatService, not served):
 * d keeps the latest log lines that ClashLogManager posts to it (l), for a log screen to read
 * (snapshot), and hands each new line to the screen that follows them; a screen in this process
 * binds it and takes it from the binder's service field.
 */
package com.github.kr328.clash;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.github.kr328.clash.core.model.LogMessage;

import kotlin.jvm.functions.Function1;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class LogcatService extends Service {
    public final Cache d = new Cache();

    @Override
    public IBinder onBind(Intent intent) {
        return new Local(this);
    }

    public static final class Local extends Binder {
        public final LogcatService service;

        Local(LogcatService service) {
            this.service = service;
        }
    }

    public static final class Cache {
        private static final int CAPACITY = 500;
        private final ArrayDeque<LogMessage> messages = new ArrayDeque<>();
        private Function1<Object, ?> listener;

        public synchronized void l(LogMessage message) {
            if (messages.size() == CAPACITY) messages.removeFirst();
            messages.addLast(message);
            if (listener != null) listener.invoke(message);
        }

        /** The lines kept so far; every later line goes to listener (null: to none). */
        public synchronized List<LogMessage> follow(Function1<Object, ?> listener) {
            this.listener = listener;
            return snapshot();
        }

        public synchronized List<LogMessage> snapshot() {
            return new ArrayList<>(messages);
        }
    }
}
