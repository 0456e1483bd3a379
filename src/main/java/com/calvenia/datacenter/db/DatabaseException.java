/*
 * Checked exception with only a message; callers must catch or declare it.
 */
package com.calvenia.datacenter.db;

public class DatabaseException extends Exception {
    public DatabaseException(String message) {
        super(message);
    }
}
