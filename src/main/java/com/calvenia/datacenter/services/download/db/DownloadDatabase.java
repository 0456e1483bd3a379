/*
 * Declares the Room database at schema version 2 with TRecord as its one entity table and no
 * auto-migrations, exposing records through getRecordDao.
 */
package com.calvenia.datacenter.services.download.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.calvenia.datacenter.services.download.db.dao.RecordDao;
import com.calvenia.datacenter.services.download.db.entity.TRecord;

@Database(
        entities = {TRecord.class},
        version = 2,
        autoMigrations = {
        }
)
public abstract class DownloadDatabase extends RoomDatabase {
    public abstract RecordDao getRecordDao();
}
