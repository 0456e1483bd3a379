/*
 * Reads the sha256 query parameter from a URL string, logging any parsing failure and then
 * returning null.
 */
package com.calvenia.core.utils;

import android.net.Uri;
import android.util.Log;

public class UriUtil {

    // 解析失败时返回 null
    public static String getSha256Param(String url) {
        String sha256 = null;
        try {
            // A URL without that parameter also yields null; for an opaque URI the call throws,
            // and the exception is caught below.
            sha256 = Uri.parse(url).getQueryParameter("sha256");
        } catch (Throwable t) {
            Log.e(
                    UriUtil.class.getName(),
                    "getQueryParameter failed. url: " + url + ", key: sha256",
                    t
            );
        }
        return sha256;
    }

}
