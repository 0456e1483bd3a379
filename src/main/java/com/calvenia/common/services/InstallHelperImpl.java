/*
 * Install helper service. At construction it records whether this is the first install, and it
 * hands install steps and the result query to its AsyncTaskManager as tasks. pendingSingles is a
 * synchronized list that InstallStatusFunction prunes.
 */
package com.calvenia.common.services;

import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.core.utils.AsyncTaskManager;
import com.calvenia.datacenter.repository.LoginCallable2;
import com.tencent.mmkv.MMKV;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.Collections;

import java.util.LinkedList;
import java.util.List;

public class InstallHelperImpl implements IInstallHelper {
    public static InstallHelperImpl instance;
    public final AsyncTaskManager asyncTaskManager;
    public final List<Single<Boolean>> pendingSingles;
    public final boolean firstInstall;

    public InstallHelperImpl() {
        asyncTaskManager = new AsyncTaskManager();
        pendingSingles = Collections.synchronizedList(new LinkedList<>());
        // Read once: true when the value from the "common" MMKV store is -1, and never updated
        // afterwards.
        firstInstall = MMKV.mmkvWithID("common").installedVersionCode() == -1;
    }

    @Override
    public final boolean isFirstInstall() {
        return firstInstall;
    }

    @Override
    public final SingleSubscribeOn queueInstallStep(SingleSubscribeOn single) {
        // Each call submits a new task wrapping the given Single.
        return asyncTaskManager.submit(new LoginCallable2(2, this, single));
    }

    @Override
    public final SingleSubscribeOn getInstallResult() {
        return asyncTaskManager.submit(new androidx.webkit.internal.InstallQueueRunner(this, 4));
    }
}
