/*
 * Deletes one record row by primary key: createQuery supplies the DELETE statement and bind fills
 * its only placeholder with the entity's id.
 */
package com.calvenia.datacenter.services.download.db.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;

import com.calvenia.datacenter.services.download.db.entity.TRecord;

/**
 * Delete-or-update adapter typed to TRecord; nothing uses it.
 */
class RecordDeleteAdapter extends EntityDeleteOrUpdateAdapter<TRecord> {

    @Override
    protected final String createQuery() {
        return "DELETE FROM `record` WHERE `id` = ?";
    }

    @Override
    protected final void bind(SQLiteStatement statement, TRecord entity) {
        // Only the id is read, so the entity's other fields never affect which row is removed.
        statement.bindLong(1, entity.getId());
    }
}
