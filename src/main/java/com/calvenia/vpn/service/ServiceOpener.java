/*
 * Does one of two jobs depending on the target it was given. As a Consumer with a RouterImpl
 * target it opens the bundled service page in WebActivity; as a SingleOnSubscribe with a
 * MigrationImpl target it emits Optional.EMPTY once migration is initialized. The wrong target
 * type for either call throws ClassCastException.
 */
package com.calvenia.vpn.service;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.Optional;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

public final class ServiceOpener implements SingleOnSubscribe, Consumer {
    public final Object target;

    public ServiceOpener(Object target) {
        this.target = target;
    }

    @Override
    public void accept(Object o) {
        final RouterImpl routerImpl = (RouterImpl) this.target;
        Optional t = (Optional) o;
        final RouterImpl instance = RouterImpl.instance;
        routerImpl.openWeb("https://appassets.androidplatform.net/assets/app/service/index.html", Utils.getApp().getString(R.string.app_common_service));
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        final MigrationImpl migrationImpl = (MigrationImpl) this.target;
        if (migrationImpl.initialized) {
            emitter.onSuccess(Optional.EMPTY);
        } else {
            // Before initialization the emitter is only queued in pending; this method leaves it
            // uncompleted.
            migrationImpl.pending.add(emitter);
        }
    }
}
