/*
 * Adapts a downloader progress callback to an upgrade progress listener, handing both counts over
 * unchanged on each call.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.vpn.manager.UpgradeProgressListener;

public final class ProgressForwarder implements IDownloader.ProgressListener {
    public final UpgradeProgressListener target;

    public ProgressForwarder(UpgradeProgressListener target) {
        this.target = target;
    }

    @Override
    public final void onProgress(long progress, long total) {
        target.onProgress(progress, total);
    }
}
