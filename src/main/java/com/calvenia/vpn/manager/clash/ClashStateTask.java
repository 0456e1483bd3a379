/*
 * Implements the steps that start and stop the TUN service and turns their results into the
 * running flag. As SingleOnSubscribe, kind 0 binds TunService and hands the emitter to a broadcast
 * observer. Any other kind unbinds it and, when Remote.h is set, registers observers and sends an
 * intent before anything is emitted. As a Function, kind 3 chains a kind 0 start after permission
 * is granted, kind 4 clears running and other kinds set it. As an ActivityResultCallback it
 * completes the emitter stored in the state manager with the permission result.
 */
package com.calvenia.vpn.manager.clash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.blankj.utilcode.util.Utils;
import com.calvenia.core.Optional;
import com.calvenia.core.Wrapper;
import com.calvenia.datacenter.http.HttpNotifyTask;
import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.github.kr328.clash.common.compat.ServicesKt;
import com.github.kr328.clash.common.constants.Intents;
import com.github.kr328.clash.remote.Broadcasts;
import com.github.kr328.clash.remote.Remote;
import com.github.kr328.clash.service.TunService;
import com.github.kr328.clash.service.util.BroadcastKt;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;

import java.util.Objects;

public final class ClashStateTask implements SingleOnSubscribe, ActivityResultCallback, Function {
    public final int kind;
    public final ClashStateManager stateManager;

    public ClashStateTask(ClashStateManager stateManager, int kind) {
        this.kind = kind;
        this.stateManager = stateManager;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        ClashStateManager stateManager = this.stateManager;
        // RESULT_OK succeeds with the returned Intent wrapped in an Optional, or with an empty
        // Optional when no data came back. Any other code fails with the launch-cancel response
        // code, which differs from the 0 used for the other start failures.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            SingleEmitter emitter = stateManager.emitter;
            Intent intent = activityResult.getData();
            emitter.onSuccess(intent == null ? Optional.EMPTY : new Optional<>(intent));
        } else {
            stateManager.emitter.onError(new ApiException("Result not ok: " + activityResult.getResultCode(), HttpResponseBaseBean.RESPONSE_CODE_LAUNCH_VPN_SERVICE_CANCEL, null));
        }

        // The emitter is cleared after either outcome, so each stored emitter receives one result.
        stateManager.emitter = null;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Object apply(Object o) {
        switch (kind) {
            case 3: {
                // VPN permission granted, start the TUN service
                ClashStateTask startTask = new ClashStateTask(stateManager, 0);
                // This kind is used with SingleFlatMap, so it returns a new Single rather than a
                // plain value. The start body is subscribed on the main thread.
                return new SingleCreate<>(startTask).subscribeOn(AndroidSchedulers.mainThread());
            }

            case 4: {
                // Clash stopped
                stateManager.setRunning(false);
                return Boolean.TRUE;
            }

            default: {
                // Clash started
                stateManager.setRunning(true);
                return Boolean.TRUE;
            }
        }
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void subscribe(SingleEmitter emitter) {
            switch (kind) {
                case 0: {
                    // Start TUN
                    {
                        Context context = Utils.getApp();
                        Intent intent = new Intent(context, TunService.class);
                        // A null result from ServicesKt.b ends the start with an error before any
                        // bind is attempted.
                        if (ServicesKt.b(context, intent) == null) {
                            emitter.onError(new ApiException("Start service failed, service does not exist. " + TunService.class.getName(), 0, null));
                            return;
                        }
                        context = Utils.getApp();
                        intent = new Intent(Utils.getApp(), TunService.class);
                        // The return value of bindService is kept in tunBound, so the stop path
                        // unbinds only a connection that was actually bound.
                        stateManager.tunBound = context.bindService(intent, stateManager.tunConnection, Context.BIND_AUTO_CREATE);
                        if (!stateManager.tunBound) {
                            emitter.onError(new ApiException("Start service failed, system couldn't find the service or if your client doesn't have permission to bind to it. " + TunService.class.getName(), 0, null));
                            return;
                        }
                        // The emitter is not completed in this method. It is handed to an
                        // EmitterObserver added to the observer set c of Remote.e.
                        Broadcasts broadcasts = Remote.e;
                        EmitterObserver observer = new EmitterObserver(emitter);
                        broadcasts.c.add(observer);
                        return;
                    }
                }

                default: {
                    // Stop TUN
                    {
                        // Unbinds only when the start path bound successfully, and clears the flag
                        // so a second stop does not unbind again.
                        if (stateManager.tunBound) {
                            Utils.getApp().unbindService(stateManager.tunConnection);
                            stateManager.tunBound = false;
                        }
                        // When Remote.h is false, the stop completes at once with TRUE.
                        if (Remote.h) {
                            // The wrappers let the HttpNotifyTask be created with references to
                            // both observers before either exists. The observers are filled in
                            // right after, and both are registered before the intent is sent, so
                            // they are in place when it is delivered.
                            Wrapper<Remote.Observer> remoteWrapper = new Wrapper<>();
                            Wrapper<Broadcasts.Observer> broadcastsWrapper = new Wrapper<>();
                            HttpNotifyTask task = new HttpNotifyTask(1, remoteWrapper, broadcastsWrapper, emitter);
                            remoteWrapper.value = new RemoteStateObserver(task, 2);
                            broadcastsWrapper.value = new ActionObserver(task);
                            Remote.Observer remoteObserver = remoteWrapper.value;
                            Objects.requireNonNull(remoteObserver);
                            Remote.g.add(remoteObserver);
                            Broadcasts broadcasts = Remote.e;
                            Broadcasts.Observer broadcastsObserver = broadcastsWrapper.value;
                            Objects.requireNonNull(broadcastsObserver);
                            broadcasts.c.add(broadcastsObserver);
                            // Sends an Intent with action Intents.d through BroadcastKt.a. This
                            // branch does not complete the emitter itself.
                            BroadcastKt.a(Utils.getApp(), new Intent(Intents.d));
                        } else {
                            emitter.onSuccess(Boolean.TRUE);
                        }
                        return;
                    }
                }
            }

    }
}
