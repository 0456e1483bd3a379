/*
 * Runs the VPN home screen. onViewCreated binds every view, fills it from shared singletons
 * (account, API config, route, VPN mode, selected server, lottery state, website), and only then
 * joins two manager listener sets and three event buses, which onDestroyView leaves again. After
 * that, bus events, manager callbacks and taps redraw parts of the screen through the update
 * methods. Clicks pass through onClick into onThrottleClick, where the connect switch is gated on
 * login and billing validity. The banner with its hand-drawn capsule indicator, the VIP refresh
 * spinner and the shop prompt are handled here as well.
 */
package com.calvenia.vpn.ui.main;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ClickAndStringHelpers;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import app.ToastErrorConsumer;

import com.aerofleck.odyssey.R;
import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.event.AccountTimeExpiredEvent;
import com.calvenia.datacenter.event.AccountTrafficOverEvent;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.LotteryInfoChangedEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.event.VPNModeChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.DescBean;
import com.calvenia.datacenter.http.modules.base.hall.beans.BannersV2Bean;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.manager.LotteryManager;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.fragment.BaseFragment;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.manager.CheckLoginManager;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.manager.MultiActionHandler;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.manager.clash.ClashSetterTask;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.manager.clash.ClashStateTask;
import com.calvenia.vpn.manager.clash.HomeLifecycleObserver;
import com.calvenia.vpn.manager.notice.NoticePlayer;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.RouteDialog;
import com.calvenia.vpn.ui.invite.controller.InviteCallbackHandler;
import com.calvenia.vpn.ui.serverlist.ServerListActivity;
import com.calvenia.vpn.util.StringUtil;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.youth.banner.Banner;
import com.youth.banner.indicator.BaseIndicator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleCreate;

import java.util.Objects;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click listener, a ClashStateManager listener and a ClashServerManager
 * listener. Every view field stays null until onViewCreated assigns it, so the update methods must
 * not run before that.
 */
public class HomeFragment extends BaseFragment implements ThrottleClickListener, ClashStateManager.Listener, ClashServerManager.Listener {
    public ImageView serviceIcon;
    public TextView serviceText;
    public LinearLayout guideLayout;
    public LinearLayout inviteLayout;

    public NoticePlayer noticePlayer;
    public Banner homeBanner;
    public BannerAdapter bannerAdapter;
    public ImageView switchBackground;
    public FrameLayout switchFrame;
    public ImageView switchIcon;
    public TextView switchText;
    public ConstraintLayout routeLayout;
    public TextView routeText;
    public ConstraintLayout serverLayout;
    public ImageView serverIcon;
    public TextView serverText;
    public ConstraintLayout modeLayout;
    public TextView modeText;

    public ConstraintLayout vipLayout;
    public TextView dataUsedText;
    public TextView dataTotalText;
    public TextView vipTimeText;
    public TextView vipLoginText;
    public ImageView vipRefreshIcon;
    public Button shopButton;

    public TextView websiteText;
    public LottieAnimationView lotteryAnimation;

    /**
     * Holds the last value passed to setRefreshing. onThrottleClick checks it so a tap during a
     * load does not start a second loadAccountInfo.
     */
    public boolean refreshing;
    /**
     * The running infinite rotation of vipRefreshIcon, or null when idle. setRefreshing cancels it
     * before it replaces or drops it, so two animators never drive the icon at once.
     */
    public ObjectAnimator rotateAnimator;

    @Override
    public int getPaddingViewId() {
        return R.id.vw_status;
    }

    @Override
    public int getLayoutResId() {
        // Layout inflated for this fragment. Every id passed to findViewInRoot in onViewCreated
        // has to exist in it.
        return R.layout.app_fragment_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration sits in onCreate because the Activity Result API only accepts it before the
        // fragment is started. The launcher is stored in the manager's cache keyed by this
        // fragment instance.
        ClashStateManager clashStateManager = ClashStateManager.getInstance();
        // 注册 Activity 结果回调
        clashStateManager.cache.put(this, registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ClashStateTask(clashStateManager, 2)));
        // 添加生命周期观察者
        getLifecycle().addObserver(new HomeLifecycleObserver(clashStateManager, this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the end of onViewCreated, which adds this fragment to the same two listener sets and
        // hands it to the same three buses. Both lists must name the same managers and buses.
        ClashStateManager.getInstance().listeners.remove(this);
        ClashServerManager.getInstance().listeners.remove(this);
        CommonRepository.getInstance().getEventBus().unregister(this);
        VPNRepository.getInstance().getEventBus().unregister(this);
        VerifyRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Runs after onViewCreated has bound homeBanner. It sets the current page again without
     * animation, then tells the indicator the real page, so banner and dots agree each time the
     * screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();

        // ---------------------------  恢复轮播到当前页 ----------------------------------
        // 核心：伪重置，恢复轮播当前位置
        // 获取当前页
        int current = homeBanner.getCurrentItem();
        // 不带动画滚动本身
        homeBanner.setCurrentItem(current, false);
        // 小圆点手动对齐
        int realPos = current - 1;
        // The adapter position is treated as one ahead of the real page. For example, position 2
        // gives real page 1, while position 0 gives -1 and wraps to the last real page, which is 3
        // for four banners.
        if (realPos < 0) realPos = homeBanner.getRealCount() - 1;
        // 设置当前位置
        homeBanner.getIndicator().onPageSelected(realPos);

    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        applyInsetsWhenResumed();

        // findViewInRoot returns a View, so each cast must match the element type in
        // app_fragment_home, or it fails here with ClassCastException.
        serviceIcon = (ImageView) findViewInRoot(R.id.iv_service);
        serviceText = (TextView) findViewInRoot(R.id.tv_service);
        guideLayout = (LinearLayout) findViewInRoot(R.id.ll_guide);
        inviteLayout = (LinearLayout) findViewInRoot(R.id.ll_invite);

        noticePlayer = (NoticePlayer) findViewInRoot(R.id.np_notice);
        homeBanner = (Banner) findViewInRoot(R.id.banner);
        switchBackground = (ImageView) findViewInRoot(R.id.iv_switch_bg);
        switchFrame = (FrameLayout) findViewInRoot(R.id.fl_switch);
        switchIcon = (ImageView) findViewInRoot(R.id.iv_switch);
        switchText = (TextView) findViewInRoot(R.id.tv_switch);
        routeLayout = (ConstraintLayout) findViewInRoot(R.id.cl_route);
        routeText = (TextView) findViewInRoot(R.id.tv_route);
        serverLayout = (ConstraintLayout) findViewInRoot(R.id.cl_server);
        serverIcon = (ImageView) findViewInRoot(R.id.iv_server);
        serverText = (TextView) findViewInRoot(R.id.tv_server);
        modeLayout = (ConstraintLayout) findViewInRoot(R.id.cl_mode);
        modeText = (TextView) findViewInRoot(R.id.tv_mode);
        vipLayout = (ConstraintLayout) findViewInRoot(R.id.cl_vip);
        dataUsedText = (TextView) findViewInRoot(R.id.tv_data_used);
        dataTotalText = (TextView) findViewInRoot(R.id.tv_data_total);
        vipTimeText = (TextView) findViewInRoot(R.id.tv_vip_time);
        vipLoginText = (TextView) findViewInRoot(R.id.tv_vip_login);
        vipRefreshIcon = (ImageView) findViewInRoot(R.id.iv_vip_refresh);
        shopButton = (Button) findViewInRoot(R.id.btn_shop);
        websiteText = (TextView) findViewInRoot(R.id.tv_website);
        lotteryAnimation = (LottieAnimationView) findViewInRoot(R.id.lav_lottery);

        ViewUtils.setCornerRadius(serverIcon, 6);
        // 初始化轮播相关
        bannerAdapter = new BannerAdapter(null);
        // Indicator sizes are converted from dp to px. With 7, 14 and 5 dp, three pages measure 7
        // + 21 + 10 = 38 dp wide in BannerIndicator.onMeasure. Normal dots are white with 0x80
        // alpha (about half opacity), and the capsule fill is an opaque light grey.
        homeBanner.setAdapter(bannerAdapter).addBannerLifecycleObserver(this)
                // 设置图片圆角角度
                .setBannerRound2(SizeUtils.dp2px(29))
                .setIndicator(new BannerIndicator(requireContext(), null, 0))
                .setIndicatorNormalWidth(SizeUtils.dp2px(7))
                .setIndicatorSelectedWidth(SizeUtils.dp2px(14))
                .setIndicatorSpace(SizeUtils.dp2px(5))
                .setIndicatorNormalColor(0x80FFFFFF)
                .setIndicatorSelectedColor(0xFFE1E1E1);
        // Banner item taps go to HomeFragmentCallback mode 2. The same class, with modes 0, 1 and
        // 5, also receives the banner request result, the route dialog choice and the refresh
        // timer.
        homeBanner.setOnBannerListener(new HomeFragmentCallback(this, 2));

        // Every view here reaches onClick, which tells them apart only by view id in
        // onThrottleClick. A new clickable view needs both a line here and a branch there.
        serviceIcon.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        switchFrame.setOnClickListener(this);
        routeLayout.setOnClickListener(this);
        serverLayout.setOnClickListener(this);
        modeLayout.setOnClickListener(this);
        shopButton.setOnClickListener(this);
        vipLoginText.setOnClickListener(this);
        dataUsedText.setOnClickListener(this);
        dataTotalText.setOnClickListener(this);
        vipTimeText.setOnClickListener(this);
        vipRefreshIcon.setOnClickListener(this);
        websiteText.setOnClickListener(this);
        lotteryAnimation.setOnClickListener(this);

        // Gives the notice bar a way back to updateBannerVisibility and a way to open a tapped
        // notice.
        noticePlayer.setListener(new HomeNoticeListener(this));

        // 更新 banner.visibility
        updateBannerVisibility();

        // 加载BannerV2相关逻辑
        IToast toast = CentralHub.getService(IToast.class);
        // Requests the banner list once per view creation. The result arrives on the main thread
        // at HomeFragmentCallback mode 0 and errors become a toast. The subscription is disposed
        // when the fragment lifecycle reaches ON_DESTROY.
        CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY, new HttpBuilder("/api/hall/bannersV2").executeAs(BannersV2Bean.class).observeOn(AndroidSchedulers.mainThread())).subscribe(new HomeFragmentCallback(this, 0), new ToastErrorConsumer(toast, 12));

        // 根据可用线路数量显示线路选项
        AccountInfoBean info = AccountInfoProxy.getInstance().accountInfo;
        ConfigBean config = CommonUtils.getApiConfig().config;
        // The route picker appears only when the config lists at least two routes. A null config
        // hides it, and onApiConfigChanged repeats the same check.
        routeLayout.setVisibility(config != null && config.getAvailable_routes().size() > 1 ? View.VISIBLE : View.GONE);

        // 初始化开关线路，显示内网外网
        int route = VPNRepository.getInstance().getRoute();
        // Any route value other than ROUTE_OUT, including one never set, is shown as the inner
        // route. onRouteChanged uses the same rule.
        routeText.setText(route == ConfigBean.ROUTE_OUT ? R.string.app_home_route_out : R.string.app_home_route_in);

        // 初始化当前使用的服务器
        updateServerInfo();

        // 还原VPN连接的状态
        updateSwitchState(ClashStateManager.getInstance().running);

        // 初始化规则模式
        if (Objects.equals(AppProxy.getInstance().appInfo.getVpnMode2(), "global")) {
            // Only the exact string global selects the global label. Null or any other value shows
            // rule mode, matching onVPNModeChanged.
            modeText.setText(R.string.app_home_mode_global);
        } else {
            modeText.setText(R.string.app_home_mode_rule);
        }

        // 加载vip信息
        updateVipLayout(info, config, VerifyRepository.getInstance().initialized);
        // 加载流量信息
        updateTrafficViews(info);
        // 加载过期时间信息
        updateExpireViews(info);

        // 更新官网显示
        updateWebsite();

        // 抽奖状态
        DescBean desc = LotteryManager.getInstance().desc;
        // The lottery entry shows only when a description exists and its status is true.
        // onLotteryInfoChanged applies the same test.
        lotteryAnimation.setVisibility(desc != null && desc.isStatus() ? View.VISIBLE : View.GONE);

        // 同步账号信息的刷新状态
        setRefreshing(AccountManager.getInstance().loading);

        // These registrations come last, after every view has been filled, so no manager callback
        // or bus event reaches a half-bound screen.
        ClashStateManager.getInstance().listeners.add(this);
        ClashServerManager.getInstance().listeners.add(this);
        CommonRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Mirrors account loading on the refresh icon. True starts a 0 to 360 degree turn of 1000 ms,
     * repeated forever with a linear interpolator so the speed stays even, and false stops it.
     * Either way any existing animator is cancelled and the icon reset to 0 degrees first, so a
     * second true restarts from upright rather than stacking animators.
     */
    public final void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;

        if (refreshing) {
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
                rotateAnimator = null;
                vipRefreshIcon.setRotation(0);
            }

            ObjectAnimator animator = ObjectAnimator.ofFloat(vipRefreshIcon, "rotation", 0, 360);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(1000);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            rotateAnimator = animator;
        } else {
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
                rotateAnimator = null;
                vipRefreshIcon.setRotation(0);
            }
        }

        // While refreshing, HomeFragmentCallback case 5 subscribes to a 1000 ms timer, observed on
        // the main thread and disposed on ON_DESTROY. Each true call adds another such
        // subscription.
        if (refreshing) {
            IToast toast = CentralHub.getService(IToast.class);
            ((SingleSubscribeProxy) CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY, Single.timer(1000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()))).subscribe(new HomeFragmentCallback(this, 5), new ToastErrorConsumer(toast, 12));
        }
    }

    /**
     * Shop prompt with the given message. Confirm opens the shop through HomeShopDialogListener, and
     * cancel only dismisses.
     */
    public final void showShopDialog(int resId) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(requireActivity());
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // may only be called while the fragment is attached.
        dialog.setContent(getString(resId));
        dialog.setConfirmText(getString(R.string.app_home_shop));
        dialog.listener = new HomeShopDialogListener();
        dialog.show();
    }

    /**
     * Chooses what the VIP card shows from the billing type and the login flag initialized. Each
     * case sets the card height, which texts are visible and the constraints that pin
     * vipRefreshIcon beside the last visible text. When not initialized, only the login text
     * shows. A type that matches no case is only logged, and the card keeps its previous look.
     */
    public final void updateVipLayout(AccountInfoBean info, ConfigBean config, boolean initialized) {
        // The account's type wins when an account exists, even if the config says otherwise.
        // Without an account the config's type is used, and with neither the value is 0.
        int billingType = info == null ? config == null ? 0 : config.getBilling_type() : info.getBilling_type();

        switch (billingType) {
            case ConfigBean.BILLING_TYPE_TIME:
                // 按时间计费，显示时间和刷新按钮
                ViewUtils.setHeight(vipLayout, SizeUtils.dp2px(78));
                dataUsedText.setVisibility(View.GONE);
                dataTotalText.setVisibility(View.GONE);

                if (initialized) {
                    vipLoginText.setVisibility(View.GONE);
                    vipTimeText.setVisibility(View.VISIBLE);
                    vipRefreshIcon.setVisibility(View.VISIBLE);
                } else {
                    vipLoginText.setVisibility(View.VISIBLE);
                    vipTimeText.setVisibility(View.GONE);
                    vipRefreshIcon.setVisibility(View.GONE);
                }

                ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).startToEnd = R.id.tv_vip_time;
                ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).topToTop = R.id.tv_vip_time;
                ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).bottomToBottom = R.id.tv_vip_time;
                // setLayoutParams requests a new layout, so the changed anchors take effect now.
                // Editing the fields of the same params object alone does not trigger one.
                vipRefreshIcon.setLayoutParams(vipRefreshIcon.getLayoutParams());
                break;
            case ConfigBean.BILLING_TYPE_TRAFFIC:
                // 流量计费，显示流量和刷新按钮
                ViewUtils.setHeight(vipLayout, SizeUtils.dp2px(78));
                vipTimeText.setVisibility(View.GONE);

                if (initialized) {
                    vipLoginText.setVisibility(View.GONE);
                    dataUsedText.setVisibility(View.VISIBLE);
                    dataTotalText.setVisibility(View.VISIBLE);
                    vipRefreshIcon.setVisibility(View.VISIBLE);
                } else {
                    vipLoginText.setVisibility(View.VISIBLE);
                    dataUsedText.setVisibility(View.GONE);
                    dataTotalText.setVisibility(View.GONE);
                    vipRefreshIcon.setVisibility(View.GONE);
                }

                ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).startToEnd = R.id.tv_data_total;
                ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).topToTop = R.id.tv_data_total;
                ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).bottomToBottom = R.id.tv_data_total;
                vipRefreshIcon.setLayoutParams(vipRefreshIcon.getLayoutParams());
                break;
            case ConfigBean.BILLING_TYPE_TABP:
                // 复合计费，已登录时按时间和流量是否有效显示内容，未登录显示登录文字
                if (initialized) {
                    vipLoginText.setVisibility(View.GONE);
                    vipRefreshIcon.setVisibility(View.VISIBLE);

                    // Worked cases: time expired, whatever the traffic, gives 78 dp with only the
                    // time. Time valid but traffic used up gives 78 dp with only the traffic. Both
                    // valid, or no account loaded yet, gives 100 dp with time and traffic and the
                    // icon beside the time.
                    if (info != null && (!info.isExpireTimeValid() || !info.isTrafficValid())) {
                        ViewUtils.setHeight(vipLayout, SizeUtils.dp2px(78));

                        if (!info.isExpireTimeValid()) {
                            dataUsedText.setVisibility(View.GONE);
                            dataTotalText.setVisibility(View.GONE);
                            vipTimeText.setVisibility(View.VISIBLE);
                            ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).startToEnd = R.id.tv_vip_time;
                            ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).topToTop = R.id.tv_vip_time;
                            ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).bottomToBottom = R.id.tv_vip_time;
                            vipRefreshIcon.setLayoutParams(vipRefreshIcon.getLayoutParams());
                        } else {
                            dataUsedText.setVisibility(View.VISIBLE);
                            dataTotalText.setVisibility(View.VISIBLE);
                            vipTimeText.setVisibility(View.GONE);
                            ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).startToEnd = R.id.tv_data_total;
                            ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).topToTop = R.id.tv_data_total;
                            ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).bottomToBottom = R.id.tv_data_total;
                            vipRefreshIcon.setLayoutParams(vipRefreshIcon.getLayoutParams());
                        }
                    } else {
                        ViewUtils.setHeight(vipLayout, SizeUtils.dp2px(100));
                        dataUsedText.setVisibility(View.VISIBLE);
                        dataTotalText.setVisibility(View.VISIBLE);
                        vipTimeText.setVisibility(View.VISIBLE);

                        ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).startToEnd = R.id.tv_vip_time;
                        ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).topToTop = R.id.tv_vip_time;
                        ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).bottomToBottom = R.id.tv_vip_time;
                        vipRefreshIcon.setLayoutParams(vipRefreshIcon.getLayoutParams());
                    }
                } else {
                    ViewUtils.setHeight(vipLayout, SizeUtils.dp2px(78));
                    vipLoginText.setVisibility(View.VISIBLE);
                    dataUsedText.setVisibility(View.GONE);
                    dataTotalText.setVisibility(View.GONE);
                    vipTimeText.setVisibility(View.GONE);
                    vipRefreshIcon.setVisibility(View.GONE);

                    ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).startToEnd = R.id.tv_vip_time;
                    ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).topToTop = R.id.tv_vip_time;
                    ((ConstraintLayout.LayoutParams) vipRefreshIcon.getLayoutParams()).bottomToBottom = R.id.tv_vip_time;
                    vipRefreshIcon.setLayoutParams(vipRefreshIcon.getLayoutParams());
                }
                break;
            default:
                CommonUtil.logError("Wrong billing type: " + billingType);
                break;
        }
    }

    /**
     * One selected flag drives background, icon and label together, and the label names the action
     * a tap will take: disconnect while connected. Called from onViewCreated and onRunningChanged.
     */
    public final void updateSwitchState(boolean connect) {
        switchBackground.setSelected(connect);
        switchIcon.setSelected(connect);
        switchText.setSelected(connect);
        switchText.setText(connect ? R.string.app_home_disconnect : R.string.app_home_connect);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountChanged(AccountChangedEvent event) {
        // This handler uses the account carried by the event, while the other account handlers
        // re-read AccountInfoProxy. Config and login flag are read fresh on each call.
        AccountInfoBean info = event.account;
        updateVipLayout(info, CommonUtils.getApiConfig().config, VerifyRepository.getInstance().initialized);
        updateTrafficViews(info);
        updateExpireViews(info);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountTimeExpired(AccountTimeExpiredEvent event) {
        // The card is rebuilt because TABP may now show only the time text. The expiry text is
        // redrawn, and the traffic texts are left as they were.
        updateVipLayout(AccountInfoProxy.getInstance().accountInfo, CommonUtils.getApiConfig().config, VerifyRepository.getInstance().initialized);
        updateExpireViews(AccountInfoProxy.getInstance().accountInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountTrafficOver(AccountTrafficOverEvent event) {
        // The counterpart of onAccountTimeExpired for traffic: the card is rebuilt and the traffic
        // texts redrawn, while the expiry text is left alone.
        updateVipLayout(AccountInfoProxy.getInstance().accountInfo, CommonUtils.getApiConfig().config, VerifyRepository.getInstance().initialized);
        updateTrafficViews(AccountInfoProxy.getInstance().accountInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        // A new config can change the fallback billing type used when no account is loaded, and
        // the number of routes. So both the card and the route picker are recomputed.
        ConfigBean config = event.config;

        // 需要同时更新vip模块信息
        updateVipLayout(AccountInfoProxy.getInstance().accountInfo, config, VerifyRepository.getInstance().initialized);
        // 更新线路可选状态
        routeLayout.setVisibility(config != null && config.getAvailable_routes().size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Hands each click to throttleClick with this fragment as the ThrottleClickListener. The
        // per-view handling is in onThrottleClick.
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        // Login and logout only rebuild the VIP card. Traffic and expiry texts change on account
        // events.
        updateVipLayout(AccountInfoProxy.getInstance().accountInfo, CommonUtils.getApiConfig().config, VerifyRepository.getInstance().initialized);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        updateVipLayout(AccountInfoProxy.getInstance().accountInfo, CommonUtils.getApiConfig().config, VerifyRepository.getInstance().initialized);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLotteryInfoChanged(LotteryInfoChangedEvent event) {
        DescBean desc = event.desc;
        lotteryAnimation.setVisibility(desc != null && desc.isStatus() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteChanged(RouteChangedEvent event) {
        int route = event.route;
        // Only the label changes here. The picker's visibility follows the config, not the current
        // route.
        routeText.setText(route == ConfigBean.ROUTE_OUT ? R.string.app_home_route_out : R.string.app_home_route_in);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerConfigChanged(ServerConfigChangedEvent event) {
        // 服务器配置变化时更新官网显示
        updateWebsite();
    }

    @Override
    public void onThrottleClick(View v) {
        // Dispatches by view id. Login checks use a scope that ends at ON_DESTROY, and every
        // asynchronous branch is disposed on that same event, so no result lands after the
        // fragment is destroyed.
        int resId = v.getId();
        if (resId == R.id.iv_service || resId == R.id.tv_service) {
            // 跳转客服工单页面
            RouterImpl.getInstance().openServicePage();
        } else if (resId == R.id.ll_guide) {
            // 跳转配置帮助
            ConfigBean config = CommonUtils.getApiConfig().config;
            if (config != null) {
                RouterImpl.getInstance().openWeb(config.getFaq_url(), getString(R.string.app_home_guide));
            }
        } else if (resId == R.id.ll_invite) {
            // 跳转邀请好友页面
            RouterImpl.getInstance().openInvite();
        } else if (resId == R.id.fl_switch) {
            // 加速按钮点击事件，检查登录
            if (!VerifyRepository.getInstance().initialized) {
                // Passes null as the follow-up action, unlike the mode and lottery branches, which
                // pass a HomeFragmentAction.
                CheckLoginManager.getInstance().checkLoginAndSubscribe(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY), null);
                return;
            }

            // 非未登录且vpn正在运行，结束
            if (ClashStateManager.getInstance().running) {
                // Success of the running-state call is ignored and only errors surface, as a
                // toast. The switch look changes only through onRunningChanged.
                IToast toast = CentralHub.getService(IToast.class);
                CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY, CommonUtils.applyLoadingOn(ClashStateManager.getInstance().createRestartSingle()).observeOn(AndroidSchedulers.mainThread())).subscribe(Functions.emptyConsumer(), new ToastErrorConsumer(toast, 12));
                return;
            }

            // 非未登录且vpn未运行，开启VPN，付费拦截
            AccountInfoBean info = AccountInfoProxy.getInstance().accountInfo;

            if (info == null) {
                // The billing checks below need the account, so a missing one stops the start with
                // a toast instead of being treated as unpaid.
                CentralHub.getService(IToast.class).showShortResource(R.string.app_home_connect_error_account_info_null);
                return;
            }

            // Expiry is checked before traffic, so a TABP account failing both sees only the
            // expiry prompt. A TRAFFIC account skips this block, and a TIME account skips the next
            // one.
            if (info.getBilling_type() == ConfigBean.BILLING_TYPE_TIME || info.getBilling_type() == ConfigBean.BILLING_TYPE_TABP) {
                if (!info.isExpireTimeValid()) {
                    // 未拥有VIP或VIP已过期
                    showShopDialog(R.string.app_home_connect_error_vip_expire);
                    return;
                }
            }

            if (info.getBilling_type() == ConfigBean.BILLING_TYPE_TRAFFIC || info.getBilling_type() == ConfigBean.BILLING_TYPE_TABP) {
                if (!info.isTrafficValid()) {
                    // 流量不足
                    showShopDialog(R.string.app_home_connect_error_traffic_over);
                    return;
                }
            }

            ClashStateManager manager = ClashStateManager.getInstance();
            // The start task is queued on the manager's task manager behind a loading wrapper.
            // Success is ignored, and errors go to InviteCallbackHandler mode 6.
            CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY, CommonUtils.applyLoadingOn(manager.taskManager.submit(new ClashSetterTask(5, manager, this))).observeOn(AndroidSchedulers.mainThread())).subscribe(Functions.emptyConsumer(), new InviteCallbackHandler(6));
        } else if (resId == R.id.cl_route) {
            // 切换VPN线路按钮
            RouteDialog dialog = new RouteDialog(requireActivity());
            // The dialog reports the chosen route to HomeFragmentCallback mode 1.
            dialog.listener = new HomeFragmentCallback(this, 1);
            dialog.show();
        } else if (resId == R.id.cl_server) {
            // 选择节点按钮
            RouterImpl impl = RouterImpl.getInstance();
            // The intent is built on the application context and started from the activity
            // currently on top, not from this fragment's own activity.
            Intent intent = new Intent(Utils.getApp(), ServerListActivity.class);
            impl.launchIntent(ActivityUtils.getTopActivity(), intent, null);
        } else if (resId == R.id.cl_mode) {
            // 编辑配置按钮，检查登录
            CheckLoginManager.getInstance().checkLoginAndSubscribe(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY), new HomeFragmentAction(this, 0));
        } else if (resId == R.id.btn_shop) {
            // 购买套餐按钮
            RouterImpl.getInstance().openShop();
        } else if (resId == R.id.tv_vip_login) {
            // 登录/注册
            LoginManager manager = LoginManager.getInstance();
            // The login action runs through MultiActionHandler mode 3 inside SingleCreate,
            // subscribed and observed on the main thread. Errors go to InviteCallbackHandler mode
            // 7.
            CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY, new SingleCreate<>(new MultiActionHandler(manager, 3)).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())).subscribe(Functions.emptyConsumer(), new InviteCallbackHandler(7));
        } else if (resId == R.id.tv_data_used || resId == R.id.tv_data_total || resId == R.id.tv_vip_time || resId == R.id.iv_vip_refresh) {
            // The refreshing flag blocks repeated taps during a load. setRefreshing reads
            // AccountManager.loading right after the load is started, so the spinner shows only if
            // that flag is already true.
            if (!refreshing) {
                // 刷新账号信息
                AccountManager.getInstance().loadAccountInfo();
                setRefreshing(AccountManager.getInstance().loading);
            }
        } else if (resId == R.id.tv_website) {
            // 跳转官网
            String site = ServerConfigProxy.getInstance().serverConfig.getData().getOfficialWebsite();

            // An empty website makes the tap do nothing, and updateWebsite hides the link in that
            // case.
            if (!TextUtils.isEmpty(site)) {
                RouterImpl.getInstance().openUrl(site);
            }
        } else if (resId == R.id.lav_lottery) {
            // 跳转抽奖页面
            CheckLoginManager.getInstance().checkLoginAndSubscribe(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY), new HomeFragmentAction(this, 1));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNModeChanged(VPNModeChangedEvent event) {
        // event.data is cast to String. Null falls through to rule mode, just as in onViewCreated.
        String mode = (String) event.data;
        if (Objects.equals(mode, "global")) {
            modeText.setText(R.string.app_home_mode_global);
        } else {
            modeText.setText(R.string.app_home_mode_rule);
        }
    }

    @Override
    public void onRunningChanged(boolean running) {
        // Called by ClashStateManager when the VPN starts or stops.
        updateSwitchState(running);
    }

    @Override
    public void onActiveServerChanged() {
        // Called by ClashServerManager when a different node becomes active.
        updateServerInfo();
    }

    /**
     * A changed server list needs no redraw here, because this screen shows only the selected
     * node.
     */
    @Override
    public void onServersUpdated() {

    }

    /**
     * The banner sits 10 below a visible notice bar and flush when the bar is gone. The switch
     * gets a top margin of 70 without a banner and 34 with one. HomeNoticeListener calls this whenever
     * the notice bar's visibility changes.
     */
    public final void updateBannerVisibility() {
        if (noticePlayer.getVisibility() == View.GONE) {
            ViewUtils.setMarginTop(homeBanner, SizeUtils.dp2px(0));
        } else {
            ViewUtils.setMarginTop(homeBanner, SizeUtils.dp2px(10));
        }

        // 没有内容就隐藏
        homeBanner.setVisibility(bannerAdapter.getRealCount() == 0 ? View.GONE : View.VISIBLE);

        // 根据 banner 是否显示调整开关的上边距
        if (homeBanner.getVisibility() == View.GONE) {
            ViewUtils.setMarginTop(switchFrame, SizeUtils.dp2px(70));
        } else {
            ViewUtils.setMarginTop(switchFrame, SizeUtils.dp2px(34));
        }
    }

    /**
     * A null account leaves the previous texts untouched. With traffic left, dataUsedText gets
     * getTotalTraffic and dataTotalText gets getTransfer_enable after a slash, both formatted.
     * With none left, only the traffic-over text shows and dataUsedText is disabled, which can
     * change its state-based styling.
     */
    public final void updateTrafficViews(AccountInfoBean info) {
        if (info != null) {
            // 流量还有就显示总流量和已用流量，没有就只显示流量用完
            if (info.isTrafficValid()) {
                dataUsedText.setText(StringUtil.formatBytes(info.getTotalTraffic()));
                dataTotalText.setText("/" + StringUtil.formatBytes(info.getTransfer_enable()));
                dataUsedText.setEnabled(true);
            } else {
                dataUsedText.setText(R.string.app_home_vip_traffic_over);
                // The total is blanked so no stale amount remains after the slash.
                dataTotalText.setText("");
                dataUsedText.setEnabled(false);
            }
        }
    }

    /**
     * A null account leaves the text unchanged, and lifelong membership wins over any expiry time.
     * Otherwise the expiry is compared with CommonRepository's server time, not the device clock,
     * and a difference of exactly 0 already counts as expired. The Date constructor reads
     * expireTime as epoch milliseconds, shown as yyyy-MM-dd HH:mm in the app's language.
     */
    public final void updateExpireViews(AccountInfoBean info) {
        if (info != null) {
            // 终身会员显示终身，未过期显示到期时间，否则显示已过期
            if (info.isLifelongVip()) {
                vipTimeText.setText(getString(R.string.app_home_vip_lifelong));
                vipTimeText.setEnabled(true);
            } else {
                long expireTime = info.getExpire_time_v2();
                long serverTimestamp = CommonRepository.getInstance().getServerTime();
                if (expireTime - serverTimestamp > 0) {
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", LanguageUtils.getAppContextLanguage());
                    vipTimeText.setText(I18nUtil.format(getString(R.string.app_home_vip_time), format.format(new Date(expireTime))));
                    vipTimeText.setEnabled(true);
                } else {
                    vipTimeText.setText(R.string.app_home_vip_time_expire);
                    vipTimeText.setEnabled(false);
                }
            }
        }
    }

    public final void updateServerInfo() {
        Pair<ClashServerManager.AppServersBean.LabelBean, ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> pair = ClashServerManager.getInstance().findSelectedNode();

        // With no selected node, the icon is hidden and the name emptied.
        if (pair == null) {
            serverIcon.setVisibility(View.GONE);
            serverText.setText("");
        } else {
            // The picture is cleared first so the previous node's image does not stay when the new
            // node has none. An iconRes resource wins over the icon URL, and if there is neither,
            // the icon is hidden.
            serverIcon.setImageDrawable(null);
            ImageUtil.getInstance().clearImage(requireContext(), serverIcon);

            if (pair.first.iconRes != null) {
                serverIcon.setVisibility(View.VISIBLE);
                serverIcon.setImageResource(pair.first.iconRes);
            } else if (!TextUtils.isEmpty(pair.first.icon)) {
                serverIcon.setVisibility(View.VISIBLE);
                ImageUtil.getInstance().loadImage(requireContext(), pair.first.icon, serverIcon, 0);
            } else {
                serverIcon.setVisibility(View.GONE);
            }
            serverText.setText(pair.second.name);
        }
    }

    public final void updateWebsite() {
        String site = ServerConfigProxy.getInstance().serverConfig.getData().getOfficialWebsite();
        if (TextUtils.isEmpty(site)) {
            websiteText.setVisibility(View.GONE);
        } else {
            websiteText.setVisibility(View.VISIBLE);

            if (site.startsWith("https://")) {
                site = site.substring(8);
            } else if (site.startsWith("http://")) {
                site = site.substring(7);
            }
            websiteText.setText(I18nUtil.format(getString(R.string.app_home_website), site));
        }
    }

    /**
     * Shows each BannerBean as one full-page image, so one holder type, BannerHolder, serves every
     * view type.
     */
    public static class BannerAdapter extends com.youth.banner.adapter.BannerAdapter {

        public BannerAdapter(List<BannersV2Bean.BannerBean> list) {
            super(list);
        }

        @Override
        public Object onCreateHolder(ViewGroup parent, int viewType) {
            // The image fills the page and FIT_XY stretches it, so covers do not keep their aspect
            // ratio. Corners get 29 passed straight to ViewUtils.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewUtils.setCornerRadius(imageView, 29);
            return new BannerHolder(imageView);
        }

        @Override
        public void onBindView(Object holder, Object data, int position, int size) {
            BannerHolder bannerHolder = (BannerHolder) holder;
            BannersV2Bean.BannerBean bean = (BannersV2Bean.BannerBean) data;

            // The scale type is set again on every bind, so a reused holder always draws FIT_XY.
            bannerHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageUtil.getInstance().loadImage(bannerHolder.itemView.getContext(), bean.getCover(), bannerHolder.imageView, 0);
        }
    }

    /**
     * Keeps a typed reference to the ImageView that is also the item view, so binding needs no
     * lookup.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public BannerHolder(ImageView view) {
            super(view);
            imageView = view;
        }
    }


    /**
     * Draws the banner indicator by hand, left to right with indicatorSpace between items. The
     * current page is a capsule selectedWidth wide, and every other page a circle one normalWidth
     * across. With one page or none, nothing extra is drawn and the base class size stays.
     */
    public static class BannerIndicator extends BaseIndicator {
        public BannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int count = config.getIndicatorSize();
            if (count <= 1) {
                return;
            }

            // Half the normal width is the dot radius, and also the capsule's corner radius and
            // half its height, so capsule and dots share one height.
            float normalRadius = config.getNormalWidth() / 2f;
            float x = 0;

            for (int index = 0; index < count; index++) {
                if (config.getCurrentPosition() == index) {
                    //胶囊指示器
                    //绘制背景
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(0x80B4B4B4);//半透明背景
                    //x, y, x1, y1, radius, radius, paint
                    canvas.drawRoundRect(x, 0, x + config.getSelectedWidth(), 2 * normalRadius, normalRadius, normalRadius, mPaint);

                    //在背景内绘制填充
                    mPaint.setColor(config.getSelectedColor());
                    // The fill is inset 1 px on every side, so a 1 px ring of the translucent grey
                    // stays visible around it.
                    canvas.drawRoundRect(x + 1, 1, x + config.getSelectedWidth() - 1, 2 * normalRadius - 1, normalRadius - 1, normalRadius - 1, mPaint);
                    // Worked x with 14 dp capsule, 7 dp dots, 5 dp space and page 0 current: the
                    // capsule spans 0 to 14, the next dot starts at 19 and the one after at 31.
                    x = x + config.getSelectedWidth() + config.getIndicatorSpace();
                } else {
                    //圆点指示器
                    //绘制空心圆，描边方式
                    mPaint.setStyle(Paint.Style.STROKE);
                    // The 1 px grey stroke is drawn first and the fill second on the same circle,
                    // so the fill covers the inner part of the stroke and leaves a thin grey rim.
                    mPaint.setStrokeWidth(1);
                    mPaint.setColor(0x80B4B4B4);//圆圈背景50%透明度
                    canvas.drawCircle(x + normalRadius, normalRadius, normalRadius - 1, mPaint);

                    //绘制实心圆
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(config.getNormalColor());//底色
                    canvas.drawCircle(x + normalRadius, normalRadius, normalRadius - 1, mPaint);
                    x = x + 2 * normalRadius + config.getIndicatorSpace();
                }
            }
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int count = config.getIndicatorSize();
            if (count <= 1) {
                return;
            }

            // The current page adds selectedWidth minus normalWidth to a row of equal dots. For 3
            // pages with 7, 14 and 5 dp: 7 + 21 + 10 = 38, the same as the x total in onDraw (14 +
            // 5 + 7 + 5 + 7). The height is one dot diameter.
            int selectResumeWidth = config.getSelectedWidth() - config.getNormalWidth();
            int width = selectResumeWidth + config.getNormalWidth() * count + config.getIndicatorSpace() * (count - 1);
            setMeasuredDimension(width, config.getNormalWidth());
        }
    }
}
