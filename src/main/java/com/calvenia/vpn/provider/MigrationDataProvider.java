/*
 * Serves migration data to another app through a content provider with two read-only paths, data
 * and token, both under an authority formed from the package name plus a fixed suffix. onCreate
 * registers the paths in the shared static matcher; query then checks that the first selection
 * argument decrypts to the shared key, reads the current login token and, for the token path,
 * returns it encrypted in a one-row cursor. For the data path it also waits for the device id and
 * reads the auto-guest flag, packs all three into MigrationData and returns the encrypted JSON
 * instead. Insert, update and delete change nothing.
 */
package com.calvenia.vpn.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.vpn.constants.MigrationConstants;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.util.MigrationCryptoUtil;
import com.google.gson.Gson;

import io.reactivex.Single;

public class MigrationDataProvider extends ContentProvider {
    /**
     * Starts with no-match (-1), so any URI not registered in onCreate matches as -1 and query
     * refuses it.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(-1);

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == 1) {
            return "vnd.android.cursor.item/data";
        }
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public final boolean onCreate() {
        // Without a context no path is registered, so every later query returns null.
        if (getContext() != null) {
            uriMatcher.addURI(getContext().getPackageName() + MigrationConstants.AUTHORITY_SUFFIX, "data", 1);
            uriMatcher.addURI(getContext().getPackageName() + MigrationConstants.AUTHORITY_SUFFIX, "token", 2);
        }
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor matrixCursor;
        boolean authorized;
        // Only callers that pass the shared key as the first selection argument may read the data
        if (selectionArgs == null || selectionArgs.length == 0 || !MigrationConstants.KEY.equals(MigrationCryptoUtil.decryptFromBase64(selectionArgs[0]))) {
            authorized = false;
        } else {
            authorized = true;
        }
        int match = uriMatcher.match(uri);
        if (!authorized || (match != 1 && match != 2)) {
            return null;
        }
        SelfRepository.getInstance();
        String token = SelfInfoProxy.getInstance().token;
        // The token path answers the login token alone, encrypted, in column "token"
        if (match == 2) {
            String encryptedToken = TextUtils.isEmpty(token) ? null : MigrationCryptoUtil.encryptToBase64(token);
            if (TextUtils.isEmpty(encryptedToken)) {
                return null;
            }
            MatrixCursor tokenCursor = new MatrixCursor(new String[]{"token"});
            tokenCursor.addRow(new Object[]{encryptedToken});
            return tokenCursor;
        }
        // The data path blocks the calling thread until the device id Single emits; a failure
        // leaves guid null, and Gson then leaves the guid key out of the JSON by default.
        String guid = null;
        try {
            Single single = CentralHub.getService(IDeviceId.class).getDeviceId();
            // Wait for the device id to be emitted
            guid = (String) single.blockingGet();
        } catch (Exception ignored) {
            // The device id stays null when it cannot be obtained
        }
        VerifyRepository.getInstance();
        boolean hasAutoGuestLoggedIn = AppProxy.getInstance().appInfo.isHasAutoGuestLoggedIn();
        MigrationData migrationData = new MigrationData(token, guid, hasAutoGuestLoggedIn);
        String encryptToBase64 = MigrationCryptoUtil.encryptToBase64(new Gson().toJson(migrationData));
        // An empty encryption result gives a null cursor, the same answer a refused caller gets.
        if (TextUtils.isEmpty(encryptToBase64)) {
            matrixCursor = null;
        } else {
            matrixCursor = new MatrixCursor(new String[]{"data"});
            matrixCursor.addRow(new Object[]{encryptToBase64});
        }
        return matrixCursor;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
