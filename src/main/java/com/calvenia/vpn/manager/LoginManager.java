/*
 * Singleton that registers with the VerifyRepository event bus when constructed. For every
 * LogoutEvent whose code is not 3, it opens the main screen on the main thread.
 */
package com.calvenia.vpn.manager;

import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.service.RouterImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户登录管理类
 *
 */
public class LoginManager {

    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginType {
    }

    public static LoginManager instance = null;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Emitters of the logins waiting for LoginActivity; it completes and clears them.
     */
    public final LinkedList pendingEmitters = new LinkedList<>();
    public boolean loginInProgress = false;

    /**
     * Each constructed instance registers itself, so creating instances beyond the one from
     * getInstance would handle each logout more than once.
     */
    public LoginManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent e) {
        // A code of 3 leaves navigation unchanged; every other code routes to the main screen.
        if (e.code != 3) {
            RouterImpl.getInstance().openMain();
        }
    }
}
