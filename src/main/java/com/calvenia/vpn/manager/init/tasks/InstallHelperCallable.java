/*
 * Asks the install helper service from CentralHub whether this is the app's first install, so the
 * check can run as a Callable.
 */
package com.calvenia.vpn.manager.init.tasks;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IInstallHelper;

import java.util.concurrent.Callable;

public final class InstallHelperCallable implements Callable {
    @Override
    public final Object call() {
        return CentralHub.getInstance(IInstallHelper.class).isFirstInstall();
    }
}
