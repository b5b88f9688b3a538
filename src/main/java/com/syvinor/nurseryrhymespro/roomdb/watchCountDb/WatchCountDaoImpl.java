/*
 * Runs the watch-count DAO against SQLite through Room. Writes go through prepared insert and
 * update statements inside a transaction, and reads map cursor rows with readRow. The insert
 * adapter upserts by videoId, while the update adapter only rewrites a row that already exists.
 * Each read acquires a pooled query and releases it, together with its cursor, in finally.
 */
package com.syvinor.nurseryrhymespro.roomdb.watchCountDb;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of WatchCountDao, written the way MyListDaoImpl is.
 */
public final class WatchCountDaoImpl implements WatchCountDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WatchCountObject> __insertionAdapterOfWatchCountObject;

  private final EntityDeletionOrUpdateAdapter<WatchCountObject> __updateAdapterOfWatchCountObject;

  public WatchCountDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWatchCountObject = new EntityInsertionAdapter<WatchCountObject>(__db) {
      @Override
      public String createQuery() {
        // A row of the same videoId is replaced.
        return "INSERT OR REPLACE INTO `WatchCountObject` (`videoId`,`viewCount`,`songWatchedDuration`,`optimizedVideoWatchCount`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WatchCountObject value) {
        // Positions 1 to 4 follow the column list of the INSERT; changing the order in one place
        // alone shifts values into the wrong columns.
        stmt.bindString(1, value.getVideoId());
        stmt.bindLong(2, value.getViewCount());
        stmt.bindLong(3, value.getSongWatchedDuration());
        stmt.bindLong(4, value.getOptimizedVideoWatchCount());
      }
    };
    this.__updateAdapterOfWatchCountObject = new EntityDeletionOrUpdateAdapter<WatchCountObject>(__db) {
      @Override
      public String createQuery() {
        // No error is raised when no row has the videoId: nothing changes. A video seen for the
        // first time therefore has to be inserted before it can be updated.
        return "UPDATE OR ABORT `WatchCountObject` SET `videoId` = ?,`viewCount` = ?,`songWatchedDuration` = ?,`optimizedVideoWatchCount` = ? WHERE `videoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WatchCountObject value) {
        stmt.bindString(1, value.getVideoId());
        stmt.bindLong(2, value.getViewCount());
        stmt.bindLong(3, value.getSongWatchedDuration());
        stmt.bindLong(4, value.getOptimizedVideoWatchCount());
        // The fifth parameter is the WHERE key. The row is found by the same videoId it is
        // rewritten with, so the key itself never changes.
        stmt.bindString(5, value.getVideoId());
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertOnlySingleVideo(WatchCountObject watchCountObject) {
    // Room's check against running inside a suspending transaction. If insert throws,
    // setTransactionSuccessful is skipped, and endTransaction in finally rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWatchCountObject.insert(watchCountObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultipleVideos(List<WatchCountObject> watchCountObjects) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in within one transaction, so a failure part way leaves none of its
      // rows written. An empty list commits with no rows.
      __insertionAdapterOfWatchCountObject.insert(watchCountObjects);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWatchCount(WatchCountObject watchCountObject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWatchCountObject.handle(watchCountObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<WatchCountObject> fetchAllVideos() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WatchCountObject", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized from the row count so the list never has to grow while filling. No rows gives an
      // empty list, not null.
      final List<WatchCountObject> _result = new ArrayList<WatchCountObject>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readRow(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WatchCountObject fetchVideoById(String videoId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM WatchCountObject WHERE videoId = ?", 1);
    // A null id binds SQL NULL. Because videoId = NULL matches no row, the result is null.
    if (videoId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, videoId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // videoId is the primary key, so at most one row comes back. An absent row gives null.
      return _cursor.moveToFirst() ? readRow(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Each column is looked up by name, so the order of the SELECT * columns does not matter. A
   * missing column throws instead of reading the wrong field.
   */
  private static WatchCountObject readRow(Cursor _cursor) {
    final WatchCountObject _item = new WatchCountObject();
    _item.setVideoId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "videoId")));
    _item.setViewCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "viewCount")));
    _item.setSongWatchedDuration(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "songWatchedDuration")));
    _item.setOptimizedVideoWatchCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "optimizedVideoWatchCount")));
    return _item;
  }
}
