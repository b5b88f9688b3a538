/*
 * Plays game sounds only when the Game_sound_key preference is true. Each one-shot sound gets its
 * own MediaPlayer, which releases itself on completion. The eight category clips are loaded once
 * into a shared static SoundPool and played by index. getCategorySound must run before
 * playCategorySound, which uses the pool without a null check.
 */
package com.syvinor.nurseryrhymespro.games.Utility;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import java.io.File;
import java.util.ArrayList;

public class SoundManager {
    private static SoundPool mSoundPool;
    private static ArrayList<Integer> mCategorySound = new ArrayList<>();


    public static void playSound(int mediaToPlay) {
        try {

            if (PreferenceData.getInstance().getBooleanData("Game_sound_key")) {
                // MediaPlayer.create returns null on failure; the exception that then follows is
                // caught and printed, so a failed sound is skipped.
                MediaPlayer mMediaPlayer = MediaPlayer.create(AppController.getInstance().getApplicationContext(), mediaToPlay);


                mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
                if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void playSound(Uri mediaToPlay) {
        try {
            if (PreferenceData.getInstance().getBooleanData("Game_sound_key")) {
                String path = mediaToPlay.toString();

                // The check uses the URI's string form as a file path and returns without sound
                // when nothing exists there.
                if (!new File(path).exists())
                    return;

                MediaPlayer mMediaPlayer = MediaPlayer.create(AppController.getInstance().getApplicationContext(), mediaToPlay);


                mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
                if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onPause() {

    }

    public static void getCategorySound(Activity context) {
        context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (mSoundPool == null) {
            mSoundPool = new SoundPool.Builder().setMaxStreams(10).build();
        }

        // Loads only while the list is empty, so later calls reuse the earlier sound IDs. The list
        // order sets the index used by playCategorySound, from 0 for english through 7 for
        // spanish.
        if(mCategorySound.size() == 0) {
            mCategorySound.add(mSoundPool.load(context, R.raw.game_category_english, 1));
            mCategorySound.add(mSoundPool.load(context, R.raw.game_category_hindi, 1));
            mCategorySound.add(mSoundPool.load(context, R.raw.game_category_bangla, 1));
            mCategorySound.add(mSoundPool.load(context, R.raw.game_category_tamil, 1));
            mCategorySound.add(mSoundPool.load(context, R.raw.game_category_marathi, 1));
            mCategorySound.add(mSoundPool.load(context, R.raw.game_category_telugu, 1));
            mCategorySound.add(mSoundPool.load(context, R.raw.game_category_punjabi, 1));
            mCategorySound.add(mSoundPool.load(context, R.raw.game_category_spanish, 1));
        }
    }

    public static void playCategorySound(int i, Activity ctx) {
        if (PreferenceData.getInstance().getBooleanData("Game_sound_key")) {
            AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if(audioManager == null)
                return;
            float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The music stream's current level scales the playback, so 6 of 15 gives 0.4 on both
            // channels. i must be 0 to 7, or get throws.
            float volume = actualVolume / maxVolume;
            mSoundPool.play(mCategorySound.get(i), volume, volume, 1, 0, 1.0f);
        }
    }
}
