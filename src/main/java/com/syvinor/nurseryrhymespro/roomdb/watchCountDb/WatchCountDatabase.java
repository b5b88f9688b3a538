package com.syvinor.nurseryrhymespro.roomdb.watchCountDb;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.syvinor.nurseryrhymespro.application.AppController;

/**
 * The watch counts of this device, in a database of their own beside the playlist database.
 * Room does not allow its queries on the main thread, so every caller runs on a worker thread.
 */
public abstract class WatchCountDatabase extends RoomDatabase {

    private static WatchCountDatabase INSTANCE;

    public static synchronized WatchCountDatabase getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(AppController.getInstance().getApplicationContext(),
                            WatchCountDatabase.class, "watch_count_db")
                    .build();
        }
        return INSTANCE;
    }

    public abstract WatchCountDao daoWatchCount();
}
