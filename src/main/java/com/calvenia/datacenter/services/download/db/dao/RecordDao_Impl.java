/*
 * Runs each RecordDao call as a blocking unit of work on the database: lookups hand a RecordQuery
 * to DBUtil.performBlocking, delete hands a RecordDeleteById, and insert binds the entity through
 * RecordInsertAdapter and returns the new row id.
 */
package com.calvenia.datacenter.services.download.db.dao;

import androidx.room.EntityInsertAdapter;
import androidx.room.util.DBUtil;

import com.calvenia.datacenter.services.download.db.DownloadDatabase_Impl;
import com.calvenia.datacenter.services.download.db.entity.TRecord;

@SuppressWarnings({"CAST_NEVER_SUCCEEDS", "ALL"})
public final class RecordDao_Impl implements RecordDao {
  public final DownloadDatabase_Impl __db;

  public final EntityInsertAdapter __insertAdapterOfTRecord;

  public RecordDao_Impl(DownloadDatabase_Impl __db) {
    this.__db = __db;
    this.__insertAdapterOfTRecord = new RecordInsertAdapter();
  }

  @Override
  public final TRecord findBySha256(final String sha256) {
    RecordQuery query = new RecordQuery(sha256, 0);
    // Passing true, false runs the lookup read-only and outside a transaction; insert and delete
    // pass false, true so they run as writes inside one.
    return (TRecord) DBUtil.performBlocking(__db, true, false, query);
  }

  @Override
  public final long insert(final TRecord entity) {
    return DBUtil.performBlocking(__db, false, true,
        _connection -> __insertAdapterOfTRecord.insertAndReturnId(_connection, entity));
  }

  @Override
  public final TRecord findByUrl(final String url) {
    // Type 1 is not 0, so RecordQuery takes its url branch.
    RecordQuery query = new RecordQuery(url, 1);
    return (TRecord) DBUtil.performBlocking(__db, true, false, query);
  }

  @Override
  public final int deleteById(final long id) {
    RecordDeleteById delete = new RecordDeleteById(id);
    return (Integer) DBUtil.performBlocking(__db, false, true, delete);
  }
}
