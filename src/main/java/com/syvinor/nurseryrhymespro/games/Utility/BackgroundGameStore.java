/*
 * Keeps one named background thread on which a single game list, looked up by key in the Room
 * progress database, is loaded and saved. init starts the thread and posts the first load, which
 * also fills the shared DAO reference that the work posted by saveGameArray reads. Both methods
 * post to the same handler, so a save queued after init runs after that load. destroy drops
 * pending work and stops the thread, and saves are ignored from then until init runs again.
 */
package com.syvinor.nurseryrhymespro.games.Utility;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.syvinor.nurseryrhymespro.roomdb.AppDatabase;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.GameList;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressDao;

import java.util.ArrayList;

public final class BackgroundGameStore {
    public static final BackgroundGameStore INSTANCE = new BackgroundGameStore();
    private static HandlerThread handlerThread;
    private static Handler mBgHandler;
    private static ProgressDao progressDb;
    private static GameList mGameDb;

    private BackgroundGameStore() {
    }

    public static void destroy() {
        Handler handler = mBgHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        mBgHandler = null;
        HandlerThread thread = handlerThread;
        if (thread != null) {
            thread.quit();
        }

        handlerThread = null;
    }

    /**
     * The callback runs on the background thread, not the UI thread, and receives null when no row
     * exists for the key.
     */
    public static void init(String os, String key, GameListCallback callback) {
        handlerThread = new HandlerThread(os);
        handlerThread.start();
        HandlerThread thread = handlerThread;
        Looper looper = null;
        if (thread != null) {
            looper = thread.getLooper();
        }

        mBgHandler = looper != null ? (new Handler(looper)) : null;
        Handler handler = mBgHandler;
        if (handler != null) {
            handler.post(() -> {
                progressDb = AppDatabase.getDatabase().daoProgress();
                GameList gameList = null;
                if (progressDb != null) {
                    gameList = progressDb.getGameDb(key);
                }

                mGameDb = gameList;
                if (callback != null) {
                    callback.onBackGroundEnd(gameList != null ? gameList.getGameList() : null);
                }
            });
        }

    }

    /**
     * Calls made before init, or after destroy, are dropped because the handler is null. With
     * reset true the list is emptied after the new items are appended, so the saved row holds no
     * items. When no row exists, a new one is added with value, whatever reset is.
     */
    public static void saveGameArray(String key, ArrayList<String> value, boolean reset) {
        Handler handler = mBgHandler;
        if (handler != null) {
            handler.post(() -> {
                GameList gameList = null;
                if (progressDb != null) {
                    gameList = progressDb.getGameDb(key);
                }
                if (gameList != null) {
                    for (String item : value) {
                        gameList.addGameList(item);
                    }

                    if (reset) {
                        gameList.getGameList().clear();
                    }

                    if (progressDb != null) {
                        progressDb.updateGame(gameList);
                    }
                } else if (progressDb != null) {
                    progressDb.addGame(new GameList(key, value));
                }

            });
        }

    }

    public interface GameListCallback {
        void onBackGroundEnd(ArrayList<String> gameList);
    }
}
