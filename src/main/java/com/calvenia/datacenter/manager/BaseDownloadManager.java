/*
 * Keeps a locally downloaded file in step with a key (a URL) that subclasses supply. The
 * constructor first reuses the cached file for the stored key, then calls refresh. refresh
 * compares fetchValue with lastKey: when the key changes, it cancels any download, clears the
 * value for the default key, or otherwise starts loadWithRetry. A download is tried up to three
 * times; on success the cached path becomes currentValue, and subclasses hear about it through
 * onValueChanged and onLoaded. loadObserver ensures that only one download chain is live.
 */
package com.calvenia.datacenter.manager;

import android.text.TextUtils;

import androidx.credentials.playservices.controllers.identityauth.beginsignin.SharedCallback;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.centralhub.services.ILogger;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleOnErrorReturn;

import java.util.Objects;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class BaseDownloadManager{

    public final String tag;

    public boolean initialized = false;

    public BaseDownloadManager(String tag) {
        this.tag = tag;
        // Runs during construction, so the subclass's abstract methods are called before its own
        // constructor body.
        String key = readStoredValue();
        String cachedPath;
        if (!TextUtils.isEmpty(key) &&
                !TextUtils.isEmpty(cachedPath = CentralHub.getInstance(IDownloader.class).getCachedPath(key))) {
            lastKey = key;
            updateValue(cachedPath);
        } else {
            lastKey = null;
            updateValue(null);
        }
        // When the stored key is still the current one, lastKey already matches and no download
        // starts.
        refresh();
    }

    /**
     * The key most recently acted on, whether or not its download has finished.
     */
    public String lastKey;

    /**
     * Local path of the file for lastKey, or null when there is none.
     */
    public String currentValue;

    public ConsumerSingleObserver loadObserver;

    public final void loadWithRetry(int retryTime, String url) {
        // A new load always replaces a running one, so only the newest URL can complete.
        if (loadObserver != null) {
            CentralHub.getInstance(ILogger.class).warn(tag, "Cancel load");
            loadObserver.dispose();
            loadObserver = null;
        }

        CentralHub.getInstance(ILogger.class).warn(tag, "Start load." + "Retry time: " + retryTime + " | url: " + url);
        // Attempt 0 starts at once, and attempts 1 and 2 wait 8,000 ms each.
        Single<String> single = Single.timer(retryTime == 0 ? 0 :
                6000 + 2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                // Downloads the file (content type 4), then checks it; an invalid file is removed
                // again and fails this attempt.
                .flatMap(ignored -> CentralHub.getInstance(IDownloader.class)
                        .download(url, null, 4, null))
                .flatMap(new SharedCallback(8, this, url))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(result -> {
                    // The result is taken from the downloader's cache; an empty path becomes an
                    // IOException, which triggers the retry path.
                    String path = CentralHub.getInstance(IDownloader.class).getCachedPath(url);
                    return TextUtils.isEmpty(path) ? Single.<String>error(new IOException()) : Single.just(path);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    loadObserver = null;
                });
        ConsumerSingleObserver<String> observer = new ConsumerSingleObserver<>(s -> {
            updateValue(s);
            onLoaded(url);
            markInitialized();
            // Re-reads the key in case it changed during the download; if it did not, refresh does
            // nothing.
            refresh();
        }, throwable -> {
            // After attempt 2 fails, loading stops quietly and currentValue keeps its previous
            // path.
            if (retryTime >= 2) {
                return;
            }
            loadWithRetry(retryTime + 1, url);
        });
        single.subscribe(observer);
        loadObserver = observer;
    }

    public final void updateValue(String value) {
        // onValueChanged fires only on a real change, including changes to or from null.
        if (Objects.equals(currentValue, value)) {
            return;
        }
        currentValue = value;
        onValueChanged(currentValue);
    }

    public abstract void onValueChanged(String value);

    public final void markInitialized() {
        if (initialized) {
            return;
        }
        initialized = true;
    }

    public final void refresh() {
        final String newValue = fetchValue();
        // An unchanged key does nothing, so repeated refresh calls are cheap.
        if (!Objects.equals(lastKey, newValue)) {
            lastKey = newValue;
            if (loadObserver != null) {
                CentralHub.getInstance(ILogger.class).warn(tag, "Cancel load");
                loadObserver.dispose();
                loadObserver = null;
            }

            // The default key means no file is needed: the value is cleared and nothing is
            // downloaded.
            if (Objects.equals(newValue, readDefaultValue())) {
                updateValue(null);
                return;
            }

            // An empty, non-default key only cancels the running load and keeps the current value.
            if (!TextUtils.isEmpty(newValue)) {
                loadWithRetry(0, newValue);
            }
        }
    }

    public abstract SingleOnErrorReturn createLoader(String url);

    public abstract void onLoaded(String value);

    public abstract String fetchValue();

    public abstract String readDefaultValue();

    public abstract String readStoredValue();
}
