/*
 * Opens the shop through the router on every click; the clicked view is not used and the listener
 * holds no state.
 */
package com.calvenia.vpn.ui.main;

import android.view.View;

import com.calvenia.vpn.service.RouterImpl;

public final class ShopClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        String threadName = MainActivity.indexKey;

        RouterImpl.getInstance().openShop();
    }

    public ShopClickListener()
    {
    }
}
