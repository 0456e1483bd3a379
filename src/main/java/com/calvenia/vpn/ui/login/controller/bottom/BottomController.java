/*
 * Shows the alternative sign-in entries under the login form and starts the chosen sign-in when
 * one is tapped. The constructor looks up the guest button, phone icon and Google icon in root,
 * registers itself as their click listener, and uses the config and user info to choose which
 * entries are visible. Taps go through the throttle helper to onThrottleClick, which picks a
 * request by view id. Each request shows loading, delivers on the main thread and is tied to the
 * activity's lifecycle. defaultLoginVisible reports whether the guest and Google entries both
 * ended up hidden.
 */
package com.calvenia.vpn.ui.login.controller.bottom;

import app.ToastErrorConsumer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.ClickAndStringHelpers;
import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.repository.VerifyCallable;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.third.login.Login;
import com.calvenia.third.login.LoginException;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.ui.invite.controller.InviteCallbackHandler;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.login.LoginActivityCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class BottomController implements ThrottleClickListener {
    /**
     * Supplies the lifecycle that bounds every request and is passed to each success callback;
     * views are looked up on the separate root argument instead.
     */
    public final LoginActivity activity;
    /**
     * True only when both guest and Google entries are GONE, e.g. a signed-in user (infoBean
     * non-null) with Google login off in config; fixed once in the constructor.
     */
    public final boolean defaultLoginVisible;

    public interface Listener {}

    /**
     * A null configBean hides both guest and Google entries, and a non-null infoBean alone hides
     * guest. All three views must exist in root, otherwise findViewById returns null and
     * setOnClickListener throws NullPointerException.
     */
    public BottomController(LoginActivity root, LoginActivity activity, ConfigBean configBean, InfoBean infoBean) {
        super();

        this.activity = activity;
        Button btnGuest = root.findViewById(R.id.btn_guest);
        ImageView ivPhoneAuth = root.findViewById(R.id.iv_phone_auth);
        ImageView ivGoogle = root.findViewById(R.id.iv_google);

        btnGuest.setOnClickListener(this);
        ivPhoneAuth.setOnClickListener(this);
        ivGoogle.setOnClickListener(this);

        // 游客登录显示规则: 无用户信息 + 配置开启
        boolean enableGuest = infoBean == null && configBean != null && configBean.isIs_guest_register();
        // google登录显示规则: 配置开启 + Google Play 服务可用
        boolean enableGoogle = configBean != null && configBean.isIs_google_login()
                && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Utils.getApp(),
                        GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS;

        // 默认隐藏手机验证码
        btnGuest.setVisibility(enableGuest ? View.VISIBLE : View.GONE);
        ivPhoneAuth.setVisibility(View.GONE);
        ivGoogle.setVisibility(enableGoogle ? View.VISIBLE : View.GONE);
        ViewUtils.setElevation(ivGoogle, 0.0F);

        // 游客和Google登录入口都不显示时为 true
        this.defaultLoginVisible = !enableGuest && !enableGoogle;
    }

    @Override
    public final void onClick(View v) {
        // Does not act on the click itself but hands this listener and the view to the throttle
        // helper; per-view handling lives in onThrottleClick.
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        // Every request below is disposed on ON_DESTROY of this lifecycle, so no result is
        // delivered after the activity is destroyed.
        Lifecycle lifecycle = this.activity.getLifecycle();
        // Only the three ids registered in the constructor have a branch; a click from any other
        // view matches none and does nothing.
        int id = v.getId();
        if (id == R.id.btn_guest) {
            VerifyRepository repository = VerifyRepository.getInstance();
            // Guest sign-in submits VerifyCallable to the verify repository's task manager,
            // wrapped in a loading indicator, with observeOn moving success and error delivery to
            // the main thread so callbacks can touch views.
            Single single = CommonUtils.applyLoadingOn(repository.taskManager.submit(new VerifyCallable(repository, 2)))
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy single1 = CommonUtils.autoDisposeOn(lifecycle, Lifecycle.Event.ON_DESTROY, single);
            // Success goes to LoginActivityCallback bound to the activity and errors to a toast
            // consumer; the numeric arguments are passed to those classes unchanged.
            single1.subscribe(new LoginActivityCallback(this.activity, 13), new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
        } else if (id == R.id.iv_phone_auth) {
            // No request is made here: Single.error fails at once, so the LoginActivityCallback is
            // never reached and only InviteCallbackHandler receives the LoginException.
            Single single = Single.error(new LoginException()).observeOn(AndroidSchedulers.mainThread());
            CommonUtils.autoDisposeOn(lifecycle, Lifecycle.Event.ON_DESTROY, single)
                    .subscribe(new LoginActivityCallback(this.activity, 8), new InviteCallbackHandler(2));
        } else if (id == R.id.iv_google) {
            // Google sign-in runs Login.signInWithGoogle against this activity; the entry is
            // visible only if the constructor found Play services reporting SUCCESS.
            Single single = CommonUtils.applyLoading(Login.signInWithGoogle(this.activity))
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy single1 = CommonUtils.autoDisposeOn(lifecycle, Lifecycle.Event.ON_DESTROY, single);
            single1.subscribe(new LoginActivityCallback(this.activity, 12), new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
        }
    }
}
