/*
 * Settings screen that finds its rows in setupWindow and fills their state from the API config,
 * self info and app info proxies and from serviceStore. It then registers on the common, self and
 * VPN repository event buses, so the three main-thread @Subscribe methods keep the fake-ip toggle,
 * the password rows and the upload-log row current; onViewDestroy unregisters from the same buses.
 * Clicks on the rows go through onClick to the throttle helper, and the actions sit in
 * onThrottleClick, which branches on the view id. Those actions open activities, show dialogs, or
 * run Singles that show loading, deliver on the main thread and are disposed at ON_DESTROY.
 * serviceStore is created in initBeforeView and read by setupWindow and by the access control mode
 * click, so it must exist before either runs.
 */
package com.calvenia.vpn.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.EnhancedModeChangedEvent;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyCallable;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.IosLikeToggleButton;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.AccessControlModeDialog;
import com.calvenia.vpn.ui.dialog.CancelAccountDialog;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.github.kr328.clash.service.store.ServiceStore;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements ThrottleClickListener {
    public static final int DEFAULT_FLAG = 0;
    public ConstraintLayout setPasswordLayout;
    public ConstraintLayout changePasswordLayout;
    public ConstraintLayout batteryLayout;
    public IosLikeToggleButton fakeIpToggle;
    public ConstraintLayout accessControlModeLayout;
    public TextView accessControlModeValue;
    public ConstraintLayout accessControlPackageLayout;
    public ConstraintLayout clearLayout;
    public ConstraintLayout uploadLogLayout;
    public ConstraintLayout cancelAccountLayout;

    /**
     * Its a() gives the current AccessControlMode, which is used both for the row label and as the
     * starting selection of the mode dialog.
     */
    public ServiceStore serviceStore;

    /**
     * Captured once in setupWindow from the config present at that moment; onApiConfigChanged does
     * not recompute it, so the password rows keep following the value read at setup.
     */
    public boolean accountLoggedIn;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_setting;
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
    public final boolean initBeforeView(Bundle savedInstanceState) {
        // When the base class refuses to initialise, false is passed on and serviceStore is left
        // unset.
        if (!super.initBeforeView(savedInstanceState)) {
            return false;
        }

        serviceStore = new ServiceStore(this);

        return true;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        setPasswordLayout = findViewById(R.id.cl_set_password);
        changePasswordLayout = findViewById(R.id.cl_change_password);
        batteryLayout = findViewById(R.id.cl_battery);
        fakeIpToggle = findViewById(R.id.tb_fake_ip);
        accessControlModeLayout = findViewById(R.id.cl_access_control_mode);
        accessControlModeValue = findViewById(R.id.tv_access_control_mode_value);
        accessControlPackageLayout = findViewById(R.id.cl_access_control_package);
        clearLayout = findViewById(R.id.cl_clear);
        uploadLogLayout = findViewById(R.id.cl_upload_log);
        cancelAccountLayout = findViewById(R.id.cl_cancel_account);

        batteryLayout.setVisibility(View.VISIBLE);

        setPasswordLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        batteryLayout.setOnClickListener(this);
        // The fake-ip toggle reports changes through ToggleResultHandler(1) instead of the shared
        // click listener, so it never reaches onThrottleClick.
        fakeIpToggle.setToggleChangedListener(new ToggleResultHandler(1));
        accessControlModeLayout.setOnClickListener(this);
        accessControlPackageLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        uploadLogLayout.setOnClickListener(this);
        cancelAccountLayout.setOnClickListener(this);

        ConfigBean config = ApiConfigProxy.getInstance().config;
        // A missing config counts as logged out. For example, a null config gives false, which
        // hides both password rows in updateAccountVisibility.
        accountLoggedIn = config != null && config.isIs_account_login();

        updateAccountVisibility(SelfInfoProxy.getInstance().info);
        // Sync the toggle with the current enhanced mode, only redrawing on a change
        if (AppProxy.getInstance().appInfo.getEnhancedMode().equals("fake-ip")) {
            if (!fakeIpToggle.checked) {
                fakeIpToggle.checked = true;
                fakeIpToggle.animateTo(true);
            }
        } else {
            if (fakeIpToggle.checked) {
                fakeIpToggle.checked = false;
                fakeIpToggle.animateTo(false);
            }
        }
        // Only the label is set here; the mode itself stays in the store.
        updateAccessControlModeText(serviceStore.a());
        // The row is shown only for a config with a non-empty upload_url, so both a null config
        // and "" hide it. onApiConfigChanged applies the same rule when the config changes later.
        if (config == null || TextUtils.isEmpty(config.getUpload_url())) {
            uploadLogLayout.setVisibility(View.GONE);
        } else {
            uploadLogLayout.setVisibility(View.VISIBLE);
        }
        cancelAccountLayout.setVisibility(View.GONE);

        // Each register has a matching unregister in onViewDestroy. EventBus keeps registered
        // subscribers and throws if the same object registers twice on one bus, so these calls
        // must run once per screen lifetime.
        CommonRepository.getInstance().getEventBus().register(this);
        SelfRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public final void onViewDestroy() {
        CommonRepository.getInstance().getEventBus().unregister(this);
        SelfRepository.getInstance().getEventBus().unregister(this);
        VPNRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Calls ordinal() directly, so the mode must not be null. For example, a mode whose ordinal is
     * 2 shows the deny-selected-apps text.
     */
    public final void updateAccessControlModeText(AccessControlMode accessControlMode) {
        String text;
        // Ordinal 1 allows only the selected apps, ordinal 2 denies them, anything else allows all apps
        switch (accessControlMode.ordinal()) {
            case 1:
                text = getString(R.string.app_setting_access_control_mode_allow_selected_apps);
                break;
            case 2:
                text = getString(R.string.app_setting_access_control_mode_deny_selected_apps);
                break;
            default:
                text = getString(R.string.app_setting_access_control_mode_allow_all_apps);
                break;
        }
        accessControlModeValue.setText(text);
    }

    /**
     * Both rows stay hidden unless three things hold: accountLoggedIn is true, info is non-null
     * and user_name is non-empty. When they hold, exactly one row shows. For example, a logged-in
     * user "x" with set_password false sees the set-password row, while set_password true swaps it
     * for the change-password row.
     */
    public final void updateAccountVisibility(InfoBean info) {
        if (!accountLoggedIn || info == null || TextUtils.isEmpty(info.getUser_name())) {
            setPasswordLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
        } else {
            if (info.isSet_password()) {
                setPasswordLayout.setVisibility(View.GONE);
                changePasswordLayout.setVisibility(View.VISIBLE);
            } else {
                setPasswordLayout.setVisibility(View.VISIBLE);
                changePasswordLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Raw clicks are not handled here; the throttle helper receives the activity and the view.
        androidx.activity.ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public void onThrottleClick(View v) {
        // Branches on the view id; an id that matches no branch does nothing.
        if (v.getId() == R.id.cl_set_password) {
            RouterImpl router = RouterImpl.getInstance();
            // The intent is built on the application context and launched through the router from
            // the current top activity, with no result launcher.
            Intent intent = new Intent(Utils.getApp(), SetPasswordActivity.class);
            router.launchIntent(ActivityUtils.getTopActivity(), intent, null);
        } else if (v.getId() == R.id.cl_change_password) {
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), ChangePasswordActivity.class);
            router.launchIntent(ActivityUtils.getTopActivity(), intent, null);
        } else if (v.getId() == R.id.cl_battery) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A null PowerManager is handled like an exemption that is already granted: the user
            // gets a toast and no settings screen opens.
            if (pm == null || pm.isIgnoringBatteryOptimizations(getPackageName())) {
                CentralHub.getService(IToast.class).showLongResource(R.string.app_setting_battery_ignored);
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package URI points the system request at this app only.
            intent.setData(Uri.parse("package:" + getPackageName()));
            // When no activity can handle the request, the click quietly does nothing, and
            // startActivity is never called in a way that would throw ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (v.getId() == R.id.cl_access_control_mode) {
            // The dialog opens with the stored mode selected, and the user's choice comes back
            // through SettingActivityHandler.
            AccessControlModeDialog dialog = new AccessControlModeDialog(this, serviceStore.a());
            dialog.listener = new SettingActivityHandler(this);
            dialog.show();
        } else if (v.getId() == R.id.cl_access_control_package) {
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), AccessControlPackageActivity.class);
            // Passing accessControlPackageLauncher means the result of that screen is delivered to
            // the SettingActivityHandler registered on the field.
            router.launchIntent(ActivityUtils.getTopActivity(), intent, accessControlPackageLauncher);
        } else if (v.getId() == R.id.cl_clear) {
            TimeUnit unit = TimeUnit.MILLISECONDS;
            // A 1500 ms timer is wrapped by the loading transformer, observed on the main thread
            // and bound to ON_DESTROY. If the screen is destroyed within those 1500 ms, the
            // handler is never called.
            SingleSubscribeProxy proxy = CommonUtils.autoDispose(getLifecycle(),
                    Lifecycle.Event.ON_DESTROY,
                    new LoadingSingleTransformer<>().apply(Single.timer(1500L, unit))
                            .observeOn(AndroidSchedulers.mainThread()));
            SettingActivityHandler handler = new SettingActivityHandler(this);
            IToast toast = CentralHub.getService(IToast.class);
            // Fails at once with a NullPointerException when no IToast service is available,
            // before anything is subscribed.
            Objects.requireNonNull(toast);
            // A successful tick goes to SettingActivityHandler; an error is shown through
            // ToastErrorConsumer.
            proxy.subscribe(handler, new ToastErrorConsumer(toast, 12));
        } else if (v.getId() == R.id.cl_upload_log) {
            CommonWhiteDialog dialog = new CommonWhiteDialog(this);
            dialog.setContent(getString(R.string.app_upload_log_confirm_dialog_content));
            dialog.setConfirmText(getString(R.string.app_setting_upload_log));
            // Not cancelable, so back and outside touches do nothing; only the two buttons close
            // the dialog.
            dialog.setCancelable(false);
            dialog.listener = new CommonWhiteDialog.CommonWhiteDialogListener() {
                @Override
                public final void onCancel(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public final void onConfirm(CommonWhiteDialog dialog) {
                    // The confirm dialog is dismissed before the log request starts, so only the
                    // loading state stays on screen.
                    dialog.dismiss();

                    // The logs Single from the logger service shows loading while it runs and is
                    // disposed when the activity reaches ON_DESTROY.
                    Single logs = CentralHub.getService(ILogger.class).getLogs();
                    SingleSubscribeProxy proxy = AutoDispose
                            .autoDisposable(AndroidLifecycleScopeProvider.from(SettingActivity.this.getLifecycle(),
                                    Lifecycle.Event.ON_DESTROY))
                            .apply(new LoadingSingleTransformer<>().apply(logs)
                                    .observeOn(AndroidSchedulers.mainThread()));
                    // The loaded logs go to ActivityResultConsumer bound to this activity; a
                    // failure shows a toast instead.
                    ActivityResultConsumer handler = new ActivityResultConsumer(SettingActivity.this, 0);
                    IToast toast = CentralHub.getService(IToast.class);
                    Objects.requireNonNull(toast);
                    proxy.subscribe(handler, new ToastErrorConsumer(toast, 12));
                }
            };
            dialog.show();
        } else if (v.getId() == R.id.cl_cancel_account) {
            CancelAccountDialog dialog = new CancelAccountDialog(this);
            dialog.listener = new CancelAccountDialog.Listener() {
                @Override
                public final void onCancel(CancelAccountDialog dialog) {
                    // cancel() is used rather than dismiss(); on an Android Dialog it also fires
                    // any cancel listener before closing.
                    dialog.cancel();
                }

                @Override
                public final void onConfirm(CancelAccountDialog dialog) {
                    dialog.cancel();

                    // A VerifyCallable is submitted to the repository's taskManager and wrapped
                    // with CommonUtils.withLoading, so loading is shown until it finishes.
                    VerifyRepository repository = VerifyRepository.getInstance();
                    SingleSubscribeProxy proxy = AutoDispose
                            .autoDisposable(AndroidLifecycleScopeProvider.from(SettingActivity.this.getLifecycle(),
                                    Lifecycle.Event.ON_DESTROY))
                            .apply(CommonUtils.withLoading(repository.taskManager.submit(new VerifyCallable(repository, 0)))
                                    .observeOn(AndroidSchedulers.mainThread()));
                    // A successful result is handled by ToggleResultHandler(2), and an error
                    // becomes a toast.
                    ToggleResultHandler handler = new ToggleResultHandler(2);
                    IToast toast = CentralHub.getService(IToast.class);
                    Objects.requireNonNull(toast);
                    proxy.subscribe(handler, new ToastErrorConsumer(toast, 12));
                }
            };
            dialog.show();
        }
    }

    /**
     * Mirrors the sync in setupWindow, and animateTo runs only when the state actually flips.
     * Any mode other than "fake-ip" turns the toggle off, and a null mode throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnhancedModeChanged(EnhancedModeChangedEvent event) {
        if (event.mode.equals("fake-ip")) {
            if (!fakeIpToggle.checked) {
                fakeIpToggle.checked = true;
                fakeIpToggle.animateTo(true);
            }
        } else {
            if (fakeIpToggle.checked) {
                fakeIpToggle.checked = false;
                fakeIpToggle.animateTo(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfInfoChanged(SelfInfoChangedEvent event) {
        // A null info is allowed here and simply hides both password rows.
        updateAccountVisibility(event.info);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        // Only the upload-log row reacts to config changes; accountLoggedIn and the password rows
        // are left as they were.
        ConfigBean config = event.config;
        if (config == null || TextUtils.isEmpty(config.getUpload_url())) {
            uploadLogLayout.setVisibility(View.GONE);
        } else {
            uploadLogLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * As a field initializer this runs while the activity is constructed.
     * registerForActivityResult must be called before the activity is started, so moving it into a
     * click handler would make the register call throw.
     */
    public final ActivityResultLauncher<Intent> accessControlPackageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new SettingActivityHandler(this)
    );
}
