/*
 * Switches the active proxy server and reports the outcome, with one class filling three RxJava
 * roles. subscribe makes the remote selection and emits true. apply stores the server in
 * VPNRepository, logs, and passes its input on unchanged. accept logs success in mode 0 and logs
 * the error in any other mode.
 */
package com.calvenia.vpn.manager.clash;

import android.os.RemoteException;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.util.Remote_JavaKt;
import com.github.kr328.clash.service.remote.IClashManager;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public final class ServerActivator implements Consumer, SingleOnSubscribe, Function {
    public final int mode;
    public final AppInfo.ServerBean server;

    public ServerActivator(AppInfo.ServerBean serverBean, int mode) {
        this.mode = mode;
        this.server = serverBean;
    }

    @Override
    public final void subscribe(SingleEmitter singleEmitter) throws RemoteException {
        // Route the GLOBAL group through PROXY and select the server inside PROXY
        IClashManager clashSync = Remote_JavaKt.getClashSync();
        // A RemoteException from either call propagates out of subscribe, and Single.create
        // reports it as an error instead of emitting true.
        clashSync.c("GLOBAL", "PROXY");
        clashSync.c("PROXY", this.server.getProxyName());
        singleEmitter.onSuccess(Boolean.TRUE);
    }

    @Override
    public final Object apply(Object t) {
        VPNRepository.getInstance();
        AppInfo.ServerBean server = this.server;
        VPNRepository.setVpnServer(server);
        CentralHub.getInstance(ILogger.class)
                .warn("com.calvenia.vpn.manager.clash.ClashServerManager", "activeServer success server: " + server);
        // Returning the input unchanged lets this step sit in a map without altering the value
        // downstream.
        return t;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                CentralHub.getInstance(ILogger.class)
                        .warn("com.calvenia.vpn.manager.clash.ClashServerManager", "ActiveServer success: " + this.server);
                return;
            default:
                // Any mode other than 0 expects a Throwable, so passing another type throws
                // ClassCastException.
                Throwable e = (Throwable) obj;
                CentralHub.getInstance(ILogger.class)
                        .errorWithException("com.calvenia.vpn.manager.clash.ClashServerManager", "ActiveServer failed: " + this.server, e);
                return;
        }
    }
}
