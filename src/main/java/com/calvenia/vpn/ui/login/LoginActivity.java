/*
 * Runs the login screen. It settles every login request waiting in the LoginManager singleton and
 * then closes with a result. setupWindow binds the views, routes the nav-back button and the
 * system back press to cancelLogin, builds the layout from the current ApiConfigProxy config and
 * SelfInfoProxy info, and subscribes to the shared event bus. Later config change events rebuild
 * the layout. Each waiting SingleEmitter gets exactly one outcome: an error from cancelLogin, or a
 * success code of 1 or 0 from finishLogin. The launcher, nav listener and login subscriptions are
 * LoginActivityCallback instances, each picked by a case number.
 */
package com.calvenia.vpn.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.calvenia.vpn.ui.login.controller.bottom.BottomController;
import com.calvenia.vpn.ui.login.controller.top.BaseTopController;
import com.calvenia.vpn.ui.login.controller.top.NoneTopController;
import com.calvenia.vpn.ui.login.controller.top.TopControllerFactory;

import io.reactivex.SingleEmitter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements BaseTopController.Listener, BottomController.Listener {

    public static final int DEFAULT_INDEX = 0;

    public CommonNavView navView;
    public ConstraintLayout topLayout;
    public TextView otherLoginText;
    public LinearLayout bottomLayout;
    /**
     * Its callback uses case 0, whose onActivityResult finishes the login with fullSync true only
     * when the launched screen returns RESULT_OK. It must be registered at construction, as a
     * field initializer, because activity result launchers have to be registered before the
     * activity is started.
     */
    public final ActivityResultLauncher loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LoginActivityCallback(this, 0));
    /**
     * Passed back into TopControllerFactory.create on each rebuild, so the factory gets the
     * previous controller along with the new config.
     */
    public BaseTopController topController;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_login;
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
        navView = findViewById(R.id.cnv_nav);
        topLayout = findViewById(R.id.cl_top_login);
        otherLoginText = findViewById(R.id.tv_other);
        bottomLayout = findViewById(R.id.ll_bottom_login);
        navView.setListener(new LoginActivityCallback(this, 7));
        // An enabled callback takes over the system back press, so backing out rejects the waiting
        // requests instead of just closing the screen.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public final void handleOnBackPressed() {
                cancelLogin();
            }
        });
        ConfigBean configBean = ApiConfigProxy.getInstance().config;
        InfoBean infoBean = SelfInfoProxy.getInstance().info;
        updateLayout(configBean, infoBean);
        // Registered last, after the first layout pass. It is undone in onViewDestroy so the bus
        // stops holding and calling a destroyed activity.
        CommonRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public final void onViewDestroy() {
        CommonRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Fails every waiting emitter with an ApiException carrying the cancel response code and the
     * localized "canceled" text. It then returns RESULT_CANCELED and finishes.
     */
    public final void cancelLogin() {
        LoginManager manager = LoginManager.getInstance();
        ApiException exception = new ApiException(getString(R.string.app_login_canceled), HttpResponseBaseBean.RESPONSE_CODE_CANCEL, null);
        manager.loginInProgress = false;
        // Copies the emitters and clears the shared list before notifying them. An emitter
        // callback that touches pendingEmitters then cannot modify the list being iterated, and
        // nothing is notified twice.
        ArrayList<Object> emitters = new ArrayList<>(manager.pendingEmitters);
        manager.pendingEmitters.clear();
        for (Object emitter : emitters) {
            ((SingleEmitter) emitter).onError(exception);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Both branches differ only in the value passed to onSuccess: 1 when fullSync is true, 0
     * otherwise. For example, a completed third-party registration reaches here with true, so
     * every waiting Single receives 1.
     */
    public final void finishLogin(boolean fullSync) {
        if (fullSync) {
            LoginManager manager = LoginManager.getInstance();
            manager.loginInProgress = false;
            ArrayList<Object> emitters = new ArrayList<>(manager.pendingEmitters);
            manager.pendingEmitters.clear();
            for (Object emitter : emitters) {
                ((SingleEmitter) emitter).onSuccess(1);
            }
        } else {
            LoginManager manager = LoginManager.getInstance();
            manager.loginInProgress = false;
            ArrayList<Object> emitters = new ArrayList<>(manager.pendingEmitters);
            manager.pendingEmitters.clear();
            for (Object emitter : emitters) {
                ((SingleEmitter) emitter).onSuccess(0);
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Called at setup and on every config change. It recreates both controllers and toggles three
     * containers.
     */
    public final void updateLayout(ConfigBean configBean, InfoBean infoBean) {
        topController = TopControllerFactory.create(this, this, configBean, infoBean, topController);
        BottomController bottomController = new BottomController(this, this, configBean, infoBean);
        // No top login option: hide the top block and the "other" text, and show only the bottom
        // logins. Otherwise the top block shows, and the bottom block plus its "other" label
        // appear only when the bottom controller does not report defaultLoginVisible.
        if (topController instanceof NoneTopController) {
            topLayout.setVisibility(View.GONE);
            otherLoginText.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            if (bottomController.defaultLoginVisible) {
                otherLoginText.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            } else {
                otherLoginText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Delivered on the main thread, so updateLayout can touch views directly. It uses the config
     * from the event, not the one held by the proxy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        ConfigBean configBean = event.config;
        InfoBean infoBean = SelfInfoProxy.getInstance().info;
        updateLayout(configBean, infoBean);
    }

}
