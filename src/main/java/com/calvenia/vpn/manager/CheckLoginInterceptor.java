/*
 * Router interceptor that holds back navigation to a fixed set of account screens until a login
 * check completes. Intents with no explicit component, or aimed at any other activity, pass at
 * once with Optional.EMPTY. Listed targets wait on CheckLoginManager.checkLogin, whose result is
 * mapped by PayFinishHandler(1).
 */
package com.calvenia.vpn.manager;

import android.content.ComponentName;
import android.content.Intent;

import com.calvenia.centralhub.services.IRouter;
import com.calvenia.core.Optional;
import com.calvenia.vpn.ui.ChangePasswordActivity;
import com.calvenia.vpn.ui.LinkAccountActivity;
import com.calvenia.vpn.ui.MessageActivity;
import com.calvenia.vpn.ui.SetPasswordActivity;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.TrafficActivity;
import com.calvenia.vpn.ui.WalletActivity;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.calvenia.vpn.ui.order.OrderActivity;

import io.reactivex.Single;

import java.util.Collections;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CheckLoginInterceptor implements IRouter.IRouterInterceptor {

    /**
     * Matched against the intent's component by fully qualified class name; each entry is a screen
     * whose launch goes through the login check. The set is unmodifiable, so entries cannot be
     * added at runtime.
     */
    public static final Set loginExemptActivities = Collections.unmodifiableSet(new HashSet(Arrays.asList(
            ShopActivity.class.getName(),
            SetPasswordActivity.class.getName(),
            ChangePasswordActivity.class.getName(),
            InviteActivity.class.getName(),
            MessageActivity.class.getName(),
            OrderActivity.class.getName(),
            WalletActivity.class.getName(),
            TrafficActivity.class.getName(),
            LinkAccountActivity.class.getName())));

    @Override
    public final Single intercept(Intent intent) {
        ComponentName componentName = intent.getComponent();
        // Implicit intents carry no component to match, so they are let through untouched.
        if (componentName == null) {
            return Single.just(Optional.EMPTY);
        }
        String className = componentName.getClassName();
        if (loginExemptActivities.contains(className)) {
            return CheckLoginManager.getInstance().checkLogin().map(new PayFinishHandler(1));
        } else {
            return Single.just(Optional.EMPTY);
        }
    }

}
