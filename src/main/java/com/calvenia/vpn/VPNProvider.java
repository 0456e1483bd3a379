/*
 * Bootstraps the app from a provider's onCreate: it installs crash and RxJava error handlers,
 * starts storage and utility libraries, then creates singletons and registers each with CentralHub
 * so that later lookups by interface return them. The order matters because later steps fetch
 * earlier registrations, such as the logger used by the Clash log bridge and the install helper
 * and toast used by the background task. It also adds event bus indexes and hooks several managers
 * into activity lifecycle callbacks. Finally it subscribes itself to login, logout and privacy
 * events to set the crash report user id, show logout toasts and finish privacy-gated setup.
 */
package com.calvenia.vpn;

import android.app.Application;
import android.content.Intent;

import app.ToastErrorConsumer;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IAudioPlayer;
import com.calvenia.centralhub.services.ICrashReport;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.centralhub.services.IHttpHeader;
import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.centralhub.services.IInteraction;
import com.calvenia.centralhub.services.ILoading;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IMigration;
import com.calvenia.centralhub.services.IResourcePathProvider;
import com.calvenia.centralhub.services.IRouter;
import com.calvenia.centralhub.services.IStatistics;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.common.Common;
import com.calvenia.common.services.AudioPlayerImpl;
import com.calvenia.common.services.CrashReportImpl;
import com.calvenia.common.services.DeviceIdImpl;
import com.calvenia.common.services.HttpHeaderImpl;
import com.calvenia.common.services.InstallHelperImpl;
import com.calvenia.common.services.InteractionImpl;
import com.calvenia.common.services.LoadingImpl;
import com.calvenia.common.services.ToastImpl;
import com.calvenia.core.Secure;
import com.calvenia.core.utils.AppUtils;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.DataCenter;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.PrivacyAgreedEvent;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.DispatchHandler;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.utils.EventBusUtil;
import com.calvenia.third.login.Login;
import com.calvenia.uikit.UIKit;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.CrashCollectHandler;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.vpn.manager.AgentManager;
import com.calvenia.vpn.manager.BatchUpdateManager;
import com.calvenia.vpn.manager.BuyVipActivityManager;
import com.calvenia.vpn.manager.CheckLoginInterceptor;
import com.calvenia.vpn.manager.CheckOfficialAccountManager;
import com.calvenia.vpn.manager.LocalNotificationManager;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.manager.MessageDialogManager;
import com.calvenia.vpn.manager.NoticeDialogManager;
import com.calvenia.vpn.manager.UpgradeDialogManager;
import com.calvenia.vpn.manager.clash.ClashConfigManager;
import com.calvenia.vpn.manager.clash.ClashLogManager;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.manager.clash.ClashSettingManager;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.manager.notice.NoticeManager;
import com.calvenia.vpn.service.ConfigProviderImpl;
import com.calvenia.vpn.service.LoggerImpl;
import com.calvenia.vpn.service.MigrationImpl;
import com.calvenia.vpn.service.PermissionApplyManagerImpl;
import com.calvenia.vpn.service.ResourcePathProviderImpl;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.service.StatisticsImpl;
import com.calvenia.vpn.ui.SplashActivity;
import com.github.kr328.clash.common.log.Log;
import com.hjq.toast.Toaster;
import com.tencent.mmkv.MMKV;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自定义初始化内容ContentProvider
 */
public class VPNProvider extends InitProvider {

    public static final int DEFAULT_CODE = 0;

    /**
     * Returns false without doing any setup when the superclass onCreate returns false; otherwise
     * runs the whole setup and returns true.
     */
    @Override
    public final boolean onCreate() {
        if (!super.onCreate()) {
            return false;
        }

        Application application = (Application) getContext().getApplicationContext();

        // Double-checked locking creates the shared crash handler at most once. It is installed as
        // the default handler before any other step, so a failure in the later setup reaches it.
        if (CrashCollectHandler.instance == null) {
            synchronized (CrashCollectHandler.class) {
                if (CrashCollectHandler.instance == null) {
                    CrashCollectHandler.instance = new CrashCollectHandler();
                }
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(CrashCollectHandler.instance);

        // RxJava errors that no subscriber handles go to this DispatchHandler instead of RxJava's
        // default handling.
        RxJavaPlugins.setErrorHandler(new DispatchHandler(21));

        // MMKV must be initialized before any mmkvWithID call, such as the read of the statistics
        // total duration further down.
        MMKV.initialize(application);

        Secure.init(application);

        Utils.init(application);
        AppUtils.register(application);

        // Pattern used throughout: create the singleton if it is absent, then register it under
        // its interface so that CentralHub.getInstance(interface) returns it elsewhere.
        if (ConfigProviderImpl.instance == null) {
            ConfigProviderImpl.instance = new ConfigProviderImpl();
        }
        CentralHub.register(IConfigProvider.class, ConfigProviderImpl.instance);
        if (ResourcePathProviderImpl.instance == null) {
            ResourcePathProviderImpl.instance = new ResourcePathProviderImpl();
        }
        CentralHub.register(IResourcePathProvider.class, ResourcePathProviderImpl.instance);

        RouterImpl router = RouterImpl.getInstance();
        // The login check interceptor is added to the router before the router is registered, so
        // every lookup through CentralHub gets a router that already has it.
        CheckLoginInterceptor interceptor = new CheckLoginInterceptor();
        router.interceptors.add(interceptor);
        CentralHub.register(IRouter.class, RouterImpl.getInstance());

        if (MigrationImpl.instance == null) {
            MigrationImpl.instance = new MigrationImpl();
        }
        CentralHub.register(IMigration.class, MigrationImpl.instance);

        // The logger is created and initialized before it is registered. The Clash log bridge
        // below looks up ILogger on every message, so it depends on this registration.
        LoggerImpl.getInstance();
        LoggerImpl.init();
        CentralHub.register(ILogger.class, LoggerImpl.getInstance());
        // Forward the Clash core's log output to the app logger
        Log.a = new Log.Logger() {
            // Plain messages go to verbose with no tag; the other three levels are tagged
            // "ClashForAndroid".
            @Override
            public final void a(String message) {
                CentralHub.getInstance(ILogger.class).verbose(message);
            }

            @Override
            public final void b(String message, Throwable throwable) {
                CentralHub.getInstance(ILogger.class).errorWithException("ClashForAndroid", message, throwable);
            }

            @Override
            public final void c(String message) {
                CentralHub.getInstance(ILogger.class).warn("ClashForAndroid", message);
            }

            @Override
            public final void d(String message) {
                CentralHub.getInstance(ILogger.class).info("ClashForAndroid", message);
            }
        };

        if (PermissionApplyManagerImpl.instance == null) {
            PermissionApplyManagerImpl.instance = new PermissionApplyManagerImpl();
        }
        CentralHub.register(IPermissionApplyManager.class, PermissionApplyManagerImpl.instance);

        UIKit kit = UIKit.getInstance();
        // UIKit asks this object whether app initialization is running or finished, and uses it to
        // restart from the splash screen.
        UIKit.InitProvider initProvider = new UIKit.InitProvider() {
            @Override
            public final boolean isInitializing() {
                // A currentTask of -1 means no init task is running.
                return InitManager.getInstance().currentTask != -1;
            }

            @Override
            public final void launchInitActivity(BaseActivity activity) {
                RouterImpl.getInstance();
                Intent intent = new Intent(Utils.getApp(), SplashActivity.class);
                // NEW_TASK with CLEAR_TASK drops the current back stack, so the splash activity
                // becomes the only activity in a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }

            @Override
            public final boolean isInitialized() {
                return InitManager.getInstance().finished;
            }
        };
        // UI kit setup: screen adaptation, toasts and the init state provider
        AutoSize.checkAndInit(application);
        // AutoSize scales layouts so that 375 dp spans the screen width. For example, on a 1080 px
        // wide screen the density becomes 1080 / 375 = 2.88, so a 100 dp view is drawn 288 px
        // wide.
        AutoSizeConfig.getInstance().setDesignWidthInDp(375);
        Toaster.init(application);
        // The provider is attached only after screen adaptation and toasts are set up.
        kit.initProvider = initProvider;

        DataCenter dataCenter = DataCenter.getInstance();
        if (VpnModule.instance == null) {
            VpnModule.instance = new VpnModule();
        }
        // DataCenter is given a one-element module list holding only VpnModule.
        dataCenter.initialize(Collections.singletonList(VpnModule.instance));

        // After DataCenter has its module: ClashStateManager creates VerifyRepository, which joins
        // the buses of the modules that DataCenter holds at that moment.
        // Statistics is hooked into Clash state changes only when it is first created, so it is
        // never added twice as a listener.
        if (StatisticsImpl.instance == null) {
            StatisticsImpl statistics = new StatisticsImpl();
            // Seeds the statistic with the total duration stored in the MMKV store "app", so the
            // count carries over from earlier runs.
            statistics.totalDuration = MMKV.mmkvWithID("app").totalDuration();
            ClashStateManager.getInstance().listeners.add(statistics);
            StatisticsImpl.instance = statistics;
        }
        CentralHub.register(IStatistics.class, StatisticsImpl.instance);

        DataCenter.getInstance();
        // The generated index lets EventBus find @Subscribe methods such as onLogin without
        // reflection. It is added to the shared builder used by EventBusUtil.
        EventBusIndex index = new EventBusIndex();
        EventBusBuilder builder = EventBusUtil.builder;
        builder.addIndex(index);

        if (Common.instance == null) {
            Common.instance = new Common();
        }
        DataCenter.getInstance();
        // The common module's index goes into the same builder, so its subscribers are indexed as
        // well.
        com.calvenia.common.EventBusIndex commonIndex = new com.calvenia.common.EventBusIndex();
        builder.addIndex(commonIndex);

        if (DeviceIdImpl.instance == null) {
            DeviceIdImpl.instance = new DeviceIdImpl();
        }
        CentralHub.register(IDeviceId.class, DeviceIdImpl.instance);
        if (ToastImpl.instance == null) {
            ToastImpl.instance = new ToastImpl();
        }
        CentralHub.register(IToast.class, ToastImpl.instance);
        // Crash reporting starts now only if privacy has already been agreed. Otherwise the report
        // object is registered on CommonRepository's event bus instead of being initialized.
        if (CrashReportImpl.instance == null) {
            CrashReportImpl crashReport = new CrashReportImpl();
            // The repository is fetched and the result discarded before AppProxy is read. The same
            // call precedes the other privacy checks below.
            CommonRepository.getInstance();
            if (AppProxy.getInstance().appInfo.isPrivacyAgreed()) {
                crashReport.initCrashReport();
            } else {
                CommonRepository.getInstance().getEventBus().register(crashReport);
            }
            CrashReportImpl.instance = crashReport;
        }
        CentralHub.register(ICrashReport.class, CrashReportImpl.instance);
        if (LoadingImpl.instance == null) {
            LoadingImpl.instance = new LoadingImpl();
        }
        CentralHub.register(ILoading.class, LoadingImpl.instance);
        if (AudioPlayerImpl.instance == null) {
            AudioPlayerImpl.instance = new AudioPlayerImpl();
        }
        CentralHub.register(IAudioPlayer.class, AudioPlayerImpl.instance);
        if (HttpHeaderImpl.instance == null) {
            HttpHeaderImpl.instance = new HttpHeaderImpl();
        }
        CentralHub.register(IHttpHeader.class, HttpHeaderImpl.instance);
        if (InstallHelperImpl.instance == null) {
            InstallHelperImpl.instance = new InstallHelperImpl();
        }
        CentralHub.register(IInstallHelper.class, InstallHelperImpl.instance);
        if (InteractionImpl.instance == null) {
            InteractionImpl.instance = new InteractionImpl();
        }
        CentralHub.register(IInteraction.class, InteractionImpl.instance);

        // These managers are created for the effects of their construction; none of the results is
        // kept here. ClashStateManager already exists by now because the statistics step used it.
        if (UpgradeDialogManager.instance == null) {
            UpgradeDialogManager.instance = new UpgradeDialogManager();
        }
        LoginManager.getInstance();
        ClashLogManager.getInstance();
        ClashConfigManager.getInstance();
        ClashServerManager.getInstance();
        if (ClashSettingManager.instance == null) {
            ClashSettingManager.instance = new ClashSettingManager();
        }
        ClashStateManager.getInstance();
        ClashNetManager.getInstance();
        if (NoticeManager.instance == null) {
            NoticeManager.instance = new NoticeManager();
        }

        if (NoticeDialogManager.instance == null) {
            NoticeDialogManager.instance = new NoticeDialogManager();
        }
        // Each manager registered this way is notified of the lifecycle events of every activity
        // in the app.
        application.registerActivityLifecycleCallbacks(NoticeDialogManager.instance);
        if (MessageDialogManager.instance == null) {
            MessageDialogManager.instance = new MessageDialogManager();
        }
        application.registerActivityLifecycleCallbacks(MessageDialogManager.instance);
        if (BuyVipActivityManager.instance == null) {
            BuyVipActivityManager.instance = new BuyVipActivityManager();
        }
        application.registerActivityLifecycleCallbacks(BuyVipActivityManager.instance);
        application.registerActivityLifecycleCallbacks(AgentManager.getInstance());
        if (CheckOfficialAccountManager.instance == null) {
            CheckOfficialAccountManager accountManager = new CheckOfficialAccountManager();
            // The flag is set to false on the new instance before it is published as the shared
            // one.
            accountManager.initialized = false;
            CheckOfficialAccountManager.instance = accountManager;
        }
        application.registerActivityLifecycleCallbacks(CheckOfficialAccountManager.instance);
        if (BatchUpdateManager.instance == null) {
            BatchUpdateManager.instance = new BatchUpdateManager();
        }
        application.registerActivityLifecycleCallbacks(BatchUpdateManager.instance);

        // Background task through the install helper; errors are shown as toasts
        IInstallHelper installHelper = CentralHub.getInstance(IInstallHelper.class);
        DispatchHandler onSubscribe = new DispatchHandler(22);
        // The DispatchHandler task is wrapped as a Single that runs on the io scheduler, then
        // handed to the install helper, which returns the Single that is actually subscribed.
        SingleSubscribeOn single = installHelper.queueInstallStep(new SingleSubscribeOn<>(new SingleCreate<>(onSubscribe), Schedulers.io()));
        // The UNBOUND scope never disposes the subscription, so the task is not cancelled by any
        // lifecycle.
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(single);
        Consumer onSuccess = Functions.emptyConsumer();
        IToast toast = CentralHub.getInstance(IToast.class);
        // Success values are ignored; errors are passed to ToastErrorConsumer together with the
        // registered toast service.
        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 12));

        ImageUtil.getInstance();

        // If verification is already initialized, the login handling runs at once. onLogin ignores
        // its argument, so null is accepted.
        if (VerifyRepository.getInstance().initialized) {
            onLogin(null);
        }
        // Registers this provider's @Subscribe methods on VerifyRepository's bus.
        VerifyRepository.getInstance().getEventBus().register(this);

        CommonRepository.getInstance();
        // With privacy already agreed, the privacy-gated setup runs now, the same steps as
        // onPrivacyAgreed. Otherwise the provider registers on CommonRepository's bus so that
        // onPrivacyAgreed can do this work later.
        if (AppProxy.getInstance().appInfo.isPrivacyAgreed()) {
            Application appContext = (Application) getContext().getApplicationContext();
            LocalNotificationManager.getInstance();
            IConfigProvider configProvider = CentralHub.getInstance(IConfigProvider.class);
            Login.setServerClientId(configProvider.getLocalConfig().getGoogle().getServerClientId());
        } else {
            CommonRepository.getInstance().getEventBus().register(this);
        }

        return true;
    }

    /**
     * Delivered on the main thread. Tags crash reports with the cached user's id, and does nothing
     * while no self info is cached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        SelfRepository.getInstance();
        InfoBean info = SelfInfoProxy.getInstance().info;
        if (info != null) {
            ICrashReport crashReport = CentralHub.getInstance(ICrashReport.class);
            crashReport.setUserId(String.valueOf(info.getUser_id()));
        }
    }

    /**
     * Delivered on the main thread. Codes 0 and 1 show different long toasts, and codes 2 to 4 are
     * silent. Any other code is logged; for example, code 7 logs "unknown logout code: 7".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        int code = event.code;
        switch (code) {
            case 0:
                IToast toast = CentralHub.getInstance(IToast.class);
                toast.showLongResource(R.string.app_logout_success);
                break;
            case 1:
                toast = CentralHub.getInstance(IToast.class);
                toast.showLongResource(R.string.app_logout_outdated);
                break;
            case 2:
            case 3:
            case 4:
                break;
            default:
                CommonUtil.logError("unknown logout code: " + event.code);
                break;
        }
    }

    /**
     * Runs the privacy-gated setup: it creates the local notification manager and passes the
     * Google server client id from the local config to Login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreed(PrivacyAgreedEvent event) {
        Application application = (Application) getContext().getApplicationContext();
        LocalNotificationManager.getInstance();
        IConfigProvider configProvider = CentralHub.getInstance(IConfigProvider.class);
        Login.setServerClientId(configProvider.getLocalConfig().getGoogle().getServerClientId());
    }
}
