package com.calvenia.centralhub.services;

import io.reactivex.internal.operators.single.SingleSubscribeOn;

public interface IInstallHelper {
    /**
     * Takes and returns Singles, so installation runs asynchronously.
     */
    SingleSubscribeOn installApk(SingleSubscribeOn watcher);
    boolean isAppInstalled();
    SingleSubscribeOn getInstallResult();
}
