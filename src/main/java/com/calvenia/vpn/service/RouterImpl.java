/*
 * Opens screens and links for the app, passing every navigation through a list of interceptors
 * first. Most open methods build an explicit Intent and hand it to launchIntent, which runs
 * runInterceptors, switches to the main thread and starts the Intent through a RouteStep map.
 * openServicePage instead runs the interceptors and then opens a web page through ServiceOpener.
 * One shared instance holds the interceptor list, and ActivityUtils.getTopActivity supplies the
 * Activity for each call.
 */
package com.calvenia.vpn.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IRouter;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.vpn.ui.PayQRCodeActivity;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.web.WebActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.LinkedList;
import java.util.List;

public final class RouterImpl implements IRouter {

    /**
     * Computed once when the class loads, from the application's package name, so Utils must
     * already hold the application by then.
     */
    public static final String ACTION_TO_SERVICE = Utils.getApp().getPackageName() + ".action_to_service";

    public static RouterImpl instance;

    /**
     * Interceptors run in list order; an empty list lets every navigation through at once.
     */
    public final LinkedList<IRouterInterceptor> interceptors = new LinkedList<>();

    /**
     * Creates the shared instance on the first call, with no synchronization.
     */
    public static RouterImpl getInstance() {
        if (instance == null) {
            instance = new RouterImpl();
        }
        return instance;
    }

    public final void openMain() {
        Intent intent = new Intent(Utils.getApp(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and closes the
        // activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent(ActivityUtils.getTopActivity(), intent, null);
    }

    public final void openMainWithArgs() {
        Intent intent = new Intent(Utils.getApp(), MainActivity.class);
        intent.putExtras(MainActivity.createArguments());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent(ActivityUtils.getTopActivity(), intent, null);
    }

    // Chains every registered interceptor; each one runs after the previous one succeeded.
    public final Single<Optional> runInterceptors(Activity activity, Intent intent) {
        final List<IRouterInterceptor> interceptors = this.interceptors;
        // With no interceptors the result is an immediate success carrying Optional.EMPTY, so
        // launching is never held up.
        if (interceptors.isEmpty()) {
            return Single.just(Optional.EMPTY);
        }
        Single<Optional> single = null;
        for (IRouterInterceptor interceptor : interceptors) {
            if (single == null) {
                // The first interceptor is called right away, while the chain is built; later ones
                // are wrapped in RouteStep and called only when the flatMap reaches them. With
                // interceptors A, B, C the result is A.intercept(intent) flat-mapped to B, then to
                // C, each given the same Intent.
                single = interceptor.intercept(intent);
            } else {
                single = new SingleFlatMap<>(single, new RouteStep(interceptor, activity, intent));
            }
        }
        return single;
    }

    public final void launchIntent(Activity activity, Intent intent, ActivityResultLauncher resultLauncher) {
        Single<Optional> observeOn = runInterceptors(activity, intent)
                .observeOn(AndroidSchedulers.mainThread());
        SingleMap map = new SingleMap<>(observeOn, new RouteStep(resultLauncher, intent));
        // Both consumers are empty, so an error from any interceptor silently cancels the launch;
        // the UNBOUND scope ties the subscription to no lifecycle.
        AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(map)
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    public final void openUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed app can handle the URI; then the user
        // gets the browser-not-found message instead of a launch.
        if (intent.resolveActivity(Utils.getApp().getPackageManager()) == null) {
            String msg = I18nUtil.format(Utils.getApp().getString(R.string.app_browser_not_found_dialog_content), uri.toString());
            Activity activity = ActivityUtils.getTopActivity();
            // Without a foreground Activity no dialog can be shown, so the message falls back to a
            // long toast.
            if (activity == null) {
                IToast iToast = CentralHub.getInstance(IToast.class);
                iToast.showLong(msg);
                return;
            }
            CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
            dialog.setContent(msg);
            dialog.hideCancelButton();
            dialog.setCancelable(false);
            // Only the confirm button is visible and back is disabled; both listener methods just
            // dismiss.
            dialog.listener = new CommonWhiteDialog.CommonWhiteDialogListener() {
                @Override
                public void onCancel(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }
            };
            dialog.show();
            return;
        }
        launchIntent(ActivityUtils.getTopActivity(), intent, null);
    }

    @Override
    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        openUri(uri);
    }

    @Override
    public void openInvite() {
        Intent intent = new Intent(Utils.getApp(), InviteActivity.class);
        launchIntent(ActivityUtils.getTopActivity(), intent, null);
    }

    @Override
    public void openPayQRCode(String payType, String payTypeTitle, String paySession, String img) {
        Intent intent = new Intent(Utils.getApp(), PayQRCodeActivity.class);
        String payTypeKey = PayQRCodeActivity.EXTRA_PAY_TYPE;
        Bundle bundle = new Bundle();
        bundle.putString(PayQRCodeActivity.EXTRA_PAY_TYPE, payType);
        bundle.putString(PayQRCodeActivity.EXTRA_PAY_TYPE_TITLE, payTypeTitle);
        bundle.putString(PayQRCodeActivity.EXTRA_PAY_SESSION, paySession);
        bundle.putString(PayQRCodeActivity.EXTRA_IMG, img);
        intent.putExtras(bundle);
        launchIntent(ActivityUtils.getTopActivity(), intent, null);
    }

    @Override
    public void openServicePage() {
        // The ACTION_TO_SERVICE Intent is never started; it is only passed to the interceptors. If
        // they all succeed, ServiceOpener opens the service page in WebActivity; any error is
        // dropped by the empty consumer.
        Single<Optional> observeOn = runInterceptors(ActivityUtils.getTopActivity(), new Intent(RouterImpl.ACTION_TO_SERVICE))
                .observeOn(AndroidSchedulers.mainThread());
        ((SingleSubscribeProxy) AutoDispose.<Optional>autoDisposable(ScopeProvider.UNBOUND).apply(observeOn))
                .subscribe(new ServiceOpener(this), Functions.emptyConsumer());
    }

    @Override
    public void openShop() {
        Intent intent = new Intent(Utils.getApp(), ShopActivity.class);
        launchIntent(ActivityUtils.getTopActivity(), intent, null);
    }

    public final void openWeb(String url, String title) {
        // Passes the URL and title as extras under WebActivity's keys and launches through the
        // interceptor chain like the other screens.
        Intent intent = new Intent(Utils.getApp(), WebActivity.class);
        String urlKey = WebActivity.URL_KEY;
        Bundle bundle = new Bundle();
        bundle.putString(WebActivity.URL_KEY, url);
        bundle.putString(WebActivity.TITLE_KEY, title);
        intent.putExtras(bundle);
        launchIntent(ActivityUtils.getTopActivity(), intent, null);
    }

}
