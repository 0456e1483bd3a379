/*
 * Requests the entry at a given index of a list of API urls. requestAt adds a timestamp "t" query
 * parameter, runs an HttpBuilder request without encryption and maps the result with
 * RulesFileLoader on the Android main thread. On error it resumes with a RetryNextSource built
 * from the same index, sequence and list.
 */
package com.calvenia.datacenter.http.modules;

import android.net.Uri;
import android.util.Log;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.repository.RulesFileLoader;
import com.google.gson.internal.SharedFunctions;

import retry.RetryNextSource;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleResumeNext;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class Api {
    /**
     * A process-wide counter that starts at 1. requestAt receives its sequence as a parameter and
     * does not read this field.
     */
    public static final AtomicInteger sequence = new AtomicInteger(1);

    public static Single requestAt(final int index, int sequence, final List apis) {
        String url = null;
        // An index past the end yields a Single that errors with code 0 instead of throwing. For
        // example, index 3 on a 3-item list gives "IndexOutOfBounds. Index: 3, Size: 3".
        if (index >= apis.size()) {
            return Single.error(new ApiException("IndexOutOfBounds. Index: " + index + ", Size: " + apis.size(), 0, null));
        } else {
            String api = (String) apis.get(index);
            // The current time in milliseconds is the t value, so requests made in different
            // milliseconds get different urls.
            String traceId = String.valueOf(System.currentTimeMillis());
            // Append the "t" query parameter unless the url already has one
            try {
                Uri uri = Uri.parse(api);
                url = (uri.getQueryParameter("t") == null
                        ? uri.buildUpon().appendQueryParameter("t", traceId).build()
                        : uri).toString();
            } catch (Throwable e) {
                Log.e("com.calvenia.core.utils.UriUtil",
                        "appendQuery failed. url: " + api + ", key: t, value: " + traceId + ", overridefalse", e);
            }
            // If parsing or building failed, the original url is used without the parameter.
            if (url == null) url = api;

            HttpBuilder builder = new HttpBuilder(url);
            builder.httpMethod = 0;
            // The url is absolute, and neither request encryption nor response decryption is
            // applied.
            builder.encrypt = false;
            // observeOn moves the response, and the RulesFileLoader mapping that follows, onto the
            // Android main thread.
            Single single = builder.execute(new SharedFunctions(8)).observeOn(AndroidSchedulers.mainThread());
            // RulesFileLoader receives the original api string, not the url with t appended.
            SingleMap map = new SingleMap<>(single, new RulesFileLoader(api, 8));
            return new SingleResumeNext(map, new RetryNextSource(index, sequence, apis));
        }
    }
}
