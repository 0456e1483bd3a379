/*
 * Responds to SQLite corruption reports by logging the database path, closing the database and
 * passing each affected file path to SupportSQLiteOpenHelper.Callback.a. The holder's wrapper is
 * reused or replaced first, so the close goes through the wrapper the holder keeps.
 */
package androidx.sqlite.db.framework

import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log
import android.util.Pair
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.io.IOException

/**
 * Handles corruption reports by closing the database and passing the paths of it
 * and of its attached databases to SupportSQLiteOpenHelper.Callback.a.
 */
class CorruptionHandler(
    val callback: SupportSQLiteOpenHelper.Callback,
    val dbRefHolder: FrameworkSQLiteOpenHelper.DBRefHolder
) : DatabaseErrorHandler {

    override fun onCorruption(dbObj: SQLiteDatabase) {
        val refHolder = dbRefHolder
        // Reuse the held wrapper only if it wraps this very database.
        val dbRef =
            refHolder.a?.takeIf { it.a == dbObj }
                ?: FrameworkSQLiteDatabase(dbObj)
                    .also { refHolder.a = it }
        Log.e(
            "SupportSQLite",
            "Corruption reported by sqlite on database: " + dbRef.a.path
        )
        val sqLiteDatabase = dbRef.a
        // A closed database cannot list its attached databases, so only its own path is passed on,
        // if it has one.
        if (!sqLiteDatabase.isOpen) {
            val path = sqLiteDatabase.path
            if (path != null) {
                SupportSQLiteOpenHelper.Callback.a(path)
            }
        } else {
            // Stays null when the attached list cannot be read; the finally block then falls back
            // to the main path.
            var attachedDbs: List<Pair<String, String>>? = null
            try {
                try {
                    attachedDbs = sqLiteDatabase.attachedDbs
                } catch (e: SQLiteException) {
                }
                // Close failures are ignored so that the paths are still reported in finally.
                try {
                    dbRef.close()
                } catch (e2: IOException) {
                }
            } finally {
                if (attachedDbs != null) {
                    attachedDbs.forEach {
                        SupportSQLiteOpenHelper.Callback.a(it.second)
                    }
                } else {
                    sqLiteDatabase.path?.let {
                        SupportSQLiteOpenHelper.Callback.a(it)
                    }
                }
            }
        }
    }
}
