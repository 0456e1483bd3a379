/*
 * Lazily creates one AccountRepository on the first getInstance call, and later calls return that
 * same object.
 */
package com.calvenia.datacenter.repository;

public class AccountRepository extends BaseRepository {

    public static AccountRepository instance;

    public static AccountRepository getInstance() {
        if (instance == null) {
            AccountRepository repository = new AccountRepository();

            instance = repository;
        }
        return instance;
    }
}
