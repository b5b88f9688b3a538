/*
 * Runs the launch screen: it plays a loading video, gets storage permission, then builds the app's
 * startup data before handing control back through NavigationManager with result 20181. Once
 * permission is granted, a chain of Volley callbacks runs in order: an optional most-watched
 * request, the trending list, the config API, an optional encrypted plist download, and finally
 * parsing of the plist into AppDataStore, AppConfig and the subscription tables. Network steps
 * fall back to cached files, and the plist falls back to a bundled raw resource, so the chain can
 * also finish offline. Parsing ends by registering for a timestamp callback, which checks device
 * time and stored purchases and then calls CallNavigationToActivity. isScreenON, isCompletion and
 * the dataFetched preference together ensure navigation happens once, either from a delayed
 * runnable or from onResume.
 */
package com.syvinor.nurseryrhymespro.activity;

import crypto.EncryptDecrypt;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.learning.manager.LanguageDataLoader;
import com.syvinor.nurseryrhymespro.model.AppConfig;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.LanguageDataHelper;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.model.PlistAdConfig;
import com.syvinor.nurseryrhymespro.model.VideoQualitySettings;
import com.syvinor.nurseryrhymespro.player.PlayerManager;
import com.syvinor.nurseryrhymespro.player.PlayerWrapper;
import com.syvinor.nurseryrhymespro.roomdb.MyListModel;
import com.syvinor.nurseryrhymespro.roomdb.MyListViewModel;
import com.syvinor.nurseryrhymespro.service.LocalNotificationReceiver;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.CustomAd;
import com.syvinor.nurseryrhymespro.utility.ListConverter;
import com.syvinor.nurseryrhymespro.utility.SpotifyDataHolder;
import com.syvinor.nurseryrhymespro.utility.SpotifyMusic;
import com.syvinor.nurseryrhymespro.utility.InAppEvent;
import com.syvinor.nurseryrhymespro.utility.StrictModeUtils;
import com.syvinor.nurseryrhymespro.utility.TimestampHelper;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.RecommendedVideo;
import com.syvinor.nurseryrhymespro.utility.RegistrationWorker;
import com.syvinor.nurseryrhymespro.utility.CustomAdHolder;
import com.syvinor.nurseryrhymespro.utility.InAppEventHolder;
import com.syvinor.nurseryrhymespro.utility.PlistDataParser;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.PermissionConstants;
import com.syvinor.nurseryrhymespro.volley.ServerConfig;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;
import com.syvinor.nurseryrhymespro.AsyncTask.UpdateNewVideosToPlistTask;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.firebase.messaging.FirebaseMessaging;

import listener.DialogButtonListener;

import app.layout.PlistManager;
import app.layout.NavigationManager;
import app.layout.AnalyticsTracker;
import app.layout.SubscriptionManager;
import app.layout.LayoutHelper;
import app.ui.ResourceManager;
import app.billing.model.SubscriptionInfo;
import app.billing.model.PurchaseInfo;
import state.AppState;
import logging.Logger;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.Task;

/**
 * Implements the Volley, timestamp, dialog, player and video-update callbacks itself, and passes
 * this as the listener everywhere, so each asynchronous step reports back here and chooses the
 * next one.
 */
public class ConfigDataActivity extends AppBaseActivity implements VolleyRequestManager.VolleyCallback, TimestampHelper.TimestampCallback, DialogButtonListener,
        PlayerManager.PlayerStateListener, UpdateNewVideosToPlistTask.VideosUpdatedListener {
    private static final String LOG = "SplashScreenActivity";

    /**
     * Request types that the Volley callbacks report back; OnSuccessResponse and OnErrorResponse
     * switch on them to choose the next step of the startup chain, so the values must stay
     * distinct.
     */
    private final int CHECK_PLIST_UPDATED = 1;
    private final int CHECK_PLIST_DOWNLOADED = 2;
    private final int CHECK_YOUTUBE_API = 3;
    private final int CHECK_TRENDING_API = 4;
    private final int CHECK_GLOBAL_API = 5;
    private final int CHECK_INAPPEVENT_API = 6;
    /**
     * Base unit for OnTimeOutResponse, which returns five times this value, so requests made with
     * this callback get 5000 ms.
     */
    private final int RequestTimeOutInMS = 1000;
    /**
     * Public static flag that onCreate sets to true; nothing in this class sets it back to false.
     */
    public static boolean isSessionStarted = false;
    /**
     * Request code shared by the runtime permission request and the settings screen opened from
     * the denial dialog; onActivityResult re-runs the permission request when the settings screen
     * returns with it.
     */
    private final int REQUEST_PERMISSIONS = 20;
    /**
     * isScreenON is cleared in onPause and set again by CallNavigationToActivity when the app is
     * in the foreground; isCompletion turns true once the startup chain has finished. onResume
     * uses the pair to navigate when the chain completed while the screen was paused.
     */
    private boolean isScreenON;
    private boolean isCompletion;
    /**
     * Loading-video player and its view, created in initExoPlayerView; the player is released just
     * before navigating away, and the view's children are removed in onDestroy.
     */
    private PlayerWrapper player;
    private StyledPlayerView playerView;
    /**
     * Keys of the config API JSON; they must match the server response exactly, because the opt
     * getters quietly return an empty string or 0 for a key that is missing.
     */
    private final String mFlag = "flag";
    private final String mInfo = "info";
    private final String mJSONInfo = "json_info";
    private final String mZIPInfo = "zip_info";
    private final String mList = "list";
    private final String mSecretData = "data";
    private final String mVersion = "version";
    private final String mVideo_Version = "new_video_version";
    private final String mLearning_New_Version = "learning_whats_new_version";
    private final String mStatusCode = "status_code";
    private final String mThumbnail = "thumb_url";
    private final String mPreviewVideo = "video_preview";
    /**
     * Keys for the per-quality base URLs inside the information object; their values arrive
     * encrypted and are only decrypted in SetEncryptedUrlFromJsonResponse.
     */
    private final String mVideoQualityEdge = "144p_url";
    private final String mVideoQualityLow = "270p_url";
    private final String mMobileVideo = "414p_url";
    private final String mTabVideo = "576p_url";
    private final String mVideoQualityPro = "720p_url";
    private final String mGameUrl = "game_url";
    private final String mActivityCBUrl = "activities_cb_url";
    private final String mHls_url = "hls_url";
    private final String mLearningUrl = "learning_url";
    private final String mLearningZipInfoUrl = "learning_zip_info";
    private final String mNotification_version = "notification_version";
    private final String mLearning_version = "learning_version";

    private final String mInformation = "information";
    /**
     * Preference used as a once-only navigation guard: Initialize sets it to 0, and whichever of
     * the delayed runnable in CallNavigationToActivity or onResume sees 0 first sets it to 1 and
     * navigates.
     */
    private final String PLIST_DATA_FETCHED_KEY = "dataFetched";

    /**
     * Keys inside the list object: when the flag is 1 and the array is non-empty, the array text
     * is written to the more-apps file.
     */
    private final String mMoreAppsFlag = "more_apps_flag";
    private final String mMoreApps = "more_apps";
    /**
     * Created in Initialize and shared by every decrypt step; its secret key is set again before
     * each batch of decrypts because the local key and the server-derived key differ. onDestroy
     * sets it to null.
     */
    private EncryptDecrypt mEncryptDecrypt = null; // initializing the encrypt decrypt library
    private int mTries = 0;


    /**
     * Fallback used by every failure path: a previously saved plist file wins, otherwise the
     * bundled raw copy is used, and that branch writes the copy to the file so the next call takes
     * the first branch.
     */
    private void AccessDataFromSource() {
        if (PlistManager.getInstance().checkPlistIsAvailable(this, PlistManager.getInstance().mPlistFileName)) {

            Logger.debug(LOG, "OnErrorResponse configPlistAPI from file "
                    + isScreenON + ", " + isCompletion);
            ReadPlistFromFileFolder();
        } else {
            Logger.debug(LOG, "OnErrorResponse configPlistAPI from raw folder "
                    + isScreenON + ", " + isCompletion);
            ReadPlistFromRawFolder();
        }
    }

    /**
     * Last step of the startup chain. It marks the chain complete and, 1.5 seconds later on the UI
     * thread, navigates away with result 20181 only if the screen is still on and the dataFetched
     * preference is still 0. If the activity was paused meanwhile, the runnable returns early and
     * onResume navigates instead, because isCompletion is already true by then.
     */
    private void CallNavigationToActivity() {

        VolleyRequestManager.getInstance().setClearInstance();

        isCompletion = true;
        // isScreenON may have been cleared by onPause; it is restored only when the app is in the
        // foreground, otherwise the delayed runnable below returns and onResume handles
        // navigation.
        if (AppState.IsAppInForeground)
            isScreenON = true;
        Logger.debug(
                LOG,
                "NavigationManager called while no internet connections1 isScreenON "
                        + isScreenON);
        Logger.debug(
                LOG,
                "NavigationManager called while no internet connections1 PLIST_DATA_FETCHED_KEY "
                        + PreferenceData.getInstance().getData(PLIST_DATA_FETCHED_KEY));

        ThreadHelper.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isScreenON)
                    return;
                // Setting the key to 1 before navigating keeps onResume from navigating a second
                // time for the same launch.
                if (PreferenceData.getInstance().getData(PLIST_DATA_FETCHED_KEY) == 0) {
                    PreferenceData.getInstance().setData(PLIST_DATA_FETCHED_KEY, 1);

                    Logger.debug(
                            LOG,
                            "NavigationManager called while no internet connections ");
                    releasePlayer(2);
                    NavigationManager.getInstance().setActivityResult(
                            ConfigDataActivity.this, 20181, null);
                }

            }
        }, 1500);

    }

    /**
     * Handles the config API response that OnSuccessResponse routes here under
     * CHECK_PLIST_UPDATED. With status 200 it stores server settings, versions and optional
     * sections, then either downloads the encrypted plist zip (list flag 1), merges new video
     * details, or loads local plist data. Any exception, such as a missing information object or a
     * non-numeric version string, propagates to OnSuccessResponse, whose catch falls back to
     * AccessDataFromSource.
     */
    private void ConfigAPIJSON(String mJsonStr) throws Exception {
        JSONObject mConfigJsonObject = new JSONObject(mJsonStr);
        Logger.debug(LOG, "mConfigJsonObject "
                + mConfigJsonObject.toString());
        // The raw response is cached before its status is checked, so ReadPlistApiFromFileFolder
        // can replay it offline; a cached non-200 response makes that method use the bundled URLs.
        PlistManager.getInstance().writePlistFile(this, mJsonStr, PlistManager.getInstance().mPlistAPIFileName);
        if (mConfigJsonObject.optInt(mStatusCode) == 200) {
            // The data field is the server part of the decryption key;
            // SetEncryptedUrlFromJsonResponse and the zip-info decrypt below append a suffix to it
            // before decrypting.
            ServerConfig.getInstance().setData(
                    mConfigJsonObject.optString(mSecretData));

            ServerConfig.getInstance().setLearning_Zip_info_url(
                    mConfigJsonObject.optString(mLearningZipInfoUrl));

            // The stored learning version is read before it is overwritten, so the comparison
            // below is old against new, and a missing or empty value stores 0. Example: stored 2.0
            // and response "2.5" stores 2.5 and sets learning_zip_info_avail; a later response
            // without the key stores 0, after which any positive version sets the flag again.
            float currentLearningVersion = PreferenceData.getInstance().getVersionData(mLearning_version);
            float learning_version_f = 0;
            if (mConfigJsonObject.has(mLearning_version)
                    && !AppUtils.isNullOrEmpty(mConfigJsonObject.optString(mLearning_version))) {

                learning_version_f = Float.parseFloat(mConfigJsonObject.optString(mLearning_version));


                PreferenceData.getInstance().setVersionData(mLearning_version, learning_version_f);


            } else {
                PreferenceData.getInstance().setVersionData(mLearning_version, learning_version_f);
            }

            Logger.debug("LearningActivity", "mLearningVersion " + learning_version_f + ", " + currentLearningVersion);
            if (learning_version_f > currentLearningVersion) {
                PreferenceData.getInstance().setBooleanData("learning_zip_info_avail", true);
            }

            // The information object is required: optJSONObject returns null when it is absent,
            // the next line then throws, and control ends in the fallback in OnSuccessResponse.
            JSONObject mInfoJsonObj = mConfigJsonObject.optJSONObject(mInformation);
            // These values are stored still encrypted; they are turned into base URLs only by
            // SetEncryptedUrlFromJsonResponse.
            ServerConfig.getInstance().setVersion(mInfoJsonObj.optString(mVersion));
            ServerConfig.getInstance().setThumbnail(mInfoJsonObj.optString(mThumbnail));
            ServerConfig.getInstance().setVideo_tab(mInfoJsonObj.optString(mTabVideo));
            ServerConfig.getInstance().setVideo_phone(mInfoJsonObj.optString(mMobileVideo));
            ServerConfig.getInstance().setVideo_preview(mInfoJsonObj.optString(mPreviewVideo));
            ServerConfig.getInstance().setVideo_edge_quality(mInfoJsonObj.optString(mVideoQualityEdge));
            ServerConfig.getInstance().setVideo_low_quality(mInfoJsonObj.optString(mVideoQualityLow));
            ServerConfig.getInstance().setVideo_tab_pro(mInfoJsonObj.optString(mVideoQualityPro));
            ServerConfig.getInstance().setGame_url(mInfoJsonObj.optString(mGameUrl));
            ServerConfig.getInstance().setActivityCBUrl(mInfoJsonObj.optString(mActivityCBUrl));
            ServerConfig.getInstance().setLearning_url(mInfoJsonObj.optString(mLearningUrl));
            ServerConfig.getInstance().setHls_url(mInfoJsonObj.optString(mHls_url));

            /******* Latest LearningZone VO Status response ********/
            if (PreferenceData.getInstance().IsKeyContains("latest_learning")) {
                PreferenceData.getInstance().removeKey("latest_learning");
            }
            if (mConfigJsonObject.has("latest_learning") && mConfigJsonObject.optJSONObject("latest_learning") != null) {

                String learningStatusStr = mConfigJsonObject.optJSONObject("latest_learning").toString();
                PreferenceData.getInstance().setStringData("latest_learning", learningStatusStr);

                if (mConfigJsonObject.optJSONObject("latest_learning").optInt("flag") == 1) {
                    PreferenceData.getInstance().setBooleanData("latest_learning_need_to_show", true);
                }
            }


            // latest_video_id is kept only while the response carries a non-empty array; a missing
            // key, a non-array value or an empty array removes the stored copy.
            if (mConfigJsonObject.has("latest_video_id")) {
                JSONArray mJSONArrayVideoId = mConfigJsonObject.optJSONArray("latest_video_id");
                if (mJSONArrayVideoId != null && mJSONArrayVideoId.length() > 0) {
                    PreferenceData.getInstance().setStringData
                            ("latest_video_id", "" + mJSONArrayVideoId.toString());
                } else {
                    if (PreferenceData.getInstance().IsKeyContains("latest_video_id"))
                        PreferenceData.getInstance().removeKey("latest_video_id");
                }
            } else {
                if (PreferenceData.getInstance().IsKeyContains("latest_video_id"))
                    PreferenceData.getInstance().removeKey("latest_video_id");
            }

            // search_key_words follows the same rule with an object instead of an array: it is
            // stored as text while present and removed otherwise.
            if (mConfigJsonObject.has("search_key_words")) {
                JSONObject mJSONSearchObj = mConfigJsonObject.optJSONObject("search_key_words");
                if (mJSONSearchObj != null) {
                    PreferenceData.getInstance().setStringData
                            ("search_key_words", "" + mJSONSearchObj.toString());
                } else {
                    if (PreferenceData.getInstance().IsKeyContains("search_key_words"))
                        PreferenceData.getInstance().removeKey("search_key_words");
                }
            } else {
                if (PreferenceData.getInstance().IsKeyContains("search_key_words"))
                    PreferenceData.getInstance().removeKey("search_key_words");
            }

            // These stored versions are passed to the next config request by getServerUrl. They
            // are parsed with Float.parseFloat, so "3" is stored as 3.0 and a non-numeric string
            // throws out of this method.
            if (mInfoJsonObj.has(mVersion) && !AppUtils.isNullOrEmpty(mInfoJsonObj.optString(mVersion))) {
                float version_new = Float.parseFloat(mInfoJsonObj.optString(mVersion));
                PreferenceData.getInstance().setVersionData("version_new", version_new);
            }

            if (mInfoJsonObj.has(mVideo_Version) && !AppUtils.isNullOrEmpty(mInfoJsonObj.optString(mVideo_Version))) {
                float video_version_new = Float.parseFloat(mInfoJsonObj.optString(mVideo_Version));
                PreferenceData.getInstance().setVersionData("new_video_version", video_version_new);
            }

            if (mConfigJsonObject.has(mLearning_New_Version) && !AppUtils.isNullOrEmpty(mConfigJsonObject.optString(mLearning_New_Version))) {
                float video_learning_version_new = Float.parseFloat(mConfigJsonObject.optString(mLearning_New_Version));
                PreferenceData.getInstance().setVersionData("learning_new_version", video_learning_version_new);
            }

            // The list object is required in the same way as information; its flag decides below
            // whether the encrypted plist zip is downloaded.
            final JSONObject mList_JsonObj = mInfoJsonObj
                    .optJSONObject(mList);
            ServerConfig.getInstance().setFlag(mList_JsonObj.optInt(mFlag));
            ServerConfig.getInstance().setInfo(mList_JsonObj.optString(mInfo));
            ServerConfig.getInstance().setJsonInfo(mList_JsonObj.optString(mJSONInfo));
            ServerConfig.getInstance().setZipInfo(mList_JsonObj.optString(mZIPInfo));




            if (mList_JsonObj.optInt(mMoreAppsFlag) == 1) {
                // With the flag at 1, more_apps has to be an array: optJSONArray returns null
                // otherwise, length() throws, and the whole response falls back to local data.
                if (mList_JsonObj.optJSONArray(mMoreApps).length() > 0) {
                    String mMoreAppsData = mList_JsonObj.optString(mMoreApps);
                    PlistManager.getInstance().writePlistFile(this, mMoreAppsData, PlistManager.getInstance().mMoreAppsFileName);
                }

            }

            // The in-app event is only handled online. It is requested when showevent is 1, a
            // playlist name is present, and either showEveryLaunch is 1 or its version is higher
            // than the stored inappevent_version. Example: version "2" against a stored 1.0
            // qualifies even with showEveryLaunch 0. The playlist name is URL-encoded as UTF-8
            // before it goes into the query.
            if (mConfigJsonObject.has("inappevent") && checkNetworkAvailable()) {

                InAppEventHolder mInAppEventHolder = InAppEventHolder.INSTANCE;
                mInAppEventHolder.setInAppEventDetails((InAppEvent) new com.google.gson.Gson().fromJson(mConfigJsonObject.optString("inappevent"), InAppEvent.class));
                if (mInAppEventHolder.getInAppEventDetails().getShowevent() == 1 && !AppUtils.isNullOrEmpty(mInAppEventHolder.getInAppEventDetails().getPlaylistName()) && (mInAppEventHolder.getInAppEventDetails().getShowEveryLaunch() == 1 || Float.parseFloat(mInAppEventHolder.getInAppEventDetails().getVersion()) > PreferenceData.getInstance().getVersionData("inappevent_version"))) {
                    PreferenceData.getInstance().setStringData("deeplink_inappeventTitle", mInAppEventHolder.getInAppEventDetails().getPlaylistName());
                    VolleyRequestManager.getInstance().InAppEventRequest("http://kidsapi.example/kidsong/apirequest.php?reqId=42&type=2&&appLanguage=All&PlayListName=" + URLEncoder.encode(mInAppEventHolder.getInAppEventDetails().getPlaylistName(), "UTF-8"));

                }
            }


            // Flag 1 means a new plist is fetched: the zip-info value is decrypted with the
            // server-derived key and requested with this activity and the plist file name; the
            // CHECK_PLIST_DOWNLOADED branch of OnSuccessResponse reads that same file back.
            if (ServerConfig.getInstance().getFlag() == 1) {
                mEncryptDecrypt.SetSecretKey(ServerConfig.getInstance().getData()
                        + "YOUR_KEY_SUFFIX");
                final String mZipInfoUrl = new String(mEncryptDecrypt.decrypt(ServerConfig.getInstance().getZipInfo()));
                Logger.debug("SplashScreenActivity", "ParsePlistData ConfigAPIJSON mZipInfoUrl " + mZipInfoUrl);
                VolleyRequestManager.getInstance().PlistZibRequest(mZipInfoUrl, this, PlistManager.getInstance().mPlistFileName);

            } else {
                Logger.debug(LOG, "ParsePlistData ConfigAPIJSON 200 flag not 1");
                // Without a download, new video details are merged into the existing plist by
                // UpdateNewVideosToPlistTask, whose VideosUpdatedToPlistFile callback then loads
                // the local data; with no details, local data is loaded at once.
                if (mInfoJsonObj.has("newvideodetails") && mInfoJsonObj.optJSONArray("newvideodetails").length() > 0) {
                    new UpdateNewVideosToPlistTask(false, this).execute(mInfoJsonObj);
                } else {
                    Logger.debug(LOG, "configPlistAPIchk4 "
                            + "net on " + isScreenON + ", " + isCompletion);
                    AccessDataFromSource();
                }


            }
        } else {
            Logger.debug(LOG, "ParsePlistData ConfigAPIJSON not 200");
            Logger.debug(LOG, "configPlistAPIchk5 "
                    + "net on " + isScreenON + ", " + isCompletion);
            AccessDataFromSource();
        }
    }


    /**
     * Decides whether the trending list is fetched again. An absent timestamp key means fetch; a
     * stored stamp of 0 or less means use local data; otherwise compareTwoTimeStamps decides. The
     * network result continues in OnSuccessResponse or OnErrorResponse and the local path in
     * getTrendingVideosListLocalData, and both go on to configPlistAPI.
     */
    private void GetTrendingList() {
        boolean isTrendingVideoListNeedToUpdate = true;
        if (PreferenceData.getInstance().IsKeyContains("trending_video_list_updated_time")) {
            final long mCheckTimeStamp = PreferenceData.getInstance().getTimeStamp("trending_video_list_updated_time");
            isTrendingVideoListNeedToUpdate = mCheckTimeStamp > 0
                    && TimestampHelper.getInstance().compareTwoTimeStamps(mCheckTimeStamp, 1);

        }
        Logger.debug(LOG, "isTrendingVideoListNeedToUpdate " + isTrendingVideoListNeedToUpdate);
        if (isTrendingVideoListNeedToUpdate) {
            VolleyRequestManager.getInstance().TrendPopularStringRequest("http://kidsapi.example/kidsong/apirequest.php?reqId=40&appLanguage=all&limits=25", this, CHECK_TRENDING_API);

        } else {
            getTrendingVideosListLocalData();

        }
    }

    /**
     * Resets per-launch state: the screen flags, the dataFetched guard and a few preferences are
     * set on every launch. The first launch, detected by the absence of app_launch_first_time,
     * seeds the three version preferences with 1 so the first config request carries a valid
     * version; on the next launch new_user_app is turned off. mEncryptDecrypt is created last and
     * must exist before any decrypt step runs.
     */
    private void Initialize() {
        isScreenON = true;
        isCompletion = false;
        PreferenceData.getInstance().setData("partical", 0);
        PreferenceData.getInstance().setData(PLIST_DATA_FETCHED_KEY, 0);
        PreferenceData.getInstance().setData("parental_control", 1);
        LanguageVO.getInstance().initTheme(this, ActiveUserType.getLanguage());
        // The download-dialog preference is only defaulted when it has never been written, so any
        // value written later is kept across launches.
        if (!PreferenceData.getInstance().IsKeyContains
                ("show_download_dialog_preference_key"))
            PreferenceData.getInstance().setBooleanData("show_download_dialog_preference_key", true);

        if (!PreferenceData.getInstance().IsKeyContains("app_launch_first_time")) {
            PreferenceData.getInstance().setBooleanData("app_launch_android_11_path", true);
            PreferenceData.getInstance().setBooleanData("app_launch_first_time", true);
            PreferenceData.getInstance().setBooleanData("WhatsNewVideoShown", false);
            PreferenceData.getInstance().setBooleanData("new_user_app", true);
            PreferenceData.getInstance().setData("session_count", 1);
            PreferenceData.getInstance().setVersionData("version_new", 1);
            PreferenceData.getInstance().setVersionData("new_video_version", 1);
            PreferenceData.getInstance().setVersionData("learning_new_version", 1);
        } else {
            if (PreferenceData.getInstance().getBooleanData("new_user_app")) {
                PreferenceData.getInstance().setBooleanData("new_user_app", false);
            }
        }
        mEncryptDecrypt = new EncryptDecrypt();
    }
    /**
     * Turns plist text into app state. The parsed map is stored in AppDataStore before the other
     * steps run, and callers must have set the base URLs already, because setCustomAdData prefixes
     * the ad image with the thumbnail base URL. setSpotifyData and setCustomAdData parse the same
     * text as JSON. A null argument starts a fresh config fetch instead of parsing.
     */
    private void ParsePlistData(String mPlistData) {
        try {
            if (mPlistData != null) {
                final PlistDataParser mParser = new PlistDataParser();
                LinkedHashMap<String, Object> mLinkedHashMap = mParser
                        .getData(mPlistData);
                AppDataStore.getInstance().setPlistData(mLinkedHashMap);
                LanguageDataHelper.getInstance().ResetCategories(ActiveUserType.getLanguage());
                RecommendedVideo.INSTANCE.mergeGlobalAndLocalRank();
                deleteVideFromPlayList();
                setConfigurationData(mLinkedHashMap);
                setSubscriptionData(mLinkedHashMap);
                setSpotifyData(mPlistData);

                setCustomAdData(mPlistData);
            } else {
                // api call from server
                configPlistAPI();
            }
        } catch (Exception ex) {
            Logger.debug("saveViewCountResponse", "Exception>> "
                    + ex.getLocalizedMessage());
            ex.printStackTrace();
            // Registering here mirrors the end of setSubscriptionData, so AppLastActiveTimeStamp
            // still runs and the screen still navigates after a parse failure.
            TimestampHelper.getInstance().setCallbackMethod(this, this);
        }
    }

    /**
     * Restores ServerConfig and the base URLs from the config response cached by ConfigAPIJSON.
     * Only the URL fields and key data are replayed; versions and optional sections are not. A
     * missing file, a non-200 status or any exception uses the bundled values in SetEncryptedURL,
     * so one of the two URL builders runs on every path.
     */
    private void ReadPlistApiFromFileFolder() {
        try {
            String mFullPlistApiStr = PlistManager.getInstance().readPlistDataFromFile(this, PlistManager.getInstance().mPlistAPIFileName);
            if (mFullPlistApiStr != null) {
                JSONObject mConfigJsonObject = new JSONObject(mFullPlistApiStr);
                Logger.debug("SplashScreenActivity", "ReadPlistApiFromFileFolderInfoJsonObj "
                        + mConfigJsonObject.toString());
                if (mConfigJsonObject.optInt(mStatusCode) == 200) {
                    ServerConfig.getInstance().setData(
                            mConfigJsonObject.optString(mSecretData));

                    // A 200 response without an information object throws on the next line and
                    // lands in the catch, which uses the bundled URLs.
                    JSONObject mInfoJsonObj = mConfigJsonObject.optJSONObject(mInformation);
                    Logger.debug(LOG, "mInfoJsonObj thumb urls "
                            + mInfoJsonObj.toString());


                    ServerConfig.getInstance().setLearning_Zip_info_url(
                            mConfigJsonObject.optString(mLearningZipInfoUrl));
                    ServerConfig.getInstance().setVersion(mInfoJsonObj.optString(mVersion));
                    ServerConfig.getInstance().setThumbnail(mInfoJsonObj.optString(mThumbnail));

                    ServerConfig.getInstance().setVideo_tab(mInfoJsonObj.optString(mTabVideo));
                    ServerConfig.getInstance().setVideo_phone(mInfoJsonObj.optString(mMobileVideo));
                    ServerConfig.getInstance().setVideo_preview(mInfoJsonObj.optString(mPreviewVideo));
                    ServerConfig.getInstance().setVideo_low_quality(mInfoJsonObj.optString(mVideoQualityLow));
                    ServerConfig.getInstance().setVideo_edge_quality(mInfoJsonObj.optString(mVideoQualityEdge));
                    ServerConfig.getInstance().setVideo_tab_pro(mInfoJsonObj.optString(mVideoQualityPro));
                    ServerConfig.getInstance().setGame_url(mInfoJsonObj.optString(mGameUrl));
                    ServerConfig.getInstance().setActivityCBUrl(mInfoJsonObj.optString(mActivityCBUrl));
                    ServerConfig.getInstance().setLearning_url(mInfoJsonObj.optString(mLearningUrl));
                    ServerConfig.getInstance().setHls_url(mInfoJsonObj.optString(mHls_url));
                    SetEncryptedUrlFromJsonResponse();

                } else {
                    SetEncryptedURL();
                }
            } else {
                SetEncryptedURL();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            SetEncryptedURL();
        }
    }

    /**
     * Used when a plist file exists. URLs are restored first because ParsePlistData, through
     * setCustomAdData, needs the thumbnail base URL. If the file reads back null, neither step
     * runs and this path starts nothing further.
     */
    private void ReadPlistFromFileFolder() {
        try {
            Logger.debug("SplashScreenActivity","ReadPlistFromFileFolder Case II");
            String mPlistData = PlistManager.getInstance().readPlistDataFromFile(this, PlistManager.getInstance().mPlistFileName);
            if (mPlistData != null) {
                //This Method call Thumbnail Urls We need
                ReadPlistApiFromFileFolder();
                //This Method call Plist Data
                ParsePlistData(mPlistData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    /**
     * Copies the bundled plist into the plist file so later launches take the file path, then
     * builds URLs from the bundled constants and parses the text. The buffer is sized with
     * available() and decoded with the platform default charset, which is UTF-8 on Android.
     * version_new is seeded with 1 when absent so the next config request carries a version.
     */
    private void ReadPlistFromRawFolder() {
        try {
            Logger.debug("SplashScreenActivity","ReadPlistFromRawFolder Case I");
            InputStream mInputStream = getResources().openRawResource(
                    (R.raw.config_config));

            int size = mInputStream.available();
            byte[] buffer = new byte[size];
            mInputStream.read(buffer);

            String mPlistData = new String(buffer);
            PlistManager.getInstance().writePlistFile(this, mPlistData, PlistManager.getInstance().mPlistFileName);
            mInputStream.close();
            SetEncryptedURL();
            // This Method call Plist Data
            ParsePlistData(mPlistData);
            if (!PreferenceData.getInstance().IsKeyContains("version_new")) {
                PreferenceData.getInstance().setVersionData("version_new", 1);
            }

        } catch (Exception ex) {
            ex.printStackTrace();


        }
    }

    /**
     * Builds every base URL from constants decrypted with the local key. All decrypts run before
     * any setter, so if one fails the catch leaves every AppDataStore URL as it was.
     * learning_zip_info_avail is set to true only when it has never been written, and the learning
     * zip URL is set from a fixed string rather than from the server.
     */
    private void SetEncryptedURL() {

        try {
            Logger.debug("SplashScreenActivity","SetEncryptedURL ");
            mEncryptDecrypt.SetSecretKey("YOUR_LOCAL_SECRET_KEY");
            final String mBaseThumbnailUrl = new String(mEncryptDecrypt.decrypt("84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19ad2681c02825525bc699543269f0e3613d82482b996358fad9b2fd95cc7e9976"));
            final String mBaseEdgeQualityUrl = new String(mEncryptDecrypt.decrypt("84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19c194ad8860e1ef4714c33c75aaa5baf9187c474142e1052971ec02b4006a1395"));
            final String mBaseLowQualityUrl = new String(mEncryptDecrypt.decrypt("84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f1925d8db22ae05af729e51dbc62181284e3ada9f32395007ce087b4ace591ab44e"));
            final String mBaseMobileVideoUrl = new String(mEncryptDecrypt.decrypt("84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19b7ce6270668d0ed38ceac7ca4e956c28d3b493de239acada99903ff7d53b144b"));
            final String mBaseTabVideoUrl = new String(mEncryptDecrypt.decrypt("84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f1923959f091fdf16cf5d14ea350f18134e5e62603d8a96dedfc3c52620f7f39aaf"));
            final String mBaseQualityProUrl = new String(mEncryptDecrypt.decrypt("84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f1967e6f14836921734097e6a49628d188c3bb21a7853c95c317a10fe39cc37ab52"));
            final String mBasePreviewVideoUrl = new String(mEncryptDecrypt.decrypt("84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19c2578b7e4027d2723213fa18ee506bc7da87baaa43c9a569c1efc00ade4201af"));
            final String mBaseGameUrl = new String(mEncryptDecrypt.decrypt("84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19dc6087e6065b74daf2d380aa87e0aa43"));
            final String mBaseActivityCBUrl = new String(mEncryptDecrypt.decrypt("84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f199b8cf569ea6ebc444ba6ad7bb0e5c99eeaa56dd342f18905ed55ef532f9befc1"));
            final String mLearnBaseUrl = new String(mEncryptDecrypt.decrypt("84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19e276595f4af8305e461bf6813bb81a5a"));
            final String mLearnZipInfoUrl = new String(mEncryptDecrypt.decrypt("6bcbae8792c12e738109260cd5fd1102c48e4a5fd00dacd6b50aea9689503fb7758350dfe69bb97297859a6c04e5efaed25b40bb0be2db171403bd57d4d2e7417979239b5fce5c6dad4157e2f14237b30e0de3a07b7bc282a914af18b0e716c0"));
            final String mBaseHlsUrl = new String(mEncryptDecrypt.decrypt("84d155e1c94c187727435ab3954759083b05e8c27f9ddf8ce4ef160149493f19445dd9e94733b953b46f74c52fe2d03e9c2889d664f7c1c4e43661cc8041e8f7"));

            String thumburls = mBaseThumbnailUrl + "\n" + mBaseEdgeQualityUrl +
                    "\n" + mBaseLowQualityUrl + "\n " + mBaseMobileVideoUrl +
                    "\n" + mBaseTabVideoUrl + "\n"
                    + mBaseQualityProUrl + "\n" + mBaseGameUrl + "\n" +
                    mBasePreviewVideoUrl + "\n"
                    + mBaseActivityCBUrl + "\n" + mLearnBaseUrl + "\n" + mLearnZipInfoUrl;

            Logger.debug(LOG, "Local thumb urls " + thumburls);
            AppDataStore.getInstance().setmBaseThumbnailUrl(mBaseThumbnailUrl);
            AppDataStore.getInstance().setmBaseEdgeQualityUrl(mBaseEdgeQualityUrl);
            AppDataStore.getInstance().setmBaseLowQualityUrl(mBaseLowQualityUrl);

            AppDataStore.getInstance().setmBaseMobileVideoUrl(mBaseMobileVideoUrl);
            AppDataStore.getInstance().setmBaseTabVideoUrl(mBaseTabVideoUrl);
            AppDataStore.getInstance().setmBaseQualityProUrl(mBaseQualityProUrl);
            AppDataStore.getInstance().setmBasePreviewVideoUrl(mBasePreviewVideoUrl);
            AppDataStore.getInstance().setmBaseGameUrl(mBaseGameUrl);
            AppDataStore.getInstance().setmBaseActivityCBUrl(mBaseActivityCBUrl);
            AppDataStore.getInstance().setmBaseLearningUrl(mLearnBaseUrl);

            if (!PreferenceData.getInstance().IsKeyContains("learning_zip_info_avail")) {
                PreferenceData.getInstance().setBooleanData("learning_zip_info_avail", true);
            }
            AppDataStore.getInstance().setmLearningZipInfoUrl("http://kidsapi.example/kidsong/plist/learning/Pro_Android_Learning.zip");
            Logger.debug(LOG, "Localthumburls " + AppDataStore.getInstance().getmLearningZipInfoUrl().toString());
            AppDataStore.getInstance().setmBaseHlsUrl(mBaseHlsUrl);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same job as SetEncryptedURL, but the values come from ServerConfig and the key is the server
     * data field plus a suffix, so ServerConfig must be filled first by ConfigAPIJSON or
     * ReadPlistApiFromFileFolder. Every decrypt again precedes the setters: one bad value leaves
     * all stored URLs unchanged. Here the learning zip URL comes from the server value.
     */
    private void SetEncryptedUrlFromJsonResponse() {
        try {
            mEncryptDecrypt.SetSecretKey(ServerConfig.getInstance().getData()
                    + "YOUR_KEY_SUFFIX");
            final String mBaseThumbnailUrl = new String(mEncryptDecrypt.decrypt(ServerConfig.getInstance().getThumbnail()));
            final String mBaseEdgeQualityUrl = new String(mEncryptDecrypt.decrypt(ServerConfig.getInstance().getVideo_edge_quality()));
            final String mBaseTabVideoUrl = new String(mEncryptDecrypt.decrypt(ServerConfig.getInstance().getVideo_tab()));
            final String mBaseMobileVideoUrl = new String(mEncryptDecrypt.decrypt(ServerConfig.getInstance().getVideo_phone()));
            final String mBasePreviewVideoUrl = new String(mEncryptDecrypt.decrypt(ServerConfig.getInstance().getVideo_preview()));
            final String mBaseLowQualityUrl = new String(mEncryptDecrypt.decrypt(ServerConfig.getInstance().getVideo_low_quality()));
            final String mBaseQualityProUrl = new String(mEncryptDecrypt.decrypt(ServerConfig.getInstance().getVideo_tab_pro()));
            final String mBaseGameUrl = new String(mEncryptDecrypt.decrypt(ServerConfig.getInstance().getGame_url()));
            final String mBaseActivityCBUrl = new String(mEncryptDecrypt.decrypt(ServerConfig.getInstance().getActivityCBUrl()));
            final String mLearnBaseUrl = new String(mEncryptDecrypt.decrypt(ServerConfig.getInstance().getLearningUrl()));
            final String mLearnZipInfoUrl = new String(mEncryptDecrypt.decrypt(ServerConfig.getInstance().getLearningZipInfoUrl()));
            final String mBaseHlsUrl = new String(mEncryptDecrypt.decrypt(ServerConfig.getInstance().getHls_url()));

            String thumburls = mBaseThumbnailUrl + "\n" + mBaseEdgeQualityUrl +
                    "\n" + mBaseLowQualityUrl + "\n " + mBaseMobileVideoUrl +
                    "\n" + mBaseTabVideoUrl + "\n"
                    + mBaseQualityProUrl + "\n" + mBaseGameUrl + "\n" +
                    mBasePreviewVideoUrl + "\n"
                    + mBaseActivityCBUrl + "\n" + mLearnBaseUrl + "\n" + mLearnZipInfoUrl;

            Logger.debug("SplashScreenActivity", "Remote thumb urls server " + thumburls);
            AppDataStore.getInstance().setmBaseThumbnailUrl(mBaseThumbnailUrl);

            AppDataStore.getInstance().setmBaseTabVideoUrl(mBaseTabVideoUrl);
            AppDataStore.getInstance().setmBaseMobileVideoUrl(mBaseMobileVideoUrl);
            AppDataStore.getInstance().setmBasePreviewVideoUrl(mBasePreviewVideoUrl);

            AppDataStore.getInstance().setmBaseEdgeQualityUrl(mBaseEdgeQualityUrl);
            AppDataStore.getInstance().setmBaseLowQualityUrl(mBaseLowQualityUrl);
            AppDataStore.getInstance().setmBaseQualityProUrl(mBaseQualityProUrl);
            AppDataStore.getInstance().setmBaseGameUrl(mBaseGameUrl);
            AppDataStore.getInstance().setmBaseActivityCBUrl(mBaseActivityCBUrl);
            AppDataStore.getInstance().setmBaseLearningUrl(mLearnBaseUrl);
            AppDataStore.getInstance().setmLearningZipInfoUrl(mLearnZipInfoUrl);

            AppDataStore.getInstance().setmBaseHlsUrl(mBaseHlsUrl);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Serialises a list of ids as JSON array text, e.g. the list a, b becomes ["a","b"], and
     * writes it under FileName; failures are only printed.
     */
    private void StoreAsJsonArray(ArrayList<String> mFinalData, String FileName) {
        try {
            JSONArray mJsonArray = new JSONArray(mFinalData);
            PlistManager.getInstance().writeVideoIdArrayFile(this, mJsonArray.toString(), FileName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Registered as a field initialiser because AndroidX requires activity result launchers to be
     * registered before the activity is started. The outcome is only reported with a toast, short
     * when granted and long when denied.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(), isGranted -> {
                String message = "";
                int length = 0;
                if (isGranted) {
                    // FCM SDK (and your app) can post notifications.
                    message = "Notifications permission granted";
                    length = Toast.LENGTH_SHORT;
                } else {
                    message = "FCM can't post notifications without POST_NOTIFICATIONS permission";
                    length = Toast.LENGTH_LONG;
                }
                Toast.makeText(this, message, length).show();
            });

    /**
     * Requests POST_NOTIFICATIONS through requestPermissionLauncher only on API 33 and above and
     * only when it is not held yet; on older releases nothing happens.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                // FCM SDK (and your app) can post notifications.
            } else {
                requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }
    private boolean checkNetworkAvailable() {
        return NetworkInfoHelper.getInstance().checkInternetConnection(this);
    }

    /**
     * Online, it sends the config request through getServerUrl, whose result OnSuccessResponse
     * handles; offline, it goes straight to local plist data.
     */
    private void configPlistAPI() {

        try {

            if (checkNetworkAvailable()) {
                Logger.debug(LOG, "configPlistAPI net on " + isScreenON
                        + ", " + isCompletion);

                getServerUrl("http://kidsapi.example/kidsong/apirequest.php?");

            } else {
                Logger.debug(LOG, "configPlistAPIchk net on " + isScreenON
                        + ", " + isCompletion);
                AccessDataFromSource();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes ids that the new plist no longer knows from the user's saved lists. The observer
     * stays attached for this activity's lifecycle, so each update it writes triggers onChanged
     * again; that second pass finds every remaining id valid, changes nothing and writes nothing,
     * which ends the cycle.
     */
    private void deleteVideFromPlayList() {
        Logger.debug("deleteVideFromPlayList", "deleteVideFromPlayList");
        final MyListViewModel mMyListViewModel = ViewModelProviders.of(this).get(MyListViewModel.class);
        mMyListViewModel.getItemAndPersonList().observe(this, new Observer<List<MyListModel>>() {
            @Override
            public void onChanged(List<MyListModel> myLists) {
                if (myLists != null && myLists.size() > 0) {
                    for (int i = 0; i < myLists.size(); i++) {
                        MyListModel mMyListModel = myLists.get(i);
                        // Ids are removed from a copy while the original list is iterated, which
                        // avoids a ConcurrentModificationException; remove(Object) drops one
                        // occurrence per matching visit, so an invalid id stored twice is removed
                        // twice.
                        ArrayList<String> mVideoIdList = new ArrayList<>();
                        mVideoIdList.addAll(mMyListModel.getVideoListName());
                        boolean isListChange = false;

                        for (String videoId : mMyListModel.getVideoListName()) {
                            if (!AppDataStore.getInstance().getVideoPropertyKeyValid(videoId)) {
                                mVideoIdList.remove(videoId);
                                isListChange = true;
                            }
                        }
                        if (isListChange) {
                            mMyListModel.setVideoListName(mVideoIdList);
                            mMyListViewModel.update(mMyListModel);
                        }
                    }

                }
            }

        });
    }


    /**
     * Fetches the FCM token asynchronously; a failed task is only logged. The token is stored and
     * a one-time RegistrationWorker is enqueued with it whenever the stored token is empty or
     * different. Example: stored "A" and new "B" registers "B", while receiving "B" again later
     * enqueues nothing.
     */
    private void getFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Logger.info("getFcmToken", "Fetching FCM registration token failed");
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                String fcmToken = PreferenceData.getInstance().getStringData("fcmToken");
                if (AppUtils.isNullOrEmpty(fcmToken) || (!AppUtils.isNullOrEmpty(fcmToken) && !fcmToken.equals(token))) {
                    PreferenceData.getInstance().setStringData("fcmToken", token);

                    androidx.work.Data.Builder dataBuilder = new androidx.work.Data.Builder();
                    dataBuilder.putString("fcmToken", token);
                    Logger.info("fcmRegistration", "FCM registration Token received");
                    OneTimeWorkRequest uploadWorkRequest =
                            new OneTimeWorkRequest.Builder(RegistrationWorker.class)
                                    .setInputData(dataBuilder.build())
                                    .build();
                    WorkManager
                            .getInstance(ConfigDataActivity.this)
                            .beginWith(uploadWorkRequest)
                            .enqueue();


                }

            }
        });
    }

    /**
     * Sends the config request with the app's version name and the three stored content versions.
     * Each version of 0 or below is replaced by 1, while positive values pass as they are; e.g. 0
     * is sent as "1.0" and 2.5 as "2.5".
     */
    private void getServerUrl(String mServerUrl) {
        try {
            Logger.debug("SplashScreenActivity", "getServerUrl Case III");
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int mCurrentVersion = pInfo.versionCode;
            String mCurrentVersionStr = pInfo.versionName;
            float mVersion = PreferenceData.getInstance().getVersionData("version_new");

            mVersion = mVersion > 0 ? mVersion : 1;
            float mVideo_Version = PreferenceData.getInstance().getVersionData("new_video_version");
            mVideo_Version = mVideo_Version > 0 ? mVideo_Version : 1;

            float mLearningVersion = PreferenceData.getInstance().getVersionData("learning_new_version");
            mLearningVersion = mLearningVersion > 0 ? mLearningVersion : 1;

            Logger.debug(LOG, "mVersion " + mVersion + ", " + mCurrentVersionStr
                    + ", mVideo_Version " + mVideo_Version);
            VolleyRequestManager.getInstance().StringRequest(
                    mServerUrl, String.valueOf(mVersion), mCurrentVersionStr, String.valueOf(mVideo_Version), String.valueOf(mLearningVersion), this);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the language code of the first user-preferred locale on API 24 and above; older
     * releases use the default locale.
     */
    private String getSystemLocale() {
        String systemLocal;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocal = LocaleList.getDefault().get(0).getLanguage();
        } else {
            systemLocal = Locale.getDefault().getLanguage();
        }

        return systemLocal;
    }

    /**
     * Local trending source: the response cached by youTubeTrendingResponse when one exists,
     * otherwise the bundled raw list. After parsing, the chain continues with configPlistAPI.
     */
    private void getTrendingVideosListLocalData() {
        try {
            String mTrendingDataStr;
            if (PlistManager.getInstance().checkPlistIsAvailable(this, PlistManager.getInstance().mTrendingPopularIdList)) {
                mTrendingDataStr = PlistManager.getInstance().readPlistDataFromFile(this, PlistManager.getInstance().mTrendingPopularIdList);
            } else {
                mTrendingDataStr = LanguageDataLoader.INSTANCE.loadJSONFromRaw(this, R.raw.trendingvideoid);
            }

            parseTrending(mTrendingDataStr);
            Logger.debug("SplashScreenActivity","isTrendingVideoListNeedToUpdate getTrendingVideosListLocalData : "+ AppDataStore.getInstance().getTrendingList().size()
            );
            configPlistAPI();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sizes the player to the full screen width at 16:9 and loads the bundled loading video.
     * Example: 1080 px wide gives 1080 / 16 × 9 = 607.5, cast to 607 px high. Errors are printed
     * and the screen continues without video.
     */
    private void initExoPlayerView() {
        try {
            int width = AppController.getInstance().getResources().getDisplayMetrics().widthPixels;
            playerView = (StyledPlayerView) findViewById(R.id.video_view);
            LayoutHelper.INSTANCE.setRelativeLayoutParams(playerView, width, (int) ((width/16f)* 9));
            player = new PlayerWrapper(this, playerView);
            player.setCallBackListener(this);
            player.setVideoSourcePath(this, "asset:///loadingvideo.mp4", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns an empty map when json is JSONObject.NULL, otherwise the recursive conversion from
     * toMap.
     */
    private LinkedHashMap<String, Object> jsonToMap(JSONObject json) throws JSONException {
        LinkedHashMap<String, Object> retMap = new LinkedHashMap<String, Object>();

        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Reads the id array for the current language key from TrendingVideoList and stores it after
     * removeDuplicate. A null or empty string returns at once; a missing TrendingVideoList object
     * throws, is logged, and leaves the stored list as it was; an empty array also leaves it
     * untouched. Example: the language key holding ["a","b","a"] passes a, b, a to
     * removeDuplicate.
     */
    private void parseTrending(String mString) {

        try {
            if (AppUtils.isNullOrEmpty(mString)) return;
            ArrayList<String> mVideoId= new ArrayList<>();
            final JSONObject mData = new JSONObject(mString);
            final JSONArray mDataTrending = mData.optJSONObject("TrendingVideoList").optJSONArray(ActiveUserType.getLanguage());
            if (mDataTrending != null && mDataTrending.length() > 0) {
                final int size = mDataTrending.length();
                for (int i = 0; i < size; i++) {
                    mVideoId.add(mDataTrending.get(i).toString());

                }
                Logger.info("trendingvideosss","mVideoId"+mVideoId);
                AppDataStore.getInstance().setTrendingList(RecommendedVideo.INSTANCE.removeDuplicate(mVideoId));
            }
        } catch (Exception ex) {
            Logger.info("trendingvideosss",">>>"+ex.getLocalizedMessage());

        }

    }

    /**
     * The argument only labels the caller in the log; nothing happens when the player was never
     * created.
     */
    private void releasePlayer(int mTries) {
        Logger.debug(LOG, "onResume releasePlayer " + mTries);
        if (player != null) {
            player.releasePlayer();
        }
    }

    /**
     * Copies the plist Configuration section into AppConfig. FreeRegDownloadLimit falls back to 10
     * when missing or empty, e.g. "25" gives 25. Configuration is marked enabled in both branches.
     * PrivacyUrl is read without a presence check, so a section without it throws, and the catch
     * skips the settings after it.
     */
    private void setConfigurationData(LinkedHashMap<String, Object> mLinkedHashMap) {
        try {
            if (mLinkedHashMap.containsKey("Configuration")) {
                AppConfig.getInstance().setIsConfigurationEnable(true);

                // The unchecked cast relies on PlistDataParser returning nested dictionaries as
                // LinkedHashMap instances.
                LinkedHashMap<String, String> mConfigurationMap = (LinkedHashMap<String, String>) mLinkedHashMap.get("Configuration");
                if (mConfigurationMap.containsKey("FreeRegDownloadLimit") && !AppUtils.isNullOrEmpty(mConfigurationMap.get("FreeRegDownloadLimit").toString())) {
                    AppConfig.getInstance().setFreeRegDownloadLimit(Integer.parseInt(mConfigurationMap.get("FreeRegDownloadLimit").toString()));
                } else {
                    AppConfig.getInstance().setFreeRegDownloadLimit(10);
                }
                AppConfig.getInstance().setPrivacyUrl(mConfigurationMap.get("PrivacyUrl").toString());
                if (mConfigurationMap.containsKey("DaysForSubscriptionExpiryDateWarning") && !AppUtils.isNullOrEmpty(mConfigurationMap.get("DaysForSubscriptionExpiryDateWarning").toString())) {
                    AppConfig.getInstance().setDaysForSubscriptionExpiryDateWarning(Integer.parseInt(mConfigurationMap.get("DaysForSubscriptionExpiryDateWarning").toString()));
                }
                AppConfig.getInstance().setVideoAnanlyticsBySession(true);
                if (mConfigurationMap.containsKey("VideoAnanlyticsBySession")) {

                    String videoAnanlyticsBySession = mConfigurationMap.get("VideoAnanlyticsBySession").toString();
                    if (!AppUtils.isNullOrEmpty(videoAnanlyticsBySession) && videoAnanlyticsBySession.equals("YES")) {
                        AppConfig.getInstance().setVideoAnanlyticsBySession(true);
                    }

                }
            } else {
                AppConfig.getInstance().setFreeRegDownloadLimit(10);
                AppConfig.getInstance().setIsConfigurationEnable(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses at most one custom ad from CustomAdsPopup-Android, and only when custom ads are
     * enabled. Entries with AdPriority "0" are dropped. The first run takes the first entry with
     * AdPriority "1"; later runs drop Spotify artist entries if the user follows, drop playlists
     * already followed, and pick one of the rest at random. Example: priorities "0", "1", "2"
     * leave two entries; the first run picks the "1" entry, later runs either one.
     */
    private void setCustomAdData(String mPlistData) {
        try {
            if (AppUtils.isJSONValid(mPlistData) && PlistAdConfig.INSTANCE.isCustomAdShown()) {
                JSONObject mAppPlistData = new JSONObject(mPlistData);
                JSONArray  customadArray = mAppPlistData.optJSONArray("CustomAdsPopup-Android");
                Logger.debug("SplashScreenActivity","customadArrayafr "+ customadArray.length());
                int size = customadArray.length();
                // removed disabled ad from list
               for(int i=0;i<size;i++){
                   if(customadArray.optJSONObject(i).optString("AdPriority").equalsIgnoreCase("0")){
                       customadArray.remove(i);
                       size--;
                       i--;
                   }
               }
                int session_count = 0;

                // session_count is 1 only when session_count_key is still 0; the key is then
                // stored as 1, so later runs take the filtering and random branch while it stays
                // 1.
                if (PreferenceData.getInstance().getData("session_count_key") == 0) {
                    PreferenceData.getInstance().setData("session_count_key", 1);
                    session_count = 1;
                }

                String type = null;
                CustomAd mCustomAd = null;
                Logger.debug("SplashScreenActivity","customadArrayafr2:: type "+ type);
                if (session_count == 0 && PreferenceData.getInstance().getBooleanData("IsUserFollowSpotify")) {

                    if ( size > 0) {
                        for (int i = 0; i < size; i++) {
                            if (customadArray.optJSONObject(i).optString("SchemaName").equalsIgnoreCase("com.spotify.music")  &&  customadArray.optJSONObject(i).optString("Type").equalsIgnoreCase("artist")) {
                                customadArray.remove(i);
                                size--;
                                i--;
                            }
                        }
                    }
                }
                // removing playlist which is in following playlists
                Logger.debug("SplashScreenActivity","customadArrayafr2:: "+ customadArray.length());
                String mFollowPlayListIds = PreferenceData.getInstance().getStringData("spotify_follow_playlist_key");
                Logger.info("SplashScreenActivity", "customadArrayafr::followedIds "+mFollowPlayListIds);
                if (!AppUtils.isNullOrEmpty(mFollowPlayListIds) && mFollowPlayListIds.length() > 0) {
                    ArrayList<String> followedIds = ListConverter.getInstance().JSONArray2List(mFollowPlayListIds);
                    Logger.info("SplashScreenActivity", "customadArrayafr::followedIds2 "+followedIds);
                    if (session_count == 0 && followedIds.size() > 0) {
                        int ListSize = customadArray.length();

                        if (ListSize > 0) {

                            for (int i = 0; i < ListSize; i++) {
                                if (customadArray.optJSONObject(i).optString("Type").equalsIgnoreCase("playlist") && followedIds.contains(customadArray.optJSONObject(i).optString("DeepLink"))) {
                                    customadArray.remove(i);
                                    ListSize--;
                                    i--;
                                }
                            }
                        }
                    }

                }
                Logger.debug("SplashScreenActivity","customadArrayafr3:: "+ customadArray.length());
                // If filtering removed every entry, no ad is stored and the holder keeps its
                // previous value.
                if(customadArray.length() <= 0){
                    return ;
                }

                if (session_count != 0) {
                    // 1 for every launch custom ad
                    size = customadArray.length();

                    for (int i = 0; i < size; i++) {
                        if(customadArray.optJSONObject(i).optString("AdPriority").equalsIgnoreCase("1")){
                            mCustomAd = (CustomAd)new com.google.gson.Gson().fromJson(customadArray.get(i).toString(),CustomAd.class);
                            break;
                        }
                    }

                } else {
                        // nextInt(n) returns 0 to n - 1, and n is at least 1 after the empty check
                        // above.
                        Random random = new Random();
                        int randomnumber = random.nextInt(customadArray.length());
                        Logger.debug("SplashScreenActivity","customadArrayafr randomnumber:: "+randomnumber);
                        mCustomAd = (CustomAd)new com.google.gson.Gson().fromJson(customadArray.get(randomnumber).toString(),CustomAd.class);

                }

                // The ad is stored only when image name, link and priority are present; the image
                // name becomes an absolute URL by prefixing the thumbnail base URL set earlier in
                // the chain.
                if (mCustomAd != null && mCustomAd.getImageName()!= null && mCustomAd.getImageLink()!= null && mCustomAd.getAdPriority()!= null) {
                    mCustomAd.setImageName(AppDataStore.getInstance().getmBaseThumbnailUrl()+mCustomAd.getImageName());
                    CustomAdHolder.INSTANCE.setCustomadDetails((CustomAd) mCustomAd);
                    Logger.debug("SplashScreenActivity","customadArrayafr "+ ((CustomAd) mCustomAd).toString());
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Removes a preference whose key comes from a string resource, then stores the first element
     * of SpotifyMusic-Android, deserialised with Gson, in SpotifyDataHolder. A missing or empty
     * array throws and is only logged.
     */
    private void setSpotifyData(String mPlistData) {
        try {
            PreferenceData.getInstance().removeKey(ResourceManager.helper.getString(this, R.string.loved_song2, "REFRESH_TOKEN_KEY"));

            JSONObject mAppPlistData = new JSONObject(mPlistData);
            JSONArray  spotifyMusicArray =  mAppPlistData.optJSONArray("SpotifyMusic-Android");

            SpotifyMusic mSpotifyMusic = (SpotifyMusic)new com.google.gson.Gson().fromJson(spotifyMusicArray.get(0).toString(),SpotifyMusic.class);
            SpotifyDataHolder.INSTANCE.setSpotifyData((SpotifyMusic) mSpotifyMusic);
            Logger.debug(LOG, "SpotifyDataObj " + mSpotifyMusic.toString());
        } catch (Exception ex) {
            Logger.debug("saveViewCountResponse", "Exception>> "
                    + ex.getLocalizedMessage());
            ex.printStackTrace();

        }
    }

    /**
     * Builds the subscription tables from the plist: paid plans from Subscription-Android, a Basic
     * entry per FreeSubscription product, the refresh token and the trial period. Product ids are
     * lower-cased, matching the lower-case comparison in subscriptionValidation. Exceptions are
     * not caught here; ParsePlistData's catch then registers the timestamp callback instead of the
     * last line.
     */
    private void setSubscriptionData(LinkedHashMap<String, Object> mLinkedHashMap) {
        if (mLinkedHashMap.containsKey("FifteenDaysValidation")) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; a value such as
            // "YES" gives false.
            config.AppConfig.isFifteenDaysValidationFromPlistFlag = Boolean.parseBoolean(mLinkedHashMap.get("FifteenDaysValidation").toString());
        }

        LinkedHashMap<String, String> mSubscriptionMap = new LinkedHashMap<>();
        if (mLinkedHashMap.containsKey("Credentials-Android")) {
            mSubscriptionMap = (LinkedHashMap<String, String>) mLinkedHashMap.get("Credentials-Android");
            if (mSubscriptionMap.containsKey("RefreshToken")) {
                AppDataStore.getInstance().setRefreshToken((String) mSubscriptionMap.get("RefreshToken"));
            }
        }
        if (mLinkedHashMap.containsKey("Subscription-Android")) {

            ArrayList<LinkedHashMap<String, Object>> mSubscriptionList = (ArrayList<LinkedHashMap<String, Object>>) mLinkedHashMap.get("Subscription-Android");
            // Old tables are cleared when the name list is non-empty, so a repeated parse replaces
            // entries instead of adding them twice.
            if (AppDataStore.getInstance().getSubscriptionNameList() != null && AppDataStore.getInstance().getSubscriptionNameList().size() > 0) {
                AppDataStore.getInstance().getSubscriptionNameList().clear();
                AppDataStore.getInstance().getSubscriptionPropertyTable().clear();
            }
            // First pass: isNewSubscriptionPage becomes true if any named plan is marked
            // Subscription-Show yes; this method does not set it back to false.
            for (int i = 0; i < mSubscriptionList.size(); i++) {
                LinkedHashMap<String, Object> mSubscriptionMap1 = mSubscriptionList.get(i);

                if (mSubscriptionMap1.containsKey("Subscription-Name") && mSubscriptionMap1.containsKey("Subscription-Show")) {

                    String mPlistValue = mSubscriptionMap1.get("Subscription-Show").toString();
                    if(mPlistValue.equalsIgnoreCase("yes")){
                        config.AppConfig.isNewSubscriptionPage = true;
                    }
                }

            }

            // Second pass: each named plan needs Subscription-ID and Subscription-Description,
            // since their toString calls throw when either is missing.
            for (int i = 0; i < mSubscriptionList.size(); i++) {
                LinkedHashMap<String, Object> mSubscriptionMap1 = mSubscriptionList.get(i);

                if (mSubscriptionMap1.containsKey("Subscription-Name")) {
                    SubscriptionInfo mSubscriptionInfo = new SubscriptionInfo();
                    mSubscriptionInfo.setID(mSubscriptionMap1.get("Subscription-ID").toString().toLowerCase());
                    mSubscriptionInfo.setName(mSubscriptionMap1.get("Subscription-Name").toString());
                    mSubscriptionInfo.setDescription(mSubscriptionMap1.get("Subscription-Description").toString());
                    if(mSubscriptionMap1.containsKey("Subscription-Show")) {
                        String mPlistValue = mSubscriptionMap1.get("Subscription-Show").toString();
                        mSubscriptionInfo.setSubscriptionShow(mPlistValue.equalsIgnoreCase("yes")); }
                    else
                        mSubscriptionInfo.setSubscriptionShow(false);

                    if(mSubscriptionMap1.containsKey("Subscription-Offer")) {
                        String plistMapValue = mSubscriptionMap1.get("Subscription-Offer").toString();
                        mSubscriptionInfo.setSubscriptionOffer(plistMapValue);
                    }

                    if(mSubscriptionMap1.containsKey("Subscription-FreeTrialPeriod")){
                        String plistMapValue = mSubscriptionMap1.get("Subscription-FreeTrialPeriod").toString();
                        mSubscriptionInfo.setFreeTrialPeriodEnable(plistMapValue.equalsIgnoreCase("yes"));
                    }

                    if(mSubscriptionMap1.containsKey("Subscription-FreeTrialDuration")){
                        String plistMapValue = mSubscriptionMap1.get("Subscription-FreeTrialDuration").toString();
                        mSubscriptionInfo.setFreeTrialPeriod(plistMapValue);
                    }

                    if(mSubscriptionMap1.containsKey("Subscription-GracePeriod")){
                        String plistMapValue = mSubscriptionMap1.get("Subscription-GracePeriod").toString();
                        mSubscriptionInfo.setGracePeriod(plistMapValue);
                    }

                    // Subscription-Features must be a list of strings when present; each one is
                    // added to the plan in order.
                    ArrayList<String> mSubscriptionFeatures = (ArrayList<String>) mSubscriptionMap1.get("Subscription-Features");
                    if (mSubscriptionMap1.containsKey("Subscription-Features")) {

                        for (String feature : mSubscriptionFeatures) {
                            mSubscriptionInfo.addFeatures(feature);
                        }
                    }

                    AppDataStore.getInstance().addSubscriptionPropertyTable((String) mSubscriptionMap1.get("Subscription-Name").toString(),
                            (String) mSubscriptionMap1.get("Subscription-ID").toString().toLowerCase(), mSubscriptionInfo);
                    AppDataStore.getInstance().addSubscriptionNameList((String) mSubscriptionMap1.get("Subscription-Name").toString());
                }
            }
        }
        // Every free product is filed under the name Basic, with its SubscriptionDuration stored
        // as the grace period.
        if (mLinkedHashMap.containsKey("FreeSubscription")) {
            ArrayList<LinkedHashMap<String, Object>> mFreeSubscrptionList = (ArrayList<LinkedHashMap<String, Object>>) mLinkedHashMap.get("FreeSubscription");
            for (int i = 0; i < mFreeSubscrptionList.size(); i++) {
                LinkedHashMap<String, Object> mSubscriptionMap1 = mFreeSubscrptionList.get(i);
                if (mSubscriptionMap1.containsKey("ProductId")) {
                    SubscriptionInfo mSubscriptionInfo = new SubscriptionInfo();
                    mSubscriptionInfo.setID(mSubscriptionMap1.get("ProductId").toString().toLowerCase());
                    mSubscriptionInfo.setName("Basic");
                    mSubscriptionInfo.setGracePeriod(mSubscriptionMap1.get("SubscriptionDuration").toString());

                    AppDataStore.getInstance().addSubscriptionPropertyTable("Basic", (String) mSubscriptionMap1.get("ProductId").toString().toLowerCase(), mSubscriptionInfo);

                    Logger.debug(LOG, "FreeSubscription " + mSubscriptionMap1.values());
                }
            }
        }
        if (mLinkedHashMap.containsKey("SubscriptionTrialPeriod")) {
            String mSubscriptionTrialPeriod = mLinkedHashMap.get("SubscriptionTrialPeriod").toString();
            // Only a positive integer is stored; a non-numeric value throws out to ParsePlistData,
            // which still registers the timestamp callback.
            if (Integer.parseInt(mSubscriptionTrialPeriod) > 0) {
                AppDataStore.getInstance().setSubscriptionTrialPeriod(mSubscriptionTrialPeriod);
            }
        }
        // Registers this activity for the current time; AppLastActiveTimeStamp receives it and
        // carries the chain on to navigation.
        TimestampHelper.getInstance().setCallbackMethod(this, this);
    }

    /**
     * Decides from the locally stored purchase file whether a paid subscription is active at
     * mCurrentTimeStamp. Each entry is an object whose key is the product id; it counts only if
     * that id is in the subscription table and not yet expired. Each entry rewrites the paid flag
     * and both user-type preferences, so the last entry decides. Navigation follows in every case,
     * including after an exception.
     */
    private void subscriptionValidation(long mCurrentTimeStamp) {
        try {
            String mSubsTSFileStr = PlistManager.getInstance().readSubscriptionTSFile(this);
            if (mSubsTSFileStr != null) {
                JSONArray mRegisteredSubscription = new JSONArray(mSubsTSFileStr);
                for (int i = 0; i < mRegisteredSubscription.length(); i++) {
                    JSONObject jsonObject = mRegisteredSubscription.getJSONObject(i);
                    String mProductId = jsonObject.names().get(0).toString();
                    SubscriptionInfo mSubscriptionVO = (SubscriptionInfo) AppDataStore.getInstance().getSubscriptionPropertyTable().get(mProductId);

                    if (mSubscriptionVO != null && mProductId.equals(mSubscriptionVO.getID().toLowerCase())) {
                        mSubscriptionVO.setPurchaseTime(jsonObject.getJSONObject(jsonObject.names().get(0).toString()).optLong("purchaseTime"));
                        mSubscriptionVO.setExpiryTime(jsonObject.getJSONObject(jsonObject.names().get(0).toString()).optLong("expiryTime"));
                        mSubscriptionVO.setGracePeriod(jsonObject.getJSONObject(jsonObject.names().get(0).toString()).optString("gracePeriodTime"));
                        mSubscriptionVO.setPurchaseToken(jsonObject.getJSONObject(jsonObject.names().get(0).toString()).optString("purchaseToken"));
                        mSubscriptionVO.setPaymentState(jsonObject.getJSONObject(jsonObject.names().get(0).toString()).optInt("paymentState"));
                        // Expiry is inclusive: with expiry 2000, a current time of 2000 still
                        // counts as paid, while 2001 marks the user free.
                        if (mCurrentTimeStamp <= mSubscriptionVO.getExpiryTime()) {
                            config.AppConfig.PaidSubscriptionIsAvailable = true;
                            PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
                            PreferenceData.getInstance().setBooleanData("freeUserKey", false);
                            // The active record from AppDataStore is filled in place with the plan
                            // and purchase details, then set back.
                            PurchaseInfo mPurchaseInfo = AppDataStore.getInstance().getActiveSubscriptionRecord();
                            mPurchaseInfo.setID(mSubscriptionVO.getID());
                            mPurchaseInfo.setName(mSubscriptionVO.getName());
                            mPurchaseInfo.setDescription(mSubscriptionVO.getDescription());
                            mPurchaseInfo.setGracePeriod(mSubscriptionVO.getGracePeriod());
                            mPurchaseInfo.setPurchaseTime(mSubscriptionVO.getPurchaseTime());
                            mPurchaseInfo.setExpiryTime(mSubscriptionVO.getExpiryTime());
                            mPurchaseInfo.setPurchaseToken(mSubscriptionVO.getPurchaseToken());
                            mPurchaseInfo.setPaymentState(mSubscriptionVO.getPaymentState());
                            mPurchaseInfo.setGracePeriodExpiryTime(0);
                            mPurchaseInfo.setFreeTrialPeriod(mSubscriptionVO.getFreeTrialPeriod());
                            mPurchaseInfo.setFreeTrialPeriodEnable(mSubscriptionVO.isFreeTrialPeriodEnable());
                            AppDataStore.getInstance().setActiveSubscriptionRecord(mPurchaseInfo);
                        } else {
                            Logger.debug(LOG, "SubscriptionValidation subscriptionVO.isAutoRenewing() ---> " + mSubscriptionVO.isAutoRenewing());
                            config.AppConfig.PaidSubscriptionIsAvailable = false;
                            PreferenceData.getInstance().setBooleanData("subscribeUserKey", false);
                            PreferenceData.getInstance().setBooleanData("freeUserKey", true);
                        }
                    } else {
                        config.AppConfig.PaidSubscriptionIsAvailable = false;
                        PreferenceData.getInstance().setBooleanData("subscribeUserKey", false);
                        PreferenceData.getInstance().setBooleanData("freeUserKey", true);
                    }
                }
            } else {
                config.AppConfig.PaidSubscriptionIsAvailable = false;
                PreferenceData.getInstance().setBooleanData("subscribeUserKey", false);
                PreferenceData.getInstance().setBooleanData("freeUserKey", true);
            }
            // Runs only for a paid user when the plist enables it, and splits each month into days
            // 1 to 15 and 16 to 31. Example: last active on the 10th and now the 14th of the same
            // month and year is the same half, so no validation; now the 16th, or the 10th of the
            // next month, turns validation on and stores days15flag.
            if (config.AppConfig.PaidSubscriptionIsAvailable && config.AppConfig.isFifteenDaysValidationFromPlistFlag) {
                int mCurrentSubsDay;
                int mCurrentSubsMonth;
                int mCurrentSubsYear;
                int mLastActiveSubsDay;
                int mLastActiveSubsMonth;
                int mLastActiveSubsYear;
                Logger.debug(LOG, "SubscriptionValidation currentTimeStamp " + mCurrentTimeStamp);
                Logger.debug(LOG, "SubscriptionValidation mAppLastActiveTimeStamp " + config.AppConfig.mAppLastActiveTimeStamp);
                mCurrentSubsDay = TimestampHelper.getDay(mCurrentTimeStamp);
                mCurrentSubsMonth = TimestampHelper.getMonth(mCurrentTimeStamp);
                mCurrentSubsYear = TimestampHelper.getYear(mCurrentTimeStamp);
                mLastActiveSubsDay = TimestampHelper.getDay(config.AppConfig.mAppLastActiveTimeStamp);
                mLastActiveSubsMonth = TimestampHelper.getMonth(config.AppConfig.mAppLastActiveTimeStamp);
                mLastActiveSubsYear = TimestampHelper.getYear(config.AppConfig.mAppLastActiveTimeStamp);
                Logger.debug(LOG, "SubscriptionValidation currentTimeStamp " + mCurrentSubsDay + ", " + mCurrentSubsMonth + ", " + mCurrentSubsYear);
                Logger.debug(LOG, "SubscriptionValidation mAppLastActiveTimeStamp " + mLastActiveSubsDay + ", " + mLastActiveSubsMonth + ", " + mLastActiveSubsYear);
                if (mCurrentSubsDay >= 1 && mCurrentSubsDay <= 15 && mLastActiveSubsDay >= 1 && mLastActiveSubsDay <= 15 && mCurrentSubsMonth == mLastActiveSubsMonth && mCurrentSubsYear == mLastActiveSubsYear
                        || mCurrentSubsDay >= 16 && mCurrentSubsDay <= 31 && mLastActiveSubsDay >= 16 && mLastActiveSubsDay <= 31 && mCurrentSubsMonth == mLastActiveSubsMonth && mCurrentSubsYear == mLastActiveSubsYear) {
                    config.AppConfig.isFifteenDayValidation = false;
                } else {
                    config.AppConfig.isFifteenDayValidation = true;
                    PreferenceData.getInstance().setBooleanData("days15flag", true);
                    Logger.debug(LOG, "SubscriptionValidation mAppLastActiveTimeStamp " + config.AppConfig.mAppLastActiveTimeStamp);
                }
                // Once days15flag is stored as true, later launches keep isFifteenDayValidation
                // true even within the same half; this method does not clear the preference.
                if (PreferenceData.getInstance().IsKeyContains("days15flag")) {
                    if (PreferenceData.getInstance().getBooleanData("days15flag")) {
                        config.AppConfig.isFifteenDayValidation = true;
                    }
                }
                Logger.debug(LOG, "SubscriptionValidation isFifteenDayValidation " + config.AppConfig.isFifteenDayValidation);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.debug(LOG, "Exception ");
        }
        CallNavigationToActivity();
    }
    /**
     * Recursive conversion of JSON into plain lists and LinkedHashMaps to any depth; scalar
     * values, including JSONObject.NULL, are kept as they are, and key order follows
     * JSONObject.keys().
     */
    private List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
    private LinkedHashMap<String, Object> toMap(JSONObject object) throws JSONException {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

        Iterator keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Accepts only valid JSON with status_code 200: it stamps the refresh time read by
     * GetTrendingList, parses the list, and caches the text for getTrendingVideosListLocalData.
     * Anything else loads the local list instead.
     */
    private void youTubeTrendingResponse(String mGetTrendingResponse) {
        try {
            if (AppUtils.isJSONValid(mGetTrendingResponse)) {
                final JSONObject mRoot = new JSONObject(mGetTrendingResponse);
                if (mRoot.optInt("status_code") == 200) {
                    PreferenceData.getInstance().setTimeStamp("trending_video_list_updated_time",System.currentTimeMillis());
                    String mVideoData = mGetTrendingResponse;
                    parseTrending(mGetTrendingResponse);
                    Logger.debug(LOG, "youTubeTrendingResponse " + mVideoData);
                    PlistManager.getInstance().writePlistFile(this, mVideoData, PlistManager.getInstance().mTrendingPopularIdList);
                } else {
                    getTrendingVideosListLocalData();
                }
            } else {
                getTrendingVideosListLocalData();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives the current time from TimestampHelper and unregisters first, so one registration
     * yields one run. It resets the low-price value when compareToDate reports false for the
     * stored reset time, records the install date once, and checks that the clock has moved
     * forward. With a network time the stored network stamp becomes the last-active time; with
     * local time only, a current time equal to or before the last one, e.g. last 1000 and now 900,
     * marks device time invalid and navigates without subscription validation.
     */
    @Override
    public void AppLastActiveTimeStamp(long mCurrentTimeStamp) {
        try {
            TimestampHelper.getInstance().unregisterTimeStampCallback();
            if(!PreferenceData.getInstance().IsKeyContains("subscription_low_price_reset_time")){
                PreferenceData.getInstance().setTimeStamp("subscription_low_price_reset_time",mCurrentTimeStamp);
                PreferenceData.getInstance().setStringData("subscription_low_price","");

            }else {
                if(!TimestampHelper.compareToDate(PreferenceData.getInstance().getTimeStamp("subscription_low_price_reset_time"),mCurrentTimeStamp) ){
                    PreferenceData.getInstance().setTimeStamp("subscription_low_price_reset_time",mCurrentTimeStamp);
                    PreferenceData.getInstance().setStringData("subscription_low_price","");

                }
            }

            if (!PreferenceData.getInstance().IsKeyContains("InstallationDate")) {
                PreferenceData.getInstance().setTimeStamp("InstallationDate", mCurrentTimeStamp);
            }
            config.AppConfig.mCurrentTimeStamp = mCurrentTimeStamp;
            if (PreferenceData.getInstance().IsKeyContains("ApplicationLastOpenedLocalTimeStamp")) {
                config.AppConfig.mAppLastActiveTimeStamp = PreferenceData.getInstance().getTimeStamp("ApplicationLastOpenedLocalTimeStamp");
                Logger.debug(LOG, "SubscriptionValidation2 mAppLastActiveTimeStamp is exist ---> "
                        + config.AppConfig.mAppLastActiveTimeStamp + ", "
                        + TimestampHelper.getInstance().convertTimeStampToDate(config.AppConfig.mAppLastActiveTimeStamp, 1));
            }
            if (config.AppConfig.isNetworkTimeStamp) {
                config.AppConfig.mAppLastActiveTimeStamp = PreferenceData.getInstance().getTimeStamp("currentNetworkTimeStamp");
                PreferenceData.getInstance().setTimeStamp("ApplicationLastOpenedLocalTimeStamp", config.AppConfig.mAppLastActiveTimeStamp);
                Logger.debug(LOG, "SubscriptionValidation3 CURRENT_NETWORK_TIMESTAMP_kEY ---> "
                        + config.AppConfig.mAppLastActiveTimeStamp + ", " + TimestampHelper.getInstance().convertTimeStampToDate(config.AppConfig.mAppLastActiveTimeStamp, 1));
                // Reassigned from AppConfig, which holds the same value this method stored above,
                // before the purchase check runs.
                mCurrentTimeStamp = config.AppConfig.mCurrentTimeStamp;
            } else {
                if (config.AppConfig.mCurrentTimeStamp > config.AppConfig.mAppLastActiveTimeStamp) {
                    PreferenceData.getInstance().setTimeStamp("ApplicationLastOpenedLocalTimeStamp", config.AppConfig.mCurrentTimeStamp);
                    Logger.debug(LOG, "SubscriptionValidation5 CURRENT_LOCAL_TIMESTAMP_KEY ---> "
                            + mCurrentTimeStamp + ", "
                            + TimestampHelper.getInstance().convertTimeStampToDate(config.AppConfig.mAppLastActiveTimeStamp, 1));
                    mCurrentTimeStamp = config.AppConfig.mCurrentTimeStamp;
                } else {
                    config.AppConfig.mDeviceTimeIsInvalid = true;
                    Logger.debug(LOG, "SubscriptionValidation5 else  mDeviceTimeIsInvalid ---> " + config.AppConfig.mDeviceTimeIsInvalid);
                    CallNavigationToActivity();
                    return;
                }
            }
            subscriptionValidation(mCurrentTimeStamp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Routes failures by request type so the chain does not stop: config and plist download fall
     * back to local plist data, trending falls back to the local list, and the most-watched
     * request still moves on to GetTrendingList. Type 9 is only logged.
     */
    @Override
    public void OnErrorResponse(int mErrorType) {
        try {
            Logger.debug(LOG, "OnErrorResponse " + mErrorType);

            switch (mErrorType) {
                case CHECK_PLIST_UPDATED:
                case CHECK_PLIST_DOWNLOADED:
                    Logger.debug(LOG, "configPlistAPIchk3 "
                            + "net on " + isScreenON + ", " + isCompletion);
                    AccessDataFromSource();
                    break;
                case CHECK_YOUTUBE_API:
                    VolleyRequestManager.getInstance().setClearInstance();
                    break;
                case CHECK_TRENDING_API:
                    VolleyRequestManager.getInstance().setClearInstance();
                    getTrendingVideosListLocalData();
                    break;
                case CHECK_GLOBAL_API:
                    GetTrendingList();
                    break;
                case 9:
                    Logger.debug(LOG,"response 9 error "+mErrorType);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The loading video needs no reaction to player state changes; these four methods only satisfy
     * PlayerStateListener.
     */
    @Override
    public void OnPlayerStateBuffering() {

    }

    @Override
    public void OnPlayerStateEnd() {

    }

    @Override
    public void OnPlayerStateIdle() {

    }

    @Override
    public void OnPlayerStateReady() {

    }

    /**
     * Routes successes by request type. A downloaded plist is read back from the plist file and
     * parsed after the URLs are rebuilt from ServerConfig, which ConfigAPIJSON filled earlier. The
     * trending response is followed by the config request. Any exception in a branch, including
     * one from ConfigAPIJSON, falls back to local plist data.
     */
    @Override
    public void OnSuccessResponse(String mResponse, int mRequestType) {
        try {

            Logger.debug(LOG, "OnSuccessResponse " + mRequestType + " ,"+mResponse);
            switch (mRequestType) {
                case CHECK_PLIST_UPDATED:

                    ConfigAPIJSON(mResponse);
                    break;
                case CHECK_PLIST_DOWNLOADED:

                    String mPlistData = PlistManager.getInstance().readPlistDataFromFile(this, PlistManager.getInstance().mPlistFileName);
                    SetEncryptedUrlFromJsonResponse();
                    ParsePlistData(mPlistData);
                    break;
                case CHECK_YOUTUBE_API:
                    VolleyRequestManager.getInstance().setClearInstance();
                    break;
                case CHECK_TRENDING_API:
                    youTubeTrendingResponse(mResponse);
                    configPlistAPI();
                    break;
                case CHECK_GLOBAL_API:
                    GetTrendingList();
                    break;
                case 9:
                    Logger.debug(LOG,"response 9 success"+mResponse);
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            AccessDataFromSource();
            Logger.debug(LOG, "configPlistAPIchk2 "
                    + "net on " + isScreenON + ", " + isCompletion);
        }
    }

    @Override
    public int OnTimeOutResponse() {
        return this.RequestTimeOutInMS * 5;
    }

    /**
     * Called by UpdateNewVideosToPlistTask after it has merged new videos; the updated plist file
     * is then loaded like offline data.
     */
    @Override
    public void VideosUpdatedToPlistFile() {
        Logger.debug(LOG, "configPlistAPIchk6 "
                + "net on " + isScreenON + ", " + isCompletion);
        AccessDataFromSource();
    }

    /**
     * Returning from the settings screen opened by onDialogDownloadBtnClickListener checks the
     * permissions again; the result code is not read, so granted permissions continue the chain
     * and missing ones lead back to the system request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PERMISSIONS) {
            requestAppPermissions(PermissionConstants.Companion.getPERMISSIONS_STORAGE(), REQUEST_PERMISSIONS);
        }
    }

    /**
     * Left empty without calling super, so the back button does not close this screen while
     * startup data loads.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Cancel on the permission dialog (type 1026) ends this screen with result 20181 and the
     * app_permission_cancel extra set to true.
     */
    @Override
    public void onCancelBtnClickListener(int mRequestType) {
        if (mRequestType == 1026) {
            Intent mIntent = new Intent();
            mIntent.putExtra("app_permission_cancel", true);
            NavigationManager.getInstance().setActivityResult(this, 20181, mIntent);
        }
    }

    /**
     * Sets up state, the FCM token and the loading video, then picks a path. When
     * AppState.FIRST_TIME_CALL is already true and the activity was started from the launcher with
     * ACTION_MAIN, it navigates at once with result 20181 and loads nothing; otherwise it requests
     * storage permissions, whose grant starts the data chain in onPermissionsGranted. The first
     * pass sets FIRST_TIME_CALL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unregisterInternetEvents();
        StrictModeUtils.setStrictModeThreadPolicy();
        setContentView(R.layout.activity_splash_screen);
        if (!ActiveUserType.isSubscribedUser()) {
            PreferenceData.getInstance().setBooleanData("freeUserKey", true);
        }
        // The Android ID is read once and kept in preferences for later launches.
        if (!PreferenceData.getInstance().IsKeyContains("androidId")) {
            String androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            PreferenceData.getInstance().setStringData("androidId", androidId);
            Logger.debug(LOG, "androidId " + androidId);

        }
        isSessionStarted = true;
        // Must run before any step that decrypts, because it creates mEncryptDecrypt.
        Initialize();

        getFcmToken();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initExoPlayerView();
            }
        });
        if(AppState.PinPointBgRefresh){
            AppState.PinPointBgRefresh = false;
        }
        if (AppState.FIRST_TIME_CALL) {
            final Intent mLaunchIntent = getIntent();
            final String mLaunchAction = mLaunchIntent.getAction();
            if (mLaunchIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && mLaunchAction != null && mLaunchAction.equals(Intent.ACTION_MAIN)) {
                releasePlayer(0);
                VolleyRequestManager.getInstance().setClearInstance();
                NavigationManager.getInstance()
                        .setActivityResult(this, 20181, null);
            } else
                requestAppPermissions(PermissionConstants.Companion.getPERMISSIONS_STORAGE(), REQUEST_PERMISSIONS);
        } else {
            AppState.FIRST_TIME_CALL = true;
            requestAppPermissions(PermissionConstants.Companion.getPERMISSIONS_STORAGE(), REQUEST_PERMISSIONS);
        }

    }

    /**
     * Drops the decrypt helper and clears the player view; the player itself is released earlier,
     * just before navigation.
     */
    @Override
    protected void onDestroy() {
        Logger.debug(LOG, "onDestroy NavigationManager");
        mEncryptDecrypt = null;

        if (playerView != null)
            playerView.removeAllViews();
        playerView = null;
        super.onDestroy();
        Logger.debug(LOG, "onDestroy");
    }

    /**
     * The dialog's positive button (type 1026) opens the app settings with REQUEST_PERMISSIONS so
     * onActivityResult can check again on return.
     */
    @Override
    public void onDialogDownloadBtnClickListener(int mRequestType) {
        if (mRequestType == 1026)
            startActivityForResult(NavigationManager.getInstance().settingsIntent(this), REQUEST_PERMISSIONS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the delayed navigation runnable see that the screen is off; onResume then navigates
        // instead.
        isScreenON = false;


    }

    /**
     * Entry point of the data chain. A one-time migration runs while app_launch_first_time exists
     * and APP_VERSION_58 does not; since Initialize stores app_launch_first_time first, it also
     * runs once on a fresh install. Afterwards AppDataStore is cleared and, online, the
     * most-watched request is sent when the last one is a day or more old, else GetTrendingList
     * runs; offline the local trending list is loaded.
     */
    public void onPermissionsGranted() {
        if(PreferenceData.getInstance().IsKeyContains("app_launch_first_time") && !PreferenceData.getInstance().IsKeyContains("APP_VERSION_58")) {
            PlistManager.getInstance().deletePlistFile(this);

            try {
                String mSubsTSFileStr = PlistManager.getInstance().readSubscriptionTSFile(this);
                Logger.debug(LOG, "mSubsTSFileStr ---> " + mSubsTSFileStr);

                Logger.debug(LOG, "mSubsTSFileStr --PREVIOUS_SUBSCRIPTION_CATEGORY_KEY-> " + PreferenceData.getInstance().getStringData("previousSubsCategoryKey"));
                Logger.debug(LOG, "mSubsTSFileStr -PreviousSessionPaid--> " + PreferenceData.getInstance().getBooleanData("PreviousSessionPaid"));
                Logger.debug(LOG, "mSubsTSFileStr -SubscriptionConstantData.PaidSubscriptionIsAvailable--> " + config.AppConfig.PaidSubscriptionIsAvailable);
                if (mSubsTSFileStr != null) {
                    JSONArray mRegisteredSubscription = new JSONArray(mSubsTSFileStr);
                    if (mRegisteredSubscription.length() > 0) {
                        JSONObject jsonObject = mRegisteredSubscription.getJSONObject(0);
                        String mProductId = jsonObject.names().get(0).toString();
                        // A trial product in the purchase file is discarded: the file and
                        // trial-related keys are removed and the welcome screen is forced.
                        if (mProductId.equalsIgnoreCase("com.syvinor.trialperiod")) {// free trial
                            PlistManager.getInstance().deleteSubscriptionTSFile(this);
                            config.AppConfig.PaidSubscriptionIsAvailable = false;
                            PreferenceData.getInstance().removeKey(ActiveUserType.PROMO_CODE_USER_kEY);
                            PreferenceData.getInstance().removeKey("com.syvinor.free_trial_user_notify");
                            PreferenceData.getInstance().removeKey("previousSubsCategoryKey");
                            PreferenceData.getInstance().setBooleanData("forcedtowelcomescreen", true);

                            if(PreferenceData.getInstance().getBooleanData("PreviousSessionPaid")) {
                                try {

                                    String mSubscriptionCurrentPlanStr = PreferenceData.getInstance().getStringData("SubscriptionCurrentPlan");
                                    long mSubscriptionExpiryTimestamp = PreferenceData.getInstance().getTimeStamp("SubscriptionExpiryTimestamp");
                                    PreferenceData.getInstance().removeKey("SubscriptionExpiryTimestamp");
                                    PreferenceData.getInstance().removeKey("SubscriptionCurrentPlan");
                                    PreferenceData.getInstance().removeKey("PreviousSessionPaid");

                                    // cancel the pending subscription expired notification
                                    final Intent intent =
                                            new Intent(this, LocalNotificationReceiver.class);
                                    // PendingIntent matching ignores extras, so this intent with
                                    // the same receiver, action and request code 1 matches any
                                    // alarm registered with those values and cancels it.
                                    intent.setAction("com.syvinor.nurseryrhymespro.service.subs.expired");
                                    intent.putExtra("id", 1);
                                    intent.putExtra("SubsExpTimeStamp", mSubscriptionExpiryTimestamp);
                                    intent.putExtra("SubsCurrentPlanStr", mSubscriptionCurrentPlanStr);
                                    PendingIntent pendingIntent;
                                    // FLAG_IMMUTABLE exists from API 23 and is required when
                                    // targeting API 31 and above, hence the version split.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        pendingIntent =
                                                PendingIntent.getBroadcast(this, 1, intent,
                                                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                    } else {
                                        pendingIntent =
                                                PendingIntent.getBroadcast(this, 1, intent,
                                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                    }
                                    AlarmManager alarmManager =
                                            (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                                    alarmManager.cancel(pendingIntent);
                                    // Cancelling the PendingIntent as well as the alarm
                                    // invalidates the intent itself for any other holder.
                                    pendingIntent.cancel();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }else {
                            Logger.debug(LOG, "mSubsTSFileStr ---ActiveUserType.isFreeUser()> " + ActiveUserType.isFreeUser());
                            if(ActiveUserType.isFreeUser()) {
                                PreferenceData.getInstance().setBooleanData("forcedtowelcomescreen", true);
                            }
                        }
                    }
                } else {
                    Logger.debug(LOG, "mSubsTSFileStr ---nullvalue ActiveUserType.isFreeUser()> " + ActiveUserType.isFreeUser());
                    if(ActiveUserType.isFreeUser()) {
                        PreferenceData.getInstance().setBooleanData("forcedtowelcomescreen", true);
                    }
                }




            } catch (Exception ex) {
            }
            PlistManager.getInstance().DeleteVideoIdArrayFile(this, PlistManager.getInstance().mPopularIdList);
            PlistManager.getInstance().DeleteVideoIdArrayFile(this, PlistManager.getInstance().mRecentIdList);

            PreferenceData.getInstance().setBooleanData("APP_VERSION_58",true);
            // The three stored content versions go back to 1, the value a fresh install sends with
            // its first config request.
            PreferenceData.getInstance().setVersionData("version_new", 1);
            PreferenceData.getInstance().setVersionData("new_video_version", 1);
            PreferenceData.getInstance().setVersionData("learning_new_version", 1);


            if (PreferenceData.getInstance().IsKeyContains("GlobalStock")) {
                PreferenceData.getInstance().removeKey("GlobalStock");
            }
            Logger.info(LOG, "attachBaseContext:: " + ActiveUserType.getLanguage() + ", " + ActiveUserType.getLocaleLanguage());
            // A stored language of english is replaced with the first id in languageIdsList, and
            // an empty locale with the first localization code.
            if (ActiveUserType.getLanguage().equalsIgnoreCase("english")) {
                ActiveUserType.setLanguage(LanguageVO.getInstance().languageIdsList[0]);
            }
            if (ActiveUserType.getLocaleLanguage().equalsIgnoreCase("")) {
                ActiveUserType.setLocaleLanguage(LanguageVO.getInstance().LocalizationCode[0]);
            }

            PreferenceData.getInstance().setBooleanData("choose_video_lag_home", false);
            Logger.info(LOG, "attachBaseContext:: " + ActiveUserType.getLanguage() + ", " + ActiveUserType.getLocaleLanguage());
        }

        // AppDataStore is reset before the chain refills it from the plist and the trending data.
        AppDataStore.getInstance().clearInstance();
        if(PreferenceData.getInstance().IsKeyContains(VideoQualitySettings.VIDEO_QUALITYAutoKey))
        {
            PreferenceData.getInstance().removeKey(VideoQualitySettings.VIDEO_QUALITYAutoKey);
        }
        if (checkNetworkAvailable()) {

            AnalyticsTracker.Companion.getInstance().setEventName("LaunchSession").setId("Online").startTracking();

            if (PreferenceData.getInstance().IsKeyContains("***popularapitimestamkey*&&&*")) {
                // Whole days since the last most-watched call: 23 hours gives 0, so
                // GetTrendingList runs directly; 25 hours gives 1 and the request is sent again,
                // its result also leading to GetTrendingList.
                long mTimeDiff = System.currentTimeMillis() - PreferenceData.getInstance().getTimeStamp("***popularapitimestamkey*&&&*");
                if ((mTimeDiff / (1000 * 60 * 60 * 24)) <= 0) {
                    GetTrendingList();
                } else {
                    Logger.info(LOG, "apicalled::  " + ActiveUserType.getLocaleLanguage());
                    VolleyRequestManager.getInstance().StringMostWatchedGetRequest("http://kidsapi.example/kidsong/apirequest.php?",this, CHECK_GLOBAL_API);
                }

            } else {
                Logger.info(LOG, "apicalled::  " + ActiveUserType.getLocaleLanguage());
                VolleyRequestManager.getInstance().StringMostWatchedGetRequest("http://kidsapi.example/kidsong/apirequest.php?",this, CHECK_GLOBAL_API);
            }

        } else {

            AnalyticsTracker.Companion.getInstance().setEventName("LaunchSession").setId("Offline").startTracking();

            getTrendingVideosListLocalData();

        }

    }

    /**
     * On API 33 and above only the READ_MEDIA_IMAGES result decides, and if it was not part of the
     * request the sum stays 0 and counts as granted. Earlier releases sum all results: granted is
     * 0 and denied is -1, so only an all-granted request gives 0; e.g. one granted and one denied
     * gives -1. An empty result array counts as denied, and denial shows the settings dialog with
     * type 1026.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int sum = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            List<String> permissionsList = Arrays.asList(permissions);

            for (String permission : permissions) {
                if(permission.equals(Manifest.permission.READ_MEDIA_IMAGES)) {
                    sum = grantResults[permissionsList.indexOf(permission)];
                }
            }
        } else {
            for (int grantResult : grantResults) {
                sum += grantResult;
            }
        }
        if (grantResults.length > 0
                && sum == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted();
        }
        //Permission is not Granted
        else {
            SubscriptionManager.getInstance().getSubscriptionValidation()
                    .setActiveInternetView(
                            this,
                            this.getString(R.string.option_required),
                            "",
                            getResources().getString(
                                    R.string.option_required_sub),
                            this.getString(R.string.settings),
                            this.getString(R.string.cancel), this,
                            1026);

        }
    }

    /**
     * Recovery path for navigation: when the chain completed while paused (isScreenON false,
     * isCompletion true) and the guard preference is still 0, navigation happens here instead of
     * in the delayed runnable. FLAG_KEEP_SCREEN_ON keeps the display on while this window is
     * visible.
     */
    @Override
    protected void onResume() {
        // Cleared before super.onResume, so anything the base class does on resume already sees it
        // as false.
        AppState.IsStartBgMusic = false;
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.debug(LOG, "onResume " + isScreenON + ", "
                + isCompletion);
        if (!isScreenON && isCompletion) {
            if (PreferenceData.getInstance().getData(PLIST_DATA_FETCHED_KEY) == 0) {
                PreferenceData.getInstance().setData(PLIST_DATA_FETCHED_KEY, 1);
                releasePlayer(1);
                VolleyRequestManager.getInstance().setClearInstance();
                NavigationManager.getInstance().setActivityResult(
                        ConfigDataActivity.this, 20181, null);
            }
        }

    }

    @Override
    protected void onStart() {
        Logger.debug(LOG, "onStart ");
        super.onStart();
    }

    /**
     * On API 23 and above the check results are summed: granted is 0 and denied is -1, so any
     * missing permission makes the total non-zero and triggers the system request, answered in
     * onRequestPermissionsResult. When all are held, or below API 23 where they are granted at
     * install, it goes straight to onPermissionsGranted.
     */
    public void requestAppPermissions(final String[] requestedPermissions,
                                      final int requestCode) {
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean shouldShowRequestPermissionRationale = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : requestedPermissions) {
                permissionCheck = permissionCheck
                        + ContextCompat.checkSelfPermission(this, permission);
                shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale
                        || ActivityCompat
                        .shouldShowRequestPermissionRationale(this,
                                permission);
            }
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        requestedPermissions, requestCode);
            } else {
                onPermissionsGranted();
            }
        } else {
            onPermissionsGranted();
        }
    }

}
