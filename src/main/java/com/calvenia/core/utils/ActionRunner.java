/*
 * RxJava Action whose mode picks one completion step to run on target. The target's runtime type
 * must match the mode, or the cast throws ClassCastException.
 */
package com.calvenia.core.utils;

import com.blankj.utilcode.util.ThreadUtils;
import com.calvenia.vpn.ui.shop.ShopFragment;

import io.reactivex.functions.Action;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ActionRunner implements Action {
    public final int mode;
    public final Object target;

    public ActionRunner(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ThreadUtils.runOnUiThread((TaskFinishRunnable) this.target);
                return;
            case 1:
                ((ShopFragment) this.target).disposable = null;
                return;
            // Every mode other than 0 and 1 lands here and expects an AtomicBoolean.
            default:
                ((AtomicBoolean) this.target).set(true);
                return;
        }
    }
}
