/*
 * Disposable that withdraws a pending request by removing its HttpWrapper from the shared list
 * while holding that list's lock.
 */
package com.calvenia.datacenter.http;

import io.reactivex.disposables.Disposable;

class PendingRequestDisposable implements Disposable {
    public final HttpWrapper wrapper;

    public PendingRequestDisposable(HttpWrapper wrapper1) {
        wrapper = wrapper1;
    }

    @Override
    public boolean isDisposed() {
        // Always returns false, even after dispose.
        return false;
    }

    @Override
    public void dispose() {
        synchronized (HttpWrapper.pendingRequests) {
            HttpWrapper.pendingRequests.remove(wrapper);
        }
    }
}
