/*
 * Abstract base activity that subclasses extend to share lifecycle work: forcing landscape and
 * hiding system bars on resume, pausing or resuming background music, and showing one timed snack
 * bar popup at a time. Connectivity is tracked by a system broadcast receiver that keeps an
 * app-wide last state and network name in static fields plus a per-activity copy. It runs
 * ActiveInternetTask to check a connection and calls OnNetworkChanged, which uploads watch counts
 * when this screen comes back online. Local timer broadcasts and activity results drive the timer,
 * time-up and parental screens and their snack bar messages. Date or time changes set a global
 * flag and call the OnDateTimeChanged hook.
 */
package com.syvinor.nurseryrhymespro.activity;

import app.ui.ResourceManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.AsyncTask.ActiveInternetTask;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.model.AppConfig;
import com.syvinor.nurseryrhymespro.model.LanguageDataHelper;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.TrackUploadTask;
import com.syvinor.nurseryrhymespro.service.SoundService;
import com.syvinor.nurseryrhymespro.spotify.SpotifyAudioController;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.SnackBarUtils;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import app.layout.AnalyticsTracker;
import app.layout.LocaleHelper;
import app.layout.NavigationManager;
import logging.Logger;
import state.AppState;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class AppBaseActivity extends BaseLocaleActivity implements ActiveInternetTask.NetworkStateListener {
    private static final String TAG = "AppBaseActivity";
    /**
     * Values for both the static app-wide state and the per-activity copy; UNKNOWN is the starting
     * value before any connectivity broadcast has been handled.
     */
    public static final int INTERNET_STATE_UNKNOWN = -1;
    public static final int INTERNET_STATE_INACTIVE = 0;
    public static final int INTERNET_STATE_ACTIVE = 1;

    /**
     * Milliseconds before a snack bar shown through the shorter overloads is dismissed, passed to
     * Handler.postDelayed.
     */
    public static final int SNACK_BAR_DURATION = 5000;

    /**
     * Static, so it is shared by all activities and a state learned in one screen is seen by the
     * next; the receiver sets it to INACTIVE when no network is connected.
     */
    public static int appLastInternetState = INTERNET_STATE_UNKNOWN;
    /**
     * Extra info of the last connected network, compared on each broadcast to spot a switch
     * between networks; empty when offline or when the network gave none.
     */
    public static String appLastConnectedNetwork = "";

    /**
     * Per-activity copy taken from the static state when the activity object is created;
     * OnNetworkChanged resyncs it, so a mismatch means this screen missed a change seen elsewhere.
     */
    private int activityLastInternetState = appLastInternetState;
    private boolean canRegisterInternetEvents = true;
    private boolean canRegisterDateTimeEvents = true;

    private ActiveInternetTask activeInternetTask;

    /**
     * Cleared at the start of onPause before super runs and set again in onResume.
     */
    private boolean isActivityInForeground = true;

    /**
     * Runs delayed snack bar dismissal and system UI hiding; set to null in onDestroy, which is
     * why the snack bar methods check it first.
     */
    private Handler mHandler = new Handler();
    private PopupWindow mSnackBarWindow = null;
    /**
     * Posted after each snack bar is shown; the finishing or destroyed check keeps it from
     * touching a popup whose screen is gone.
     */
    private Runnable dismissSnackBarRunnable = () -> {
        if(isFinishing() || isDestroyed()) return;
        dismissSnackBar();
    };

    /**
     * Uses the current language's primary color, looked up through ResourceManager, and the
     * default duration.
     */
    public synchronized void showSnackBar(String message){
        int color = ResourceManager.helper.getColor(this, LanguageVO.getInstance().mLangPrimaryColor);
        showSnackBar(message, color, SNACK_BAR_DURATION);
    }

    public synchronized void showSnackBar(String message, int color){
        showSnackBar(message, color, SNACK_BAR_DURATION);
    }

    /**
     * Dismissing first means at most one popup is tracked, and it also removes the pending
     * dismissal of the previous popup so that callback cannot close the new one early.
     */
    public synchronized void showSnackBar(String message, int color, int duration){
        dismissSnackBar();
        mSnackBarWindow = SnackBarUtils.Companion.createAndShowSnackBar(this, message, color);
        if(mHandler != null)
            mHandler.postDelayed(dismissSnackBarRunnable, duration);
    }

    /**
     * When no popup is visible this only cancels the pending callback; the field is cleared only
     * after a visible popup is dismissed.
     */
    public synchronized void dismissSnackBar(){
        if(mHandler != null)
            mHandler.removeCallbacks(dismissSnackBarRunnable);
        if(mSnackBarWindow != null && mSnackBarWindow.isShowing()){
            mSnackBarWindow.dismiss();
            mSnackBarWindow = null;
        }
    }

    public synchronized boolean isSnackBarShowing(){
        return mSnackBarWindow != null && mSnackBarWindow.isShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Base Activity register DateTimeReceiver and OnDateTimeChanged call is responsible for the Activity to handle the DateTime Changes
        registerDateTimeReceiver();

        // Set here and again in onResume and onActivityResult so the controller points at
        // whichever screen is on top.
        AppController.getInstance().setCurrentActivity(this);
        AppController.getInstance().getDeviceMetrics();
    }

    @Override
    protected void onPause() {
        // The shared flag is cleared before the check that runs with a 100 ms delay, so a screen
        // resumed in that time sets AppState.IsAppInForeground back to true in its onResume; music
        // pauses only when no screen came back or background music is off.
        isActivityInForeground = false;
        super.onPause();
        AppState.IsAppInForeground = false;
        ThreadHelper.invokeOnUiThread(() -> {
            Logger.debug(TAG, "onPause ConstantData.IsStartBgMusic:: " + AppState.IsStartBgMusic + ", " + AppState.IsAppInForeground);
            if (!AppState.IsAppInForeground || !AppState.IsStartBgMusic) {
                MusicPlayerManager.getInstance().pauseMusic();
            }
        }, 100L);
        // The internet receiver pairs with registerInternetReceiver in onResume; the timer
        // receiver is dropped here and registered again in onResume.
        unregisterInternetReceiver();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppTimerReceiver);
    }

    @Override
    protected void onResume() {
        isActivityInForeground = true;
        super.onResume();

        Logger.debug(TAG, "onResume " + AppState.IsStartBgMusic);
        Logger.debug(TAG, "orientaion:: bfr " + getResources().getConfiguration().orientation);
        // Invoking setRequestedOrientation() only actually changes the screen orientation if it is truly necessary i.e. when the application wants a different orientation than the current physical orientation.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Logger.debug(TAG, "orientaion:: afr " + getResources().getConfiguration().orientation);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // onWindowFocusChanged repeats this 200 ms after focus returns.
        AppController.getInstance().hideSystemUI(getWindow().getDecorView());

        AppState.IsAppInForeground = true;
        AppController.getInstance().setCurrentActivity(this);
        // Background music resumes only when the shared flag allows it, matching the check in
        // onPause.
        if(AppState.IsStartBgMusic)
            MusicPlayerManager.getInstance().resumeMusic(this);

        registerInternetReceiver();
        // Unregistering first removes the registration made in onStart, so the receiver is held
        // once rather than twice.
        unregisterAppTimerReceiver();
        registerAppTimerReceiver();

        // Catches a timer that ran out while this screen was not listening to timer broadcasts;
        // onTimerFinished clears the flag.
        if (AppState.IS_APP_TIMER_EXPIRED) {
            onTimerFinished();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets the screen hear timer broadcasts from start to stop; onResume re-registers it after
        // onPause dropped it.
        registerAppTimerReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterAppTimerReceiver();
        // A popup left open after the screen stops is closed here along with its pending
        // dismissal.
        dismissSnackBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("111AppTimerAppBaseActivity", "onActivityResult:: requestCode:: " + requestCode + "\t" + "resultCode:: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        AppController.getInstance().setCurrentActivity(this);
        // Results without an intent are ignored for every request code, including the timer and
        // parental ones below.
        if (data == null)
            return;
        else if (requestCode == 20192) {
            if (resultCode == 1804) {
                Logger.info("111AppTimerAppBaseActivity", "setTimeUpActivity onActivityResult:: requestCode:: " + requestCode + "\t" + "resultCode:: " + resultCode);
                NavigationManager.getInstance().setTimeUpActivity(this, true);
            } else if (resultCode == 1803) {
                NavigationManager.getInstance().setTimerActivity(this);
            }
        } else if (requestCode == 20199) {
            if (!getString(R.string.string_English_Locale).equals(ActiveUserType.getLocaleLanguage()))
                LocaleHelper.refreshLocale(this, ActiveUserType.getLocaleLanguage());

            if (resultCode == 1802) {
                NavigationManager.getInstance().setParentalActivity(this, false, 1803);
            }
        } else if (data.getAction() != null && requestCode == 905) {
            if (resultCode == Activity.RESULT_OK) {
                int startCode = -1;
                switch (data.getAction()){
                    case "com.syvinor.START_TIMER":
                        startCode = 0;
                        break;
                    case "com.syvinor.CHANGE_TIMER":
                        startCode = 1;
                        break;
                    case "com.syvinor.STOP_TIMER":
                        startCode = 2;
                        break;
                    case "com.syvinor.BACK_PRESSED":
                        startCode = 3;
                        break;
                }
                String message;
                // Start and change need a minute count; without it the method returns before
                // Spotify is resumed. For 0 or 1 minutes the singular unit is used, so 5 minutes
                // gives the started or changed text, then ": 5" and the plural unit.
                if(startCode == 0 || startCode == 1){
                    if(data.getExtras() == null || !data.getExtras().containsKey("syvinor.param.TIME_MINUTES"))
                        return;
                    int minutes = data.getExtras().getInt("syvinor.param.TIME_MINUTES", 0);
                    String unit = getString(minutes <= 1 ? R.string.txt_min : R.string.txt_mins);
                    String action = data.getAction().equals("com.syvinor.START_TIMER") ? getString(R.string.done_timer_started) : getString(R.string.done_timer_changed);
                    message = action + ": "+ minutes + " " + unit;
                    showSnackBar(message, ContextCompat.getColor(this, LanguageVO.getInstance().mLangGradientColor));
                }else if(startCode == 2) {
                    Logger.info(TAG, "onActivityResult:: requestCode:: " + requestCode + "\t" + "resultCode:: " + resultCode);
                    message = getString(R.string.done_timer_stopped);
                    showSnackBar(message, ContextCompat.getColor(this, LanguageVO.getInstance().mLangGradientColor));
                }
                // Back pressed and unknown actions show no message but still reach this resume
                // call.
                pauseResumeSpotifyMusic(false);
            }
        }
    }

    /**
     * Acts on the Spotify fragment found by its tag; when that fragment is not attached nothing
     * happens.
     */
    private void pauseResumeSpotifyMusic(boolean isPause){
        SpotifyAudioController spotifyController = (SpotifyAudioController) getSupportFragmentManager().findFragmentByTag(SpotifyAudioController.Companion.getTAG());
        if(spotifyController != null){
            if(isPause)
                spotifyController.pauseSpotify();
            else
                spotifyController.resumeSpotify();
        }
    }

    private void registerInternetReceiver() {
        // Subclasses may opt out of internet events through unregisterInternetEvents()
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if (canRegisterInternetEvents) {
            registerReceiver(mInternetReceiver, filter);
        }
    }

    /**
     * Once cleared, later onResume calls register nothing and onPause skips unregistering; nothing
     * here sets the flag back to true.
     */
    public void unregisterInternetEvents() {
        canRegisterInternetEvents = false;
    }

    private void unregisterInternetReceiver() {
        if (canRegisterInternetEvents) {
            try {
                // Android throws IllegalArgumentException when the receiver is not registered; it
                // is caught and printed so onPause continues.
                unregisterReceiver(mInternetReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateWatchCountWhileCameOnline(boolean isBackOnline){
        // Runs only on the move from not-active to active as seen by this screen, because
        // activityLastInternetState is synced only after this check.
        if(activityLastInternetState != INTERNET_STATE_ACTIVE && isBackOnline) {
            // In per-session mode each upload is sent once per session through shared AppState
            // flags; the else-if lets one call send only one of them, the watch count first when
            // the LocalStockUpload key exists.
            if(AppConfig.getInstance().isVideoAnanlyticsBySession()){
                if(!AppState.mEverySessionWatchCountUpdated && PreferenceData.getInstance().IsKeyContains("LocalStockUpload")) {
                    AppState.mEverySessionWatchCountUpdated = true;
                    VolleyRequestManager.getInstance().sendWatchCountToServer();
                }else if(!AppState.mEverySessionLearningAnalyticsUpdated) {
                    new TrackUploadTask().execute();
                    AppState.mEverySessionLearningAnalyticsUpdated = true;
                }
            }else if (PreferenceData.getInstance().IsKeyContains("***viewedcounttimestamkey*&&&*")) {
                long numDays = (System.currentTimeMillis() - PreferenceData.getInstance().getTimeStamp("***viewedcounttimestamkey*&&&*")) / 86400000L;
                if (numDays > 0) {
                    VolleyRequestManager.getInstance().sendWatchCountToServer();
                }
            }
        }
    }

    /**
     * Called by the receiver below and, as the task's listener, by ActiveInternetTask; a subclass
     * override skips the upload and resync unless it calls super.
     */
    @Override
    public void OnNetworkChanged(boolean isNetworkActive) {
        Logger.debug(TAG, "Internet:: base -> " + isNetworkActive);
        updateWatchCountWhileCameOnline(isNetworkActive);
        if(!isNetworkActive)
            appLastConnectedNetwork = "";
        // Resyncing after the upload check is what makes that check compare against the state from
        // before this change.
        activityLastInternetState = appLastInternetState;
    }

    /**
     * Registered with the system rather than LocalBroadcastManager, and only between onResume and
     * onPause.
     */
    private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;
            Logger.debug(TAG, "onReceive():: " + intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo activeNetworkInfo = null;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                }
                // isConnectedOrConnecting is also true for a network still connecting, so such a
                // network takes this branch too.
                if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                    Logger.info(TAG, "Internet:: extrainfo:: " + activeNetworkInfo.getExtraInfo());
                    Logger.info(TAG, "Internet:: isConnectedOrConnecting");

                    /**
                     * While Internet Flips between Open and Off, constraint will be satisfied only once
                     **/
                    if (appLastInternetState != INTERNET_STATE_ACTIVE) {
                        Logger.info(TAG, "Internet:: isConnectedOrConnecting -> checking network");
                        startBgInternetTask();
                    }
                    /**
                     * Already online: notify this activity if its state lags behind the app state,
                     * or recheck the connection when the active network has changed
                     **/
                    else if (activeNetworkInfo.getExtraInfo() == null || appLastConnectedNetwork.equals(activeNetworkInfo.getExtraInfo())) {
                        // For example, with the app state ACTIVE and this screen still INACTIVE,
                        // the screen gets OnNetworkChanged(true), uploads pending counts and
                        // copies ACTIVE.
                        if (appLastInternetState != activityLastInternetState) {
                            Logger.info(TAG, "Internet:: Connected -> send OnNetworkChanged(true)");
                            OnNetworkChanged(true);
                        } else {
                            Logger.info(TAG, "Internet:: Connected -> do nothing");
                            //Do nothing
                        }
                    } else {
                        // A different network name reports offline first, which clears the stored
                        // network name, then starts a new check for the new network.
                        OnNetworkChanged(false);
                        startBgInternetTask();
                    }
                    // Stored after every connected broadcast, so the next broadcast compares
                    // against this network; a missing name is stored as empty.
                    appLastConnectedNetwork = activeNetworkInfo.getExtraInfo() != null ? activeNetworkInfo.getExtraInfo() : "";


                } else {
                    Logger.info(TAG, "Internet:: not Connected -> OnNetworkChanged(false)");
                    // Going offline sets the shared state directly, without a background check.
                    appLastInternetState = INTERNET_STATE_INACTIVE;
                    OnNetworkChanged(false);
                }
            }
        }
    };


    // Bg Task Method
    public void startBgInternetTask() {
        // Any running check is cancelled first, so each screen keeps at most one check in flight.
        if (activeInternetTask != null && !activeInternetTask.isCancelled())
            activeInternetTask.cancel(true);

        activeInternetTask = new ActiveInternetTask(this);
        activeInternetTask.execute();

    }

    private void registerAppTimerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("syvinor.TIME_TICK");
        filter.addAction("syvinor.TIME_COMPLETE");
        // Timer broadcasts are local to the app, unlike the connectivity and date receivers which
        // are registered with the system.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mAppTimerReceiver, filter);
    }

    private void unregisterAppTimerReceiver() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mAppTimerReceiver);
    }

    private BroadcastReceiver mAppTimerReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("111AppTimerAppBaseActivity", "onReceive:: intent.getAction():: " + intent.getAction());
            if (intent.getAction() == null)
                return;
            switch (intent.getAction()) {
                case "syvinor.TIME_TICK":
                    handleTimeTick(context, intent);
                    break;
                case "syvinor.TIME_COMPLETE":
                    onTimerFinished();
                    break;

            }
        }
    };

    /**
     * A tick whose current minutes still equal the start minutes is skipped; when the current
     * value is 2, a sound plays and a snack bar shows the minutes in the gradient color.
     */
    private void handleTimeTick(Context context, Intent intent) {
        int startMinutes = intent.getIntExtra("syvinor.param.TIME_START_MINUTES", 0);
        int currentMinutes = intent.getIntExtra("syvinor.param.TIME_MINUTES", 0);
        if(startMinutes == currentMinutes)
            return;

        if(currentMinutes == 2) {
            SoundService.Companion.playSound(context, R.raw.last_5_mins);
            String message =  getString(R.string.txt_timer_duration) +": "+ currentMinutes + " " +getString(R.string.txt_mins);
            showSnackBar(message, ContextCompat.getColor(this, LanguageVO.getInstance().mLangGradientColor));
        }

    }

    /**
     * Ignored once the screen is finishing or destroyed; otherwise Spotify is paused and the
     * expired flag is cleared before navigating, so a later onResume does not open the time-up
     * screen again.
     */
    public void onTimerFinished() {
        if(isFinishing() || isDestroyed()) return;

        pauseResumeSpotifyMusic(true);
        AppState.IS_APP_TIMER_EXPIRED = false;
        NavigationManager.getInstance().setTimeUpActivity(this, true);
    }

    /**
     * Runs before onCreate, so the locale is chosen here and the base context is wrapped with it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        // Locale
        if (!PreferenceData.getInstance().IsKeyContains("com.syvinor.nurseryrhymespro.app_localization_lang")) {
            List<String> localizationCodes = Arrays.asList(LanguageVO.getInstance().LoadedLocalizationCode);
            String systemLanguage = Locale.getDefault().getLanguage();
            if (localizationCodes.contains(systemLanguage))
                ActiveUserType.setLocaleLanguage(systemLanguage);
            else
                ActiveUserType.setLocaleLanguage(LanguageVO.getInstance().LocalizationCode[0]);

            // The video language is derived from the locale only if none is saved yet.
            if (!PreferenceData.getInstance().IsKeyContains(ActiveUserType.LANGUAGE_kEY))
                ActiveUserType.setLanguage(LanguageDataHelper.getInstance().getLanguageIFromLocalizationCode(ActiveUserType.getLocaleLanguage()));

            // The locale's position in LocalizationCode picks the matching entry of
            // languageIdsList, so both arrays must be in the same order.
            int selectedLanguage = Arrays.asList(LanguageVO.getInstance().LocalizationCode).indexOf(ActiveUserType.getLocaleLanguage());
            String selectedLanguageId = LanguageVO.getInstance().languageIdsList[selectedLanguage];

            // Both first-launch choices are reported as analytics events, one for the app language
            // and one for the video language.
            AnalyticsTracker.Companion.getInstance().setEventName("AppLanguage")
                    .setId(selectedLanguageId)
                    .setVariant("App First Launch")
                    .startTracking();
            AnalyticsTracker.Companion.getInstance().setEventName("VideoLanguage")
                    .setId(ActiveUserType.getLanguage())
                    .setVariant("App First Launch")
                    .startTracking();

        }

        Logger.info(TAG,"attachBaseContext:: "+ ActiveUserType.getLanguage() +", "+ ActiveUserType.getLocaleLanguage());
        AppState.isLocaleCBAndLearning = false;

        Context context = LocaleHelper.refreshLocale(newBase, ActiveUserType.getLocaleLanguage());
        super.attachBaseContext(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All pending snack bar and focus callbacks are dropped before the handler is nulled, so
        // none run on the destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        // The date-time receiver registered in onCreate is released here, so it listens for the
        // whole activity lifetime, not just while resumed.
        unregisterDateTimeReceiver();

        if (activeInternetTask != null && !activeInternetTask.isCancelled())
            activeInternetTask.cancel(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.info(TAG, "onWindowFocusChanged:: " + hasFocus);
        // The 200 ms delay and the finishing check apply to each focus gain, such as after a
        // dialog closes.
        if (hasFocus && getWindow() != null && getWindow().getDecorView() != null) {
            mHandler.postDelayed(() -> {
                if(isFinishing() || isDestroyed()) return;
                AppController.getInstance().hideSystemUI(getWindow().getDecorView());
            }, 200L);
        }
    }

    /**
     * An existing loader with this id is destroyed and restarted with the new args; for a new id
     * only initLoader runs. forceLoad makes the loader load even when it would otherwise keep
     * earlier data.
     */
    public void loader(int loader_id, Bundle args, LoaderManager.LoaderCallbacks callbacks){
        if(LoaderManager.getInstance(this).getLoader(loader_id)!= null){
            LoaderManager.getInstance(this).destroyLoader(loader_id);
            LoaderManager.getInstance(this).restartLoader(loader_id, args, callbacks).forceLoad();
        }

        LoaderManager.getInstance(this).initLoader(loader_id, args, callbacks).forceLoad();
    }

    //-----Date Time Receiver and Method-------
    private void registerDateTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        if (canRegisterDateTimeEvents) {
            registerReceiver(mDateTimeReceiver, filter);
        }
    }

    private void unregisterDateTimeReceiver() {
        if (canRegisterDateTimeEvents) {
            unregisterReceiver(mDateTimeReceiver);
        }
    }

    private BroadcastReceiver mDateTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;
            switch (intent.getAction()) {
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_DATE_CHANGED:
                    // The global flag is set before the hook runs, so subclasses already see it in
                    // OnDateTimeChanged.
                    config.AppConfig.isDeviceTimeChanged = true;
                    OnDateTimeChanged();
                    break;
            }
        }

    };

    /**
     * Empty hook for subclasses, called when the device time or date changes.
     */
    public void OnDateTimeChanged() {

    }

    /**
     * False from the start of onPause until the next onResume.
     */
    public boolean isActivityInForeground() {
        return isActivityInForeground;
    }
}
