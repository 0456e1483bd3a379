/*
 * Completion action used with doFinally, so it runs after success, error or disposal. The code
 * tells it which activity type was passed in. For the list screens it ends both the refresh and
 * the load-more animation, because one action serves whichever gesture started the request. For
 * code 4 it clears WithdrawActivity.walletDisposable so that loadWallet sees no request in flight.
 */
package com.calvenia.vpn.ui;

import com.calvenia.uikit.activity.BaseActivity;

import io.reactivex.functions.Action;

public final class RefreshDoneAction implements Action {
    public final int code;
    public final BaseActivity activity;

    public RefreshDoneAction(final BaseActivity activity, final int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 0:
                // Each case casts activity, so the code must match the activity type or a
                // ClassCastException is thrown. For example, code 3 needs a TrafficActivity.
                BalanceDetailActivity balanceActivity = (BalanceDetailActivity) this.activity;
                balanceActivity.refreshLayout.finishRefresh();
                balanceActivity.refreshLayout.finishLoadMore();
                break;
            case 1:
                InviteDetailActivity inviteActivity = (InviteDetailActivity) this.activity;
                inviteActivity.refreshLayout.finishRefresh();
                inviteActivity.refreshLayout.finishLoadMore();
                break;
            case 2:
                RebateDetailActivity rebateActivity = (RebateDetailActivity) this.activity;
                rebateActivity.smartRefreshLayout.finishRefresh();
                rebateActivity.smartRefreshLayout.finishLoadMore();
                break;
            case 3:
                TrafficActivity trafficActivity = (TrafficActivity) this.activity;
                trafficActivity.refreshLayout.finishRefresh();
                trafficActivity.refreshLayout.finishLoadMore();
                break;
            case 4:
                WithdrawActivity withdrawActivity = (WithdrawActivity) this.activity;
                withdrawActivity.walletDisposable = null;
                break;
            default:
                // Any code other than 0 to 4 expects a WithdrawOrderActivity.
                WithdrawOrderActivity orderActivity = (WithdrawOrderActivity) this.activity;
                orderActivity.refreshLayout.finishRefresh();
                orderActivity.refreshLayout.finishLoadMore();
                break;
        }
    }

}
