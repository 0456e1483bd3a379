/*
 * Runs on the UI thread to hand one log message to the log manager's logcat service, if one is
 * attached.
 */
package com.calvenia.vpn.manager.clash;

import com.github.kr328.clash.LogcatService;
import com.github.kr328.clash.core.model.LogMessage;

public final class LogPostTask implements Runnable {
    public final ClashLogManager logManager;
    public final LogMessage message;

    public LogPostTask(ClashLogManager clashLogManager, LogMessage logMessage) {
        this.logManager = clashLogManager;
        this.message = logMessage;
    }

    @Override
    public final void run() {
        LogcatService service = this.logManager.logcatService;
        // Checked again because the service may be cleared between posting this task and running
        // it.
        if (service != null) {
            service.d.l(this.message);
        }
    }
}
