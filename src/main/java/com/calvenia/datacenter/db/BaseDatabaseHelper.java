/*
 * Holds shared state for a Room database helper: an atomic open counter, the database handle, the
 * target database class, the migrations given to the constructor and an initialized flag.
 */
package com.calvenia.datacenter.db;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import com.calvenia.datacenter.base.EventDispatcher;
import com.calvenia.datacenter.services.download.db.DownloadDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseDatabaseHelper<T extends RoomDatabase> extends EventDispatcher {
    public final AtomicInteger openCount = new AtomicInteger(0);
    public RoomDatabase database;
    /**
     * Whatever T is, this is set to DownloadDatabase through an unchecked cast.
     */
    public final Class<T> databaseClass = (Class<T>) DownloadDatabase.class;
    public final Migration[] migrations;

    public boolean initialized = false;

    public BaseDatabaseHelper(Migration... migrations) {
        this.migrations = migrations;
    }

    public abstract interface DBOperateFunc<T, M> {
    }

}
