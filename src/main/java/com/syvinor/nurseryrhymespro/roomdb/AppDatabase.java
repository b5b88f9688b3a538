/*
 * Keeps one lazily built, process-wide Room database named "borrow_db", created from the
 * application context. It also defines the steps that bring an older file up to version 4. Room
 * applies the registered migrations in sequence, so a version-1 file passes through 1→2, 2→3 and
 * 3→4 in that order before its schema is checked.
 */
package com.syvinor.nurseryrhymespro.roomdb;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressDao;

import androidx.room.migration.Migration;

public abstract class AppDatabase extends RoomDatabase {

  private static AppDatabase INSTANCE;
//#### upgrade to migration
  private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
    // Because of the column default, rows that already exist get the language 'english' instead of
    // null.
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
     //adding new field in table
      database.execSQL("ALTER TABLE MyListModel  "
        + "ADD COLUMN language TEXT DEFAULT 'english'");
    }
  };

  private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
    // IF NOT EXISTS leaves any table that is already present untouched, so its shape is checked
    // only by the schema validation that runs afterwards. Each tracking table's three-column
    // primary key makes a repeat of the same parentId, activityId and uniqueId triple a conflict.
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
// To add new tables
      //TRACKING EVENTS
      database.execSQL("CREATE TABLE IF NOT EXISTS 'TrackActivity24Hour' " +
              "('parentId' TEXT NOT NULL," +
              "'activityId' TEXT NOT NULL," +
              "'uniqueId' TEXT NOT NULL," +
              "'count' INTEGER NOT NULL," +
              "'tracingTimeStamp' INTEGER NOT NULL, " +
              "PRIMARY KEY('parentId',activityId,'uniqueId'))");
      //TRACKING PROGRESS REPORT
      database.execSQL("CREATE TABLE IF NOT EXISTS 'ProgressReport' " +
              "('parentId' TEXT NOT NULL," +
              "'activityId' TEXT NOT NULL," +
              "'uniqueId' TEXT NOT NULL," +
              "'count' INTEGER NOT NULL," +
              "'tracingTimeStamp' INTEGER NOT NULL, " +
              "PRIMARY KEY('parentId','activityId','uniqueId'))");

      //TRACKING MY PLAYLIST ACTIVITY
      database.execSQL("CREATE TABLE IF NOT EXISTS 'MyActivity' " +
              "('id' INTEGER NOT NULL," +
              "'activityId' TEXT ," +
              "'packId' TEXT ," +
              "'name' TEXT ," +
              "'thumbnail' TEXT ," +
              "'rating' INTEGER NOT NULL ," +
              "'tracingTimeStamp' INTEGER NOT NULL , " +
              "PRIMARY KEY('id'))");
      //GAME LIST
      database.execSQL("CREATE TABLE IF NOT EXISTS 'GameDb' " +
              "('gameId' TEXT NOT NULL, " +
              "'mGameList' TEXT , " +
              "PRIMARY KEY('gameId'))");
    }
  };

    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite accepts an added NOT NULL column only with a non-null default, so DEFAULT 0
            // is required, and every existing row starts both counters at 0.
            database.execSQL("ALTER TABLE TrackActivity24Hour ADD COLUMN countInitiate INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE TrackActivity24Hour ADD COLUMN countPartial INTEGER NOT NULL DEFAULT 0");
        }
    };

  /**
   * synchronized so that concurrent first calls build a single instance; later calls return that
   * same object.
   */
  public static synchronized AppDatabase getDatabase() {
    if (INSTANCE == null) {
      INSTANCE =
              Room.databaseBuilder(AppController.getInstance().getApplicationContext(),
                      AppDatabase.class, "borrow_db")
                      .addMigrations(MIGRATION_1_2,MIGRATION_2_3,MIGRATION_3_4)
                      .build();
    }
    return INSTANCE;
  }

  public abstract MyListDao myPlayListModel();

  public abstract ProgressDao daoProgress();
}
