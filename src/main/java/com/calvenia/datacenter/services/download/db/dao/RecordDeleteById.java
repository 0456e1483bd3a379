/*
 * Deletes the record row with the given id on the connection it is invoked with, and returns how
 * many rows were removed, read back with SELECT changes().
 */
package com.calvenia.datacenter.services.download.db.dao;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.functions.Function1;

public final class RecordDeleteById implements Function1 {
    public final long id;

    public RecordDeleteById(long id) {
        this.id = id;
    }

    @Override
    public final Object invoke(Object o) {
        SQLiteConnection connection = (SQLiteConnection) o;
        SQLiteStatement _stmt = connection.prepare("DELETE FROM record WHERE record.id = ?");
        try {
            _stmt.bindLong(1, id);
            _stmt.step();
            // Number of rows removed by the delete
            SQLiteStatement _changes = connection.prepare("SELECT changes()");
            int _result;
            try {
                _changes.step();
                _result = (int) _changes.getLong(0);
            } catch (Throwable th) {
                AutoCloseableKt.closeFinally(_changes, th);
                throw th;
            }
            AutoCloseableKt.closeFinally(_changes, null);
            return _result;
        } finally {
            _stmt.close();
        }
    }
}
