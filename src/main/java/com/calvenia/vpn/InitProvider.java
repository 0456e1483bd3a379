/*
 * Base ContentProvider whose only work is a start-up check. onCreate ends the whole process when a
 * crash-lock file was modified within the last four seconds, and otherwise returns true so
 * subclasses go on with their setup. It serves no data, because every content method throws.
 */
package com.calvenia.vpn;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.calvenia.core.utils.PathUtil;

import java.io.File;

public abstract class InitProvider extends ContentProvider {

  @Override
  public boolean onCreate() {
    // File.lastModified returns 0 for a missing file, so with no lock file the difference is huge
    // and start-up continues. A file touched 1,000 ms ago gives 1000 <= 4000 and stops the
    // process.
    if (System.currentTimeMillis() - new File(PathUtil.getCrashLockPath()).lastModified() <= 4000) {
      // Both calls end the process; the false return exists for subclasses such as
      // VPNBackgroundProvider that test it.
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(0);
      return false;
    }
    return true;
  }

  @Override
  public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Any query, insert, update, delete or type request fails with IllegalStateException. These
    // methods are final, so subclasses cannot serve data either.
    throw new IllegalStateException("Not allowed.");
  }

  @Override
  public final String getType(Uri uri) {
    throw new IllegalStateException("Not allowed.");
  }

  @Override
  public final Uri insert(Uri uri, ContentValues values) {
    throw new IllegalStateException("Not allowed.");
  }

  @Override
  public final int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new IllegalStateException("Not allowed.");
  }

  @Override
  public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new IllegalStateException("Not allowed.");
  }

}
