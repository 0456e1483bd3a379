/*
 * Runs actions from the "mine" screen, chosen by `kind`. Kind 0 opens the bind dialog unless the
 * user's info shows a bound parent, and in that case shows an "already bound" toast. Kind 1 opens
 * the exchange dialog. Any other kind requests quick login info: the call goes through `wrapApi`,
 * its result is delivered on the main thread and it stays bound to the fragment until ON_DESTROY.
 * The result goes to an InviteCallbackHandler of kind 8 and failures become an error toast.
 */
package com.calvenia.vpn.ui.main;

import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.QuickLoginInfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.ui.dialog.BindDialog;
import com.calvenia.vpn.ui.dialog.ExchangeDialog;
import com.calvenia.vpn.ui.invite.controller.InviteCallbackHandler;
import com.uber.autodispose.SingleSubscribeProxy;

import app.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

import java.util.HashMap;

public final class MineActionConsumer implements Consumer
{
    /**
     * 0 is bind, 1 is exchange, any other value is the quick login request.
     */
    public final int kind;
    public final MineFragment fragment;

    @Override
    public final void accept(Object o)
    {
        switch ( this.kind) {
            case 0:
            {
                Integer i = (Integer) o;
                MineFragment fragment = this.fragment;

                SelfRepository.getInstance();
                InfoBean infoBean = SelfInfoProxy.getInstance().info;

                // Info that is not loaded (null) counts as unbound, so the bind dialog opens
                // rather than the toast.
                if (infoBean == null || !infoBean.isIs_bind_parent())
                {
                    BindDialog dialog = new BindDialog( fragment.requireActivity());
                    dialog.show();
                }
                else {
                    CentralHub.getInstance( IToast.class).showLongResource(R.string.app_mine_already_bound);
                }

                break;
            }
            case 1:
            {
                Integer i = (Integer) o;
                MineFragment fragment = this.fragment;
                ExchangeDialog exchangeDialog = new ExchangeDialog(fragment.requireActivity());

                exchangeDialog.show();

                break;
            }
            default:
            {
                Integer i = (Integer) o;
                MineFragment fragment = this.fragment;

                VPNRepository.getInstance();
                HashMap map = new HashMap<>();
                if (!TextUtils.isEmpty( ""))
                {
                    map.put("redirect", "");
                }
                HttpBuilder builder = new HttpBuilder("/api/user/passport/quickLoginInfo");
                // The params map is sent with the request and holds an entry only when `redirect`
                // is added above.
                builder.params = map;
                // `wrapApi` is applied before switching threads, so the consumer and error handler
                // run on the main thread.
                Single single = CommonUtils.wrapApi( builder.executeAs(QuickLoginInfoBean.class)).observeOn( AndroidSchedulers.mainThread());
                Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                // Disposing at ON_DESTROY keeps the handler from running after the fragment is
                // gone.
                SingleSubscribeProxy proxy = CommonUtils.bindToLifecycle( fragment.getLifecycle(), event, single);
                InviteCallbackHandler handler = new InviteCallbackHandler( 8);
                IToast toast = CentralHub.getInstance( IToast.class);
                // Fails fast if no toast service is registered, before the request is subscribed.
                Objects.requireNonNull(toast);
                proxy.subscribe( handler, new ToastErrorConsumer( toast, 12));

                break;
            }
        }
    }

    public MineActionConsumer(MineFragment fragment, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
    }
}
