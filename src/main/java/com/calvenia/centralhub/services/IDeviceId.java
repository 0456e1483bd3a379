/*
 * Contract for fetching device identifiers as Rx single-value sources and for storing a device id.
 */
package com.calvenia.centralhub.services;

import io.reactivex.internal.operators.single.SingleSubscribeOn;

public interface IDeviceId {
    /**
     * 获取device id
     *
     * @return device id
     */
    SingleSubscribeOn getDeviceId();

    void saveDeviceId(String deviceId);

    SingleSubscribeOn getAndroidId();

    SingleSubscribeOn getOAID();
}
