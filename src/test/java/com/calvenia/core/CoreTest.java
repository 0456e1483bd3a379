/*
 * Robolectric tests of core utilities: Secure's byte encryption and guest-login body encryption,
 * CentralHub's service registry, SHA-256 of a file, StringUtil's number formatting, and AppUtils'
 * foreground and background reports. The AppUtils test clears AppUtils.instance before
 * registering, so a tracker or listener from an earlier test is not reused.
 */
package com.calvenia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.core.utils.AppUtils;
import com.calvenia.core.utils.CryptoUtil;
import com.calvenia.core.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void secureRoundTripsBytesAndGuestLoginBody() throws Exception {
        // The JSON holds non-ASCII characters, so the round trip also covers multi-byte UTF-8.
        byte[] plain = "{\"token\":\"abc\",\"设备\":1}".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = Secure.encryptBytes(plain);
        // ISO-8859-1 maps every byte to one char, so this search for "token" works on any
        // encrypted bytes.
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("token"));
        assertArrayEquals(plain, Secure.decryptBytes(encrypted));
        // An empty input encrypts to an empty output.
        assertEquals(0, Secure.encryptBytes(new byte[0]).length);

        Request request = new Request.Builder().url("http://127.0.0.1/api/user/passport/loginByGuestV2")
                .post(RequestBody.create("deviceId=d1", MediaType.get("application/x-www-form-urlencoded"))).build();
        // encryptGuestLoginBody reads the form body "deviceId=d1" from the request; decrypting
        // what it returns gives that text back.
        assertEquals("deviceId=d1", new String(Secure.decryptBytes(Secure.encryptGuestLoginBody(request)), StandardCharsets.UTF_8));
    }

    /**
     * An empty class that CentralHub is asked to build when Runnable is requested.
     */
    public static class Impl {
    }

    @Test
    public void centralHubBuildsARegisteredClassOnceAndKeepsInstances() {
        CentralHub.register(Runnable.class, Impl.class);
        // getService builds an Impl from the registered class; get then returns that same object,
        // not a second one.
        Object first = CentralHub.getService(Runnable.class);
        assertTrue(first instanceof Impl);
        assertSame(first, CentralHub.get(Runnable.class));
        String instance = "config";
        // registerInstance keeps a ready object; getInstance returns it typed, and a type with
        // nothing registered gives null.
        CentralHub.registerInstance(CharSequence.class, instance);
        CharSequence typed = CentralHub.getInstance(CharSequence.class);
        assertSame(instance, typed);
        assertNull(CentralHub.getInstance(Thread.class));
    }

    @Test
    public void sha256OfAFile() throws Exception {
        File file = File.createTempFile("sha", ".bin");
        // 3 × 1024 × 1024 + 7 = 3145735 bytes, filled with i × 31 cut to a byte; the expected
        // digest is MessageDigest run over the same array in one call.
        byte[] data = new byte[3 * 1024 * 1024 + 7];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        Files.write(file.toPath(), data);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), CryptoUtil.computeSha256(file));
    }

    @Test
    public void numbersAreTrimmedToTheirDigits() {
        // formatFloat drops a zero fraction (2.0 gives "2"); formatDouble cuts to the given
        // digits, so 2.9 with 0 digits gives "2", not "3"; trimTrailingZeros leaves the integer
        // "100" whole.
        assertEquals("1.5", StringUtil.formatFloat(1.5f));
        assertEquals("2", StringUtil.formatFloat(2.0f));
        assertEquals("3.14", StringUtil.formatDouble(3.14159, 2));
        assertEquals("2", StringUtil.formatDouble(2.9, 0));
        assertEquals("100", StringUtil.trimTrailingZeros(2, "100"));
    }

    @Test
    public void foregroundAndBackgroundAreReportedOnce() {
        AppUtils.instance = null;
        AppUtils.register(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        AppUtils.addListener(new AppUtils.Listener() {
            @Override
            public void onForeground(Activity activity) {
                events.add("foreground");
            }

            @Override
            public void onBackground() {
                events.add("background");
            }
        });
        // Two activities are visible; stopping the first still leaves one, so the app stays in the
        // foreground and only stopping the second reports background, and the two starts give one
        // foreground event.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertTrue(AppUtils.getInstance().foreground);
        second.pause().stop();
        assertEquals(List.of("foreground", "background"), events);
    }
}
