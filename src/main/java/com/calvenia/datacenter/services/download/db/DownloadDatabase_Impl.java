/*
 * Concrete DownloadDatabase that ties Room to the record table: it supplies
 * DownloadDatabaseOpenDelegate for creating and checking the schema, an invalidation tracker
 * watching record, and a lazily built RecordDao_Impl. It declares no type converters and no
 * auto-migrations, so upgrades rest on the manual Migration that DownloadDatabaseHelper passes
 * along.
 */
package com.calvenia.datacenter.services.download.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegateMarker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLiteConnection;

import com.calvenia.datacenter.services.download.db.dao.RecordDao;
import com.calvenia.datacenter.services.download.db.dao.RecordDao_Impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("ALL")
public final class DownloadDatabase_Impl extends DownloadDatabase {
  public volatile RecordDao_Impl _recordDao;

  @Override
  public final RoomOpenDelegateMarker createOpenDelegate() {
    return new DownloadDatabaseOpenDelegate(this);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    HashMap _shadowTablesMap = new HashMap<>(0);
    HashMap _viewTables = new HashMap<>(0);
    // Only record is observed; with no shadow or view tables both maps stay empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "record");
  }

  @Override
  public final void clearAllTables() {
    super.performClear(false, "record");
  }

  /**
   * Lets the open delegate reach the protected tracker set-up of RoomDatabase.
   */
  final void initInvalidationTracker(SQLiteConnection connection) {
    internalInitInvalidationTracker(connection);
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    _typeConvertersMap.put(RecordDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
    // Returns an empty list, agreeing with the empty autoMigrations in @Database.
    return new ArrayList<>();
  }

  @Override
  public final RecordDao getRecordDao() {
    // Double-checked locking: the volatile read skips the lock once the DAO exists, and the second
    // check under the lock stops two threads from each building a RecordDao_Impl.
    if (this._recordDao != null) {
      return this._recordDao;
    } else {
      synchronized (this) {
        if (this._recordDao == null) {
          this._recordDao = new RecordDao_Impl(this);
        }
        return this._recordDao;
      }
    }
  }
}
