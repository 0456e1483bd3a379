/*
 * Tells Room how to build, drop, open, migrate and check the version-2 download schema, which
 * holds the single record table. createAllTables makes the table and stamps room_master_table with
 * the same hash string given to super. dropAllTables removes the record table, and
 * onValidateSchema compares the live record table with the expected column set. onOpen hands the
 * connection to DownloadDatabase_Impl so its invalidation tracker is set up, while onCreate and
 * onPostMigrate do nothing.
 */
package com.calvenia.datacenter.services.download.db;

import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
class DownloadDatabaseOpenDelegate extends RoomOpenDelegate {
    public final DownloadDatabase_Impl database;

    public DownloadDatabaseOpenDelegate(DownloadDatabase_Impl database) {
        // Schema version 2 matches @Database(version = 2); the first hash string is the one
        // createAllTables writes into room_master_table.
        super(2, "7bf6888c657b88ecccc8c7744934ef04", "807d53645c53082c96f0b1e04daec4a9");
        this.database = database;
    }

    @Override
    public final void createAllTables(SQLiteConnection connection) {
        // IF NOT EXISTS keeps this harmless on a file that already has the table; its column names
        // and types must stay in step with onValidateSchema and with the insert in
        // RecordInsertAdapter.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `sha256` TEXT, `path` TEXT, `time` INTEGER NOT NULL, `contentType` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row for this id, overwriting any earlier hash instead
        // of failing on the primary key.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7bf6888c657b88ecccc8c7744934ef04')");
    }

    @Override
    public final void dropAllTables(SQLiteConnection connection) {
        // Only the record table is dropped; room_master_table is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `record`");
    }

    @Override
    public final void onCreate(SQLiteConnection connection) {
    }

    @Override
    public final void onOpen(SQLiteConnection connection) {
        database.initInvalidationTracker(connection);
    }

    @Override
    public final void onPostMigrate(SQLiteConnection connection) {
    }

    @Override
    public final void onPreMigrate(SQLiteConnection connection) {
        // Drops Room's FTS content sync triggers
        DBUtil.dropFtsSyncTriggers(connection);
    }

    @Override
    public final RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        HashMap _columnsRecord = new HashMap<>(6);
        _columnsRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRecord.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsRecord.put("sha256", new TableInfo.Column("sha256", "TEXT", false, 0, null, 1));
        _columnsRecord.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsRecord.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsRecord.put("contentType", new TableInfo.Column("contentType", "INTEGER", true, 0, null, 1));
        HashSet _foreignKeysRecord = new HashSet<>(0);
        HashSet _indicesRecord = new HashSet<>(0);
        TableInfo _infoRecord = new TableInfo("record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        TableInfo _existingRecord = TableInfo.read(connection, "record");
        // Columns are keyed by name in HashMaps, so a file upgraded by
        // DownloadDatabaseMigration1To2, where sha256 sits last as nullable TEXT, still matches; a
        // missing column or a changed type or nullability returns false with both layouts in the
        // message.
        if (!_infoRecord.equals(_existingRecord)) {
            return new RoomOpenDelegate.ValidationResult(false, "record(com.calvenia.datacenter.services.download.db.entity.TRecord).\n Expected:\n" + _infoRecord + "\n Found:\n" + _existingRecord);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
    }
}
