/*
 * Device identifier service. Each getter lazily creates a shared helper, wraps it in an
 * IdRequestTask or OaidRequestTask, and returns a Single created from that task. Every returned
 * Single subscribes on the Android main thread, so the task body runs there whatever thread
 * subscribes.
 */
package com.calvenia.common.services;

import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.common.utils.ClientIDHelper;
import com.calvenia.common.utils.GUIDHelper;
import com.calvenia.common.utils.IdRequestTask;
import com.calvenia.common.utils.OAIDHelper;
import com.calvenia.common.utils.OaidRequestTask;
import com.tencent.mmkv.MMKV;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

public class DeviceIdImpl implements IDeviceId {
    public static DeviceIdImpl instance;

    @Override
    public final SingleSubscribeOn getDeviceId() {
        // The helper is created on first use and reused afterwards, so all callers share its
        // state.
        if (GUIDHelper.instance == null) {
            GUIDHelper.instance = new GUIDHelper();
        }
        GUIDHelper guidHelper = GUIDHelper.instance;
        IdRequestTask task = new IdRequestTask(guidHelper, 3);
        // Nothing runs until someone subscribes; each call builds a new Single around a new task.
        return (SingleSubscribeOn) new SingleCreate<>(task).subscribeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public final void saveDeviceId(String id) {
        if (GUIDHelper.instance == null) {
            GUIDHelper.instance = new GUIDHelper();
        }
        GUIDHelper guidHelper = GUIDHelper.instance;
        // Updates the shared helper's fields in memory, then persists the ID under "common_guid"
        // in the "common" MMKV store so the value survives restarts.
        guidHelper.loaded = true;
        guidHelper.guid = id;
        MMKV.mmkvWithID("common").encode("common_guid", id);
    }

    @Override
    public final SingleSubscribeOn getAndroidId() {
        if (ClientIDHelper.instance == null) {
            ClientIDHelper.instance = new ClientIDHelper();
        }
        ClientIDHelper clientIdHelper = ClientIDHelper.instance;
        IdRequestTask task = new IdRequestTask(clientIdHelper, 0);
        return (SingleSubscribeOn) new SingleCreate<>(task).subscribeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public final SingleSubscribeOn getOAID() {
        if (OAIDHelper.instance == null) {
            OAIDHelper.instance = new OAIDHelper();
        }
        OAIDHelper helper = OAIDHelper.instance;
        OaidRequestTask task = new OaidRequestTask(helper, 0);
        return (SingleSubscribeOn) new SingleCreate<>(task).subscribeOn(AndroidSchedulers.mainThread());
    }
}
