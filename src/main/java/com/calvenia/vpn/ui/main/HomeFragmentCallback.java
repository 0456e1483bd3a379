/*
 * Serves as the HomeFragment's Rx consumer, route dialog callback, banner click listener and proxy
 * mode listener in one class. `kind` decides what `accept` does. Kind 0 loads banners, kind 3
 * shows a lottery win and kind 4 sorts lottery errors. Every other kind syncs the refresh
 * indicator with the account loading flag. `showRouteChangeDialog` asks the user to confirm a
 * route switch, and `OnBannerClick` sends a tapped banner to the shop, the invite screen or a web
 * page. For web pages that need login, it first fetches a credentials token.
 */
package com.calvenia.vpn.ui.main;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.DescBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.StartBean;
import com.calvenia.datacenter.http.modules.base.hall.beans.BannersV2Bean;
import com.calvenia.datacenter.http.modules.base.user.passport.h5.beans.CredentialsBean;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.manager.LotteryManager;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.LotteryCompletedDialog;
import com.calvenia.vpn.ui.dialog.LotteryNotDuringDialog;
import com.calvenia.vpn.ui.dialog.LotterySuccessDialog;
import com.calvenia.vpn.ui.dialog.ProxyModeDialog;
import com.calvenia.vpn.ui.dialog.RouteDialog;
import com.calvenia.vpn.ui.invite.controller.InviteCallbackHandler;
import com.uber.autodispose.SingleSubscribeProxy;
import com.youth.banner.listener.OnBannerListener;

import app.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Objects;

public final class HomeFragmentCallback implements Consumer, RouteDialog.Listener, OnBannerListener, ProxyModeDialog.Listener
{
    /**
     * Chosen by the creator: 0 banner data, 3 lottery start result, 4 lottery error, anything else
     * the refresh default.
     */
    public final int kind;
    public final HomeFragment fragment;

    @Override
    public void accept(Object o)
    {
        switch ( this.kind)
        {
            case 0:
            {
                BannersV2Bean bean = (BannersV2Bean) o;
                HomeFragment fragment = this.fragment;

                fragment.bannerAdapter.setDatas( bean.getBanners());
                // Called after `setDatas` so visibility is judged on the new banner list.
                fragment.updateBannerVisibility();
                break;
            }
            // Placing `default` before cases 3 and 4 does not change matching: Java tries every
            // labeled case first, so only kinds other than 0, 3 and 4 arrive here.
            default:
            {
                Long aLong = (Long) o;
                VPNRepository.getInstance();
                // The Long value itself is ignored; on each emission the refresh spinner is set to
                // the account manager's current loading flag.
                boolean isLoading = AccountManager.getInstance().loading;
                fragment.setRefreshing(isLoading);
                break;
            }
            case 3:
            {
                StartBean bean = (StartBean) o;
                VPNRepository.getInstance();
                DescBean descBean = LotteryManager.getInstance().desc;
                // The shared lottery description may not be loaded yet, so a null DescBean becomes
                // an empty string rather than a crash.
                LotterySuccessDialog dialog = new LotterySuccessDialog(fragment.requireActivity(), bean.getDesc(), descBean == null ? "" : descBean.getDesc());
                dialog.listener = new InviteCallbackHandler( 5);
                dialog.show();

                break;
            }
            case 4:
            {
                Throwable throwable = (Throwable) o;

                // Two lottery response codes each get their own dialog and return early, which
                // skips the generic error toast below.
                if (throwable instanceof ApiException)
                {
                    ApiException ex = (ApiException) throwable;

                    if (ex.code == HttpResponseBaseBean.RESPONSE_CODE_LOTTERY_NOT_DURING)
                    {
                        VPNRepository.getInstance();
                        DescBean descBean = LotteryManager.getInstance().desc;
                        LotteryNotDuringDialog dialog = new LotteryNotDuringDialog( fragment.requireActivity(), descBean == null ? "" : descBean.getDesc());

                        dialog.listener = new InviteCallbackHandler( 3);
                        dialog.show();

                        return;
                    }
                    else if (ex.code == HttpResponseBaseBean.RESPONSE_CODE_LOTTERY_COMPLETED){
                        VPNRepository.getInstance();
                        DescBean descBean = LotteryManager.getInstance().desc;
                        LotteryCompletedDialog dialog = new LotteryCompletedDialog( fragment.requireActivity(), descBean == null ? "" : descBean.getDesc());

                        dialog.listener = new InviteCallbackHandler( 4);
                        dialog.show();

                        return;
                    }

                }

                // Reached for non-API errors and for ApiException codes other than the two lottery
                // ones.
                CentralHub.getInstance(IToast.class).showError(throwable);

                break;
            }
        }
    }

    /**
     * The picker is dismissed first. When the chosen index equals the current route, nothing more
     * happens; otherwise a styled confirmation is built. Index 0 picks the "out" strings and any
     * other index the "in" strings.
     */
    public void showRouteChangeDialog(RouteDialog dialog, int index)
    {
        dialog.dismiss();

        VPNRepository.getInstance();
        if (VPNRepository.getRoute() != index)
        {
            HomeFragment fragment = this.fragment;
            CommonWhiteDialog routeDialog = new CommonWhiteDialog( fragment.requireActivity());
            SpanUtils utils = new SpanUtils();

            // Each segment is appended and then styled. The tip text uses the third-text color,
            // the route name (bold) and its intro use the important color, and all use 14, except
            // the closing line at 12.
            utils.append( fragment.getString( R.string.app_home_confirm_change_route_tip_prefix));
            utils.foregroundColor = ContextCompat.getColor( fragment.requireContext(), R.color.uikit_color_third_text);
            utils.fontSize = SizeUtils.toPx( 14.0f);

            utils.append( fragment.getString(index == 0 ? R.string.app_home_route_out : R.string.app_home_route_in));
            utils.foregroundColor = ContextCompat.getColor( fragment.requireContext(), R.color.uikit_color_important);
            utils.fontSize = SizeUtils.toPx( 14.0f);
            utils.bold = true;

            utils.append( fragment.getString(index == 0 ? R.string.app_route_dialog_out_intro : R.string.app_route_dialog_in_intro));
            utils.foregroundColor = ContextCompat.getColor( fragment.requireContext(), R.color.uikit_color_important);
            utils.fontSize = SizeUtils.toPx( 14.0f);

            utils.append( fragment.getString( R.string.app_home_confirm_change_route_tip_suffix));
            utils.foregroundColor = ContextCompat.getColor( fragment.requireContext(), R.color.uikit_color_third_text);
            utils.fontSize = SizeUtils.toPx( 14.0f);

            // Blank line that separates the main tip from the smaller secondary note.
            utils.append("\n\n");

            utils.append( fragment.getString( R.string.app_home_confirm_change_route_tip_second));
            utils.foregroundColor = ContextCompat.getColor( fragment.requireContext(), R.color.uikit_color_third_text);
            utils.fontSize = SizeUtils.toPx( 12.0f);

            routeDialog.setContent( utils.create());
            routeDialog.setContentGravityStart();
            // The listener carries the chosen index so confirming the dialog can act on that
            // route.
            routeDialog.listener = new HomeRouteChangeDialogListener( index);
            routeDialog.show();
        }
    }

    @Override
    public void OnBannerClick(Object data, int position)
    {
        // App banners act only on the jump paths "shop" and "invite"; any other path does nothing.
        BannersV2Bean.BannerBean bannerBean = ( BannersV2Bean.BannerBean) data;

        if (bannerBean.getApp() != null)
        {
            if ( Objects.equals( bannerBean.getApp().getJump_path(), "shop"))
            {
                RouterImpl.getInstance().openShop();
            }
            else if (Objects.equals( bannerBean.getApp().getJump_path(), "invite")){
                RouterImpl.getInstance().openInvite();
            }
        }
        else {

            BannersV2Bean.BannerBean.BrowserBean browser = bannerBean.getBrowser();

            // A banner with neither an app nor a browser target is ignored.
            if (browser == null)
            {
                return;
            }

            // External pages that need login, with verification initialized, first fetch H5
            // credentials. BrowserResultConsumer, whose kind 2 reaches its default branch, then
            // appends the token and opens the URI. A failed fetch shows a toast.
            if (browser.getJump_type() == BannersV2Bean.BannerBean.BrowserBean.JUMP_TYPE_EXTERNAL_WEB && browser.isNeed_login() && VerifyRepository.getInstance().initialized)
            {
                VPNRepository.getInstance();
                Single single = CommonUtils.wrapApi( new HttpBuilder("/api/user/passport/h5/credentials")
                        .executeAs(CredentialsBean.class)).observeOn( AndroidSchedulers.mainThread());
                Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                SingleSubscribeProxy proxy = CommonUtils.bindToLifecycle( fragment.getLifecycle(), event, single);
                BrowserResultConsumer consumer = new BrowserResultConsumer(browser, 2);
                IToast toast = CentralHub.getInstance(IToast.class);
                // Fails fast before subscribing if no toast service is registered.
                Objects.requireNonNull(toast);
                proxy.subscribe( consumer, new ToastErrorConsumer( toast, 12));
            }
            else if (browser.getJump_type() == BannersV2Bean.BannerBean.BrowserBean.JUMP_TYPE_EXTERNAL_WEB)
            {
                RouterImpl.getInstance().openUrl( browser.getJump_path());
            }
            else {
                // Every jump type other than external web opens through `openWeb`, with no extra
                // argument.
                RouterImpl.getInstance().openWeb( browser.getJump_path(), null);
            }
        }
    }

    public HomeFragmentCallback(HomeFragment fragment, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
    }
}
