/*
 * Keeps one shared instance that records whether the core is running, tells registered Listener
 * objects when that flag flips, and queues stop tasks on its own AsyncTaskManager. Creating the
 * instance registers it in two places: an observer is added to Remote.e.c, and the instance joins
 * the VerifyRepository and VPNRepository event buses, whose handlers run on the main thread. Every
 * stop path subscribes to createRestartSingle with an unbound scope and reports failure by toast.
 * The paths are a q or t broadcast, losing the account, expired time, used-up traffic and logout.
 * Separately, tunConnection watches the tun service binding; after a disconnect it restarts and
 * rebinds the service once the next config has been applied, but only if running is still set.
 */
package com.calvenia.vpn.manager.clash;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.AsyncTaskManager;
import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.event.AccountTimeExpiredEvent;
import com.calvenia.datacenter.event.AccountTrafficOverEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.util.ActivityUtil;
import com.calvenia.vpn.manager.ServiceExceptionDialogConsumer;
import com.calvenia.vpn.manager.ServiceExceptionManager;
import com.github.kr328.clash.common.compat.ServicesKt;
import com.github.kr328.clash.remote.Broadcasts;
import com.github.kr328.clash.remote.Remote;
import com.github.kr328.clash.service.TunService;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import app.ToastErrorConsumer;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.Objects;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Process-wide holder of the Clash running state, its listeners and the tun service binding.
 * Remote broadcasts and account events stop the core through a ClashTask submitted here.
 */
public class ClashStateManager {

    /**
     * Callback for changes to the running flag. setRunning calls it on the caller's thread, and
     * only when the value really changes, passing the new value.
     */
    public interface Listener {
        void onRunningChanged(boolean running);
    }

    /**
     * Shared instance, built on the first getInstance call. The constructor does the bus and
     * broadcast registration, so nothing is subscribed until something asks for the instance.
     */
    public static ClashStateManager instance;

    public static ClashStateManager getInstance() {
        if (instance == null) {
            instance = new ClashStateManager();
        }
        return instance;
    }

    /**
     * Only setRunning notifies listeners; assigning this public field directly changes it with no
     * notification. The tunConnection restart path reads it at the moment a config is applied.
     */
    public boolean running = false;
    public final HashMap cache = new HashMap();
    /**
     * Queue for the ClashTask objects that createRestartSingle builds; it is a separate
     * AsyncTaskManager from the one ClashTaskManager holds.
     */
    public final AsyncTaskManager taskManager = new AsyncTaskManager();
    public WeakReference shownDialogRef;
    /**
     * Raw list of Listener objects. setRunning casts each entry, so an element of any other type
     * throws ClassCastException at the next change.
     */
    public final LinkedList listeners = new LinkedList();

    /**
     * Example: with running false, setRunning(true) sets the flag and calls onRunningChanged(true)
     * on each listener, while a second setRunning(true) finds no change and calls nothing. A
     * listener added during notification is not in the copy, so it first hears about the next
     * change.
     */
    public final void setRunning(boolean value) {
        if (this.running != value) {
            this.running = value;
            // iterate over a copy so listeners may unregister while being notified
            for (Object listener : new ArrayList(listeners)) {
                ((Listener) listener).onRunningChanged(value);
            }
        }
    }

    /**
     * Holds the result of the latest bindService call in the rebind path. It stays false until
     * that path runs and becomes false again after a failed rebind.
     */
    public boolean tunBound = false;

    public SingleEmitter emitter;

    /**
     * Adds the broadcast observer before registering with the two event buses. This object is
     * registered on both buses, so each handler runs for a matching event posted on either one.
     */
    public ClashStateManager() {
        Remote.e.c.add(new Broadcasts.Observer() {
            @Override
            public void d() {

            }

            @Override
            public void l() {

            }

            @Override
            public void p(String str) {

            }

            // Only q() and t() act, and both queue a stop; the other callbacks ignore the
            // broadcast.
            @Override
            public void q() {
                // An unbound scope means the stop is never cancelled along with a screen.
                SingleSubscribeProxy proxy = 
                        AutoDispose.autoDisposable(ScopeProvider.UNBOUND)
                                .apply(ClashStateManager.this.createRestartSingle());
                Consumer onSuccess = Functions.emptyConsumer();
                IToast toast = CentralHub.getInstance(IToast.class);
                Objects.requireNonNull(toast);
                // A failed stop shows up as a toast. Success needs no action.
                ToastErrorConsumer onError = new ToastErrorConsumer(toast, 12);
                proxy.subscribe(onSuccess, onError);
            }

            @Override
            public void t() {
                // Same pipeline as q(): a fresh stop Single with no lifecycle scope, and errors
                // shown by a toast.
                SingleSubscribeProxy proxy = 
                        AutoDispose.autoDisposable(ScopeProvider.UNBOUND)
                                .apply(ClashStateManager.this.createRestartSingle());
                Consumer onSuccess = Functions.emptyConsumer();
                IToast toast = CentralHub.getInstance(IToast.class);
                Objects.requireNonNull(toast);
                ToastErrorConsumer onError = new ToastErrorConsumer(toast, 12);
                proxy.subscribe(onSuccess, onError);
            }
        });
        VerifyRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Each call builds a new ClashTask (kind 2, a stop despite the name) and submits it to this
     * manager's own task queue. Callers that restart chain DelayFlowStep 3 or 5 (the start) after it.
     */
    public final SingleSubscribeOn createRestartSingle() {
        // A new ClashTask is built on every call, so each caller's Single carries its own task
        // instead of sharing one.
        ClashTask task = new ClashTask(this, 2);
        return taskManager.submit(task);
    }


    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onAccountChanged(AccountChangedEvent event) {
        // Only a change to no account triggers a stop. A switch to another account is ignored.
        if (event.account == null) {
            SingleSubscribeProxy proxy = 
                    AutoDispose.autoDisposable(ScopeProvider.UNBOUND)
                            .apply(this.createRestartSingle());
            Consumer onSuccess = Functions.emptyConsumer();
            // requireNonNull runs before subscribe, so a missing IToast service throws
            // NullPointerException here and no stop is queued. The same order holds in every stop
            // handler.
            IToast toast = CentralHub.getInstance(IToast.class);
            Objects.requireNonNull(toast);
            ToastErrorConsumer onErr = new ToastErrorConsumer(toast, 12);
            proxy.subscribe(onSuccess, onErr);
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onAccountTimeExpired(AccountTimeExpiredEvent event) {
        // The dialog waits for a foreground activity, but the stop below does not. The core
        // stops even if no screen ever shows the notice.
        ActivityUtil.runWhenActivityReady(
                new ClashDialogShower(this, R.string.app_home_connect_error_vip_expire));
        SingleSubscribeProxy proxy = 
                AutoDispose.autoDisposable(ScopeProvider.UNBOUND)
                        .apply(this.createRestartSingle());
        io.reactivex.functions.Consumer onSuccess = Functions.emptyConsumer();
        IToast toast = CentralHub.getInstance(IToast.class);
        Objects.requireNonNull(toast);
        ToastErrorConsumer onError = new ToastErrorConsumer(toast, 12);
        proxy.subscribe(onSuccess, onError);
    }


    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onAccountTrafficOver(AccountTrafficOverEvent event) {
        // Same order as for expired time: first queue the notice dialog, then stop.
        ActivityUtil.runWhenActivityReady(
                new ClashDialogShower(this, R.string.app_home_connect_error_traffic_over));
        SingleSubscribeProxy proxy = 
                AutoDispose.autoDisposable(ScopeProvider.UNBOUND)
                        .apply(this.createRestartSingle());
        io.reactivex.functions.Consumer onSuccess = Functions.emptyConsumer();
        IToast toast = CentralHub.getInstance(IToast.class);
        Objects.requireNonNull(toast);
        ToastErrorConsumer onError = new ToastErrorConsumer(toast, 12);
        proxy.subscribe(onSuccess, onError);
    }


    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onLogout(LogoutEvent event) {
        // Stops unconditionally. Unlike onAccountChanged, there is no account check.
        SingleSubscribeProxy proxy = 
                AutoDispose.autoDisposable(ScopeProvider.UNBOUND)
                        .apply(this.createRestartSingle());
        io.reactivex.functions.Consumer onSuccess = Functions.emptyConsumer();
        IToast toast = CentralHub.getInstance(IToast.class);
        Objects.requireNonNull(toast);
        ToastErrorConsumer onError = new ToastErrorConsumer(toast, 12);
        proxy.subscribe(onSuccess, onError);
    }


    /**
     * Only disconnects are acted on; onServiceConnected is empty. This same object is later passed
     * to unbindService and bindService, so a disconnect of the rebound service starts the cycle
     * again.
     */
    public final ServiceConnection tunConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName cn, IBinder binder) {
        }

        @Override
        public final void onServiceDisconnected(ComponentName cn) {
            // Nothing restarts at disconnect time. A one-shot listener is added, and the work
            // waits for ClashConfigManager's next onConfigApplied. Each disconnect adds its own
            // listener, so two disconnects before an apply leave two listeners that each try the
            // restart.
            ClashConfigManager instance = ClashConfigManager.getInstance();
            instance.listeners.add(new ClashConfigManager.DefaultListener() {
                @Override
                public final void onConfigApplied() {
                    ClashConfigManager instance = ClashConfigManager.getInstance();
                    // Removing itself first keeps the listener from acting on later config
                    // applications.
                    instance.listeners.remove(this);
                    // running is read when the config is applied, not when the service dropped. If
                    // the core stopped in between, nothing is restarted and the listener is
                    // already gone.
                    if (ClashStateManager.this.running) {
                        CentralHub.getInstance(ILogger.class).info("com.calvenia.vpn.manager.clash.ClashStateManager", "Try restart tun service");
                        Intent tunIntent = new Intent(Utils.getApp(), TunService.class);
                        // A null result from ServicesKt.b takes the failure branch: it is logged,
                        // the service-exception dialog is queued for the next ready activity, and
                        // no rebind is tried.
                        if (ServicesKt.b(Utils.getApp(), tunIntent) == null) {
                            CentralHub.getInstance(ILogger.class).debug("com.calvenia.vpn.manager.clash.ClashStateManager", "Restart tun service failed");
                            if (ServiceExceptionManager.instance == null) {
                                ServiceExceptionManager.instance = new ServiceExceptionManager();
                            }
                            ServiceExceptionManager mgr = ServiceExceptionManager.instance;
                            ActivityUtil.runWhenActivityReady(new ServiceExceptionDialogConsumer(mgr));
                        } else {
                            CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashStateManager", "Restart tun service success");
                            CentralHub.getInstance(ILogger.class).info("com.calvenia.vpn.manager.clash.ClashStateManager", "Try rebind tun service");
                            // The old binding is dropped before binding again, so tunConnection is
                            // not bound twice at once.
                            Utils.getApp().unbindService(tunConnection);
                            Intent intent2 = new Intent(Utils.getApp(), TunService.class);
                            // With BIND_AUTO_CREATE the bind can create the service if it is not
                            // running. The boolean result goes into tunBound whether or not the
                            // bind succeeded.
                            boolean b = Utils.getApp().bindService(intent2, tunConnection, Context.BIND_AUTO_CREATE);
                            ClashStateManager.this.tunBound = b;
                            // A false bind result gets the same service-exception dialog as a
                            // failed start.
                            if (!b) {
                                CentralHub.getInstance(ILogger.class).debug("com.calvenia.vpn.manager.clash.ClashStateManager", "Rebind tun service failed");
                                if (ServiceExceptionManager.instance == null) {
                                    ServiceExceptionManager.instance = new ServiceExceptionManager();
                                }
                                ServiceExceptionManager mgr = ServiceExceptionManager.instance;
                                ActivityUtil.runWhenActivityReady(new ServiceExceptionDialogConsumer(mgr));
                            } else {
                                CentralHub.getInstance(ILogger.class).warn("com.calvenia.vpn.manager.clash.ClashStateManager", "Rebind tun service success");
                            }
                        }
                    }
                }
            });
        }
    };

}
