/*
 * Runs when an order-list request ends, whether by success, error or disposal. It clears the
 * fragment's stored disposable and stops the refresh indicator. Kind 0 targets
 * CardKeyOrderFragment and every other kind is cast to NormalOrderFragment, so the kind must match
 * the fragment type or the cast throws.
 */
package com.calvenia.vpn.ui.order;

import com.calvenia.uikit.fragment.BaseFragment;

import io.reactivex.functions.Action;

/**
 * Rx扩展方法finally的Action实现
 *
 */
public final class FinallyAction implements Action {

    public final BaseFragment fragment;
    public final int kind;

    public FinallyAction(BaseFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CardKeyOrderFragment fragment = (CardKeyOrderFragment) this.fragment;
                // Clearing the field means a later refresh will not try to dispose a request that
                // has already finished.
                fragment.disposable = null;
                fragment.refreshLayout.finishRefresh();
                // Neither list request sends a page parameter, so the footer is marked as having
                // no more data after every load.
                fragment.refreshLayout.setNoMoreData(true);
                break;
            }
            default: {
                NormalOrderFragment fragment = (NormalOrderFragment) this.fragment;
                fragment.disposable = null;
                fragment.refreshLayout.finishRefresh();
                fragment.refreshLayout.setNoMoreData(true);
            }
        }
    }

}
