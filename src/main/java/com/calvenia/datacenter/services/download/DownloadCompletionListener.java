/*
 * Connects one download's completion to its Rx emitter. On success or error it first removes its
 * DownloadWrapper from the downloader's wrappers map, under that map's lock, so a later cancel for
 * this id finds nothing. Only then does it signal the emitter.
 */
package com.calvenia.datacenter.services.download;

import com.calvenia.centralhub.services.IDownloader;

class DownloadCompletionListener implements IDownloader.CompletionListener {
	public final DownloaderImpl downloader;
	public final long downloadId;
	public final DownloaderImpl.DownloadWrapper wrapper;

	public DownloadCompletionListener(DownloaderImpl downloader, long downloadId, DownloaderImpl.DownloadWrapper wrapper) {
		this.downloader = downloader;
		this.downloadId = downloadId;
		this.wrapper = wrapper;
	}

	@Override
	public final void onComplete(String result) {
		synchronized (downloader.wrappers) {
			downloader.wrappers.remove(Long.valueOf(downloadId));
		}
		wrapper.emitter.onSuccess(result);
	}

	@Override
	public final void onError(Throwable throwable) {
		synchronized (downloader.wrappers) {
			downloader.wrappers.remove(Long.valueOf(downloadId));
		}
		// tryOnError, unlike onError, does not route the error to the global Rx error handler if
		// the emitter has already been disposed, for example after a cancel.
		wrapper.emitter.tryOnError(throwable);
	}
}
