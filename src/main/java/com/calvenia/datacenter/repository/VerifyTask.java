package com.calvenia.datacenter.repository;

import java.util.concurrent.Callable;

/**
 * Ends the session in the verify queue: code 1 when the token expired, 0 when a module forces a
 * logout. remote also tells the server.
 */
public final class VerifyTask implements Callable {
    public final VerifyRepository repository;
    public final boolean remote;
    public final int code;

    public VerifyTask(VerifyRepository repository, boolean remote, int code) {
        this.repository = repository;
        this.remote = remote;
        this.code = code;
    }

    @Override
    public final Object call() {
        return repository.checkModules(code, remote);
    }
}
