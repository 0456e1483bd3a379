/*
 * Holds the pop-up message list and a map of show records keyed by message id. loadPopList fetches
 * the list and passes it to setPopList on the main thread; setPopList stores it and tells the
 * listener. A new load or a logout disposes of the request in flight. save copies the map into
 * PopMessagesProxy and writes it as JSON to MMKV, so the records outlast a restart.
 */
package com.calvenia.datacenter.manager;

import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.message.beans.PopListBean;
import com.calvenia.datacenter.proxy.PopMessagesProxy;
import com.calvenia.datacenter.proxy.beans.PopMessageBean;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the messages to show as pop-ups and keeps, by message id, when each was last shown.
 */
public class PopMessagesManager {

    public interface Listener {
        void onPopListChanged(PopListBean popList);
    }

    public static PopMessagesManager instance;

    public Listener listener;
    public boolean initialized;
    public PopListBean popList;
    /**
     * Keyed by message id, so at most one record per message reaches save.
     */
    public HashMap<Long, PopMessageBean> popMessageMap = new HashMap<>();
    public ConsumerSingleObserver loadObserver;

    public static PopMessagesManager getInstance() {
        if (instance == null) {
            instance = new PopMessagesManager();
        }
        return instance;
    }

    public final void loadPopList() {
        cancelLoad();
        ConsumerSingleObserver<PopListBean> observer = new ConsumerSingleObserver<PopListBean>(
                this::setPopList, new DataCenterRxHandler(6));
        new HttpBuilder("/api/user/message/popList")
                .executeAs(PopListBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> loadObserver = null)
                .subscribe(observer);
        loadObserver = observer;
    }

    public final void setPopList(PopListBean popList) {
        // There is no equality check here, unlike the unread count: every call, including one with
        // null, reaches the listener.
        this.popList = popList;
        if (listener != null) {
            listener.onPopListChanged(popList);
        }
    }

    /**
     * Stores the show records of popMessageMap.
     */
    public final void save() {
        PopMessagesProxy proxy = PopMessagesProxy.getInstance();
        // A new list is built from the map values. HashMap keeps no order, so the stored order may
        // differ from one save to the next.
        proxy.messages = new ArrayList<>(popMessageMap.values());
        // The proxy's list is the one serialized, so the saved JSON and the in-memory proxy hold
        // the same entries.
        MMKV.mmkvWithID("data_center").encode("data_center_pop_messages", new Gson().toJson(proxy.messages));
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
        loadPopList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        cancelLoad();
        // Passing null tells the listener there is nothing to show after logout.
        setPopList(null);
    }
}
