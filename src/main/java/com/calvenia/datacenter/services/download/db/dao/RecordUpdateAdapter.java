/*
 * Rewrites every column of the record row whose id matches the entity, with seven placeholders:
 * six for the SET list and the id again for WHERE.
 */
package com.calvenia.datacenter.services.download.db.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;

import com.calvenia.datacenter.services.download.db.entity.TRecord;

/**
 * Delete-or-update adapter typed to TRecord; nothing uses it.
 */
class RecordUpdateAdapter extends EntityDeleteOrUpdateAdapter<TRecord> {

    @Override
    protected final String createQuery() {
        return "UPDATE OR ABORT `record` SET `id` = ?,`url` = ?,`sha256` = ?,`path` = ?,`time` = ?,`contentType` = ? WHERE `id` = ?";
    }

    @Override
    protected final void bind(SQLiteStatement statement, TRecord entity) {
        statement.bindLong(1, entity.getId());
        // A null url, sha256 or path is written as empty text here rather than as SQL NULL.
        statement.bindText(2, entity.getUrl() == null ? "" : entity.getUrl());
        statement.bindText(3, entity.getSha256() == null ? "" : entity.getSha256());
        statement.bindText(4, entity.getPath() == null ? "" : entity.getPath());
        statement.bindLong(5, entity.getTime());
        statement.bindLong(6, entity.getContentType());
        // Placeholder 7 is the WHERE id, and SET id gets the same value, so the row's key stays
        // the same.
        statement.bindLong(7, entity.getId());
    }
}
