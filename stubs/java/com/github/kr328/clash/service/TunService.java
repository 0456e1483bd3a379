/*
 * Stand-in for the VPN engine's VpnService (the Clash TunService, which can't run here). It is a
 * plain Service whose start and bind succeed; it opens no tunnel. Because a started service does
 * not run here, ServicesKt.b calls start() once TunService has been started: the VPN counts as
 * running, a receiver waits for the app's stop request (Intents.d), and Broadcasts l() reports
 * the start. The stop request stops the service and reports p(reason); a service destroyed while
 * running reports p(reason) and then q().
 */
package com.github.kr328.clash.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.github.kr328.clash.common.constants.Intents;
import com.github.kr328.clash.common.log.Log;
import com.github.kr328.clash.core.Clash;
import com.github.kr328.clash.core.model.LogMessage;
import com.github.kr328.clash.remote.Remote;
import com.github.kr328.clash.service.store.ServiceStore;

public class TunService extends Service {
    /** The application the stop receiver is registered on while the VPN runs, else null. */
    private static Context runningIn;
    private static BroadcastReceiver stopReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onDestroy() {
        if (runningIn != null) {
            stop("VPN service destroyed");
            Remote.e.lost();
        }
        super.onDestroy();
    }

    /** Starts the VPN on the main thread and reports Broadcasts l(), also when it already runs. */
    public static void start(Context context) {
        Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (runningIn != app) {
                runningIn = app;
                stopReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context receiverContext, Intent intent) {
                        stop("stop requested");
                    }
                };
                IntentFilter filter = new IntentFilter(Intents.d);
                if (Build.VERSION.SDK_INT >= 33) {
                    app.registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    app.registerReceiver(stopReceiver, filter);
                }
                ServiceStore store = new ServiceStore(app);
                report("VPN started, access control " + store.a() + " (" + store.b().size() + " apps)");
            }
            Remote.e.started();
        });
    }

    private static void stop(String reason) {
        Context app = runningIn;
        if (app == null) return;
        runningIn = null;
        app.unregisterReceiver(stopReceiver);
        stopReceiver = null;
        app.stopService(new Intent(app, TunService.class));
        report("VPN stopped: " + reason);
        Remote.e.stopped(reason);
    }

    private static void report(String message) {
        if (Log.a != null) Log.a.d(message);
        Clash.log(LogMessage.Level.Info, message);
    }
}
