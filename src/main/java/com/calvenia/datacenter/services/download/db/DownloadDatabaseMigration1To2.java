package com.calvenia.datacenter.services.download.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

// Schema version 2 adds the sha256 column to the record table.
class DownloadDatabaseMigration1To2 extends Migration {
    @Override
    public final void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
        // The column is nullable with no default, so existing rows get NULL sha256. This matches
        // the nullable sha256 column in schema validation.
        supportSQLiteDatabase.execSQL("ALTER TABLE record ADD COLUMN sha256 TEXT");
    }

    public DownloadDatabaseMigration1To2() {
        // Applies only when upgrading from version 1 to version 2.
        super(1, 2);
    }
}
