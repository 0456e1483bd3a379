/*
 * Turns home-screen triggers into actions on a HomeFragment, chosen by `kind`. Kind 0 opens the
 * proxy mode dialog preset to the current VPN mode, with a HomeFragmentCallback of kind 6 as its
 * listener. Any other kind starts a lottery draw. The draw request's result is mapped through
 * LotteryUpdateCallback and shown with a loading indicator. It stays bound to the fragment until
 * ON_DESTROY, and its success and error go to HomeFragmentCallback kinds 3 and 4.
 */
package com.calvenia.vpn.ui.main;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.StartBean;
import com.calvenia.datacenter.manager.LotteryManager;
import com.calvenia.datacenter.manager.LotteryUpdateCallback;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.ui.dialog.ProxyModeDialog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleMap;

public final class HomeFragmentAction implements Consumer
{
    /**
     * 0 opens the proxy mode dialog; every other value runs the lottery branch.
     */
    public final int kind;
    public final HomeFragment fragment;

    @Override
    public final void accept(Object o)
    {
        switch ( this.kind) {
            case 0:
            {
                // The emitted Integer is only cast; the dialog is built from the stored mode, not
                // from this value.
                Integer i = (Integer) o;
                HomeFragment fragment = this.fragment;
                FragmentActivity activity = fragment.requireActivity();
                VPNRepository.getInstance();
                String mode = AppProxy.getInstance().appInfo.getVpnMode2();
                ProxyModeDialog dialog = new ProxyModeDialog(activity, mode);

                dialog.listener = new HomeFragmentCallback(fragment, 6);
                dialog.show();

                break;
            }
            default:
            {
                VPNRepository.getInstance();
                LotteryManager manager = LotteryManager.getInstance();
                // Switching to the main thread before the map means LotteryUpdateCallback runs on
                // the main thread.
                Single single = new HttpBuilder("/api/hall/activity/lottery/start").executeAs(StartBean.class)
                        .observeOn( AndroidSchedulers.mainThread());
                LotteryUpdateCallback callback = new LotteryUpdateCallback( manager);
                SingleMap map = new SingleMap<>( single, callback);
                // The second `observeOn` keeps the subscriber callbacks on the main thread after
                // the loading transformer is applied.
                Single loadingSingle = new LoadingSingleTransformer<>().apply( map).observeOn( AndroidSchedulers.mainThread());
                Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                HomeFragment fragment = this.fragment;
                // Binding to ON_DESTROY stops delivery once the fragment is destroyed. Kind 3
                // shows the prize dialog and kind 4 handles lottery errors.
                CommonUtils.bindToLifecycle( fragment.getLifecycle(), event, loadingSingle)
                        .subscribe( new HomeFragmentCallback(fragment, 3), new HomeFragmentCallback(fragment, 4));
                break;
            }
        }
    }

    public HomeFragmentAction(HomeFragment fragment, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
    }
}
