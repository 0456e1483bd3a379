/*
 * Holds the statement that inserts a record row or replaces the row that already has its id.
 */
package com.calvenia.datacenter.services.download.db.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import com.calvenia.datacenter.services.download.db.entity.TRecord;

class RecordReplaceAdapter extends EntityInsertAdapter<TRecord> {

    @Override
    protected final String createQuery() {
        // OR REPLACE makes an existing id overwrite that row instead of aborting, unlike the
        // insert adapter's OR ABORT statement.
        return "INSERT OR REPLACE INTO `record` (`id`,`url`,`sha256`,`path`,`time`,`contentType`) VALUES (nullif(?, 0),?,?,?,?,?)";
    }

    @Override
    public final void bind(SQLiteStatement statement, TRecord entity) {
        throw null;
    }
}
