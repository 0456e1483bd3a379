/*
 * Tracks install steps: queues Rx steps, reports first-install status and exposes the result.
 */
package com.calvenia.centralhub.services;

import io.reactivex.internal.operators.single.SingleSubscribeOn;

public interface IInstallHelper {
    SingleSubscribeOn queueInstallStep(SingleSubscribeOn watcher);
    boolean isFirstInstall();
    SingleSubscribeOn getInstallResult();
}
