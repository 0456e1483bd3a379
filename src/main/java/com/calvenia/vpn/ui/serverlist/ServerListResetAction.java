/*
 * An RxJava action that, when run, sets the given view model's retryDisposable field back to null.
 */
package com.calvenia.vpn.ui.serverlist;

import io.reactivex.functions.Action;

public final class ServerListResetAction implements Action {

    public final ServerListViewModel viewModel;

    public ServerListResetAction(ServerListViewModel viewModel) {

        this.viewModel = viewModel;

    }

    @Override
    public void run() {

        viewModel.retryDisposable = null;

    }

}
