/*
 * Lazily created singleton that reacts to HTTP end callbacks and module force-logout events, and
 * builds the user-info and module-check pipelines. Its constructor adds it to the HttpMethods
 * listeners and registers it on every module's EventBus, creating that bus first if needed. onEnd
 * and onModuleForceLogout both queue a VerifyTask on the shared taskManager and subscribe with no
 * lifecycle scope. fetchUserInfo and checkModules return Single chains for callers such as
 * VerifyCallable to subscribe to.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.AsyncTaskManager;
import com.calvenia.datacenter.BaseModule;
import com.calvenia.datacenter.DataCenter;
import com.calvenia.datacenter.event.ModuleForceLogoutEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpMethods;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleResumeNext;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public class VerifyRepository extends BaseRepository implements HttpMethods.Listener {
    public static VerifyRepository instance;

    public static VerifyRepository getInstance() {
        if (null == instance) {
            instance = new VerifyRepository();
        }
        return instance;
    }

    /**
     * One task manager shared by the onEnd and onModuleForceLogout submissions.
     */
    public final AsyncTaskManager taskManager = new AsyncTaskManager();
    public boolean initialized = false;

    public VerifyRepository() {
        // 1.初始化 HttpListeners
        HttpMethods.getInstance().listeners.add(this);
        // 2.初始化Modules
        List<BaseModule> modules = DataCenter.getInstance().modules;
        // A null or empty module list skips registration entirely.
        if (null != modules && !modules.isEmpty()) {
            for (BaseModule module : modules) {
                // 懒加载Module的EventBus
                if (module.eventBus == null) {
                    // The second null check inside the lock stops a thread that waited on it from
                    // building a second bus for the same module.
                    synchronized (module.lock) {
                        if (module.eventBus == null) {
                            // Exception logging, no-subscriber messages and
                            // SubscriberExceptionEvent are all turned off, so subscriber errors
                            // and unheard events stay silent.
                            EventBusBuilder builder = EventBus.builder()
                                    .logSubscriberExceptions(false)
                                    .logNoSubscriberMessages(false)
                                    .sendSubscriberExceptionEvent(false);
                            // Every index from the module goes into the builder, as the set of
                            // indexes is fixed once build runs.
                            for (Object index : module.indexes) {
                                builder.addIndex((SubscriberInfoIndex) index);
                            }
                            module.eventBus = builder.build();
                        }
                    }
                }
                // Registering on each module's bus lets onModuleForceLogout receive a force-logout
                // event posted by any module.
                module.eventBus.register(this);
            }
        }
    }

    @Override
    public final void onSuccess(AndroidBean androidBean) {

    }

    @Override
    public final void onNetError(HttpBuilder builder, String message) {

    }

    @Override
    public final void onEnd() {
        // Runs when a reply says the token expired. The result is dropped and only errors reach
        // DispatchHandler(11); the unbound scope means no lifecycle disposes it.
        Single single = taskManager.submit(new VerifyTask(this, false, 1));
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(single);
        proxy.subscribe(Functions.emptyConsumer(), new DispatchHandler(11));
    }

    public final SingleResumeNext fetchUserInfo(final int onErrorPolicy) {
        SelfRepository.getInstance();
        InfoBean infoBean = SelfInfoProxy.getInstance().info;
        // 如果不为空则直接复用，否则从服务器加载
        Single singeSelf = 0 == onErrorPolicy && null != infoBean ? Single.just(infoBean) : new HttpBuilder("/api/user/info").executeAs(InfoBean.class);
        Single single = singeSelf
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new LoginStateFunction(this, onErrorPolicy, 2))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new DispatchHandler(9))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new LoginStateFunction(this, onErrorPolicy, 1));
        // Errors from any step go to VerifyFlowFunction(17), whose returned Single replaces the
        // failed one.
        return new SingleResumeNext<>(single, new VerifyFlowFunction(this, 17));
    }

    public final SingleMap checkModules(final int onErrorPolicy, final boolean resetInSql) {
        // 1.获取Modules
        Optional empty = Optional.EMPTY;
        // Starts from one empty Optional; each module adds one zip with another empty value
        // through DataCenterRxHandler(19), so three modules give three nested zips and none gives
        // no zip.
        Single singleM = Single.just(empty);

        DataCenter center = DataCenter.getInstance();
        List<BaseModule> modules = center.modules;
        if (null != modules && !modules.isEmpty()) {
            for (BaseModule module : modules) {
                singleM = Single.zip(singleM, Single.just(empty), new DataCenterRxHandler(19));
            }
        }
        Single single = singleM
                .observeOn(AndroidSchedulers.mainThread())
                .map(new DataCenterRxHandler(28))
                .flatMap(new LogoutFunction(resetInSql))
                .observeOn(AndroidSchedulers.mainThread());
        return new SingleMap<>(single, new LoginStateFunction(this, onErrorPolicy, 0));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModuleForceLogout(final ModuleForceLogoutEvent event) {
        // Submitted with true and type 0, unlike onEnd's false and type 1, and errors go to
        // DataCenterRxHandler(26); the result is dropped and no lifecycle disposes it.
        Single single = taskManager.submit(new VerifyTask(this, true, 0));
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(single);
        proxy.subscribe(Functions.emptyConsumer(), new DataCenterRxHandler(26));
    }
}
