/*
 * Serves two roles. As a Single source, it asks the OAID library for the device OAID and fails on
 * an exception or an empty value. As a resume function, it drops the OAID error and switches to
 * the stored-GUID lookup in IdRequestTask, so an OAID failure still yields an identifier.
 */
package com.calvenia.common.utils;

import android.text.TextUtils;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.github.gzuliyujiang.oaid.IGetter;
import com.github.gzuliyujiang.oaid.impl.OAIDFactory;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;

public final class OaidFallbackTask implements SingleOnSubscribe, Function {
    @Override
    public void subscribe(final SingleEmitter emitter) {
        OAIDFactory.create(Utils.getApp()).doGet(new IGetter() {
            @Override
            public void onOAIDGetError(Exception exception) {
                emitter.onError(exception);
            }

            @Override
            public void onOAIDGetComplete(String oaid) {
                if (TextUtils.isEmpty(oaid)) {
                    emitter.onError(new Throwable(Utils.getApp().getString(R.string.common_failed)));
                } else {
                    emitter.onSuccess(oaid);
                }
            }
        });
    }

    @Override
    public Object apply(Object o) {
        Throwable e = (Throwable) o;
        if (GUIDHelper.instance == null) {
            GUIDHelper.instance = new GUIDHelper();
        }
        GUIDHelper guidHelper = GUIDHelper.instance;
        // Tag 3 reaches IdRequestTask's default branch, which serves GUIDHelper.
        IdRequestTask guidTask = new IdRequestTask(guidHelper, 3);
        return new SingleCreate<>(guidTask).subscribeOn(AndroidSchedulers.mainThread());
    }
}
