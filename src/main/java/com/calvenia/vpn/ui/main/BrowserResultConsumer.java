/*
 * Handles the result of an Rx call, choosing what to do by `kind`, which also fixes what `target`
 * must be. Kind 0 shows or hides the MineFragment exchange section from
 * `ExchangeInfoBean.isOpen()`. Kind 1 scrolls the MineFragment's root scroll back to the top. Any
 * other kind treats `target` as a banner's browser entry, adds the received credentials token to
 * its jump path and opens it through the router.
 */
package com.calvenia.vpn.ui.main;

import android.net.Uri;
import android.view.View;

import com.calvenia.datacenter.http.modules.base.hall.beans.BannersV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeInfoBean;
import com.calvenia.datacenter.http.modules.base.user.passport.h5.beans.CredentialsBean;
import com.calvenia.vpn.service.RouterImpl;

import io.reactivex.functions.Consumer;

public final class BrowserResultConsumer implements Consumer
{
    /**
     * Selects the branch in `accept` and so the required type of `target`; a mismatched pair fails
     * with a ClassCastException on the cast.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void accept(Object o)
    {
        switch ( this.kind)
        {
            case 0:
            {
                ExchangeInfoBean bean = (ExchangeInfoBean) o;

                MineFragment fragment = (MineFragment) this.target;
                int visibility = bean.isOpen() ? View.VISIBLE : View.GONE;

                fragment.exchangeLayout.setVisibility( visibility);
                break;
            }
            case 1:
            {
                // The emitted Integer is only cast; its value does not change the scroll.
                Integer i = (Integer) o;

                MineFragment fragment = (MineFragment) this.target;
                fragment.rootScroll.scrollTo( 0, 0);

                break;
            }
            default:
            {
                BannersV2Bean.BannerBean.BrowserBean browser = (BannersV2Bean.BannerBean.BrowserBean) this.target;
                CredentialsBean bean = (CredentialsBean) o;
                // `buildUpon` keeps the parsed path and existing query, so the token is added as
                // one more `token` parameter after any already present.
                Uri uri = Uri.parse( browser.getJump_path()).buildUpon().appendQueryParameter( "token", bean.getToken())
                        .build();

                RouterImpl.getInstance().openUri( uri);
                break;
            }
        }
    }

    public BrowserResultConsumer(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }
}
