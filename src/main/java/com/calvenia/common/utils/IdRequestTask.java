/*
 * Resolves a client identifier through RxJava Singles, using the OAID when one is available and
 * otherwise a GUID persisted in MMKV. The tag picks the role: in subscribe, 0 serves
 * ClientIDHelper and any other value serves GUIDHelper; in accept, 1 stores a resolved client id
 * and any other value reports failure. Both helpers follow the same pattern. A loaded value is
 * emitted at once; otherwise the emitter waits as a listener, and only the first caller starts the
 * lookup, whose result is cached and sent to every waiting listener.
 */
package com.calvenia.common.utils;

import android.text.TextUtils;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.tencent.mmkv.MMKV;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleResumeNext;

import java.util.ArrayList;
import java.util.UUID;

public final class IdRequestTask implements SingleOnSubscribe, Consumer {

    /**
     * The helper whose state this instance reads or updates; it is cast by tag, so the tag must
     * match the helper type passed in.
     */
    private final Object target;
    private final int kind;

    public IdRequestTask(Object helper, int tag) {
        kind = tag;
        target = helper;
    }

    /**
     * Runs once per subscription; tag 0 expects a ClientIDHelper target, and any other tag expects
     * a GUIDHelper.
     */
    @Override
    public void subscribe(final SingleEmitter emitter) {
        switch (kind) {
            case 0 :
                ClientIDHelper clientIDHelper = (ClientIDHelper) target;
                // loaded is also set on failure, so an empty clientId here means the earlier
                // lookup failed, and the caller gets an error without a retry.
                if (clientIDHelper.loaded) {
                    if (TextUtils.isEmpty(clientIDHelper.clientId)) {
                        emitter.onError(new Throwable(Utils.getApp().getString(R.string.common_failed)));
                    } else {
                        emitter.onSuccess(clientIDHelper.clientId);
                    }
                } else {
                    // Holds this subscriber until the shared lookup finishes; the listener removes
                    // itself first, so it fires once and is not kept afterwards.
                    clientIDHelper.listeners.add(new ClientIDHelper.Listener() {
                        @Override
                        public void onSuccess(String guid) {
                            clientIDHelper.listeners.remove(this);
                            emitter.onSuccess(guid);
                        }

                        @Override
                        public void onFailure() {
                            clientIDHelper.listeners.remove(this);
                            Throwable e = new Throwable(Utils.getApp().getString(R.string.common_failed));
                            emitter.onError(e);
                        }
                    });
                    // Only the first waiting subscriber starts the lookup; later ones just wait on
                    // their listeners.
                    if (!clientIDHelper.loading) {
                        clientIDHelper.loading = true;
                        // At first use OAID, if failed, then use GUID
                        if (OAIDHelper.instance == null) {
                            OAIDHelper.instance = new OAIDHelper();
                        }
                        OAIDHelper oaidHelper = OAIDHelper.instance;
                        // OaidRequestTask reuses OAIDHelper's cached value or its query already in
                        // flight, so the library is queried only if no query has been started.
                        OaidRequestTask oaidTask = new OaidRequestTask(oaidHelper, 0);
                        Single oaidSingle = new SingleCreate<>(oaidTask).subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread());
                        OaidFallbackTask fallbackTask = new OaidFallbackTask();
                        // On any OAID error, fallbackTask's apply swaps in the GUID lookup, so the
                        // chain fails only if that lookup also fails.
                        Single single = new SingleResumeNext<>(oaidSingle, fallbackTask).observeOn(AndroidSchedulers.mainThread());
                        // The UNBOUND scope never disposes, so the lookup runs to the end even if
                        // no caller remains; tags 1 and 2 route success and error into accept.
                        AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(single)
                                .subscribe(new IdRequestTask(clientIDHelper, 1), new IdRequestTask(clientIDHelper, 2));
                    }
                }
                break;
            default :
                GUIDHelper guidHelper = (GUIDHelper) target;
                ArrayList<GUIDHelper.Listener> listeners = guidHelper.listeners;
                if (guidHelper.loaded) {
                    if (TextUtils.isEmpty(guidHelper.guid)) {
                        emitter.onError(new Throwable(Utils.getApp().getString(R.string.common_failed)));
                    } else {
                        emitter.onSuccess(guidHelper.guid);
                    }
                } else {
                    // Same self-removing listener pattern as the client id branch.
                    listeners.add(new GUIDHelper.Listener() {
                        @Override
                        public void onSuccess(String guid) {
                            guidHelper.listeners.remove(this);
                            emitter.onSuccess(guid);
                        }

                        @Override
                        public void onFailure() {
                            guidHelper.listeners.remove(this);
                            Throwable e = new Throwable(Utils.getApp().getString(R.string.common_failed));
                            emitter.onError(e);
                        }
                    });
                    if (!guidHelper.loading) {
                        guidHelper.loading = true;
                        // The GUID is read from the MMKV store named common, so the same value
                        // survives restarts; only when none is stored is a random UUID created,
                        // logged and saved.
                        String guid = MMKV.mmkvWithID("common").decodeString("common_guid");
                        if (TextUtils.isEmpty(guid)) {
                            guid = UUID.randomUUID().toString();
                            CentralHub.getInstance(ILogger.class)
                                    .info("com.calvenia.common.utils.GUIDHelper", "Generate uuid by random: " + guid);
                            MMKV.mmkvWithID("common").encode("common_guid", guid);
                        }
                        if (TextUtils.isEmpty(guid)) {
                            guidHelper.loaded = true;
                            // Iterates over a copy because each listener removes itself from the
                            // list while it is being called, which would otherwise break the loop.
                            for (GUIDHelper.Listener listener : new ArrayList<GUIDHelper.Listener>(listeners)) {
                                listener.onFailure();
                            }
                        } else {
                            guidHelper.loaded = true;
                            guidHelper.guid = guid;
                            for (GUIDHelper.Listener listener : new ArrayList<GUIDHelper.Listener>(listeners)) {
                                listener.onSuccess(guid);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Subscriber callbacks for the client id chain: tag 1 receives the resolved String, and any
     * other tag receives the Throwable.
     */
    @Override
    public void accept(Object o) {
        switch (kind) {
            case 1 :
                ClientIDHelper helper = (ClientIDHelper) target;
                String guid = (String) o;
                // Set before notifying, so any later subscribe takes the cached branch rather than
                // waiting on a lookup that has already ended.
                helper.loaded = true;
                helper.clientId = guid;
                for (ClientIDHelper.Listener listener : new ArrayList<ClientIDHelper.Listener>(helper.listeners)) {
                    listener.onSuccess(guid);
                }
                break;
            default :
                ClientIDHelper helper1 = (ClientIDHelper) target;
                Throwable e = (Throwable) o;
                // clientId stays unset, so later subscribers find loaded with an empty value and
                // get an error at once.
                helper1.loaded = true;
                for (ClientIDHelper.Listener listener : new ArrayList<ClientIDHelper.Listener>(helper1.listeners)) {
                    listener.onFailure();
                }
                break;
        }
    }
}
