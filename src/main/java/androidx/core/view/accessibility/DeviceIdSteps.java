package androidx.core.view.accessibility;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDeviceId;

import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

/**
 * The app's device-id steps (not an accessibility class). Kind 27: pairs two ids into an
 * Object[]. Kind 28: after migration, looks up the device id and the OAID; a failed lookup gives
 * "", and the pair is emitted as an Object[] {deviceId, oaid}.
 */
public final class DeviceIdSteps implements BiFunction<Object, Object, Object[]>, Function<Object, Single<Object[]>> {
    public final int kind;

    public DeviceIdSteps(int kind) {
        this.kind = kind;
    }

    @Override
    public Object[] apply(Object first, Object second) {
        return new Object[]{first, second};
    }

    @Override
    public Single<Object[]> apply(Object migrated) {
        IDeviceId deviceId = CentralHub.getInstance(IDeviceId.class);
        Single<Object> id = deviceId.getDeviceId().onErrorReturnItem("");
        Single<Object> oaid = deviceId.getOAID().onErrorReturnItem("");
        return Single.zip(id, oaid, new DeviceIdSteps(27));
    }
}
