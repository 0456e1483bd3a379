package com.calvenia.datacenter.manager;

import java.io.IOException;

import io.reactivex.functions.Function;

/**
 * Kind 3: the downloaded file failed its check and was deleted; this turns the result into an
 * error so that the manager's retry runs.
 */
public final class TaskDispatcher implements Function<Object, Object> {
    public final BaseDownloadManager manager;
    public final int kind;

    public TaskDispatcher(BaseDownloadManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object deleted) throws IOException {
        throw new IOException(manager.tag + ": invalid file " + manager.lastKey);
    }
}
