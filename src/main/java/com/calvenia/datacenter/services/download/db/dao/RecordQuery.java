/*
 * Runs one of two single-row lookups on the record table, chosen by queryType, on the connection
 * it is invoked with, and maps the row to a TRecord. RecordDao_Impl builds it with type 0 for
 * findBySha256 and 1 for findByUrl and hands it to DBUtil.performBlocking, which supplies the
 * connection. Both branches read the same columns in the same way and differ only in the WHERE
 * column.
 */
package com.calvenia.datacenter.services.download.db.dao;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.calvenia.datacenter.services.download.db.entity.TRecord;

import kotlin.jvm.functions.Function1;

public final class RecordQuery implements Function1 {
    // 0 looks a record up by sha256, any other value by url
    public final int queryType;
    /**
     * The sha256 or url value to match; null is accepted.
     */
    public final String argument;

    public RecordQuery(String argument, int queryType) {
        this.queryType = queryType;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object o) {
        SQLiteConnection connection = (SQLiteConnection) o;
        switch (queryType) {
            case 0: {
                SQLiteStatement _stmt = connection.prepare("SELECT * FROM record WHERE sha256 == ?");
                String sha256 = this.argument;
                TRecord _result = null;
                try {
                    // A null argument is bound as NULL; since comparing with NULL is never true in
                    // SQL, the lookup then finds no row and returns null.
                    if (sha256 == null) {
                        _stmt.bindNull(1);
                    } else {
                        _stmt.bindText(1, sha256);
                    }
                    // Columns are found by name rather than position because the statement uses
                    // SELECT *, so the order in the table (sha256 sits last on files upgraded by
                    // the migration) does not matter, and a missing column throws.
                    int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                    int _columnIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
                    int _columnIndexOfSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sha256");
                    int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
                    int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
                    int _columnIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentType");
                    // Only the first matching row is read: if two records share a sha256, the one
                    // SQLite returns first wins and the rest are ignored, and with no match
                    // _result stays null.
                    if (_stmt.step()) {
                        TRecord record = new TRecord();
                        record.setId(_stmt.getLong(_columnIndexOfId));
                        record.setUrl(_stmt.isNull(_columnIndexOfUrl) ? null : _stmt.getText(_columnIndexOfUrl));
                        record.setSha256(_stmt.isNull(_columnIndexOfSha256) ? null : _stmt.getText(_columnIndexOfSha256));
                        record.setPath(_stmt.isNull(_columnIndexOfPath) ? null : _stmt.getText(_columnIndexOfPath));
                        record.setTime(_stmt.getLong(_columnIndexOfTime));
                        // contentType is stored as INTEGER and read as a long, then narrowed to
                        // int for the setter.
                        record.setContentType((int) _stmt.getLong(_columnIndexOfContentType));
                        _result = record;
                    }
                } finally {
                    // Closing in finally releases the statement even when binding or reading
                    // throws.
                    _stmt.close();
                }
                return _result;
            }
            // Any queryType other than 0 lands here, so a type of 1 or of 7 both look up by url.
            default: {
                SQLiteStatement _stmt = connection.prepare("SELECT * FROM record WHERE url == ?");
                String url = this.argument;
                TRecord _result = null;
                try {
                    if (url == null) {
                        _stmt.bindNull(1);
                    } else {
                        _stmt.bindText(1, url);
                    }
                    int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                    int _columnIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
                    int _columnIndexOfSha256 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sha256");
                    int _columnIndexOfPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "path");
                    int _columnIndexOfTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "time");
                    int _columnIndexOfContentType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentType");
                    if (_stmt.step()) {
                        TRecord record = new TRecord();
                        record.setId(_stmt.getLong(_columnIndexOfId));
                        record.setUrl(_stmt.isNull(_columnIndexOfUrl) ? null : _stmt.getText(_columnIndexOfUrl));
                        record.setSha256(_stmt.isNull(_columnIndexOfSha256) ? null : _stmt.getText(_columnIndexOfSha256));
                        record.setPath(_stmt.isNull(_columnIndexOfPath) ? null : _stmt.getText(_columnIndexOfPath));
                        record.setTime(_stmt.getLong(_columnIndexOfTime));
                        record.setContentType((int) _stmt.getLong(_columnIndexOfContentType));
                        _result = record;
                    }
                } finally {
                    _stmt.close();
                }
                return _result;
            }
        }
    }
}
