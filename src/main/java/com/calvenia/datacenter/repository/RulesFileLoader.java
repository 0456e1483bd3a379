/*
 * One object that plays three roles, each using the fileName field differently. As an RxJava
 * Function, type picks a transform: 0 saves updated self info with fileName as a fallback user
 * name, 1 turns a buy-VIP activity reply into a response with its plan goods, 8 records fileName
 * as the last server config URL that worked, and any other value maps a Throwable to an error
 * Single that names fileName. As a SingleOnSubscribe it reads fileName as a YAML file and emits
 * whether it holds a rules list. As a Gson ObjectConstructor it throws JsonIOException carrying
 * fileName.
 */
package com.calvenia.datacenter.repository;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.core.Optional;
import com.calvenia.core.compat.FileStreamCompat;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;

import java.util.Objects;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;

public final class RulesFileLoader implements Function, ObjectConstructor, SingleOnSubscribe {

    public final int type;
    public final String fileName;

    public RulesFileLoader(String fileName, int type) {
        this.type = type;
        this.fileName = fileName;
    }

    @Override
    public Object apply(Object o) {
        switch (type) {
            case 0: {
                SelfInfoProxy selfInfoProxy = SelfInfoProxy.getInstance();
                InfoBean infoBean = selfInfoProxy.info;
                // With no cached self info nothing is saved and the chain gets an empty Optional
                // instead.
                if (null == infoBean) {
                    return Single.just(Optional.EMPTY);
                }
                InfoBean appInfo = new InfoBean(infoBean);
                // Only a null or empty user name is filled from fileName; an existing name is
                // kept.
                if (TextUtils.isEmpty(appInfo.getUser_name())) {
                    appInfo.setUser_name(fileName);
                }
                appInfo.setSet_password(true);
                appInfo.setIs_guest(false);
                return SelfRepository.saveSelfInfo(appInfo);
            }
            case 1: {
                BuyVipActivityBean buyVipActivityBean = (BuyVipActivityBean) o;
                // 1.生成对象返回数据
                com.calvenia.datacenter.repository.beans.BuyVipActivityBean response = new com.calvenia.datacenter.repository.beans.BuyVipActivityBean();
                response.success = buyVipActivityBean.isStatus();

                // 2.生成商品列表数据
                Single single;
                // A failed status, or a null or empty content list, both return the response with
                // only success set.
                if (!buyVipActivityBean.isStatus()) {
                    single = Single.just(response);
                } else {
                    List<BuyVipActivityBean.ContentBean> contentBeans = buyVipActivityBean.getContent();
                    if (null == contentBeans || contentBeans.isEmpty()) {
                        single = Single.just(response);
                    } else {
                        // One id per content entry, in content order, so the list from
                        // PlanGoodsMapper lines up index by index with contentBeans when both
                        // reach SharedCallback below.
                        LinkedList<Long> ids = new LinkedList<>();
                        for (BuyVipActivityBean.ContentBean contentBean : contentBeans) {
                            ids.add(contentBean.getTarget());
                        }
                        ShopRepository.getInstance();
                        Single plans;
                        if (ids.isEmpty()) {
                            plans = Single.just(Collections.EMPTY_LIST);
                        } else {
                            // 3.封装数据
                            plans = ShopRepository.getPlans(fileName)
                                    .map(new PlanGoodsMapper(ids, 1));
                        }
                        // 4.返回对象组装数据
                        single = plans.map(new androidx.credentials.playservices.controllers.identityauth.beginsignin.SharedCallback(9,
                                contentBeans, response));
                    }
                }
                return single;
            }
            case 8: {
                ServerConfigBean bean = (ServerConfigBean) o;
                AppProxy proxy = AppProxy.getInstance();
                AppInfo appInfo = proxy.appInfo;
                // Objects.equals treats two nulls as equal, and the save runs only when the URL
                // changed, so a repeat success writes nothing.
                if (!Objects.equals(appInfo.getLastSuccessServerConfigUrl(), fileName)) {
                    appInfo.setLastSuccessServerConfigUrl(fileName);
                    proxy.saveAppInfo();
                }
                return bean;
            }
            default: {
                Throwable t = (Throwable) o;
                // An IOException becomes a network-error ApiException whose localized message is
                // formatted with fileName and keeps the cause; an ApiException passes through as
                // is; anything else becomes an unknown-code ApiException whose message is
                // t.toString() with fileName appended directly, with no cause.
                return t instanceof IOException ? Single.error(new ApiException(
                        I18nUtil.format(Utils.getApp().getString(com.aerofleck.odyssey.R.string.datacenter_http_net_error),
                                fileName), HttpResponseBaseBean.RESPONSE_CODE_NET_EXCEPTION, t)) :
                        t instanceof ApiException ? Single.error(t) :
                                Single.error(new ApiException(t.toString() + fileName, HttpResponseBaseBean.RESPONSE_CODE_UNKNOWN_EXCEPTION, null));
            }
        }
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        // Stays null when the file can't be opened or read, which leads to false below.
        Object dataConfig = null;
        try (
                BufferedInputStream stream = new BufferedInputStream(
                        FileStreamCompat.openInputStream(fileName))
        ) {
            LoadSettings settings = LoadSettings
                    .builder()
                    .setCodePointLimit(20 * 1024 * 1024)
                    .build();
            Load loader = new Load(settings);
            // Only IOException is caught around this load, so a YAML parse error is not handled
            // here.
            dataConfig = loader.loadFromInputStream(stream);
        } catch (IOException ignored) {
        }

        // True only for a top-level mapping whose rules value is a list: "rules: []" gives true,
        // while "rules: {}" or a top-level list gives false.
        if (dataConfig instanceof Map) {
            emitter.onSuccess(((Map) dataConfig).get("rules") instanceof List<?>);
        } else {
            emitter.onSuccess(false);
        }
    }

    @Override
    public Object construct() {
        throw new JsonIOException(fileName);
    }

    public RulesFileLoader(String fileName, int type, Object o) {
        this.type = type;
        this.fileName = fileName;
    }
}
