/*
 * Keeps the playback status in one lazily created shared instance: local and remote positions, the
 * playing video's duration, and flags for screen pause, streaming URL, streaming progress and play
 * mode. Callers reach it through getInstance, write values with the setters and read them back
 * elsewhere. clearInstance drops the shared instance, so the next getInstance builds a fresh one
 * with every position at zero and every flag false.
 */
package com.syvinor.nurseryrhymespro.model;

public class PlaybackState {

    public boolean isScreenPause =  false;
    /**
     * The local position is an int, while the remote position and the duration are longs.
     */
    private int mVideoCurrentPos;
    private long mRemoteVideoCurrentPos;
    private long mPlayingVideoDuration;

    public int getVideoCurrentPos() {
        return this.mVideoCurrentPos;
    }

    public void setVideoCurrentPos(int videoCurrentPos) {
        this.mVideoCurrentPos = videoCurrentPos;
    }

    // The second argument is ignored.
    public void setVideoCurrentPos(int videoCurrentPos, int unused) {
        this.mVideoCurrentPos = videoCurrentPos;
    }

    private boolean isStreamingUrl = false;
    private boolean isStreamingProgress = false;
    private boolean isPlayMode = false;
    private static PlaybackState mInstance;

    public static PlaybackState getInstance() {
        // The instance is created on first use and returned unchanged on every later call until
        // clearInstance runs.
        if (mInstance == null) {
            mInstance = new PlaybackState();
        }
        return mInstance;
    }

    public void clearInstance() {
        // Only the static reference is cleared; callers still holding the old object keep seeing
        // its values, and getInstance then hands out a separate fresh object.
        mInstance = null;
    }

    public long getPlayingVideoDuration() {
        return this.mPlayingVideoDuration;
    }

    public void setPlayingVideoDuration(long playingVideoDuration) {
        this.mPlayingVideoDuration = playingVideoDuration;
    }

    public long getRemoteVideoCurrentPos() {
        return this.mRemoteVideoCurrentPos;
    }

    public void setRemoteVideoCurrentPos(long remoteVideoCurrentPos) {
        this.mRemoteVideoCurrentPos = remoteVideoCurrentPos;
    }

    public boolean isPlayMode() {
        return this.isPlayMode;
    }

    public boolean isScreenPause() {
        return this.isScreenPause;
    }

    public boolean isStreamingProgress() {
        return this.isStreamingProgress;
    }

    public boolean isStreamingUrl() {
        return this.isStreamingUrl;
    }

    public void setIsPlayMode(boolean isPlaymode) {
        this.isPlayMode = isPlaymode;
    }

    public void setIsScreenPause(boolean isScreenpause) {
        this.isScreenPause = isScreenpause;
    }

    public void setIsStreamingProgress(boolean isStreamingprogress) {
        this.isStreamingProgress = isStreamingprogress;
    }

    public void setIsStreamingUrl(boolean isStreamingurl) {
        this.isStreamingUrl = isStreamingurl;
    }

}
