package com.syvinor.nurseryrhymespro.roomdb.watchCountDb;

import androidx.annotation.NonNull;

/**
 * One row of the watch-count table per video: how often it was played, how often it was watched
 * to the end, and the seconds watched in total. Gson also writes it into the pending upload kept
 * in preferences under "LocalStockUpload".
 */
public class WatchCountObject {

    @NonNull
    private String videoId = "";
    private int viewCount;
    private long songWatchedDuration;
    private int optimizedVideoWatchCount;

    @NonNull
    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(@NonNull String videoId) {
        this.videoId = videoId;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public long getSongWatchedDuration() {
        return songWatchedDuration;
    }

    public void setSongWatchedDuration(long songWatchedDuration) {
        this.songWatchedDuration = songWatchedDuration;
    }

    public int getOptimizedVideoWatchCount() {
        return optimizedVideoWatchCount;
    }

    public void setOptimizedVideoWatchCount(int optimizedVideoWatchCount) {
        this.optimizedVideoWatchCount = optimizedVideoWatchCount;
    }
}
