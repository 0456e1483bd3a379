package com.calvenia.vpn.manager.init.tasks;

import app.ToastErrorConsumer;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IHttpHeader;
import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.repository.CommonRepository;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.HashMap;

/**
 * Never holds up init. On the first run after install, it starts a request from the HTTP headers as a
 * separate subscription whose errors go to a toast. run itself always succeeds at once.
 */
public class CheckActivateTask extends Task {
    @Override
    public final Single run(HashMap hashMap) {
        if (CentralHub.getInstance(IInstallHelper.class).isFirstInstall()) {
            CommonRepository.getInstance();
            AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(
                    CentralHub.getInstance(IHttpHeader.class)
                            .getHeaders().observeOn(AndroidSchedulers.mainThread())
                            .flatMap(new DataCenterRxHandler(14))
                            .observeOn(AndroidSchedulers.mainThread())
            ).subscribe(Functions.emptyConsumer(), new ToastErrorConsumer(
                    CentralHub.getInstance(IToast.class), 12));
        }
        // Returned without waiting for the request above, so its result and failures do not delay
        // the next task.
        return Single.just(Optional.EMPTY);
    }
}
