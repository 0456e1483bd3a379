/*
 * Contract for fetching a URL into a destination directory while forwarding progress, resolving a
 * key to a URL and returning a cached path, plus listener callbacks for progress and completion.
 */
package com.calvenia.centralhub.services;

import com.calvenia.datacenter.repository.ProgressForwarder;

import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IDownloader {
    /***
     * @param url cacheKey
     * @return 在缓存中的位置
     */
    SingleSubscribeOn download(String url, String destDir, @ContentType int contentType, ProgressForwarder forwarder);

    SingleSubscribeOn fetchUrl(String key);

    String getCachedPath(String key);

    interface ProgressListener {
        void onProgress(long current, long total);
    }

    interface CompletionListener {
        void onComplete(String cachedPath);

        void onError(Throwable e);
    }

    /**
     * Kept in source only, so nothing checks contentType values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ContentType {
    }
}
