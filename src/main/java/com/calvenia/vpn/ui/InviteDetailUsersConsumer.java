/*
 * Receives one page of invited users for the invite-detail screen. It records the page number,
 * replaces or extends the adapter list, and tells the refresh layout whether more pages remain.
 * The same object can also act as an accessibility command, where it casts the held object to a
 * SideSheetBehavior and passes page as the sheet state.
 */
package com.calvenia.vpn.ui;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.calvenia.datacenter.http.modules.base.user.invite.beans.ListBean;
import com.google.android.material.sidesheet.SideSheetBehavior;

import io.reactivex.functions.Consumer;

public final class InviteDetailUsersConsumer implements Consumer<ListBean>, AccessibilityViewCommand {

    public final Object activity;
    public final int page;

    public InviteDetailUsersConsumer(Object activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void accept(ListBean listBean) {
        InviteDetailActivity detailActivity = (InviteDetailActivity) activity;
        detailActivity.pageIndex = page;
        // Page 1 always replaces the list, even when empty. Later pages are appended only when
        // they bring users.
        if (page == 1) {
            detailActivity.adapter.setList(listBean.getUsers());
        } else if (!listBean.getUsers().isEmpty()) {
            // Example: with 20 users shown, lastPos is 19, and after the append that former last
            // row is redrawn. When the list was empty, lastPos is -1 and no row is redrawn.
            int lastPos = detailActivity.adapter.getData().size() - 1;
            detailActivity.adapter.addData(listBean.getUsers());
            if (lastPos > -1) {
                detailActivity.adapter.notifyItemChanged(lastPos);
            }
        }
        // Fewer than 20 users means there is nothing more to load
        detailActivity.refreshLayout.setNoMoreData(listBean.getUsers().size() < 20);
    }

    @Override
    public boolean perform(View view, CommandArguments arguments) {
        ((SideSheetBehavior) activity).setState(page);
        return true;
    }

}
