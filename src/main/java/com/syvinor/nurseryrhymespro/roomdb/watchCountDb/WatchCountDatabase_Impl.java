/*
 * Builds the Room open helper for the watch-count database at version 1 and hands out its single
 * DAO. On first creation it creates the WatchCountObject table and Room's master table holding the
 * schema identity hash. On every open it checks the live table against the expected columns and
 * fails with an Expected/Found message when they differ. Registered callbacks are forwarded on
 * create, open and destructive migration. clearAllTables empties the table, then checkpoints and
 * vacuums the file, and daoWatchCount lazily creates one WatchCountDaoImpl that all callers share.
 */
package com.syvinor.nurseryrhymespro.roomdb.watchCountDb;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of WatchCountDatabase, written the way AppDatabase_Impl is: one table,
 * version 1.
 */
public final class WatchCountDatabase_Impl extends WatchCountDatabase {
  /**
   * volatile, so a DAO published inside the synchronized block is seen by threads that read it
   * without taking the lock.
   */
  private volatile WatchCountDao _watchCountDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // videoId is the primary key and every column is NOT NULL. This must match
        // onValidateSchema exactly, or opening an existing file fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WatchCountObject` (`videoId` TEXT NOT NULL, `viewCount` INTEGER NOT NULL, `songWatchedDuration` INTEGER NOT NULL, `optimizedVideoWatchCount` INTEGER NOT NULL, PRIMARY KEY(`videoId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // RoomOpenHelper compares this stored hash on later opens with the two hashes passed to
        // the delegate below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '82497d3e6eafee6ebcd584e437989688')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used on destructive migration. It drops the only table so createAllTables can rebuild
        // it, then notifies each callback.
        _db.execSQL("DROP TABLE IF EXISTS `WatchCountObject`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the invalidation tracker is initialised, because the tracker works on this
        // open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsWatchCountObject = new HashMap<String, TableInfo.Column>(4);
        // The 1 marks videoId as position 1 of the primary key; the 0 on the other columns keeps
        // them outside the key.
        _columnsWatchCountObject.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWatchCountObject.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWatchCountObject.put("songWatchedDuration", new TableInfo.Column("songWatchedDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWatchCountObject.put("optimizedVideoWatchCount", new TableInfo.Column("optimizedVideoWatchCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWatchCountObject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWatchCountObject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWatchCountObject = new TableInfo("WatchCountObject", _columnsWatchCountObject, _foreignKeysWatchCountObject, _indicesWatchCountObject);
        // Reads the real schema from the file. Any difference in a column's name, type,
        // nullability or key position fails validation.
        final TableInfo _existingWatchCountObject = TableInfo.read(_db, "WatchCountObject");
        if (!_infoWatchCountObject.equals(_existingWatchCountObject)) {
          return new RoomOpenHelper.ValidationResult(false, "WatchCountObject(com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountObject).\n"
                  + " Expected:\n" + _infoWatchCountObject + "\n"
                  + " Found:\n" + _existingWatchCountObject);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "82497d3e6eafee6ebcd584e437989688", "82497d3e6eafee6ebcd584e437989688");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `WatchCountObject`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, so WAL contents reach the main file.
      // VACUUM runs only outside a transaction because SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only WatchCountObject is observed; there are no views or shadow tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WatchCountObject");
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Version 1 has no auto-migrations, so both lists are empty.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // WatchCountDaoImpl declares no type converters, so its entry maps to an empty list.
    _typeConvertersMap.put(WatchCountDao.class, WatchCountDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public WatchCountDao daoWatchCount() {
    if (_watchCountDao != null) {
      return _watchCountDao;
    } else {
      // The second null check inside the lock stops two threads that both saw null from each
      // creating a DAO.
      synchronized(this) {
        if(_watchCountDao == null) {
          _watchCountDao = new WatchCountDaoImpl(this);
        }
        return _watchCountDao;
      }
    }
  }
}
