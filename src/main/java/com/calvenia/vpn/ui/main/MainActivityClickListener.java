/*
 * Handles clicks on the main screen's tab controls, chosen by `kind`. Kind 0 jumps the pager to
 * page 0 and any kind other than 0 or 1 jumps to page 2, both without animation. Kind 1 runs the
 * login check, scoped to the activity's lifecycle, and passes the outcome to a MainResultConsumer
 * of kind 1.
 */
package com.calvenia.vpn.ui.main;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.calvenia.vpn.manager.CheckLoginManager;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public final class MainActivityClickListener implements View.OnClickListener
{
    public final int kind;
    public final MainActivity mainActivity;

    @Override
    public final void onClick(View view)
    {
        switch ( this.kind)
        {
            case 0:
            {
                // `false` switches the page immediately, without smooth scrolling.
                this.mainActivity.viewPager.setCurrentItem( 0, false);
                break;
            }
            case 1:
            {
                String threadName = MainActivity.indexKey;

                CheckLoginManager.getInstance();
                MainResultConsumer consumer = new MainResultConsumer(this.mainActivity, 1);
                Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                // The check is disposed at ON_DESTROY, so the consumer never runs on a destroyed
                // activity.
                CheckLoginManager.checkLoginAndSubscribe( AndroidLifecycleScopeProvider.from( this.mainActivity.getLifecycle(), event), consumer);
                break;
            }
            default:
            {
                this.mainActivity.viewPager.setCurrentItem( 2, false);
                break;
            }
        }
    }

    public MainActivityClickListener(MainActivity mainActivity, int kind)
    {
        this.kind = kind;
        this.mainActivity = mainActivity;
    }
}
