/*
 * Lazily builds the helper for the download database and hands BaseDatabaseHelper the manual
 * migration from version 1 to 2; getInstance uses double-checked locking on the volatile INSTANCE
 * so concurrent first calls build it once.
 */
package com.calvenia.datacenter.services.download.db;

import androidx.room.migration.Migration;

import com.calvenia.datacenter.db.BaseDatabaseHelper;

public class DownloadDatabaseHelper extends BaseDatabaseHelper<DownloadDatabase> {

    public static volatile DownloadDatabaseHelper INSTANCE;
    public static DownloadDatabaseHelper getInstance(){
        if (INSTANCE==null) {
            synchronized (DownloadDatabaseHelper.class) {
                if (INSTANCE==null) {
                    INSTANCE = new DownloadDatabaseHelper(new Migration[]{new DownloadDatabaseMigration1To2()});
                }
            }
        }
        return INSTANCE;
    }

    public DownloadDatabaseHelper(Migration[] migrations) {
        super(migrations);
    }
}
