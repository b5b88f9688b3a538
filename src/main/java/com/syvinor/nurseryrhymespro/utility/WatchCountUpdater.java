/*
 * Records one play of a video in two places: a Room table of per-video totals and a JSON map
 * stored in preferences under "LocalStockUpload". Each call adds one view, the given full-watch
 * count and the watched duration to both, creating the entry with those starting values when it is
 * missing. It also refreshes RecommendedVideo's local data, and any exception is printed rather
 * than thrown to the caller.
 */
package com.syvinor.nurseryrhymespro.utility;

import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountDatabase;
import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountDao;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;

import com.syvinor.nurseryrhymespro.model.WatchCountResponse;
import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountObject;

import com.google.gson.Gson;

public class WatchCountUpdater {
    private static final String logTag = "PushData";

    public static void insertData(String version_id, long totalduration, int optimized_videofullwatch_count) {

        // Zero or negative durations are ignored, so nothing is counted for them.
        if (totalduration <= 0) return;

        try {
            Gson gsonParser = new Gson();
            WatchCountDao daoWatchCount = WatchCountDatabase.getINSTANCE().daoWatchCount();
            WatchCountObject videoDB = null;
            // The per-ID lookup runs only when the table has rows. An empty table leaves videoDB
            // null, which sends the call to the insert branch.
            if (daoWatchCount.fetchAllVideos().size() != 0)
                videoDB = daoWatchCount.fetchVideoById(version_id);
            // The fetched row's ID must also equal version_id; otherwise the call takes the insert
            // branch.
            if (videoDB != null && videoDB.getVideoId().equals(version_id)) {

                // The rank update sees the row's totals from before this play is added.
                RecommendedVideo.INSTANCE.updateLocalRank(videoDB);

                // Stays false only when the stored map already holds a matching entry that was
                // incremented in place. Every other case adds a fresh entry below.
                boolean insert_new_stock_excist = false;
                WatchCountResponse watchCountResponse = null;
                if (PreferenceData.getInstance().IsKeyContains("LocalStockUpload")) {
                    watchCountResponse = gsonParser.fromJson(PreferenceData.getInstance().getStringData("LocalStockUpload"), WatchCountResponse.class);
                    if (watchCountResponse.dataObjects.containsKey(version_id)) {
                        WatchCountObject watchCountObject = watchCountResponse.dataObjects.get(version_id);
                        if (watchCountObject != null && watchCountObject.getVideoId().equals(version_id)) {
                            // Example: a stored entry with 3 views and 120 duration, called with
                            // totalduration 30 and optimized_videofullwatch_count 1, becomes 4
                            // views, 150 duration and one more optimized watch.
                            watchCountObject.setViewCount(watchCountObject.getViewCount() + 1);
                            watchCountObject.setOptimizedVideoWatchCount(watchCountObject.getOptimizedVideoWatchCount() + optimized_videofullwatch_count);
                            watchCountObject.setSongWatchedDuration(watchCountObject.getSongWatchedDuration() + totalduration);
                            watchCountResponse.dataObjects.put(version_id, watchCountObject);
                            String json = gsonParser.toJson(watchCountResponse);
                            PreferenceData.getInstance().setStringData("LocalStockUpload", json);
                        } else {
                            insert_new_stock_excist = true;
                        }
                    } else {
                        insert_new_stock_excist = true;
                    }
                } else {
                    insert_new_stock_excist = true;
                }

                if (insert_new_stock_excist) {
                    // A parsed map is reused so entries for other videos are kept. A new response
                    // is started only when nothing was stored.
                    if (watchCountResponse == null) watchCountResponse = new WatchCountResponse();
                    WatchCountObject watchCountObject = new WatchCountObject();
                    watchCountObject.setVideoId(version_id);
                    watchCountObject.setViewCount(1);
                    watchCountObject.setOptimizedVideoWatchCount(optimized_videofullwatch_count);
                    watchCountObject.setSongWatchedDuration(totalduration);
                    watchCountResponse.dataObjects.put(version_id, watchCountObject);
                    String json = gsonParser.toJson(watchCountResponse);
                    PreferenceData.getInstance().setStringData("LocalStockUpload", json);
                }

                // The Room row gets the same increments whether or not the preferences entry was
                // new.
                videoDB.setViewCount(videoDB.getViewCount() + 1);
                videoDB.setOptimizedVideoWatchCount(videoDB.getOptimizedVideoWatchCount() + optimized_videofullwatch_count);
                videoDB.setSongWatchedDuration(videoDB.getSongWatchedDuration() + totalduration);
                daoWatchCount.updateWatchCount(videoDB);
            } else {
                // For a video new to the table, the inserted object is also put in the stored map,
                // replacing any entry the map held for this ID.
                WatchCountObject watchCountObject = new WatchCountObject();
                watchCountObject.setVideoId(version_id);
                watchCountObject.setViewCount(1);
                watchCountObject.setOptimizedVideoWatchCount(optimized_videofullwatch_count);
                watchCountObject.setSongWatchedDuration(totalduration);
                daoWatchCount.insertOnlySingleVideo(watchCountObject);

                // Gson returns null for null or empty input, and in that case a fresh response is
                // started.
                WatchCountResponse watchCountResponse = gsonParser.fromJson(PreferenceData.getInstance().getStringData("LocalStockUpload"), WatchCountResponse.class);
                if (watchCountResponse == null) watchCountResponse = new WatchCountResponse();
                watchCountResponse.dataObjects.put(version_id, watchCountObject);
                String json = gsonParser.toJson(watchCountResponse);
                PreferenceData.getInstance().setStringData("LocalStockUpload", json);
            }
            // Runs after either branch, using the active user's language.
            RecommendedVideo.INSTANCE.assignLocalAvgList(ActiveUserType.getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
