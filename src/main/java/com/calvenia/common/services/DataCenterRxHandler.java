/*
 * Implements RxJava's Function, Consumer and BiFunction in one class whose int variant picks the
 * body that runs, so one instance serves as one callback in a data-center Rx chain. The
 * one-argument accept logs load failures for several managers and repositories, or stores a picked
 * API server URL. The two-argument apply pairs up results of two singles. The one-argument apply
 * records the installed version code, saves server, API and test configs to MMKV and posts change
 * events, merges shop plans with activity text, and stores login tokens. The shared state lives in
 * proxy singletons such as ServerConfigProxy, ApiConfigProxy, TestConfigProxy and SelfInfoProxy.
 */
package com.calvenia.common.services;

import android.util.Pair;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.centralhub.services.config.beans.VersionBean;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.BaseModule;
import com.calvenia.datacenter.DataCenter;
import com.calvenia.datacenter.base.EventDispatcher;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.event.TestConfigChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ActivateBean;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.InviteActivityBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansByIdBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByGoogleBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByPhoneCodeBean;
import com.calvenia.datacenter.manager.ApiServerManager;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.proxy.TestConfigProxy;
import com.calvenia.datacenter.proxy.UserSettingInfoProxy;
import com.calvenia.datacenter.repository.ConfigChangedNotifier;
import com.calvenia.datacenter.repository.PlanGoodsMapper;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.datacenter.repository.beans.PlansActivityBean;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleJust;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.Objects;

import androidx.credentials.playservices.controllers.identityauth.beginsignin.SharedCallback;

import app.ToastErrorConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Shared RxJava callbacks for the data center; {@link #variant} selects the behaviour.
 */
public final class DataCenterRxHandler implements Function, Consumer, BiFunction {
    /**
     * Each variant number has a branch in only one of the three callback methods, so it must be
     * used with the matching interface; an unmatched number falls to that method's default branch,
     * which then casts its input to that branch's type.
     */
    public final int variant;

    /**
     * Used for callbacks that need no extra data, such as the variant 19 zipper built inside
     * apply.
     */
    public DataCenterRxHandler(int variant) {
        this.variant = variant;
    }

    /**
     * In every branch but 2, value must be a Throwable; only a message naming the failed load is
     * logged, and the error goes no further.
     */
    @Override
    public void accept(Object value) {
        switch (variant) {
            case 1:
                {
                    Throwable e = (Throwable) value;
                    CentralHub.getInstance(ILogger.class)
                            .errorWithException("com.calvenia.datacenter.manager.AccountManager", "Load account info failed.", e);
                    return;
                }
            case 2:
                // Variant 2 takes the chosen server URL as a String, not an error, and makes it
                // the current API base.
                ApiServerManager.setApiServerUrl((String) value);
                return;
            case 3:
                {
                    Throwable e = (Throwable) value;
                    CentralHub.getInstance(ILogger.class)
                            .errorWithException("com.calvenia.datacenter.manager.ApiServerManager", "pickFastestApiServer failed", e);
                    return;
                }
            case 4:
                {
                    Throwable e = (Throwable) value;
                    CentralHub.getInstance(ILogger.class)
                            .errorWithException("com.calvenia.datacenter.manager.LotteryManager", "Load lottery desc failed.", e);
                    return;
                }
            case 5:
                {
                    Throwable e = (Throwable) value;
                    CentralHub.getInstance(ILogger.class)
                            .errorWithException("com.calvenia.datacenter.manager.MessageManager", "Load message unread failed.", e);
                    return;
                }
            case 6:
                {
                    Throwable e = (Throwable) value;
                    CentralHub.getInstance(ILogger.class)
                            .errorWithException("com.calvenia.datacenter.manager.PopMessagesManager", "Load message pop list failed.", e);
                    return;
                }
            case 7:
                {
                    Throwable e = (Throwable) value;
                    CentralHub.getInstance(ILogger.class)
                            .errorWithException("com.calvenia.datacenter.manager.notice.NoticesManager", "Load notices failed.", e);
                    return;
                }
            case 8:
                {
                    Throwable e = (Throwable) value;
                    CentralHub.getInstance(ILogger.class)
                            .errorWithException("com.calvenia.datacenter.repository.CommonRepository", "getApiConfig exception", e);
                    return;
                }
            case 9:
                {
                    Throwable e = (Throwable) value;
                    CentralHub.getInstance(ILogger.class)
                            .errorWithException("com.calvenia.datacenter.repository.CommonRepository", "getTestConfig exception", e);
                    return;
                }
            // Any variant other than 1 to 9 lands here, so a Consumer built with a Function or
            // BiFunction number logs its throwable under the forceLogout message.
            default:
                {
                    Throwable e = (Throwable) value;
                    CentralHub.getInstance(ILogger.class)
                            .errorWithException("com.calvenia.datacenter.repository.VerifyRepository", "forceLogout exception", e);
                    return;
                }
        }
    }

    /**
     * Used as a Single.zip combiner; the variant decides how the two upstream results are joined.
     */
    @Override
    public Object apply(Object first, Object second) {
        switch (variant) {
            case 10:
                // Variant 10 packs the API config and the test config, in that order, into a
                // two-element array.
                return new Object[]{(ConfigBean) first,
                        (com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean) second};
            case 19:
                // Variant 19 drops both inputs, so zipping any number of Optional.EMPTY singles
                // with it still yields Optional.EMPTY.
                return Optional.EMPTY;
            default:
                // Any other variant builds the plans and VIP-activity pair that variant 24 of the
                // one-argument apply takes apart.
                return new Pair<>((PlansBean) first, (BuyVipActivityBean) second);
        }
    }

    /**
     * The captured argument is not stored; only the variant is kept.
     */
    public DataCenterRxHandler(Object captured, int variant) {
        this.variant = variant;
    }

    @Override
    public Object apply(Object value) throws Exception {
        switch (variant) {
            case 0:
                {
                    // A value of -1 means the version code could not be read, and the exception
                    // fails the Single instead of saving a bad number.
                    int versionCode = AppUtils.getAppVersionCode();
                    if (versionCode == -1) {
                        throw new Exception("get app version code failed");
                    }
                    // A false return from the save is also turned into an error, so the chain only
                    // emits Optional.EMPTY once the code is stored.
                    if (!MMKV.mmkvWithID("common").saveInstalledVersionCode(versionCode)) {
                        throw new Exception("save installed version code failed");
                    }
                    return Optional.EMPTY;
                }
            case 11:
                return Optional.EMPTY;
            case 12:
                {
                    com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean bean = (com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean) value;
                    TestConfigProxy proxy = TestConfigProxy.getInstance();
                    // The test config is stored and announced only when it differs by equals from
                    // the cached one, so an unchanged reply writes nothing and posts no event.
                    if (!Objects.equals(proxy.config, bean)) {
                        proxy.config = bean;
                        // Serialising proxy.config, which now holds bean, keeps the MMKV copy
                        // matching memory so it can be read back on a later start.
                        MMKV.mmkvWithID("data_center").encode("data_center_test_config_1", new Gson().toJson(proxy.config));
                        // Without a registered notifier the cache and disk are still updated, but
                        // no TestConfigChangedEvent is posted.
                        ConfigChangedNotifier listener = proxy.listener;
                        if (listener != null) {
                            EventDispatcher dispatcher = listener.eventDispatcher;
                            CentralHub.getInstance(ILogger.class)
                                    .info("com.calvenia.datacenter.repository.CommonRepository",
                                    "onTestConfigChanged: " + bean);
                            dispatcher.getEventBus().post(new TestConfigChangedEvent(bean));
                        }
                    }
                    // The bean is returned in both cases so the stream continues with the server's
                    // config.
                    return bean;
                }
            case 13:
                {
                    ConfigBean bean = (ConfigBean) value;
                    ApiConfigProxy proxy = ApiConfigProxy.getInstance();
                    // Same pattern as variant 12 for the API config: replace, persist under its
                    // own key, then log and post ApiConfigChangedEvent if a notifier is set.
                    if (!Objects.equals(proxy.config, bean)) {
                        proxy.config = bean;
                        MMKV.mmkvWithID("data_center").encode("data_center_api_config_9", new Gson().toJson(proxy.config));
                        ConfigChangedNotifier listener = proxy.listener;
                        if (listener != null) {
                            EventDispatcher dispatcher = listener.eventDispatcher;
                            CentralHub.getInstance(ILogger.class)
                                    .info("com.calvenia.datacenter.repository.CommonRepository",
                                    "onApiConfigChanged: " + bean);
                            dispatcher.getEventBus().post(new ApiConfigChangedEvent(bean));
                        }
                    }
                    return bean;
                }
            case 14:
                // Ignores its input and returns the activate request built by HttpBuilder, meant
                // for a flatMap.
                return new HttpBuilder("/api/base/activate").executeOptionalAs(ActivateBean.class);
            case 15:
                {
                    // Builds one Single per registered module: the first becomes
                    // Single.just(empty) and each later one is zipped onto the chain with variant
                    // 19, so three modules give a chain of two zips that emits Optional.EMPTY.
                    List modules = DataCenter.getInstance().modules;
                    Optional empty = Optional.EMPTY;
                    Single single;
                    if (modules != null && !modules.isEmpty()) {
                        single = null;
                        for (BaseModule module : (List<BaseModule>) modules) {
                            if (single == null) {
                                single = Single.just(empty);
                                continue;
                            }
                            single = Single.zip(single, Single.just(empty), new DataCenterRxHandler(19));
                        }
                    } else {
                        // A null or empty module list still yields a single Optional.EMPTY, so the
                        // caller always gets a Single.
                        single = Single.just(empty);
                    }
                    return single;
                }
            case 16:
                {
                    Throwable e = (Throwable) value;
                    CentralHub.getInstance(ILogger.class)
                            .errorWithException("com.calvenia.datacenter.repository.CommonRepository", "getServerConfigFromServer error",
                            e);
                    // Used as an error fallback: the error is logged and the stream carries
                    // whatever server config is cached in ServerConfigProxy.
                    return ServerConfigProxy.getInstance().serverConfig;
                }
            case 17:
                {
                    VersionBean version = ((ServerConfigBean) value).getData().getVersion();
                    Optional optional;
                    // An update is offered only when the server lists an Android version with a
                    // higher code; with installed 10 and server 12 the AndroidBean is wrapped,
                    // while 12 against 12 gives Optional.EMPTY.
                    if (version != null && version.getAndroid() != null
                            && AppUtils.getAppVersionCode() < version.getAndroid().getVersionCode()) {
                        AndroidBean android1 = version.getAndroid();
                        optional = new Optional<>(android1);
                    } else {
                        optional = Optional.EMPTY;
                    }
                    return optional;
                }
            case 18:
                {
                    ServerConfigBean bean = (ServerConfigBean) value;
                    ServerConfigProxy proxy = ServerConfigProxy.getInstance();
                    // Unlike variants 12 and 13, this check compares references, so a newly parsed
                    // but equal config is still stored, persisted and announced.
                    if (proxy.serverConfig != bean) {
                        proxy.serverConfig = bean;
                        MMKV.mmkvWithID("data_center").encode("data_center_server_config_2", new Gson().toJson(proxy.serverConfig));
                        ConfigChangedNotifier listener = proxy.listener;
                        if (listener != null) {
                            EventDispatcher dispatcher = listener.eventDispatcher;
                            CentralHub.getInstance(ILogger.class)
                                    .info("com.calvenia.datacenter.repository.CommonRepository",
                                    "onServerConfigChanged: " + bean);
                            dispatcher.getEventBus().post(new ServerConfigChangedEvent(bean));
                        }
                    }
                    return bean;
                }
            case 20:
                {
                    // Variants 20 and 22 emit the incoming Optional unchanged when no self info is
                    // cached; otherwise they set one flag on a new InfoBean built from the cached
                    // one, save it, and map the save result through ToastErrorConsumer mode 14,
                    // which receives that Optional.
                    Optional optional = (Optional) value;
                    InfoBean current = SelfInfoProxy.getInstance().info;
                    Single single;
                    if (current == null) {
                        single = Single.just(optional);
                    } else {
                        InfoBean bean = new InfoBean(current);
                        bean.setSet_password(true);
                        SingleJust just = SelfRepository.saveSelfInfo(bean);
                        ToastErrorConsumer mapper = new ToastErrorConsumer(optional, 14);
                        single = new SingleMap<>(just, mapper);
                    }
                    return single;
                }
            case 21:
                {
                    InfoBean bean = (InfoBean) value;
                    // Saves the given info and maps the saved result through ToastErrorConsumer
                    // mode 13, which receives the bean.
                    SingleJust just = SelfRepository.saveSelfInfo(bean);
                    ToastErrorConsumer mapper = new ToastErrorConsumer(bean, 13);
                    return new SingleMap<>(just, mapper);
                }
            case 22:
                {
                    Optional optional = (Optional) value;
                    InfoBean current = SelfInfoProxy.getInstance().info;
                    Single single;
                    if (current == null) {
                        single = Single.just(optional);
                    } else {
                        InfoBean bean = new InfoBean(current);
                        // Marks that a parent binding now exists before the info is saved.
                        bean.setIs_bind_parent(true);
                        SingleJust just = SelfRepository.saveSelfInfo(bean);
                        ToastErrorConsumer mapper = new ToastErrorConsumer(optional, 14);
                        single = new SingleMap<>(just, mapper);
                    }
                    return single;
                }
            case 24:
                {
                    Pair pair = (Pair) value;
                    HashMap map = new HashMap<>();
                    // Activity text is used only when the activity is on and has content;
                    // otherwise the map stays empty and every plan gets a null planName.
                    if (((BuyVipActivityBean) pair.second).isStatus()
                            && ((BuyVipActivityBean) pair.second).getContent() != null) {
                        for (BuyVipActivityBean.ContentBean bean : ((BuyVipActivityBean) pair.second).getContent()) {
                            // Keyed by target so each plan can find its activity entry by product
                            // id; a later entry with the same target replaces an earlier one.
                            map.put(bean.getTarget(), bean);
                        }
                    }
                    int size = ((PlansBean) pair.first).getPlans().size();
                    ArrayList list = new ArrayList<>(size);
                    for (PlansBean.PlanGoodsBean bean : ((PlansBean) pair.first).getPlans()) {
                        // With plans for products 5 and 7 and one activity entry targeting 5 with
                        // desc "x", plan 5 gets planName "x" and plan 7 gets null, and plan order
                        // is kept.
                        BuyVipActivityBean.ContentBean activity = (BuyVipActivityBean.ContentBean) map.get(bean.getProduct_id());
                        String desc = activity == null ? null : activity.getDesc();
                        PlansActivityBean.PlanGoodsActivityBean goods = new PlansActivityBean.PlanGoodsActivityBean();
                        goods.goods = bean;
                        goods.planName = desc;
                        list.add(goods);
                    }
                    PlansActivityBean bean = new PlansActivityBean();
                    bean.plans = list;
                    return bean;
                }
            case 25:
                {
                    InviteActivityBean bean = (InviteActivityBean) value;
                    com.calvenia.datacenter.repository.beans.InviteActivityBean result = new com.calvenia.datacenter.repository.beans.InviteActivityBean();
                    // success copies the activity status, so a disabled activity still emits a
                    // result, just with no plans attached.
                    result.success = bean.isStatus();
                    Single single;
                    if (!bean.isStatus()) {
                        single = Single.just(result);
                    } else {
                        List<InviteActivityBean.ContentBean> content = bean.getContent();
                        // Null or empty content also skips the plans request and emits the bare
                        // result.
                        if (content != null && !content.isEmpty()) {
                            LinkedList list = new LinkedList<>();
                            for (InviteActivityBean.ContentBean item : content) {
                                // Each target becomes a Long product id; they are sent as a JSON
                                // array in product_ids, such as [3,8].
                                list.add(Long.valueOf(item.getTarget()));
                            }
                            ShopRepository.getInstance();
                            Single plansSingle;
                            if (list.isEmpty()) {
                                plansSingle = Single.just(Collections.EMPTY_LIST);
                            } else {
                                HashMap map = new HashMap<>();
                                map.put("product_ids", new Gson().toJson(list));
                                HttpBuilder builder = new HttpBuilder("/api/trans/shop/plansById");
                                builder.params = map;
                                Single request = builder.executeAs(PlansByIdBean.class);
                                // PlanGoodsMapper mode 0 gets the id list as well as the plansById
                                // response, and SharedCallback mode 10 gets the activity content
                                // and the result object to fill.
                                PlanGoodsMapper planGoodsMapper = new PlanGoodsMapper(list, 0);
                                plansSingle = new SingleMap<>(request, planGoodsMapper);
                            }
                            SharedCallback mapper = new SharedCallback(10, content, result);
                            single = new SingleMap<>(plansSingle, mapper);
                        } else {
                            single = Single.just(result);
                        }
                    }
                    return single;
                }
            case 27:
                {
                    RegisterByGoogleBean bean = (RegisterByGoogleBean) value;
                    // Stores the token from the Google registration reply on SelfInfoProxy, then
                    // emits Optional.EMPTY.
                    SelfInfoProxy.getInstance().setToken(bean.getToken());
                    return Optional.EMPTY;
                }
            case 28:
                {
                    Optional optional = (Optional) value;
                    UserSettingInfoProxy proxy = UserSettingInfoProxy.getInstance();
                    // Clears the cached setting info and user id while passing the incoming
                    // Optional through unchanged.
                    proxy.settingInfo = null;
                    proxy.userId = null;
                    return optional;
                }
            default:
                {
                    // Every unmatched variant ends here, so its input must be a
                    // RegisterByPhoneCodeBean or the cast throws ClassCastException.
                    RegisterByPhoneCodeBean bean = (RegisterByPhoneCodeBean) value;
                    SelfInfoProxy.getInstance().setToken(bean.getToken());
                    return Optional.EMPTY;
                }
        }
    }
}
