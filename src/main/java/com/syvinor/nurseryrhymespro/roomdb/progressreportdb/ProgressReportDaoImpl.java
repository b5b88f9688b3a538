/*
 * Maps TrackActivity24Hour, ProgressReport, MyActivity and GameList objects to SQLite rows and
 * back for ProgressDao. Each write goes through write or execute, and each wraps one adapter or
 * shared statement in its own transaction. Each read builds a pooled RoomSQLiteQuery with
 * statement, runs it through query and turns the cursor into a list with one of the read helpers;
 * single-row lookups take the first element or null. The bind helpers fill columns in the order
 * the INSERT and UPDATE strings list them, so an UPDATE's WHERE key goes into the index after the
 * last column. getAllMyActivity is the only read that returns LiveData instead of a list.
 */
package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvinor.nurseryrhymespro.roomdb.StringListConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

/**
 * ProgressDao over the tables AppDatabase_Impl creates: TrackActivity24Hour, ProgressReport, MyActivity and
 * GameDb (TrackActivity24Hour's countCompleted is its `count` column, GameList's list is JSON text).
 */
public final class ProgressReportDaoImpl implements ProgressDao {
  /**
   * Every adapter, shared statement and query in this class runs against this database, and write
   * and execute open their transactions on it.
   */
  private final RoomDatabase __db;

  /**
   * There is one set of adapters per entity. ProgressReport has only insert and update adapters,
   * so this class has no method that deletes a single ProgressReport.
   */
  private final EntityInsertionAdapter<TrackActivity24Hour> __insertionAdapterOfTrackActivity24Hour;

  private final EntityDeletionOrUpdateAdapter<TrackActivity24Hour> __deletionAdapterOfTrackActivity24Hour;

  private final EntityDeletionOrUpdateAdapter<TrackActivity24Hour> __updateAdapterOfTrackActivity24Hour;

  private final EntityInsertionAdapter<ProgressReport> __insertionAdapterOfProgressReport;

  private final EntityDeletionOrUpdateAdapter<ProgressReport> __updateAdapterOfProgressReport;

  private final EntityInsertionAdapter<MyActivity> __insertionAdapterOfMyActivity;

  private final EntityDeletionOrUpdateAdapter<MyActivity> __deletionAdapterOfMyActivity;

  private final EntityDeletionOrUpdateAdapter<MyActivity> __updateAdapterOfMyActivity;

  private final EntityInsertionAdapter<GameList> __insertionAdapterOfGameList;

  private final EntityDeletionOrUpdateAdapter<GameList> __deletionAdapterOfGameList;

  private final EntityDeletionOrUpdateAdapter<GameList> __updateAdapterOfGameList;

  /**
   * These are table-wide deletes with no parameters, held as shared statements so execute can
   * acquire and release the same compiled statement on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTrackActivity24HourTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMyActivityAll;

  public ProgressReportDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackActivity24Hour = new EntityInsertionAdapter<TrackActivity24Hour>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a row that breaks a table constraint fail with an exception. write then
        // ends the transaction without marking it successful, so nothing is inserted. The seven
        // placeholders match indexes 1 to 7 of bindTrackActivity24Hour.
        return "INSERT OR ABORT INTO `TrackActivity24Hour` (`uniqueId`,`parentId`,`activityId`,`count`,`countInitiate`,`countPartial`,`tracingTimeStamp`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackActivity24Hour value) {
        bindTrackActivity24Hour(stmt, value);
      }
    };
    this.__deletionAdapterOfTrackActivity24Hour = new EntityDeletionOrUpdateAdapter<TrackActivity24Hour>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TrackActivity24Hour` WHERE `uniqueId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackActivity24Hour value) {
        // Only the key is bound because the delete matches on uniqueId alone, so the other fields
        // of the passed entity do not matter.
        bindString(stmt, 1, value.getUniqueId());
      }
    };
    this.__updateAdapterOfTrackActivity24Hour = new EntityDeletionOrUpdateAdapter<TrackActivity24Hour>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `TrackActivity24Hour` SET `uniqueId` = ?,`parentId` = ?,`activityId` = ?,`count` = ?,`countInitiate` = ?,`countPartial` = ?,`tracingTimeStamp` = ? WHERE `uniqueId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackActivity24Hour value) {
        // Indexes 1 to 7 set every column and index 8 is the WHERE key; both take the entity's
        // current uniqueId. An entity whose uniqueId has no row changes nothing, and no row is
        // inserted.
        bindTrackActivity24Hour(stmt, value);
        bindString(stmt, 8, value.getUniqueId());
      }
    };
    this.__insertionAdapterOfProgressReport = new EntityInsertionAdapter<ProgressReport>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ProgressReport` (`uniqueId`,`parentId`,`activityId`,`count`,`tracingTimeStamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProgressReport value) {
        bindProgressReport(stmt, value);
      }
    };
    this.__updateAdapterOfProgressReport = new EntityDeletionOrUpdateAdapter<ProgressReport>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ProgressReport` SET `uniqueId` = ?,`parentId` = ?,`activityId` = ?,`count` = ?,`tracingTimeStamp` = ? WHERE `uniqueId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProgressReport value) {
        // The five SET columns come first, then index 6 holds the WHERE key, the same layout as
        // the TrackActivity24Hour update with one index per column fewer.
        bindProgressReport(stmt, value);
        bindString(stmt, 6, value.getUniqueId());
      }
    };
    this.__insertionAdapterOfMyActivity = new EntityInsertionAdapter<MyActivity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `MyActivity` (`id`,`activityId`,`packId`,`name`,`thumbnail`,`rating`,`tracingTimeStamp`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyActivity value) {
        bindMyActivity(stmt, value);
      }
    };
    this.__deletionAdapterOfMyActivity = new EntityDeletionOrUpdateAdapter<MyActivity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MyActivity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyActivity value) {
        // id is bound as a long, so there is no null case. ProgressReportUtils files a MyActivity
        // under the id its screenshot was stored with.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMyActivity = new EntityDeletionOrUpdateAdapter<MyActivity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MyActivity` SET `id` = ?,`activityId` = ?,`packId` = ?,`name` = ?,`thumbnail` = ?,`rating` = ?,`tracingTimeStamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyActivity value) {
        bindMyActivity(stmt, value);
        // Index 8 is the WHERE id after the seven SET columns, so a MyActivity whose id has no row
        // is left unwritten.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__insertionAdapterOfGameList = new EntityInsertionAdapter<GameList>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `GameDb` (`gameId`,`mGameList`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GameList value) {
        // bindGameList stores the game list as one text value in the mGameList column.
        bindGameList(stmt, value);
      }
    };
    this.__deletionAdapterOfGameList = new EntityDeletionOrUpdateAdapter<GameList>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `GameDb` WHERE `gameId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GameList value) {
        bindString(stmt, 1, value.getGameId());
      }
    };
    this.__updateAdapterOfGameList = new EntityDeletionOrUpdateAdapter<GameList>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `GameDb` SET `gameId` = ?,`mGameList` = ? WHERE `gameId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GameList value) {
        bindGameList(stmt, value);
        // Index 3 is the WHERE gameId, after the two SET columns at indexes 1 and 2.
        bindString(stmt, 3, value.getGameId());
      }
    };
    this.__preparedStmtOfDeleteAllTrackActivity24HourTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM TrackActivity24Hour";
      }
    };
    this.__preparedStmtOfDeleteMyActivityAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // ProgressReportUtils.deleteAllMyActivities runs this through deleteMyActivityAll on a
        // doAsync thread, before it deletes the screenshot folder.
        return "DELETE FROM MyActivity";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    // The list is empty even though GameList rows use StringListConverter, because this class
    // calls its static methods directly rather than taking a converter instance.
    return Collections.emptyList();
  }

  /**
   * A null Java string is bound as SQL NULL, and getString turns that NULL back into null, so a
   * null field survives a write and a read.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * isNull is checked first so a NULL column becomes a Java null explicitly, without relying on
   * what the cursor's getString returns for NULL.
   */
  private static String getString(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  /**
   * The index order must match the column list of both TrackActivity24Hour SQL strings. All four
   * numeric fields are bound as longs, so two swapped indexes would write values into the wrong
   * columns without any error.
   */
  private static void bindTrackActivity24Hour(SupportSQLiteStatement stmt, TrackActivity24Hour value) {
    bindString(stmt, 1, value.getUniqueId());
    bindString(stmt, 2, value.getParentId());
    bindString(stmt, 3, value.getActivityId());
    stmt.bindLong(4, value.getCountCompleted());
    stmt.bindLong(5, value.getCountInitiate());
    stmt.bindLong(6, value.getCountPartial());
    stmt.bindLong(7, value.getTracingTimeStamp());
  }

  private static void bindProgressReport(SupportSQLiteStatement stmt, ProgressReport value) {
    bindString(stmt, 1, value.getUniqueId());
    bindString(stmt, 2, value.getParentId());
    bindString(stmt, 3, value.getActivityId());
    stmt.bindLong(4, value.getCount());
    stmt.bindLong(5, value.getTracingTimeStamp());
  }

  /**
   * The column order must match MyActivity's INSERT and UPDATE, and readMyActivities reads rating
   * back with getInt and tracingTimeStamp with getLong.
   */
  private static void bindMyActivity(SupportSQLiteStatement stmt, MyActivity value) {
    stmt.bindLong(1, value.getId());
    bindString(stmt, 2, value.getActivityId());
    bindString(stmt, 3, value.getPackId());
    bindString(stmt, 4, value.getName());
    bindString(stmt, 5, value.getThumbnail());
    stmt.bindLong(6, value.getRating());
    stmt.bindLong(7, value.getTracingTimeStamp());
  }

  /**
   * StringListConverter.fromArrayList turns the list into text, and readGameLists reads it back
   * with fromString.
   */
  private static void bindGameList(SupportSQLiteStatement stmt, GameList value) {
    bindString(stmt, 1, value.getGameId());
    bindString(stmt, 2, StringListConverter.fromArrayList(value.getGameList()));
  }

  /**
   * Column indexes are looked up by name once, before the loop, and getColumnIndexOrThrow throws
   * if the result lacks a column. Rows are read from the cursor's current position, so the cursor
   * must not already have been moved past its first row.
   */
  private static List<TrackActivity24Hour> readTrackActivity24Hours(Cursor _cursor) {
    final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
    final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
    final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
    final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
    final int _cursorIndexOfCountInitiate = CursorUtil.getColumnIndexOrThrow(_cursor, "countInitiate");
    final int _cursorIndexOfCountPartial = CursorUtil.getColumnIndexOrThrow(_cursor, "countPartial");
    final int _cursorIndexOfTracingTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "tracingTimeStamp");
    // getCount only sizes the list; rows are added as moveToNext walks the cursor, and an empty
    // result gives an empty list rather than null.
    final List<TrackActivity24Hour> _result = new ArrayList<TrackActivity24Hour>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final TrackActivity24Hour _item = new TrackActivity24Hour();
      _item.setUniqueId(getString(_cursor, _cursorIndexOfUniqueId));
      _item.setParentId(getString(_cursor, _cursorIndexOfParentId));
      _item.setActivityId(getString(_cursor, _cursorIndexOfActivityId));
      _item.setCountCompleted(_cursor.getInt(_cursorIndexOfCount));
      _item.setCountInitiate(_cursor.getInt(_cursorIndexOfCountInitiate));
      _item.setCountPartial(_cursor.getInt(_cursorIndexOfCountPartial));
      _item.setTracingTimeStamp(_cursor.getLong(_cursorIndexOfTracingTimeStamp));
      _result.add(_item);
    }
    return _result;
  }

  private static List<ProgressReport> readProgressReports(Cursor _cursor) {
    final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
    final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
    final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
    final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
    final int _cursorIndexOfTracingTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "tracingTimeStamp");
    final List<ProgressReport> _result = new ArrayList<ProgressReport>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final ProgressReport _item = new ProgressReport();
      _item.setUniqueId(getString(_cursor, _cursorIndexOfUniqueId));
      _item.setParentId(getString(_cursor, _cursorIndexOfParentId));
      _item.setActivityId(getString(_cursor, _cursorIndexOfActivityId));
      _item.setCount(_cursor.getInt(_cursorIndexOfCount));
      _item.setTracingTimeStamp(_cursor.getLong(_cursorIndexOfTracingTimeStamp));
      _result.add(_item);
    }
    return _result;
  }

  private static List<MyActivity> readMyActivities(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
    final int _cursorIndexOfPackId = CursorUtil.getColumnIndexOrThrow(_cursor, "packId");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
    final int _cursorIndexOfTracingTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "tracingTimeStamp");
    final List<MyActivity> _result = new ArrayList<MyActivity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // The row is passed to the MyActivity constructor in the order id, activityId, packId, name,
      // thumbnail, rating, tracingTimeStamp, so a change to that constructor's parameter order
      // must be made here too.
      _result.add(new MyActivity(_cursor.getLong(_cursorIndexOfId), getString(_cursor, _cursorIndexOfActivityId),
              getString(_cursor, _cursorIndexOfPackId), getString(_cursor, _cursorIndexOfName),
              getString(_cursor, _cursorIndexOfThumbnail), _cursor.getInt(_cursorIndexOfRating),
              _cursor.getLong(_cursorIndexOfTracingTimeStamp)));
    }
    return _result;
  }

  private static List<GameList> readGameLists(Cursor _cursor) {
    final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
    final int _cursorIndexOfMGameList = CursorUtil.getColumnIndexOrThrow(_cursor, "mGameList");
    final List<GameList> _result = new ArrayList<GameList>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final GameList _item = new GameList();
      _item.setGameId(getString(_cursor, _cursorIndexOfGameId));
      // A NULL mGameList column reaches fromString as null.
      _item.setGameList(StringListConverter.fromString(getString(_cursor, _cursorIndexOfMGameList)));
      _result.add(_item);
    }
    return _result;
  }

  /**
   * The read runs on the calling thread and the open cursor is handed to reader. The finally block
   * closes the cursor and releases the statement back to Room's pool even if reader throws, so a
   * statement passed here must not be used again.
   */
  private <T> List<T> query(RoomSQLiteQuery _statement, Function<Cursor, List<T>> reader) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return reader.apply(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * args are bound to placeholders 1 to n in order, with null bound as NULL. For example,
   * statement(sql, "p1", null) binds index 1 to "p1" and index 2 to NULL. In SQL `parentId= NULL`
   * is never true, so a lookup called with any null argument matches no rows.
   */
  private static RoomSQLiteQuery statement(String _sql, String... args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, args.length);
    for (int _argIndex = 1; _argIndex <= args.length; _argIndex++) {
      if (args[_argIndex - 1] == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, args[_argIndex - 1]);
      }
    }
    return _statement;
  }

  /**
   * Only one adapter is used: a non-null insertion wins, otherwise deletionOrUpdate handles the
   * entity, so callers pass null for the one they do not need.
   */
  private <T> void write(EntityInsertionAdapter<T> insertion, EntityDeletionOrUpdateAdapter<T> deletionOrUpdate, T entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      if (insertion != null) {
        insertion.insert(entity);
      } else {
        // handle's count of affected rows is discarded, so callers cannot tell whether a delete or
        // update touched any row.
        deletionOrUpdate.handle(entity);
      }
      // endTransaction rolls back unless this call was reached, and an exception from insert or
      // handle skips it, so a failed write leaves the table unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The shared statement is acquired before the transaction and released in finally after
   * endTransaction, so it is handed back even when the delete fails.
   */
  private void execute(SharedSQLiteStatement preparedStmt) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = preparedStmt.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      preparedStmt.release(_stmt);
    }
  }

  @Override
  public List<TrackActivity24Hour> getAllTrackActivity24Hour() {
    return query(statement("SELECT * FROM TrackActivity24Hour"), ProgressReportDaoImpl::readTrackActivity24Hours);
  }

  @Override
  public void deleteAllTrackActivity24HourTable() {
    execute(__preparedStmtOfDeleteAllTrackActivity24HourTable);
  }

  @Override
  public void deleteTrackActivity24Hour(TrackActivity24Hour trackActivity24Hour) {
    // This deletes by uniqueId only; an entity with no matching row deletes nothing and does not
    // throw.
    write(null, __deletionAdapterOfTrackActivity24Hour, trackActivity24Hour);
  }

  @Override
  public TrackActivity24Hour getTrackActivity24Hour(String parentId, String activityId, String uniqueId) {
    // If several rows match all three ids, the first row the cursor returns is used and the rest
    // are dropped; with no match, or with any null id, the result is null.
    final List<TrackActivity24Hour> _result = query(statement(
            "SELECT * FROM TrackActivity24Hour WHERE parentId= ? AND activityId= ? AND uniqueId= ?",
            parentId, activityId, uniqueId), ProgressReportDaoImpl::readTrackActivity24Hours);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void addTrackActivity24(TrackActivity24Hour trackActivity24Hour) {
    write(__insertionAdapterOfTrackActivity24Hour, null, trackActivity24Hour);
  }

  @Override
  public void updateTrackActivity24Hour(TrackActivity24Hour trackActivity24Hour) {
    write(null, __updateAdapterOfTrackActivity24Hour, trackActivity24Hour);
  }

  @Override
  public List<ProgressReport> getAllProgressReport() {
    return query(statement("SELECT * FROM ProgressReport"), ProgressReportDaoImpl::readProgressReports);
  }

  @Override
  public ProgressReport getProgressReport(String parentId, String activityId, String uniqueId) {
    final List<ProgressReport> _result = query(statement(
            "SELECT * FROM ProgressReport WHERE parentId= ? AND activityId= ? AND uniqueId= ?",
            parentId, activityId, uniqueId), ProgressReportDaoImpl::readProgressReports);
    return _result.isEmpty() ? null : _result.get(0);
  }

  /**
   * This overload filters on parentId alone; a null parentId gives an empty list for the reason
   * given at statement.
   */
  @Override
  public List<ProgressReport> getAllProgressReport(String parentId) {
    return query(statement("SELECT * FROM ProgressReport WHERE parentId= ?", parentId), ProgressReportDaoImpl::readProgressReports);
  }

  @Override
  public void addProgressReport(ProgressReport progressReport) {
    write(__insertionAdapterOfProgressReport, null, progressReport);
  }

  @Override
  public void updateProgressReport(ProgressReport progressReport) {
    write(null, __updateAdapterOfProgressReport, progressReport);
  }

  @Override
  public LiveData<List<MyActivity>> getAllMyActivity() {
    final RoomSQLiteQuery _statement = statement("SELECT * FROM MyActivity");
    // The LiveData reruns the callable whenever Room reports a change to the MyActivity table
    // while it has active observers. The false argument means each run is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"MyActivity"}, false, new Callable<List<MyActivity>>() {
      @Override
      public List<MyActivity> call() throws Exception {
        // There is no assertNotSuspendingTransaction here because Room runs the callable on its
        // own query executor, not on the thread that called getAllMyActivity.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readMyActivities(_cursor);
        } finally {
          // Only the cursor is closed after each run. The statement stays bound because every
          // invalidation reruns the same query.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back to Room only when this callable object is garbage
        // collected.
        _statement.release();
      }
    });
  }

  @Override
  public void addMyActivity(MyActivity myActivity) {
    // ProgressReportUtils.addToDataBase calls this inside doAsync, so the insert and its
    // transaction run off the main thread.
    write(__insertionAdapterOfMyActivity, null, myActivity);
  }

  @Override
  public void deleteMyActivity(MyActivity myActivity) {
    write(null, __deletionAdapterOfMyActivity, myActivity);
  }

  @Override
  public void updateMyActivity(MyActivity myActivity) {
    write(null, __updateAdapterOfMyActivity, myActivity);
  }

  @Override
  public void deleteMyActivityAll() {
    // This clears every MyActivity row, and active observers of getAllMyActivity then receive a
    // rerun that yields an empty list.
    execute(__preparedStmtOfDeleteMyActivityAll);
  }

  @Override
  public List<GameList> getAllGameDb() {
    return query(statement("SELECT * FROM GameDb"), ProgressReportDaoImpl::readGameLists);
  }

  @Override
  public GameList getGameDb(String gameId) {
    // gameId is the only filter, and null is returned when no row has that gameId or when gameId
    // itself is null.
    final List<GameList> _result = query(statement("SELECT * FROM GameDb where gameId= ?", gameId), ProgressReportDaoImpl::readGameLists);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void addGame(GameList game) {
    write(__insertionAdapterOfGameList, null, game);
  }

  @Override
  public void deleteGame(GameList game) {
    // This deletes by gameId alone, through the same transaction path as every other single-entity
    // write.
    write(null, __deletionAdapterOfGameList, game);
  }

  @Override
  public void updateGame(GameList game) {
    write(null, __updateAdapterOfGameList, game);
  }
}
