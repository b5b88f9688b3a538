/*
 * Plays the bundled intro clip at a fixed aspect ratio and, when playback ends, reports a result
 * through NavigationManager. onPause pauses the player and records whether the screen went off or
 * the app was left with the screen still on. onResume uses those flags to either reload the clip
 * or skip straight to navigateNextScreen. Back presses are ignored, so the clip cannot be
 * dismissed that way.
 */
package com.syvinor.nurseryrhymespro.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.player.PlayerManager.PlayerStateListener;
import com.syvinor.nurseryrhymespro.player.PlayerWrapper;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import logging.Logger;
import state.AppState;

import app.layout.LayoutHelper;
import app.layout.NavigationManager;

public class SplashVideoActivity extends AppBaseActivity
        implements PlayerStateListener {
    private static final String LOG = "SplashVideoActivity";
    private PlayerWrapper player = null;
    private PowerManager pm = null;
    /**
     * Screen interactivity is sampled in onPause and onResume; navigateNextScreen reports a result
     * only while it is true.
     */
    private boolean IsScreenON = false;
    /**
     * Both flags start false, so the first onResume neither reloads the clip nor skips it.
     */
    private boolean IsHomeButtonPressed;
    private boolean IsPowerButtonPressed;

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unregisterInternetEvents();
        setContentView(R.layout.temp_playvideoscreen);
        PreferenceData.getInstance().removeKey("DataFetched");
        Logger.debug(LOG, "splashvideoscreen");
        // onCreate runs on the main thread, so runOnUiThread calls playVideo immediately rather
        // than queuing it.
        runOnUiThread(() -> playVideo());
    }
    private void playVideo() {
        try {
            int height = DeviceConfig.Height;
            // keep the intro video's 1200x540 aspect ratio
            int width = (int) (height / 540.0F * 1200.0F);
            StyledPlayerView view = findViewById(R.id.videoplayer);
            LayoutHelper.INSTANCE.initParams(view, width, height);
            player = new PlayerWrapper(SplashVideoActivity.this, view);
            player.setCallBackListener(this);
            String filePath = "asset:///intro_1200_540.mp4";
            player.setVideoSourcePath(this, filePath, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
        pm = null;
        Logger.debug(LOG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused, not released, so onResume can reuse the same player.
        if (player != null) {
            player.getExoPlayer().setPlayWhenReady(false);
        }
        pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            IsScreenON = pm.isInteractive();
        }
        // A non-interactive screen is treated as a power-button press, and an interactive one as
        // leaving through home.
        if (!IsScreenON) {
            IsPowerButtonPressed = true;
            IsHomeButtonPressed = false;
            Logger.debug(LOG, "onPause IsScreenOff");
        } else {
            IsPowerButtonPressed = false;
            IsHomeButtonPressed = true;
            Logger.debug(LOG, "onPause IsScreenOn");
        }
        Logger.debug(LOG, "onPause " + IsScreenON + ", " + IsPowerButtonPressed + ", " + IsHomeButtonPressed);
    }

    /**
     * Releases the player first; when the screen is off, no result is set and the activity stays
     * in place.
     */
    private void navigateNextScreen() {
        if (player != null) {
            player.releasePlayer();
            player = null;
        }
        if (IsScreenON) {
            NavigationManager.getInstance().setActivityResult(this, 20182, null);
        }
    }

    @Override
    protected void onResume() {
        AppState.IsStartBgMusic = false;
        super.onResume();
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Logger.debug(LOG, "onResume " + DeviceConfig.Width + ", " + DeviceConfig.Height);
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            IsScreenON = pm.isInteractive();
            Logger.debug(LOG, "onResume " + IsScreenON + ", " + IsPowerButtonPressed + ", " + IsHomeButtonPressed);
            // Coming back after leaving with the screen on reloads the clip into the existing
            // player. Coming back after the screen went off skips to navigation, which checks the
            // IsScreenON value just refreshed above.
            if (!IsPowerButtonPressed && IsHomeButtonPressed) {
                if (player != null) {
                    String filePath = "asset:///intro_1200_540.mp4";
                    Logger.debug(LOG, "playVideo path onResume " + filePath);
                    player.setCallBackListener(this);
                    player.setVideoSourcePath(this, filePath, false);
                }
            } else if (IsPowerButtonPressed) {
                navigateNextScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void OnPlayerStateIdle() {

    }

    @Override
    public void OnPlayerStateBuffering() {

    }

    @Override
    public void OnPlayerStateReady() {

    }

    /**
     * The clip finishing is the normal path to navigation.
     */
    @Override
    public void OnPlayerStateEnd() {
        navigateNextScreen();
    }
}
