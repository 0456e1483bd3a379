package com.calvenia.datacenter.services.download.db;

import androidx.room.InvalidationTracker;
import androidx.room.ObservedTableStates;
import androidx.room.RoomOpenDelegate;
import androidx.room.TriggerBasedInvalidationTracker;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.text.StringsKt;

@SuppressWarnings({"unchecked", "deprecation"})
class DownloadDatabase_Impl$1 extends RoomOpenDelegate {
    public final DownloadDatabase_Impl database;

    public DownloadDatabase_Impl$1(DownloadDatabase_Impl database) {
        // Version 2 must equal the @Database version. The first hash must stay identical to the
        // identity_hash inserted in createAllTables.
        super(2, "7bf6888c657b88ecccc8c7744934ef04", "802dcc11921175be008f9d113e8b07e6");
        this.database = database;
    }

    @Override
    public final void createAllTables(SQLiteConnection connection) {
        // Columns and nullability must match onValidateSchema exactly: url, sha256 and path are
        // nullable, while time and contentType are NOT NULL. IF NOT EXISTS makes a repeat call
        // harmless.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `sha256` TEXT, `path` TEXT, `time` INTEGER NOT NULL, `contentType` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row, overwritten on each call.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7bf6888c657b88ecccc8c7744934ef04')");
    }

    @Override
    public final void dropAllTables(SQLiteConnection connection) {
        // Only record is dropped, and room_master_table is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `record`");
    }

    @Override
    public final void c() {
    }

    @Override
    public final void onOpen(SQLiteConnection connection) {
        InvalidationTracker _tracker = database.getInvalidationTracker();
        TriggerBasedInvalidationTracker tracker = _tracker.b;

        // The setup below writes to the connection, so it runs only when the connection is not
        // query-only.
        SQLiteStatement statement = connection.prepare("PRAGMA query_only");
        boolean queryOnly;
        try {
            // The statement is closed on both the normal and the failing path, and the original
            // error is rethrown after closing.
            statement.step();
            queryOnly = statement.H();
        } catch (Throwable th) {
            AutoCloseableKt.closeFinally(statement, th);
            throw th;
        }
        AutoCloseableKt.closeFinally(statement, null);
        if (!queryOnly) {
            SQLite.execSQL(connection, "PRAGMA temp_store = MEMORY");
            SQLite.execSQL(connection, "PRAGMA recursive_triggers = 1");
            // Dropping first means the log table starts empty on every open.
            SQLite.execSQL(connection, "DROP TABLE IF EXISTS room_table_modification_log");
            if (tracker.d) {
                SQLite.execSQL(connection, "CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)");
            } else {
                SQLite.execSQL(connection, StringsKt.y("CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)", "TEMP", ""));
            }
            ObservedTableStates observedTableStates = tracker.h;
            ReentrantLock reentrantLock = observedTableStates.a;
            // The flag is set only while holding the lock.
            reentrantLock.lock();
            try {
                observedTableStates.d = true;
            } finally {
                reentrantLock.unlock();
            }
        }
        // Waits until the tracker's lock is free
        synchronized (_tracker.g) {
        }
    }

    @Override
    public final void e() {
    }

    @Override
    public final void onPreMigrate(SQLiteConnection connection) {
        // Drops Room's FTS content sync triggers
        ListBuilder _triggerNames = CollectionsKt.j();
        // All names are read and the statement closed before any DROP runs, so sqlite_master is
        // never changed while it is being stepped.
        SQLiteStatement statement = connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
            while (statement.step()) {
                _triggerNames.add(statement.getText(0));
            }
        } catch (Throwable th) {
            AutoCloseableKt.closeFinally(statement, th);
            throw th;
        }
        AutoCloseableKt.closeFinally(statement, null);
        Iterator iterator = CollectionsKt.h(_triggerNames).listIterator(0);
        while (iterator.hasNext()) {
            String str = (String) iterator.next();
            // Only triggers with this prefix are dropped, and every other trigger is kept.
            if (str.startsWith("room_fts_content_sync_")) {
                SQLite.execSQL(connection, "DROP TRIGGER IF EXISTS ".concat(str));
            }
        }
    }

    @Override
    public final RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        // This must mirror createAllTables. Any difference in type, nullability or primary-key
        // position fails validation, and id is the only key column, at position 1.
        HashMap _columnsRecord = new HashMap<>(6);
        _columnsRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRecord.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsRecord.put("sha256", new TableInfo.Column("sha256", "TEXT", false, 0, null, 1));
        _columnsRecord.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsRecord.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsRecord.put("contentType", new TableInfo.Column("contentType", "INTEGER", true, 0, null, 1));
        HashSet _foreignKeysRecord = new HashSet<>(0);
        HashSet _indicesRecord = new HashSet<>(0);
        TableInfo _infoRecord = new TableInfo(_columnsRecord, _foreignKeysRecord, _indicesRecord);
        TableInfo _existingRecord = TableInfo.a(connection);
        // A mismatch is reported as an invalid result carrying expected and found text, not as an
        // exception here.
        if (!_infoRecord.equals(_existingRecord)) {
            return new RoomOpenDelegate.ValidationResult("record(com.calvenia.datacenter.services.download.db.entity.TRecord).\n Expected:\n" + _infoRecord + "\n Found:\n" + _existingRecord, false);
        }
        return new RoomOpenDelegate.ValidationResult(null, true);
    }
}
