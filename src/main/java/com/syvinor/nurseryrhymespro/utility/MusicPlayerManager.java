/*
 * Singleton that plays one looping background track and remembers where it was paused. pauseMusic
 * saves the playback position in a static field. resumeMusic creates the player lazily on the UI
 * thread and seeks back to that position, but only when the music preference is on. stopMusic
 * releases the player so that the next resume builds a new one.
 */
package com.syvinor.nurseryrhymespro.utility;

import state.AppState;

import logging.Logger;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;

import android.content.Context;
import android.media.MediaPlayer;

public class MusicPlayerManager implements MediaPlayer.OnCompletionListener {
    private MediaPlayer mAppBackgroundMediaPlayer;
    public static MusicPlayerManager mInstance = null;
    /**
     * Last paused position in milliseconds; stopMusic does not reset it, so a resume after a stop
     * still seeks here.
     */
    private static int length = 0;

    public static MusicPlayerManager getInstance() {
        if (mInstance == null) {
            mInstance = new MusicPlayerManager();
        }
        return mInstance;
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            mp.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseMusic() {
        Logger.log("resumeMusic ", ">> pauseMusic " + length);
        try {
            if (mAppBackgroundMediaPlayer != null && mAppBackgroundMediaPlayer.isPlaying()) {
                mAppBackgroundMediaPlayer.pause();
                // The position is read only after a real pause, so pausing while already paused
                // keeps the earlier saved value.
                length = mAppBackgroundMediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeMusic(Context mContext) {

        Logger.log("resumeMusic ", ">> " + length);
        // The work is handed to ThreadHelper for the UI thread with 10L as its second argument;
        // this method returns before playback starts.
        ThreadHelper.invokeOnUiThread(() -> {
            // When "Game_music_key" is false or absent, the call does nothing.
            if (PreferenceData.getInstance().getBooleanData("Game_music_key")) {
                try {
                    String message = "";
                    if (mAppBackgroundMediaPlayer == null) {
                        // MediaPlayer.create returns an already prepared player, so start can be
                        // called on it without a separate prepare step.
                        mAppBackgroundMediaPlayer = MediaPlayer.create(mContext, R.raw.looping_for_apps);
                        mAppBackgroundMediaPlayer.setLooping(true);
                    }
                    if (mAppBackgroundMediaPlayer != null && !mAppBackgroundMediaPlayer.isPlaying()) {
                        // Seeking to the saved length resumes where pauseMusic left off; a length
                        // of 0 starts from the beginning.
                        mAppBackgroundMediaPlayer.seekTo(length);
                        mAppBackgroundMediaPlayer.start();
                        message = ">> if ";
                    } else {
                        message = ">> else";
                    }
                    Logger.log("resumeMusic ", message);
                } catch (Exception e) {
                    Logger.log("resumeMusic ", ">> " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }, 10L);
    }

    public void stopMusic() {
        Logger.log("resumeMusic ", ">> stopMusic " + length);
        try {
            // The AppState flag is cleared even when no player exists.
            AppState.mAppBgUnPause = false;
            if (mAppBackgroundMediaPlayer != null) {
                mAppBackgroundMediaPlayer.stop();
                mAppBackgroundMediaPlayer.release();
                // Setting the field to null is what makes the next resumeMusic create a fresh
                // player.
                mAppBackgroundMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
