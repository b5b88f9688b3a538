/*
 * Hosts the video player fragment and decides whether the user currently counts as paid or free.
 * Back presses, hardware keys and activity results are mostly forwarded to the fragment held in
 * mVideoPlayerFragment. Whenever the activity resumes, the network changes or the device clock
 * changes, validateSubscriptionWhileEnterOnApp registers this activity with TimestampHelper. The
 * resulting AppLastActiveTimeStamp callback checks whether the device clock has gone backwards,
 * then subscriptionValidation reads the stored subscription records and sets the paid flag,
 * user-type preferences and the fragment's black layer. Static AppConfig and AppState flags carry
 * pending work across the background and foreground transitions.
 */
package com.syvinor.nurseryrhymespro.activity;

import notification.LocalNotificationHelper;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.fragment.VideoPlayerFragments;
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.PlaybackState;
import com.syvinor.nurseryrhymespro.timer.TriggerScheduler;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.TimestampHelper;

import listener.DialogButtonListener;

import app.layout.NavigationManager;
import app.layout.PlistManager;
import app.layout.SubscriptionManager;

import config.AppConfig;
import logging.Logger;
import state.AppState;

import java.util.ArrayList;
import java.util.Map;

import app.billing.model.PurchaseInfo;
import app.billing.model.SubscriptionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements TimestampHelper.TimestampCallback so that AppLastActiveTimeStamp receives the time
 * after validateSubscriptionWhileEnterOnApp registers this activity; the fragment view-created
 * callback is an empty no-op here.
 */
public class VideoPlayerActivity extends AppBaseActivity implements TimestampHelper.TimestampCallback, DialogButtonListener, VideoPlayerFragments.OnViewCreatedListener {
    public static final String LOG = "VideoPlayerActivity";
    /**
     * Bundle extra read from the launching intent in setUpView; its whole content becomes the
     * fragment's arguments.
     */
    public static final String VP_PROPERTY_BUNDLE_KEY = "player_property";
    public static final String VP_VIDEO_ID_KEY = "videoId";
    public static final String VP_PLAYING_FROM_KEY = "playingFromKey";
    public static final String VP_RECOMMENDED_LIST_KEY = "isRecommendedList";
    public static final String VP_PROPERTY_LANGUAGE_KEY = "player_language";
    public static final String VP_PLAYLIST_KEY = "myPlaylist";
    /**
     * Static flag read by onBackPressed: while it is true, back presses are swallowed with no
     * sound and no navigation.
     */
    public static boolean IsAdMobVisible = false;
    public VideoPlayerFragments mVideoPlayerFragment;
    /**
     * Static, so it outlives the instance; reset to false on each onCreate and whenever
     * OnNetworkChanged reports that the network is back.
     */
    public static boolean isStreamingVideoWithPlayIcon = false;

    /**
     * Checks run in priority order: an open active-internet view consumes the back press first,
     * then the fragment lock, then the ad flag. super is never called, so back only leaves through
     * the fragment's homeIconPressed.
     */
    @Override
    public void onBackPressed() {

        if(SubscriptionManager.getInstance().getSubscriptionValidation().checkActiveInternetViewShown(this))
            return;

        if (mVideoPlayerFragment.isLockEnabled)
            return;

        if (!IsAdMobVisible) {
            SoundManager.playSound(R.raw.click_sound);
            mVideoPlayerFragment.homeIconPressed();
        }
    }

    /**
     * Process-wide static holder for the remote-media flag and the current video name; values
     * persist across activity instances until overwritten.
     */
    public static class PlayingMediaState {

        private static boolean isMediaAvailable = false;

        private static String mPlayingVideoName;

        public static void setIsRemoteMediaAvailable(boolean isMediaAvailable) {
            PlayingMediaState.isMediaAvailable = isMediaAvailable;
        }

        public static boolean isRemoteMediaAvailable() {
            return isMediaAvailable;
        }

        public static void setPlayingVideoName(String playingVideoName) {
            mPlayingVideoName = playingVideoName;
        }

        public static String getPlayingVideoName() {
            return mPlayingVideoName;
        }
    }


    /**
     * On a fresh launch the fragment is created by setUpView; after recreation the fragment
     * manager has already restored it, so it is looked up instead.
     */
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_video_player);
        isStreamingVideoWithPlayIcon = false;
        // finish() only requests closing; the remaining setup below still runs during this call.
        if(AppDataStore.getInstance().getPlistData() == null) {
            finish();
        }
        // Starts each player session with an empty list of already-shown second positions.
        AppDataStore.getInstance().mSecondPosShowedList.clear();
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // Session counter: with no stored key the value becomes 1; with a stored 3 it becomes 4.
        int videoSessionCount = 1;
        PreferenceData preferenceData = PreferenceData.getInstance();
        if(preferenceData.IsKeyContains("video_session_count")) {
            videoSessionCount = PreferenceData.getInstance().getData("video_session_count") + 1;
        }

        preferenceData.setData("video_session_count", videoSessionCount);

        // A saved state means the fragment was re-added automatically; adding another in setUpView
        // would stack a second player in R.id.video_player.
        if (arg0 != null) {
            mVideoPlayerFragment = (VideoPlayerFragments) getSupportFragmentManager().findFragmentById(R.id.video_player);
        }
        if (mVideoPlayerFragment == null) {
            setUpView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Arguments must be attached before commit so the fragment sees the video details when it is
     * created. Any exception is only printed.
     */
    private void setUpView() {
        try {
            mVideoPlayerFragment = new VideoPlayerFragments();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);
            ft.add(R.id.video_player, mVideoPlayerFragment);
            Bundle playerBundle = getIntent().getBundleExtra(VP_PROPERTY_BUNDLE_KEY);
            mVideoPlayerFragment.setArguments(playerBundle);
            // this will commit the fragment with video details
            ft.commit();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * The transition override is applied right after super.finish() so the close animation
     * replaces the default one.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.activity_after_no_change_animation, R.anim.activity_after_close_animation);
    }

    /**
     * Results for request codes 20192, 20199 and 905 are ignored. The parental branch matches on
     * requestCode, while the 20184 branch matches on resultCode. Example: PARENTAL_RESULT with
     * RESULT_CANCELED leads to parentalResult(false). Any other result refreshes the fragment's
     * video list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug(LOG, "onActivityResult requestCode:: " + requestCode + ", resultCode:: " + resultCode);

        if (requestCode != 20192
                && requestCode != 20199
                && requestCode != 905) {

            if (requestCode == AppState.PARENTAL_RESULT) {
                if (resultCode == RESULT_OK)
                    mVideoPlayerFragment.parentalResult(true);
                else
                    mVideoPlayerFragment.parentalResult(false);
            } else if (20184 == resultCode){
                // The 20184 result is passed on through NavigationManager only for users who are
                // not subscribed.
                if (!ActiveUserType.isSubscribedUser()){
                    NavigationManager.getInstance().setActivityResult(this, 20184);
                }
            } else {
                if (mVideoPlayerFragment != null)
                    mVideoPlayerFragment.refreshVideoList();
            }
        }
    }

    @Override
    public void onVideoFragmentViewCreated() {
    }

    /**
     * Playback state is cleared before super.onDestroy(); the fragment's own teardown runs after
     * it.
     */
    @Override
    protected void onDestroy() {
        Logger.debug(LOG, "onDestroy");
        PlaybackState.getInstance().clearInstance();
        clearReferences();
        super.onDestroy();

        if (mVideoPlayerFragment != null)
            mVideoPlayerFragment.onDestroyFunction();
    }

    private void clearReferences() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume() so that resume handling does not restart background music;
        // the music player is also paused explicitly so it does not play over the video.
        AppState.IsStartBgMusic = false;
        super.onResume();

        MusicPlayerManager.getInstance().pauseMusic();

        // Delayed by 100 ms. It consumes the pending flag that OnNetworkChanged or
        // OnDateTimeChanged set while the app was in the background, and then revalidates the
        // subscription once.
        ThreadHelper.invokeOnUiThread(() -> {
            Logger.debug(LOG, "onResume isDeviceTimeChanged " + AppConfig.isDeviceTimeChanged);
            Logger.debug(LOG, "onResume isNetworkDialogNeedToShown " + AppConfig.isNetworkDialogNeedToShown);
            Logger.debug(LOG, "onResume isInternetConnectionStatus " + AppConfig.isInternetConnectionStatus);
            if (AppConfig.isNetworkDialogNeedToShown) {
                AppConfig.isNetworkDialogNeedToShown = false;
                validateSubscriptionWhileEnterOnApp();
            }
        }, 100);

        TriggerScheduler.PendingTrigger(this);

        // The notification video id is cleared before playback starts, so a later resume does not
        // play the same video again.
        runOnUiThread(() -> {
            Logger.debug(LOG, "mLocalNotifyVideoId ");
            if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                String videoId = AppState.LocalNotificationVideoId;
                AppState.LocalNotificationVideoId = null;
                LocalNotificationHelper.Companion.getInstance().LocalVideoNotifyPlayVideo(videoId, false);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Download progress is persisted on every pause so it survives if the process is killed.
        saveConstantData2Preference();
        clearReferences();
    }

    /**
     * Closes the no-internet view only when a connection exists. The subscription check itself
     * continues in AppLastActiveTimeStamp once TimestampHelper delivers a time.
     */
    private void validateSubscriptionWhileEnterOnApp() {

        if (NetworkInfoHelper.getInstance().checkInternetConnection(this)) {
            SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveInternetView(this);
        }

        TimestampHelper.getInstance().setCallbackMethod(this, this);
    }

    /**
     * The feed is a JSON array of single-key objects shaped like {id: {purchaseTime, expiryTime,
     * gracePeriodTime, purchaseToken, paymentState}}. The first key of each object is used as the
     * subscription id and looked up in the property table. Entries with no matching table record
     * are skipped.
     */
    private void subscriptionValidation(long timeValue) {

        try {

            String subscriptionFeedData = PlistManager.getInstance().readSubscriptionTSFile(AppController.getInstance().getCurrentActivity());

            if (subscriptionFeedData != null) {

                JSONArray entry = new JSONArray(subscriptionFeedData);

                for (int i = 0; i < entry.length(); i++) {

                    JSONObject detailsObject = entry.getJSONObject(i);
                    String subscriptionId = detailsObject.names().get(0).toString();

                    //get subscription object from map
                    SubscriptionInfo subData = (SubscriptionInfo) AppDataStore.getInstance().getSubscriptionPropertyTable().get(subscriptionId);

                    if (subData != null) {

                        // The feed key must equal the lowercased stored ID: a key "abc" matches ID
                        // "ABC", but a key "ABC" does not.
                        if (subscriptionId.equals(subData.getID().toLowerCase())) {

                            // The opt* readers fall back to defaults when a field is missing, so a
                            // missing expiryTime reads as 0 and any positive timeValue then counts
                            // as expired.
                            subData.setPurchaseTime(detailsObject.getJSONObject(detailsObject.names().get(0).toString()).optLong("purchaseTime"));
                            subData.setExpiryTime(detailsObject.getJSONObject(detailsObject.names().get(0).toString()).optLong("expiryTime"));
                            subData.setGracePeriod(detailsObject.getJSONObject(detailsObject.names().get(0).toString()).optString("gracePeriodTime"));
                            subData.setPurchaseToken(detailsObject.getJSONObject(detailsObject.names().get(0).toString()).optString("purchaseToken"));
                            subData.setPaymentState(detailsObject.getJSONObject(detailsObject.names().get(0).toString()).optInt("paymentState"));

                            // The comparison is strict. Example: expiry 1000 with time 1500 gives
                            // FREE, and time 1000 still gives PAID.
                            if (timeValue > subData.getExpiryTime()) {
                                //FREE condition
                                AppConfig.PaidSubscriptionIsAvailable = false;

                                // The category must be stored before ResetUserType runs, because
                                // ResetUserType reads it back to set the user flags.
                                PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
                                ResetUserType();

                                NavigationManager.getInstance().setSubscriptionActivity(this, true);
                            } else {
                                //PAID condition
                                AppConfig.PaidSubscriptionIsAvailable = true;

                                PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "PAID");
                                ResetUserType();
                                Logger.debug(LOG, "SubscriptionValidation 12 PaidSubscriptionIsAvailable check isStreamingUrl " + PlaybackState.getInstance().isStreamingUrl());

                                // For paid users, the black layer is removed when online or when
                                // the current video is local. It is shown only when offline while
                                // playing a streaming URL.
                                if (NetworkInfoHelper.getInstance().checkInternetConnection(this)) {
                                    mVideoPlayerFragment.setBlackLayer(false);
                                    mVideoPlayerFragment.setNetworkChangedListener(true);
                                    Logger.debug(LOG, "SubscriptionValidation 12 PaidSubscriptionIsAvailable internet on ");
                                } else {
                                    Logger.debug(LOG, "SubscriptionValidation 12 PaidSubscriptionIsAvailable internet off");
                                    if (PlaybackState.getInstance().isStreamingUrl()) {
                                        Logger.debug(LOG, "setNetworkChangedListener CheckPathAndPlayVideo internet off activity");
                                        Logger.debug(LOG, "setNetworkChangedListener setBlackLayer2");
                                        mVideoPlayerFragment.setNetworkChangedListener(false);
                                        mVideoPlayerFragment.setBlackLayer(true);
                                    } else {
                                        Logger.debug(LOG, "SubscriptionValidation 12 PaidSubscriptionIsAvailable internet off downloaded video");
                                        mVideoPlayerFragment.setBlackLayer(false);
                                        mVideoPlayerFragment.setNetworkChangedListener(true);
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                //FREE condition
                Logger.debug(LOG, "SubscriptionValidation final value");
                // A missing subscription file is treated as the free case.
                AppConfig.PaidSubscriptionIsAvailable = false;

                PreferenceData.getInstance().setStringData("previousSubsCategoryKey", "FREE");
                ResetUserType();

                if (ActiveUserType.isSubscribedUser()) {
                    NavigationManager.getInstance().setSubscriptionActivity(AppController.getInstance().getCurrentActivity(), true);
                }
            }
        } catch (Exception exp) {
            // A parse failure stops the loop, but entries already processed keep the state they
            // set.
            exp.printStackTrace();
        }
    }

    /**
     * In the foreground, the pending flag is cleared and validation runs now. A lost connection is
     * ignored while the internet dialog is already up. In the background, only the pending flag is
     * set, for onResume to act on.
     */
    @Override
    public void OnNetworkChanged(boolean isNetwork) {
        super.OnNetworkChanged(isNetwork);
        Logger.debug(LOG,"OnNetworkChanged video 1 " + isNetwork + ", "+  AppState.mInternetDialogIsShown);

        if (AppState.IsAppInForeground) {
            AppConfig.isNetworkDialogNeedToShown = false;
            if (!isNetwork) {
                Logger.debug(LOG,"OnNetworkChanged mInternetDialogIsShown 1 " + AppState.mInternetDialogIsShown);
                if (AppState.mInternetDialogIsShown) return;
            } else {
                isStreamingVideoWithPlayIcon = false;
            }

            validateSubscriptionWhileEnterOnApp();
        } else {
            AppConfig.isNetworkDialogNeedToShown = true;
        }
    }

    @Override
    public void onCancelBtnClickListener(int dialogStatus) {

    }

    /**
     * Guards against a rolled-back device clock before validating. Example: current 100 with a
     * stored last-active 150 marks the time invalid, may show the date-and-time dialog, and
     * returns without validation; current 200 stores 200 and validates.
     */
    @Override
    public void AppLastActiveTimeStamp(long timeStamp) {

        AppConfig.mCurrentTimeStamp = timeStamp;
        Logger.debug(LOG, "SubscriptionValidation1 mCurrentTimeStamp ---> " + AppConfig.mCurrentTimeStamp);

        if (PreferenceData.getInstance().IsKeyContains("ApplicationLastOpenedLocalTimeStamp")) {
            // The stored last-open time becomes the reference that the current time must not fall
            // below.
            AppConfig.mAppLastActiveTimeStamp = PreferenceData.getInstance().getTimeStamp("ApplicationLastOpenedLocalTimeStamp");
            Logger.debug(LOG, "SubscriptionValidation2 mAppLastActiveTimeStamp is exist ---> " + AppConfig.mAppLastActiveTimeStamp);
            Logger.debug(LOG, "SubscriptionValidation lastttt " + TimestampHelper.getInstance().convertTimeStampToDate(AppConfig.mAppLastActiveTimeStamp, 2));
        }

        // With a network timestamp, the stored network time replaces the reference and the
        // rollback check is skipped entirely.
        if (AppConfig.isNetworkTimeStamp) {
            AppConfig.mAppLastActiveTimeStamp = PreferenceData.getInstance().getTimeStamp("currentNetworkTimeStamp");
            PreferenceData.getInstance().setTimeStamp("ApplicationLastOpenedLocalTimeStamp", AppConfig.mAppLastActiveTimeStamp);
            Logger.debug(LOG, "SubscriptionValidation2 mAppLastActiveTimeStamp is exist ---> " + "isNetworkTimeStamp");
        } else {

            Logger.debug(LOG, "SubscriptionValidation  current " + TimestampHelper.getInstance().convertTimeStampToDate(AppConfig.mCurrentTimeStamp, 2));
            Logger.debug(LOG, "SubscriptionValidation lasttt " + TimestampHelper.getInstance().convertTimeStampToDate(AppConfig.mAppLastActiveTimeStamp, 2));

            if (AppConfig.mCurrentTimeStamp < AppConfig.mAppLastActiveTimeStamp) {
                AppConfig.mDeviceTimeIsInvalid = true;
                Logger.debug(LOG, "SubscriptionValidation5 else  mDeviceTimeIsInvalid ---> " + AppConfig.mDeviceTimeIsInvalid);

                // Paid users always get the dialog and a paused video. Users whose previous
                // session was paid get them only when in the foreground and when no dialog is
                // already showing. Both cases set mInternetDialogIsShown, which OnNetworkChanged
                // checks later.
                if (AppConfig.PaidSubscriptionIsAvailable) {
                    SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, getString(R.string.lbl_home_no_internet_error_title_message),
                            getString(R.string.lbl_home_date_and_time_network_info1), getString(R.string.lbl_home_date_and_time_network_info2), getString(R.string.ok), "", null, 1027);
                    AppState.mInternetDialogIsShown = true;
                    mVideoPlayerFragment.pause();
                } else if (PreferenceData.getInstance().getBooleanData("PreviousSessionPaid") && AppState.IsAppInForeground && !AppState.mInternetDialogIsShown) {
                    SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(this, getString(R.string.lbl_home_no_internet_error_title_message),
                            getString(R.string.lbl_home_date_and_time_network_info1), getString(R.string.lbl_home_date_and_time_network_info2), getString(R.string.ok), "", null, 1027);
                    mVideoPlayerFragment.pause();
                    AppState.mInternetDialogIsShown = true;
                }
                // device time went backwards: skip subscription validation
                return;
            } else {
                // Advancing the stored reference only on a valid time means that a later rollback
                // below this value will be detected.
                PreferenceData.getInstance().setTimeStamp("ApplicationLastOpenedLocalTimeStamp", AppConfig.mCurrentTimeStamp);
                Logger.debug(LOG, "SubscriptionValidation5 else CURRENT_LOCAL_TIMESTAMP_KEY ---> " + timeStamp);
            }
        }

        // Reached only when the clock check passed or a network timestamp was used.
        subscriptionValidation(AppConfig.mCurrentTimeStamp);
    }

    /**
     * Follows the same pattern as OnNetworkChanged: validate now when in the foreground, or leave
     * the flag for onResume.
     */
    @Override
    public void OnDateTimeChanged() {
        if (AppState.IsAppInForeground) {
            AppConfig.isDeviceTimeChanged = false;
            AppConfig.isNetworkDialogNeedToShown = false;

            validateSubscriptionWhileEnterOnApp();
        } else {
            AppConfig.isNetworkDialogNeedToShown = true;
        }
    }

    @Override
    public void onDialogDownloadBtnClickListener(int dialogType) {
        // Only dialog type 22052017 leads to the subscription screen; other dialog types do
        // nothing.
        if (dialogType == 22052017) {
            NavigationManager.getInstance().setSubscriptionActivity(this, true);
        }
    }

    /**
     * Converts the stored category into user-type flags. "PAID" sets the subscribed flags and also
     * sets the promo flag when the active record's ID matches the trial-period ID, ignoring case.
     * Any other value, "FREE" included, sets the free flags and clears the promo flag.
     */
    private void ResetUserType() {

        String previousSubsCategory = PreferenceData.getInstance().getStringData("previousSubsCategoryKey");
        boolean paidVersion = previousSubsCategory.equals("PAID");

        if (paidVersion) {

            PurchaseInfo subscriptionInfo = AppDataStore.getInstance().getActiveSubscriptionRecord();

            if (subscriptionInfo.getID().equalsIgnoreCase("com.syvinor.trialperiod")) {
                PreferenceData.getInstance().setBooleanData(ActiveUserType.PROMO_CODE_USER_kEY, true);
            }

            PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
            PreferenceData.getInstance().setBooleanData("freeUserKey", false);

        } else {

            PreferenceData.getInstance().setBooleanData("subscribeUserKey", false);
            PreferenceData.getInstance().setBooleanData("freeUserKey", true);

            PreferenceData.getInstance().setBooleanData(ActiveUserType.PROMO_CODE_USER_kEY, false);
        }

        Logger.debug(LOG, "SubscriptionValidation ResetUserType " + paidVersion + ", " + ActiveUserType.isFreeUser() + ", " + ActiveUserType.isSubscribedUser());
    }

    /**
     * Copies each download-progress entry into preferences under the same key; a null or empty map
     * writes nothing.
     */
    private void saveConstantData2Preference() {

        if (AppState.mVideoDownloadProgressMap != null && AppState.mVideoDownloadProgressMap.size() > 0) {
            for (Map.Entry<String, Integer> entry : AppState.mVideoDownloadProgressMap.entrySet()) {
                PreferenceData.getInstance().setData(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent mEvent) {

        // Power and menu key events are consumed by returning true. On power, the fragment is also
        // told the button was pressed; every other key goes to the default handling.
        if (mEvent.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            if(mVideoPlayerFragment != null)
                mVideoPlayerFragment.SetPowerButtonPressed();
            return true;
        }else if (mEvent.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, mEvent);
    }

    /**
     * Asks the fragment to reapply its player state from its play-mode flag; does nothing if no
     * fragment exists.
     */
    public void pushDialogClose() {
        if (mVideoPlayerFragment != null)
            mVideoPlayerFragment.onPlayerStateUsingPlayModeFlag();
    }

    /**
     * Forwards the list only when a fragment exists. videoIDList must be non-null, because it is
     * logged with toString before being passed on.
     */
    public void refreshLocalNotifyVideoList(ArrayList<String> videoIDList, boolean needToTrack) {

        if (mVideoPlayerFragment != null) {
            Logger.debug(LOG, "refreshLocalNotifyVideoList video 1 " + videoIDList.toString());
            mVideoPlayerFragment.refreshLocalNotifyVideoList(videoIDList, needToTrack);
        }
    }
}
