/*
 * Loads the node list for the current route and reports load-state changes to one
 * ServersChangeListener. init starts the first load and registers on the event buses of both
 * repositories. Each load maps the reply through DispatchAdapter, delivers it on the main thread
 * and disposes of any older request first.
 */
package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.event.AccountTimeExpiredEvent;
import com.calvenia.datacenter.event.AccountTrafficOverEvent;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.repository.ServersChangeListener;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.manager.TaskResultConsumer;
import com.calvenia.vpn.manager.init.tasks.DispatchAdapter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the server (node) list. loadState: 0 not loaded, 1 loading, 2 loaded, 3 failed. The list
 * itself goes to ServersProxy through TaskResultConsumer, which also reports state 2.
 */
public class ServersManager {

    public interface Listener {
    }

    public static ServersManager instance;

    public ServersChangeListener listener;
    public int loadState;
    public long lastLoadTime;
    public boolean initialized;
    public ConsumerSingleObserver loadObserver;

    public static ServersManager getInstance() {
        if (instance == null) {
            instance = new ServersManager();
        }
        return instance;
    }

    /**
     * Idempotent: loads once and reloads on login, logout, route change and the end of VIP time
     * or traffic.
     */
    public final void init() {
        if (initialized) {
            return;
        }
        // The flag is set before loading, so a second init returns at once, even while the first
        // load is still running.
        initialized = true;
        loadServers(false);
        // Registering on both buses is what makes the Subscribe handlers below run; without it,
        // only the first load would happen.
        VerifyRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
    }

    /**
     * A load in flight is cancelled and started again. notify makes ServersProxy report the list
     * even when it did not change.
     */
    public final void loadServers(boolean notify) {
        // Disposing drops the older reply, so a stale list for a previous route cannot arrive
        // after the new one.
        if (loadObserver != null) {
            loadObserver.dispose();
            loadObserver = null;
        }
        setLoadState(1);
        HashMap<String, Object> params = new HashMap<>();
        // The route is read at call time, so a reload after a route change asks for the nodes of
        // the new route.
        params.put("route", VPNRepository.getRoute());
        HttpBuilder builder = new HttpBuilder("/api/hall/servers");
        builder.params = params;
        Single<ServersBean> single = builder.executeAs(ServersBean.class)
                .map(new DispatchAdapter(builder, 13))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loadObserver = null);
        // A success goes to TaskResultConsumer with code 4 and the notify flag. Any error,
        // including one thrown inside DispatchAdapter, sets state 3.
        ConsumerSingleObserver<ServersBean> observer = new ConsumerSingleObserver<>(
                new TaskResultConsumer(this, 4, notify), throwable -> setLoadState(3));
        // Stored before subscribing, so a request that ends at once is still cleared by doFinally
        // afterwards.
        loadObserver = observer;
        single.subscribe(observer);
    }

    public final void setLoadState(int state) {
        // An unchanged state is not reported again. For example, two loads in a row report 1 only
        // once, while 3 followed by 1 reports both.
        if (loadState == state) {
            return;
        }
        loadState = state;
        if (listener != null) {
            listener.onServersLoadingStateChanged(state);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        // The event handlers pass notify as false; only a direct caller of loadServers can force a
        // report of an unchanged list.
        loadServers(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        loadServers(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteChanged(RouteChangedEvent event) {
        loadServers(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountTimeExpired(AccountTimeExpiredEvent event) {
        loadServers(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountTrafficOver(AccountTrafficOverEvent event) {
        loadServers(false);
    }
}
