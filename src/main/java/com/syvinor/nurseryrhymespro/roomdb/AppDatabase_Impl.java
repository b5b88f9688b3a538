package com.syvinor.nurseryrhymespro.roomdb;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressDao;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReportDaoImpl;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the concrete Room database: it opens the SQLite file through an open helper, creates or
 * validates the five tables at version 4, and lazily hands out one instance of each DAO. On a
 * fresh file, createAllTables builds the full version-4 schema at once and records an identity
 * hash. On an older file, Room runs AppDatabase's migrations, and onValidateSchema then compares
 * each table with its expected shape. The invalidation tracker is started when the database opens
 * and watches the same five tables, so DAO queries can be told when their data changes.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile lets the unlocked first check in myPlayListModel see a fully constructed DAO without
   * taking the lock.
   */
  private volatile MyListDao _myListModelDao;

  private volatile ProgressDao _progressReportDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 4, which must match the version the migration chain ends
    // at. The first hash string at the end of this call must equal the one written into
    // room_master_table, or opening an existing file fails the identity check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column lists must agree with the TableInfo maps in onValidateSchema, because a
        // file created here is later checked against them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MyListModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `listName` TEXT, `language` TEXT, `isContainsSubVideos` INTEGER NOT NULL, `videoListName` TEXT, `date` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TrackActivity24Hour` (`parentId` TEXT NOT NULL, `activityId` TEXT NOT NULL, `uniqueId` TEXT NOT NULL, `countInitiate` INTEGER NOT NULL, `countPartial` INTEGER NOT NULL, `count` INTEGER NOT NULL, `tracingTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`parentId`, `activityId`, `uniqueId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProgressReport` (`parentId` TEXT NOT NULL, `activityId` TEXT NOT NULL, `uniqueId` TEXT NOT NULL, `count` INTEGER NOT NULL, `tracingTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`parentId`, `activityId`, `uniqueId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MyActivity` (`id` INTEGER NOT NULL, `activityId` TEXT, `packId` TEXT, `name` TEXT, `thumbnail` TEXT, `rating` INTEGER NOT NULL, `tracingTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GameDb` (`gameId` TEXT NOT NULL, `mGameList` TEXT, PRIMARY KEY(`gameId`))");
        // One row with the fixed id 42 holds the schema identity hash; INSERT OR REPLACE keeps it
        // a single row when it is rewritten.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1c0cf5255d7f6c777486ff9ff595aeaa')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room discards the existing schema; all five tables are dropped before the
        // callbacks are notified, so the callbacks see the empty state.
        _db.execSQL("DROP TABLE IF EXISTS `MyListModel`");
        _db.execSQL("DROP TABLE IF EXISTS `TrackActivity24Hour`");
        _db.execSQL("DROP TABLE IF EXISTS `ProgressReport`");
        _db.execSQL("DROP TABLE IF EXISTS `MyActivity`");
        _db.execSQL("DROP TABLE IF EXISTS `GameDb`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the file is first created, after createAllTables, and passes the database
        // to each registered callback.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and the invalidation tracker are set up before the user onOpen
        // callbacks run, so those callbacks see an initialised database.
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
        // Triggers that Room keeps for full-text tables are dropped before migrations run, so the
        // tables being altered do not fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, the SQL type, the not-null flag and the position in the
        // primary key, where 0 means the column is not part of the key; id is the only key column,
        // so its position is 1.
        final HashMap<String, TableInfo.Column> _columnsMyListModel = new HashMap<String, TableInfo.Column>(6);
        _columnsMyListModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyListModel.put("listName", new TableInfo.Column("listName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyListModel.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyListModel.put("isContainsSubVideos", new TableInfo.Column("isContainsSubVideos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyListModel.put("videoListName", new TableInfo.Column("videoListName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyListModel.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyListModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyListModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyListModel = new TableInfo("MyListModel", _columnsMyListModel, _foreignKeysMyListModel, _indicesMyListModel);
        final TableInfo _existingMyListModel = TableInfo.read(_db, "MyListModel");
        // Validation stops at the first mismatching table and returns its expected and found
        // descriptions; Room then refuses to open the database and reports that message.
        if (!_infoMyListModel.equals(_existingMyListModel)) {
          return new RoomOpenHelper.ValidationResult(false, "MyListModel(com.syvinor.nurseryrhymespro.roomdb.MyListModel).\n"
                  + " Expected:\n" + _infoMyListModel + "\n"
                  + " Found:\n" + _existingMyListModel);
        }
        final HashMap<String, TableInfo.Column> _columnsTrackActivity24Hour = new HashMap<String, TableInfo.Column>(7);
        // Positions 1 to 3 list the composite key in the order parentId, activityId, uniqueId,
        // which matches the PRIMARY KEY clause in createAllTables.
        _columnsTrackActivity24Hour.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackActivity24Hour.put("activityId", new TableInfo.Column("activityId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackActivity24Hour.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        // These two counter columns are added by MIGRATION_3_4, so a file that reached version 4
        // without them would show five columns against these seven and fail validation.
        _columnsTrackActivity24Hour.put("countInitiate", new TableInfo.Column("countInitiate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackActivity24Hour.put("countPartial", new TableInfo.Column("countPartial", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackActivity24Hour.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackActivity24Hour.put("tracingTimeStamp", new TableInfo.Column("tracingTimeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackActivity24Hour = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackActivity24Hour = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackActivity24Hour = new TableInfo("TrackActivity24Hour", _columnsTrackActivity24Hour, _foreignKeysTrackActivity24Hour, _indicesTrackActivity24Hour);
        final TableInfo _existingTrackActivity24Hour = TableInfo.read(_db, "TrackActivity24Hour");
        if (!_infoTrackActivity24Hour.equals(_existingTrackActivity24Hour)) {
          return new RoomOpenHelper.ValidationResult(false, "TrackActivity24Hour(com.syvinor.nurseryrhymespro.roomdb.progressreportdb.TrackActivity24Hour).\n"
                  + " Expected:\n" + _infoTrackActivity24Hour + "\n"
                  + " Found:\n" + _existingTrackActivity24Hour);
        }
        // ProgressReport shares TrackActivity24Hour's key and common columns but has no counter
        // columns, so it expects five entries.
        final HashMap<String, TableInfo.Column> _columnsProgressReport = new HashMap<String, TableInfo.Column>(5);
        _columnsProgressReport.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgressReport.put("activityId", new TableInfo.Column("activityId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgressReport.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgressReport.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProgressReport.put("tracingTimeStamp", new TableInfo.Column("tracingTimeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProgressReport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProgressReport = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProgressReport = new TableInfo("ProgressReport", _columnsProgressReport, _foreignKeysProgressReport, _indicesProgressReport);
        final TableInfo _existingProgressReport = TableInfo.read(_db, "ProgressReport");
        if (!_infoProgressReport.equals(_existingProgressReport)) {
          return new RoomOpenHelper.ValidationResult(false, "ProgressReport(com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReport).\n"
                  + " Expected:\n" + _infoProgressReport + "\n"
                  + " Found:\n" + _existingProgressReport);
        }
        final HashMap<String, TableInfo.Column> _columnsMyActivity = new HashMap<String, TableInfo.Column>(7);
        _columnsMyActivity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyActivity.put("activityId", new TableInfo.Column("activityId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyActivity.put("packId", new TableInfo.Column("packId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyActivity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyActivity.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyActivity.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyActivity.put("tracingTimeStamp", new TableInfo.Column("tracingTimeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyActivity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyActivity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyActivity = new TableInfo("MyActivity", _columnsMyActivity, _foreignKeysMyActivity, _indicesMyActivity);
        final TableInfo _existingMyActivity = TableInfo.read(_db, "MyActivity");
        if (!_infoMyActivity.equals(_existingMyActivity)) {
          return new RoomOpenHelper.ValidationResult(false, "MyActivity(com.syvinor.nurseryrhymespro.roomdb.progressreportdb.MyActivity).\n"
                  + " Expected:\n" + _infoMyActivity + "\n"
                  + " Found:\n" + _existingMyActivity);
        }
        // GameDb keeps mGameList as one nullable TEXT value per gameId.
        final HashMap<String, TableInfo.Column> _columnsGameDb = new HashMap<String, TableInfo.Column>(2);
        _columnsGameDb.put("gameId", new TableInfo.Column("gameId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameDb.put("mGameList", new TableInfo.Column("mGameList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGameDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGameDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGameDb = new TableInfo("GameDb", _columnsGameDb, _foreignKeysGameDb, _indicesGameDb);
        final TableInfo _existingGameDb = TableInfo.read(_db, "GameDb");
        if (!_infoGameDb.equals(_existingGameDb)) {
          return new RoomOpenHelper.ValidationResult(false, "GameDb(com.syvinor.nurseryrhymespro.roomdb.progressreportdb.GameDb).\n"
                  + " Expected:\n" + _infoGameDb + "\n"
                  + " Found:\n" + _existingGameDb);
        }
        // This point is reached only when all five tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1c0cf5255d7f6c777486ff9ff595aeaa", "f7dff6c6549bd41b5a0d5c4b7225f2a8");
    // The open-helper configuration reuses the builder's file name and the callback above; the
    // factory taken from configuration decides which SQLite implementation opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the builder allowed main-thread queries, because the
    // deletes, the checkpoint and VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so an exception leaves every table as it was; the
      // table definitions themselves stay in place.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MyListModel`");
      _db.execSQL("DELETE FROM `TrackActivity24Hour`");
      _db.execSQL("DELETE FROM `ProgressReport`");
      _db.execSQL("DELETE FROM `MyActivity`");
      _db.execSQL("DELETE FROM `GameDb`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction in finally commits or rolls back; the full checkpoint then writes the
      // write-ahead log back into the main database file.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps stay empty and only the five entity tables
    // are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MyListModel","TrackActivity24Hour","ProgressReport","MyActivity","GameDb");
  }

  @Override
  public ProgressDao daoProgress() {
    // Double-checked locking: the fast path returns the cached DAO without a lock, and the
    // synchronized block checks again, so two threads that both pass the first test still create
    // only one ProgressReportDaoImpl.
    if (_progressReportDao != null) {
      return _progressReportDao;
    } else {
      synchronized(this) {
        if(_progressReportDao == null) {
          _progressReportDao = new ProgressReportDaoImpl(this);
        }
        return _progressReportDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no automatic migrations; upgrades rely only on the manual ones registered in
    // getDatabase.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keyed by DAO interface; each value lists the converter classes that the DAO's implementation
    // reports needing.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MyListDao.class, MyListDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ProgressDao.class, ProgressReportDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public MyListDao myPlayListModel() {
    // Uses the same double-checked pattern as daoProgress and creates at most one MyListDaoImpl
    // per database instance.
    if (_myListModelDao != null) {
      return _myListModelDao;
    } else {
      synchronized(this) {
        if(_myListModelDao == null) {
          _myListModelDao = new MyListDaoImpl(this);
        }
        return _myListModelDao;
      }
    }
  }
}
