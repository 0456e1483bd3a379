/*
 * Stand-in for the VPN engine's connection to its remote service (the Clash service process,
 * which can't run here). setServiceActive(true) binds the stand-in RemoteService; each connect
 * calls a(true) on every observer in g, each disconnect a(false). e carries the service
 * broadcasts; h is true while the VPN runs.
 */
package com.github.kr328.clash.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.blankj.utilcode.util.Utils;
import com.github.kr328.clash.service.RemoteService;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Remote {
    public static final String TAG = "Remote";
    public static final Broadcasts e = new Broadcasts();
    /** Observers may add or remove themselves while being called. */
    public static final Collection<Observer> g = new CopyOnWriteArrayList<>();
    /** The VPN runs, so a stop has to wait for Broadcasts p(). */
    public static volatile boolean h;
    /** How many times the remote service has connected. */
    public static int a;
    public static long crashWindowStart;
    public static int recentCrashCount;
    public static int crashCount;

    private static Context boundTo;
    private static boolean connected;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            setConnected(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            setConnected(false);
        }
    };

    public interface Observer {
        void a(boolean connected);
    }

    private Remote() {
    }

    /** Binds (true) or unbinds (false) the remote service for the current application. */
    public static void setServiceActive(boolean active) {
        Context app = Utils.getApp();
        if (active && boundTo != app) {
            connected = false;
            boundTo = app.bindService(new Intent(app, RemoteService.class), connection, Context.BIND_AUTO_CREATE) ? app : null;
        } else if (!active && boundTo != null) {
            boundTo.unbindService(connection);
            boundTo = null;
            setConnected(false);
        }
    }

    public static void restartService() {
        setServiceActive(false);
        setServiceActive(true);
    }

    private static void setConnected(boolean value) {
        if (connected == value) return;
        connected = value;
        if (value) a++;
        for (Observer observer : g) observer.a(value);
    }
}
