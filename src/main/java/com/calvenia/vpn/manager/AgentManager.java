/*
 * Holds agent data for the UI in a lazily created singleton registered on the VerifyRepository
 * event bus. It loads the agent description when MainActivity is created, loads the agent info on
 * login and clears the info on logout. Each load is one HTTP request delivered on the main thread.
 * Starting a new load disposes the pending one, and a doFinally step clears the stored observer
 * when the request ends or is disposed. A set fragment receives updateInfo on each info change.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.agent.beans.DescBean;
import com.calvenia.datacenter.http.modules.base.user.agent.beans.InfoBean;
import com.calvenia.datacenter.repository.AgentRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.ui.main.AgentFragment;
import com.calvenia.vpn.ui.main.MainActivity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleObserveOn;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgentManager implements Application.ActivityLifecycleCallbacks {

    public static AgentManager instance;
    public AgentFragment fragment;
    /**
     * fetchDesc sends a request only while this is null or empty.
     */
    public String agentCode;
    /**
     * Latest result of fetchInfo; null until the first success and again after logout.
     */
    public InfoBean agentInfo;

    public static AgentManager getInstance() {
        // The bus registration happens once, when the instance is first created, so onLogin and
        // onLogout receive events from then on.
        if (instance == null) {
            AgentManager manager = new AgentManager();
            VerifyRepository.getInstance().getEventBus().register(manager);
            instance = manager;
        }
        return instance;
    }

    public ConsumerSingleObserver descObserver;

    public final void fetchDesc() {
        if (TextUtils.isEmpty(agentCode)) {
            // Disposes any pending description request so that only one runs at a time.
            if (descObserver != null) {
                DisposableHelper.dispose(descObserver);
                descObserver = null;
            }
            AgentRepository.getInstance();
            Single observeOn = new HttpBuilder("/api/user/agent/desc").executeAs(DescBean.class).observeOn(AndroidSchedulers.mainThread());
            // The finally action runs on success, error or dispose, and clears the field.
            Single single = new SingleDoFinally<>(observeOn, () -> descObserver = null);
            IToast toast = CentralHub.getInstance(IToast.class);
            // On error the toast service shows it and agentCode stays empty, so the next
            // MainActivity creation tries again. AgentUpdateConsumer 0 also refreshes a shown
            // AgentFragment.
            ConsumerSingleObserver<DescBean> observer = new ConsumerSingleObserver<>(new AgentUpdateConsumer(this, 0), toast::showError);
            single.subscribe(observer);
            // Stored after subscribing so that the next call can dispose it.
            descObserver = observer;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        fetchInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Cancels an info request still in flight so its result cannot fill agentInfo again after
        // logout.
        if (infoObserver != null) {
            DisposableHelper.dispose(infoObserver);
            infoObserver = null;
        }
        // The fragment is told, with null and false, only if info was present.
        if (!Objects.equals(agentInfo, null)) {
            agentInfo = null;
            if (fragment != null) fragment.updateInfo(null, false);
        }
    }

    public ConsumerSingleObserver infoObserver;

    public final void fetchInfo() {
        // Before VerifyRepository is initialized, this returns without sending a request and
        // without disposing a pending one.
        if (!VerifyRepository.getInstance().initialized) {
            return;
        }
        if (infoObserver != null) {
            DisposableHelper.dispose(infoObserver);
            infoObserver = null;
        }
        AgentRepository.getInstance();
        Single observeOn = new HttpBuilder("/api/user/agent/info").executeAs(InfoBean.class).observeOn(AndroidSchedulers.mainThread());
        Single single = new SingleDoFinally<>(observeOn, () -> infoObserver = null);
        IToast toast = CentralHub.getInstance(IToast.class);
        // On success it stores the info and passes it to the fragment with true. Errors go to the
        // toast service and leave agentInfo unchanged.
        ConsumerSingleObserver<InfoBean> observer = new ConsumerSingleObserver<>(info -> {
            agentInfo = info;
            if (fragment != null) fragment.updateInfo(info, true);
        }, toast::showError);
        single.subscribe(observer);
        infoObserver = observer;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof MainActivity) {
            // No description is requested for a MainActivity created before InitManager reports
            // finished.
            if (InitManager.getInstance().finished) {
                fetchDesc();
            }
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {

    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }

    /**
     * Marker interface declaring no methods.
     */
    public interface Listener {
    }
}
