/*
 * Declares the read, insert and update calls on the per-video watch-count rows; WatchCountDaoImpl
 * backs each call with a Room query or transaction.
 */
package com.syvinor.nurseryrhymespro.roomdb.watchCountDb;

import java.util.List;

public interface WatchCountDao {

    List<WatchCountObject> fetchAllVideos();

    /**
     * Null when the video has no row yet.
     */
    WatchCountObject fetchVideoById(String videoId);

    void insertOnlySingleVideo(WatchCountObject watchCountObject);

    void insertMultipleVideos(List<WatchCountObject> watchCountObjects);

    void updateWatchCount(WatchCountObject watchCountObject);
}
