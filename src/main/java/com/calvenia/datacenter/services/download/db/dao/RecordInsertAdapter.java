/*
 * Supplies the insert statement and binds one TRecord to its six placeholders in column order, id
 * through contentType.
 */
package com.calvenia.datacenter.services.download.db.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import com.calvenia.datacenter.services.download.db.entity.TRecord;

class RecordInsertAdapter extends EntityInsertAdapter<TRecord> {

    /**
     * nullif turns an id of 0 into NULL, so SQLite assigns the next id.
     */
    @Override
    protected final String createQuery() {
        // OR ABORT makes an insert whose id is already present fail with a constraint error
        // instead of replacing the existing row.
        return "INSERT OR ABORT INTO `record` (`id`,`url`,`sha256`,`path`,`time`,`contentType`) VALUES (nullif(?, 0),?,?,?,?,?)";
    }

    @Override
    public final void bind(SQLiteStatement statement, TRecord record) {
        statement.bindLong(1, record.getId());
        // Null text fields are bound as SQL NULL; for example, a record with id 0, url "a" and no
        // sha256 binds 0, "a", NULL, so it gets a fresh id.
        if (record.getUrl() == null) {
            statement.bindNull(2);
        } else {
            statement.bindText(2, record.getUrl());
        }
        if (record.getSha256() == null) {
            statement.bindNull(3);
        } else {
            statement.bindText(3, record.getSha256());
        }
        if (record.getPath() == null) {
            statement.bindNull(4);
        } else {
            statement.bindText(4, record.getPath());
        }
        statement.bindLong(5, record.getTime());
        statement.bindLong(6, record.getContentType());
    }

    public RecordInsertAdapter() {
    }
}
