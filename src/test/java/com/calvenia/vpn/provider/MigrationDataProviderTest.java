/*
 * Tests that a content provider under the app's package authority hands out the stored login data
 * and token only when the query's selection argument carries the expected client key, encrypted
 * with MigrationCryptoUtil. Each query runs on a background thread while the test pumps the main
 * looper. The returned column is decrypted before it is compared.
 */
package com.calvenia.vpn.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.vpn.AppDriver;
import com.calvenia.vpn.util.MigrationCryptoUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.FutureTask;

/** Another install reads the login data as the migration client (DispatchHandler kind 24) asks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppDriver.DeviceOrderApp.class)
public class MigrationDataProviderTest {
    /**
     * The key the provider accepts; it is always sent encrypted through encryptToBase64, never as
     * it is.
     */
    private static final String CLIENT_KEY = "zn@9=5TPT!>X]+,n";

    /** Queries as a caller from another process does: off the main thread, which keeps running. */
    private String query(String path, String key, String column) throws Exception {
        // The authority is the package name plus ".migrationdataprovider", and the path picks
        // "data" or "token".
        Uri uri = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".migrationdataprovider/" + path);
        FutureTask<String> task = new FutureTask<>(() -> {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(uri, null, null, new String[]{MigrationCryptoUtil.encryptToBase64(key)}, null)) {
                // A null cursor or an empty one yields null, which otherKeyReadsNothing relies on;
                // otherwise the column value is itself Base64 ciphertext, so it is decrypted
                // before returning.
                return c == null || !c.moveToFirst() ? null : MigrationCryptoUtil.decryptFromBase64(c.getString(c.getColumnIndex(column)));
            }
        });
        new Thread(task).start();
        while (!task.isDone()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return task.get();
    }

    @Test
    public void clientKeyReadsDataAndToken() throws Exception {
        SelfInfoProxy.getInstance().setToken("token-1");
        // The data column holds JSON that Gson maps onto MigrationData, whose token must match the
        // one just set.
        MigrationData data = new Gson().fromJson(query("data", CLIENT_KEY, "data"), MigrationData.class);
        assertEquals("token-1", data.getToken());
        assertEquals("token-1", query("token", CLIENT_KEY, "token"));
    }

    @Test
    public void otherKeyReadsNothing() throws Exception {
        SelfInfoProxy.getInstance().setToken("token-1");
        // With a wrong key no row comes back, so the helper returns null.
        assertNull(query("data", "other", "data"));
    }
}
