/*
 * Runs the Spotify login flow and returns its outcome to the activity that started it. It first
 * shows an ads dialog fragment. A confirm click then passes through an optional parental-control
 * check, a connectivity check and a Spotify-app check before the Spotify authorization screen
 * opens to obtain an authorization code. If no code comes back, the request is retried up to two
 * more times before a failure dialog appears. On success the code is returned under the
 * "accessCode" extra with RESULT_OK; closing the dialog or pressing back sets RESULT_CANCELED and
 * finishes.
 */
package com.syvinor.nurseryrhymespro.spotify;

import com.spotify.android.appremote.api.SpotifyAppRemote;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.dialog.CustomAdsDialog;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.utility.AppLauncher;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import app.layout.SubscriptionManager;

import logging.Logger;

import listener.DialogButtonListener;

public final class SpotifyLoginActivity extends AppBaseActivity implements CustomAdsDialog.CustomAdsListener,
        ParentalControlDialog2.SubmitListener, View.OnTouchListener, DialogButtonListener {

    public static final LoginCompanion Companion = new LoginCompanion();
    /**
     * Holds the time of the last accepted confirm click and starts at construction, so a click
     * within 600 ms of creation is also ignored.
     */
    private long mPrevTime = SystemClock.elapsedRealtime();
    private final static String TAG = "SpotifyLoginActivity";
    /**
     * Counts failed authorization replies since the last confirm click; it is reset to 0 there and
     * compared against 2 in onActivityResult.
     */
    private int spotifyLoginAttemptCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_spotify_login);
        showCustomAdsDialog();
    }

    public void showCustomAdsDialog() {
        CustomAdsDialog customAdsDisplayDialog = new CustomAdsDialog();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replaces whatever fragment is in the dialog frame, and tags it so OnCustomAdsBtnClicked
        // can find and remove it.
        ft.replace(R.id.spotify_dialog_frm, customAdsDisplayDialog, CustomAdsDialog.Companion.getTAG());
        ft.commit();
    }

    @Override
    public void OnCustomAdsBtnClicked(boolean isClosed, CustomAdsDialog customAdsDialog) {
        long curTime = SystemClock.elapsedRealtime();
        if (isClosed) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(CustomAdsDialog.Companion.getTAG());
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            onBackPressed();
        } else if ((curTime - mPrevTime) > 600) {
            spotifyLoginAttemptCount = 0;
            // 20200: Spotify login action
            callParentalDialog(20200);
            mPrevTime = curTime;
        }
    }

    private void callParentalDialog(int spotifyLogin) {

        // A stored value of 0 skips the dialog and continues at once; any other value waits for
        // the dialog's submit, which calls back into OnSubmitBtnClickListener with the same action
        // code.
        if (PreferenceData.getInstance().getData("parental_control") == 0) {
            parentalResult(spotifyLogin);
        } else {
            ParentalControlDialog2 parentalControlDialog = SubscriptionManager.getInstance().getParentalControlDialog();
            FragmentManager fm = getSupportFragmentManager();
            // If no dialog is available, nothing happens and the login does not start.
            if (parentalControlDialog != null) {
                parentalControlDialog.show(fm, parentalControlDialog.mDialogTag);
                parentalControlDialog.setDialogListener(this, spotifyLogin);
            }

        }
    }

    @Override
    public void OnSubmitBtnClickListener(int render) {
        parentalResult(render);
    }

    private void parentalResult(int render) {
        // Only the 20200 action is handled; other codes are ignored.
        if (render == 20200) {
            if (!NetworkInfoHelper.getInstance().checkInternetConnection(AppController.getInstance())) {
                // Shows a no-internet notice with action 1029 and no listener, leaving the
                // activity open on the ads dialog.
                SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, getString(R.string.spotify_no_internet_title), "", getString(R.string.spotify_no_internet_body), getString(R.string.spotify_dlg_ok), "", null, 1029);
                return;
            }
            LoginSpotify();
        }
    }

    private void LoginSpotify() {
        Logger.log(TAG, "SpotifyMedia isSpotifyInstalled:" + SpotifyAppRemote.isSpotifyInstalled(this));
        if (SpotifyAppRemote.isSpotifyInstalled(this)) {
            String accessCode = PreferenceData.getInstance().getStringData(getString(R.string.pref_spotify_access_code));
            // A null stored code starts authorization; any stored value skips it and returns
            // RESULT_OK with an empty accessCode extra, so the caller gets no new code.
            if (accessCode == null) {
                // Show the progress overlay and block touches while logging in
                ((RelativeLayout) findViewById(R.id.id_spotify_progress_lyt)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.id_spotify_progress_lyt)).setOnTouchListener(this);
                // Window-wide touch blocking stays on until onActivityResult either succeeds or
                // gives up; both of those paths clear it.
                this.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                openLoginSpotify();
            } else {
                Intent intent = new Intent();
                intent.putExtra("accessCode", "");
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            // 20202: offer to open or install the Spotify app
            SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, getString(R.string.spotify_app_needed_title), "", getString(R.string.spotify_app_needed_msg), getResources().getString(R.string.spotify_net_str_bbtn_negative), getResources().getString(R.string.spotify_open_app), this, 20202);
        }

    }

    @Override
    public void onCancelBtnClickListener(int actionType) {

    }

    @Override
    public void onDialogDownloadBtnClickListener(int actionType) {
        if (actionType == 20202) {
            // Reached from the app-needed dialog, whose listener is this activity.
            AppLauncher appLauncher = AppLauncher.INSTANCE;
            String packageName = this.getResources().getString(R.string.spotify_app_package_name);
            appLauncher.openOrDownloadOtherAppNavigation(this, packageName);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch on the progress overlay so nothing beneath it reacts.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 20201: Spotify login request code
        if (20201 == requestCode) {
            // Request code 20201 matches openLoginSpotify, and response.getCode() holds the
            // authorization code because the request asks for Type.CODE.
            AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, intent);
            Logger.log(TAG, "ActivityResultFor response = " + response + " ,Code::" + response.getCode() + ", Error::" + response.getError());
            Logger.log(TAG, "ActivityResultFor spotifyLoginAttemptCount=" + spotifyLoginAttemptCount);
            // A null or empty code counts as a failure. With the count starting at 0 there are
            // three attempts in all: failures 1 and 2 retry, and failure 3 shows the login-failed
            // dialog.
            if (response.getCode() == null || response.getCode().length() == 0) {
                spotifyLoginAttemptCount++;
                if (spotifyLoginAttemptCount <= 2) {
                    openLoginSpotify();
                } else {
                    ((RelativeLayout) findViewById(R.id.id_spotify_progress_lyt)).setVisibility(View.GONE);
                    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, getString(R.string.spotify_login_failed_title), "", getString(R.string.spotify_login_failed_msg), getString(R.string.spotify_dlg_ok), "", null, 1029);
                }
            } else {
                ((RelativeLayout) findViewById(R.id.id_spotify_progress_lyt)).setVisibility(View.GONE);
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Intent i = new Intent();
                i.putExtra("accessCode", response.getCode());
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    public void openLoginSpotify() {
        AuthorizationClient.openLoginActivity(this, 20201,
                SpotifyAuthHelper.INSTANCE.getAuthenticationRequest(AuthorizationResponse.Type.CODE, this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also reached when the ads dialog is closed; sets RESULT_CANCELED and finishes.
        setResult(RESULT_CANCELED);
        finish();
    }

    public static final class LoginCompanion {
        /**
         * Exposes the private log tag to other classes.
         */
        public final String getTAG() {
            return SpotifyLoginActivity.TAG;
        }

        private LoginCompanion() {
        }
    }
}
