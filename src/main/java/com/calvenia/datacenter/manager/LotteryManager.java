/*
 * Loads the lottery activity description from /api/hall/activity/lottery/desc and broadcasts each
 * result to its listeners. start() runs once: it loads immediately, reloads on foreground when no
 * load is pending, and reloads on login and logout events from VerifyRepository's event bus.
 * AccountManager is one of the listeners, so every description load also reloads the account.
 */
package com.calvenia.datacenter.manager;

import android.app.Activity;

import com.calvenia.core.utils.AppUtils;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.DescBean;
import com.calvenia.datacenter.repository.VerifyRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LotteryManager {

    public interface Listener {
        void onRefresh();

        void onDescLoaded(DescBean desc);
    }

    public static LotteryManager instance;

    /**
     * Filled by listeners such as AccountManager.start, and walked after every successful load.
     */
    public final LinkedList<Listener> listeners = new LinkedList<>();
    public boolean started = false;
    public DescBean desc;
    public ConsumerSingleObserver loadObserver;

    public static LotteryManager getInstance() {
        if (instance == null) {
            instance = new LotteryManager();
        }
        return instance;
    }

    public final void loadDesc() {
        // Login and logout restart a running load here, unlike the foreground path.
        if (loadObserver != null) {
            loadObserver.dispose();
            loadObserver = null;
        }
        Single<DescBean> single = new HttpBuilder("/api/hall/activity/lottery/desc")
                .executeAs(DescBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    loadObserver = null;
                });
        ConsumerSingleObserver<DescBean> observer = new ConsumerSingleObserver<>(desc -> {
            // Stored before notifying; a failed load keeps the previous description.
            this.desc = desc;
            for (Listener listener : listeners) {
                // Each listener receives onRefresh and then onDescLoaded before the next listener
                // is called.
                listener.onRefresh();
                listener.onDescLoaded(desc);
            }
        }, throwable -> {
        });
        single.subscribe(observer);
        loadObserver = observer;
    }

    public final void start() {
        if (started) {
            return;
        }
        started = true;
        loadDesc();
        AppUtils.addListener(new AppUtils.Listener() {
            @Override
            public void onForeground(Activity activity) {
                // A load already in flight is left to finish rather than restarted.
                if (loadObserver != null) return;
                loadDesc();
            }

            @Override
            public void onBackground() {
            }
        });
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        loadDesc();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        loadDesc();
    }
}
