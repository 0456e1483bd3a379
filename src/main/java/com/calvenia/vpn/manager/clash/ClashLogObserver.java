/*
 * Receives core log messages, writes each one to the central logger at warn level, and when the
 * log manager holds a logcat service, posts a LogPostTask on the UI thread to pass the message on.
 */
package com.calvenia.vpn.manager.clash;

import com.blankj.utilcode.util.ThreadUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.github.kr328.clash.core.model.LogMessage;
import com.github.kr328.clash.service.remote.ILogObserver;

public final class ClashLogObserver implements ILogObserver {
    public final ClashLogManager logManager;

    public ClashLogObserver(ClashLogManager clashLogManager) {
        this.logManager = clashLogManager;
    }

    @Override
    public final void onLog(LogMessage message) {
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.vpn.manager.clash.ClashLogManager", "[clash]: " + message.a + " " + message.b);
        ClashLogManager manager = this.logManager;
        // Checked here so no UI-thread post is made while no service is attached.
        if (manager.logcatService != null) {
            ThreadUtils.runOnUiThread(new LogPostTask(manager, message));
        }
    }
}
