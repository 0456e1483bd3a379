/*
 * Tracks the unread message count and reports each change to one listener. A load asks the server
 * for the count and hands it to setUnreadCount on the main thread. Its observer stays in
 * loadObserver until the request ends, so a newer load or a logout can dispose of it. A login
 * starts a load; a logout cancels any load and resets the count to 0.
 */
package com.calvenia.datacenter.manager;

import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.message.beans.UnreadCountBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the number of unread messages of the logged-in user.
 */
public class MessageManager {

    public interface Listener {
        void onUnreadNumChanged(int unreadNum);
    }

    public static MessageManager instance;

    public Listener listener;
    public boolean initialized;
    public int unreadCount;
    public ConsumerSingleObserver loadObserver;

    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public final void loadUnreadCount() {
        cancelLoad();
        // Errors go to DataCenterRxHandler with code 5; only a successful reply changes the count.
        ConsumerSingleObserver<UnreadCountBean> observer = new ConsumerSingleObserver<UnreadCountBean>(
                bean -> setUnreadCount(bean.getCount()), new DataCenterRxHandler(5));
        new HttpBuilder("/api/user/message/unreadCount")
                .executeAs(UnreadCountBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loadObserver = null)
                .subscribe(observer);
        // Held so that cancelLoad or the next load can dispose of it; doFinally clears it when the
        // request ends.
        loadObserver = observer;
    }

    public final void setUnreadCount(int count) {
        // An unchanged count makes no listener call, so repeated loads that return the same value
        // stay quiet.
        if (unreadCount == count) {
            return;
        }
        unreadCount = count;
        if (listener != null) {
            listener.onUnreadNumChanged(count);
        }
    }

    private void cancelLoad() {
        if (loadObserver != null) {
            loadObserver.dispose();
            loadObserver = null;
        }
    }

    /**
     * Also called with null when the user is already logged in at start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        loadUnreadCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // The pending load is cancelled first, so a late reply cannot bring back the old count
        // after logout.
        cancelLoad();
        setUnreadCount(0);
    }
}
