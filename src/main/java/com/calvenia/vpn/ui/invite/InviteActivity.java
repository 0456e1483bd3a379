/*
 * Builds the invite screen: during window setup it decides whether a promotion shop applies,
 * optionally requests that shop's activity data, and joins it with the user's invite info. The
 * shop is "traffic" for billing types 1 and 2 and "time" for type 0 and unknown types, but only if
 * the server config enables that shop. With no config or no enabled shop, an empty Optional stands
 * in for the activity data, so only the invite info request goes to the network. The joined result
 * is delivered on the main thread to the success handler, and any failure goes to a toast error
 * consumer.
 */
package com.calvenia.vpn.ui.invite;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import app.ToastErrorConsumer;
import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.InviteActivityBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.manager.init.tasks.DispatchAdapter;
import com.google.gson.internal.SharedFunctions;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.HashMap;

public class InviteActivity extends BaseActivity {

    public static final int DEFAULT_FLAG = 0;
    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_invite;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        // A null config leaves shop null, so no activity request is built below.
        final ConfigBean config = CommonUtils.getApiConfig().config;
        String shop = null;
        if (config != null) {

            SelfRepository.getInstance();
            InfoBean info = SelfInfoProxy.getInstance().info;
            // The loaded user's own billing type wins over the config default; the config value is
            // used only while self info is still null.
            int billingType = info != null ? info.getBilling_type() : config.getBilling_type();
            switch (billingType) {
                // Types 1 and 2 choose the traffic shop only when it is enabled; otherwise shop
                // stays null instead of falling back to time.
                case 1:
                case 2:
                    if (config.getShop().isTraffic()) {
                        shop = "traffic";
                    }
                    break;
                // No break follows the log call, so an unknown type such as 5 is logged and then
                // takes the case 0 path.
                default:
                    CommonUtil.logError("Wrong billing type: " + billingType);
                    // unknown billing types fall back to the time shop
                case 0:
                    if (config.getShop().isTime()) {
                        shop = "time";
                    }
                    break;
            }
        }

        final Single single;
        if (shop == null) {
            // Single.just emits at once, which lets the zip below complete as soon as the invite
            // info arrives.
            single = Single.just(Optional.EMPTY);
        } else {
            VPNRepository.getInstance();
            HashMap params = new HashMap<>();
            // The chosen shop name is the only request parameter.
            params.put("shop", shop);
            HttpBuilder builder = new HttpBuilder("/api/hall/activity/7");
            builder.params = params;
            Single activitySingle = builder.executeAs(InviteActivityBean.class)
                    .observeOn(AndroidSchedulers.mainThread());
            SingleFlatMap handled = new SingleFlatMap(activitySingle, new DataCenterRxHandler(25));
            single = new SingleMap(handled, new SharedFunctions(18));
        }

        SelfRepository.getInstance();
        // Single.zip emits only after both sources succeed; if either fails, the zip fails once
        // and the error consumer receives that error.
        Single inviteInfoSingle = Single.zip(new HttpBuilder("/api/user/invite/info")
                        .executeAs(com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean.class),
                single, new SharedFunctions(19))
                .observeOn(AndroidSchedulers.mainThread());
        // The subscription is disposed at ON_DESTROY, so no result reaches the handlers after the
        // activity is destroyed.
        SingleSubscribeProxy proxy = CommonUtils.autoDisposeOn(getLifecycle(),
                Lifecycle.Event.ON_DESTROY, inviteInfoSingle);
        DispatchAdapter onSuccess = new DispatchAdapter(this, 16);
        IToast toast = CentralHub.getInstance(IToast.class);
        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 12));
    }
}
