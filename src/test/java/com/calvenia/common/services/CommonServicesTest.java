/*
 * Robolectric tests of two common services: ToastManager's short and long toasts, read back
 * through ShadowToast, and DeviceIdImpl's device id, kept in MMKV and cached in the static
 * GUIDHelper.instance. The id test clears that static between reads so that each later read acts
 * like a new launch and must take the id from storage.
 */
package com.calvenia.common.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.common.utils.GUIDHelper;
import com.calvenia.uikit.manager.ToastManager;
import com.hjq.toast.Toaster;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class CommonServicesTest {

    @Test
    public void toastsShowShortOrLongAndDropEmptyText() {
        // Toaster is given the application before ToastManager is asked to show anything.
        Toaster.init(RuntimeEnvironment.getApplication());
        ToastManager.getInstance().postToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        ToastManager.getInstance().postToastText("Order paid");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // The count is taken first so the next line can show that an empty text adds no toast.
        int shown = ShadowToast.shownToastCount();
        ToastManager.getInstance().postToast("");
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    /**
     * Subscribes to the id Single and idles the main looper, so a result delivered there is in
     * before completion is checked; returns the single value.
     */
    private static String deviceId() {
        TestObserver<Object> observer = new DeviceIdImpl().getDeviceId().test();
        shadowOf(getMainLooper()).idle();
        observer.assertComplete();
        return (String) observer.values().get(0);
    }

    @Test
    public void deviceIdIsMadeOnceKeptAcrossLaunchesAndReplaceable() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        // An ILogger proxy whose calls do nothing is registered for the id code to use.
        CentralHub.registerInstance(ILogger.class, (ILogger) Proxy.newProxyInstance(ILogger.class.getClassLoader(),
                new Class<?>[]{ILogger.class}, (p, m, a) -> null));
        GUIDHelper.instance = null;
        String first = deviceId();
        // A newly made id is 36 characters long.
        assertEquals(36, first.length());

        GUIDHelper.instance = null;
        assertEquals("a new launch reads the stored id", first, deviceId());

        // saveDeviceId replaces both the cached id and the stored one: the new value is read back
        // before and after the cache is cleared, and sits under key common_guid in the "common"
        // MMKV store.
        new DeviceIdImpl().saveDeviceId("migrated-id");
        assertEquals("migrated-id", deviceId());
        GUIDHelper.instance = null;
        assertEquals("migrated-id", deviceId());
        assertNotEquals(first, deviceId());
        assertTrue(MMKV.mmkvWithID("common").decodeString("common_guid").equals("migrated-id"));
    }
}
