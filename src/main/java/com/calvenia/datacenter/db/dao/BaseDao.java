/*
 * Room DAO type declaring one insert of a TRecord that returns a long.
 */
package com.calvenia.datacenter.db.dao;

import androidx.room.Dao;

import com.calvenia.datacenter.services.download.db.entity.TRecord;

@Dao
public interface BaseDao<T> {
    long insert(TRecord record);
}
