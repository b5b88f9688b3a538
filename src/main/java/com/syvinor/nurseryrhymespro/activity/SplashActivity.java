/*
 * Acts as the launch screen: it turns the launching intent into shared state before handing off to
 * the home screen. onCreate counts the session and starts an in-app event request for playlist
 * links. It then reads push extras, either an "aps" JSON payload or a plain "videoid" extra, and
 * resolves the video from local data, through UpdateNewVideosToPlistTask, or by queuing
 * VideoInfoWorker. SetNavigation runs last, so local-notification extras can overwrite the push
 * values. Then initMetrics waits for the first layout to store the screen size and give this
 * activity to NavigationManager, with results reaching later screens through static AppState
 * fields and preferences.
 */
package com.syvinor.nurseryrhymespro.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.syvinor.nurseryrhymespro.AsyncTask.UpdateNewVideosToPlistTask;
import com.syvinor.nurseryrhymespro.fcm.VideoInfoWorker;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.CategoryProperty;
import com.syvinor.nurseryrhymespro.model.LanguageDataHelper;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import logging.Logger;
import state.AppState;

import app.layout.AnalyticsTracker;
import app.layout.NavigationManager;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements VideosUpdatedListener so that this activity can be passed as the callback to
 * UpdateNewVideosToPlistTask.
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity
		implements UpdateNewVideosToPlistTask.VideosUpdatedListener {
	private static final String LOG = "SplashActivity";
    /**
     * Starts false and gates initMetrics in SetNavigation; while it stays false, SetNavigation
     * goes on to the layout measurement.
     */
    private boolean deepLinkCalled = false;

	/**
	 * Runs at the end of onCreate, after push handling, so a local-notification video id found
	 * here replaces any push video id already written to AppState. Each extra is removed once
	 * read, so later reads of the same intent no longer see it. The language is looked up from the
	 * id, not taken from the extras.
	 */
	private void SetNavigation() {
        String eventType = null;

        String id = null;
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("local_notify_video_id")) {
                id = getIntent().getExtras().getString("local_notify_video_id");
                getIntent().removeExtra("local_notify_video_id");
            }

            if (getIntent().getExtras().containsKey("local_notify_video_type")) {
                eventType = getIntent().getExtras().getString("local_notify_video_type");
                getIntent().removeExtra("local_notify_video_type");
            }
        }
        // Type and language are written only together with a non-empty id; a type that arrives
        // without an id is dropped.
        if (!AppUtils.isNullOrEmpty(id)) {
            AppState.LocalNotificationVideoId = id;
            AppState.LocalNotificationVideoType = eventType;
            AppState.LocalNotificationVideoLanguage =
                    LanguageDataHelper.getInstance().getLanguageFromVideoId(id);

        }
        if (!deepLinkCalled) {
            initMetrics();
        }
    }

	/**
	 * Handles an opened dynamic link: a non-empty id is stored as a type "1" video request with
	 * its looked-up language and tracked with variant VideoPlayer. A missing id is tracked with
	 * variant Home and leaves AppState unchanged. Either way, measurement and handoff follow
	 * through initMetrics.
	 */
	private void handleIntent(String videoId) {
		Logger.debug(LOG, "videoId " + videoId);
        AnalyticsTracker tracker;
        String variant;
        if (!AppUtils.isNullOrEmpty(videoId)) {
            String videoLangugae = LanguageDataHelper.getInstance().getLanguageFromVideoId(videoId);
            AppState.LocalNotificationVideoId = videoId;
            AppState.LocalNotificationVideoType = "1";
            AppState.LocalNotificationVideoLanguage = videoLangugae;
            tracker = AnalyticsTracker.Companion.getInstance().setEventName("DynamicLinks").setId(videoId);
            variant = "VideoPlayer";
        } else {
            tracker = AnalyticsTracker.Companion.getInstance().setEventName("DynamicLinks");
            variant = "Home";
        }
        tracker.setVariant(variant).startTracking();
        initMetrics();
	}

    /**
     * Records a push-selected video in AppState with type "1"; the language comes from the caller,
     * and an empty id leaves earlier values in place.
     */
    private void handleIntentFCM(String videoId, String videolangugae) {
        Logger.debug(LOG, "videoIdlanguage " + videoId);
        Logger.debug(LOG, "videoIdlanguage " + videolangugae);
        if (!AppUtils.isNullOrEmpty(videoId)) {
            AppState.LocalNotificationVideoId = videoId;
            AppState.LocalNotificationVideoType = "1";
            AppState.LocalNotificationVideoLanguage = videolangugae;
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Cleared before super.onResume so background music stays off while the splash is showing.
		AppState.IsStartBgMusic = false;
		super.onResume();
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty layout is enough here, because initMetrics only needs a root view whose first
		// layout it can measure.
		setContentView(new RelativeLayout(this));
        // Adds one to the stored session count, or starts at 1 when the key is absent; for
        // example, a stored 4 becomes 5.
        int appSessionCount = (PreferenceData.getInstance().IsKeyContains("app_session_count")) ? (PreferenceData.getInstance()
                .getData("app_session_count") + 1) : 1;
        PreferenceData.getInstance().setData("app_session_count", appSessionCount);
        boolean isOnline = NetworkInfoHelper.getInstance().checkInternetConnection(this);
        // Only a VIEW intent whose data has type=playlist, while online, starts an in-app event
        // fetch; the eventname parameter is saved as the title and URL-encoded into the request.
        if (isOnline && getIntent().getAction() != null
                && getIntent().getAction().equals("android.intent.action.VIEW")
                && "playlist".equals(getIntent().getData().getQueryParameter("type"))) {
            String id = getIntent().getData().getQueryParameter("eventname");
            if (!AppUtils.isNullOrEmpty(id)) {
                AppState.DeepLinkInAppEventNeedToShow = true;
                PreferenceData.getInstance().setStringData("deeplink_inappeventTitle", id);
                String url = "http://content.example/kidsong/apirequest.php?reqId=42&type=2&&appLanguage=All&PlayListName=" + Uri.encode(id);
                VolleyRequestManager.getInstance().InAppEventRequest(url);
            }
        }
        // Keys are matched by substring, so any extra whose name contains "google" or "aps" sets
        // the matching flag.
        boolean IsGoogleData = false;
        boolean IsAPnsData = false;
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                if (key.contains("google")) {
                    IsGoogleData = true;
                }
                if (key.contains("aps")) {
                    IsAPnsData = true;
                }
            }
        }
        // Any failure while parsing the push payload, including the requireNonNull on the alert
        // object, is absorbed by the catch below, and SetNavigation still runs afterwards.
        try {
            if (IsAPnsData && getIntent().getExtras() != null && getIntent().getExtras().get("aps") != null) {
                String apsInfo = getIntent().getExtras().get("aps").toString();
                JSONObject apsobject = new JSONObject(apsInfo);
                org.json.JSONObject obj = apsobject.optJSONObject("alert");
                Objects.requireNonNull(obj);
                // Only the first entry of newvideodetails is used; an absent or empty array leaves
                // newVideoObj null.
                JSONArray newVideosArray = obj.optJSONArray("newvideodetails");
                AppState.PushTitle = getIntent().getExtras().getString("popuptitle");
                AppState.SubPushTitle = obj.optString("title");
                AppState.PushMessage = obj.optString("body");
                JSONObject newVideoObj = null;
                if (newVideosArray != null) {
                    if (newVideosArray.length() > 0) {
                        newVideoObj = newVideosArray.optJSONObject(0);
                    }
                }
                // With a "videoid" extra there are four outcomes. A known id without payload
                // details has its details rebuilt from AppDataStore, and any known id goes to
                // AppState. A payload entry for an unknown id is saved through
                // UpdateNewVideosToPlistTask. Otherwise VideoInfoWorker fetches the details in the
                // background.
                if (IsGoogleData) {
                    String jsonVideoId = getIntent().getExtras().get("videoid").toString();
                    // Builds a one-element details array from the stored CategoryProperty, so the
                    // known-video branch below has an object to read the VideoId from.
                    if (AppDataStore.getInstance().getVideoPropertyKeyValid(jsonVideoId) && newVideoObj == null) {
                        CategoryProperty categoryProperty = AppDataStore.getInstance().getVideoPropertyList(jsonVideoId);
                        newVideoObj = new JSONObject();
                        newVideoObj.put("VideoId", jsonVideoId);
                        newVideoObj.put("DisplayName", categoryProperty.getmDisplayName());
                        newVideoObj.put("ThumbnailName", categoryProperty.getmThumbnailName());
                        newVideoObj.put("VideoCategoryName", categoryProperty.getVideoCategoryName());
                        newVideoObj.put("CategoriesId", categoryProperty.getVideoCategoryName());
                        newVideoObj.put("SearchTags", categoryProperty.getSearchTag());
                        newVideoObj.put("VideoSizes", categoryProperty.getVideoSizes());
                        newVideoObj.put("SubtitleUrl", categoryProperty.getSubtitleUrl());
                        newVideosArray = new JSONArray();
                        newVideosArray.put(0, newVideoObj);
                    }
                    if (AppDataStore.getInstance().getVideoPropertyKeyValid(jsonVideoId) && newVideoObj != null) {
                        String videoId = newVideoObj.optString("VideoId");
                        String videolangugae = newVideoObj.optString("VideoLanguage");
                        handleIntentFCM(videoId, videolangugae);
                    } else if (newVideosArray != null) {
                        if (newVideosArray.length() > 0 && newVideoObj != null) {
                            // The task gets this activity as its listener, while the video is
                            // stored in AppState straight away without waiting for the task.
                            new UpdateNewVideosToPlistTask(true, SplashActivity.this).execute(newVideoObj);
                            String videoId = newVideoObj.optString("VideoId");
                            String videolangugae = newVideoObj.optString("VideoLanguage");
                            handleIntentFCM(videoId, videolangugae);
                        } else {
                            // Worker input carries the id, the "bg_notification" origin and an
                            // empty image URL; WorkManager runs it apart from this activity's
                            // lifecycle.
                            Data.Builder inputData = new Data.Builder()
                                    .putString("VideoId", jsonVideoId)
                                    .putString("CallFromNotify", "bg_notification")
                                    .putString("notifyImageUrl", "");
                            OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(VideoInfoWorker.class).setInputData(inputData.build()).build();
                            WorkManager.getInstance(this).beginWith((uploadWorkRequest)).enqueue();
                        }
                    } else {
                        Data.Builder inputData = new Data.Builder()
                                .putString("VideoId", jsonVideoId)
                                .putString("CallFromNotify", "bg_notification")
                                .putString("notifyImageUrl", "");
                        OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(VideoInfoWorker.class).setInputData(inputData.build()).build();
                        WorkManager.getInstance(this).beginWith((uploadWorkRequest)).enqueue();
                    }
                } else {
                    String videoId = newVideoObj.optString("VideoId");
                    String videolangugae = newVideoObj.optString("VideoLanguage");
                    handleIntentFCM(videoId, videolangugae);
                }
            } else if (getIntent().getExtras() != null && getIntent().getExtras().get("videoid") != null) {
                String videoId = getIntent().getExtras().getString("videoid");
                AppState.PushTitle = getIntent().getExtras().get("popuptitle") != null ? getIntent().getExtras().getString("popuptitle") : "Rhyme Time";
                if (getIntent().getExtras().get("popupsubtitle") != null) {
                    AppState.SubPushTitle = getIntent().getExtras().getString("popupsubtitle");
                }
                if (getIntent().getExtras().get("popupmessage") != null) {
                    AppState.PushMessage = getIntent().getExtras().getString("popupmessage");
                }
                // A known id gets its language from LanguageDataHelper; an unknown id goes to
                // VideoInfoWorker and AppState is left untouched.
                if (AppDataStore.getInstance().getVideoPropertyKeyValid(videoId)) {
                    String videolangugae = LanguageDataHelper.getInstance().getLanguageFromVideoId(videoId);
                    handleIntentFCM(videoId, videolangugae);
                } else {
                    // unknown video: fetch its details in the background
                    Data.Builder inputData = new Data.Builder()
                            .putString("VideoId", videoId)
                            .putString("CallFromNotify", "bg_notification")
                            .putString("notifyImageUrl", "");
                    OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(VideoInfoWorker.class).setInputData(inputData.build()).build();
                    WorkManager.getInstance(this).beginWith((uploadWorkRequest)).enqueue();
                }
            }
        } catch (Exception e) {
            // malformed push payloads are ignored
        }
        // Placed after the try so that navigation goes ahead even when the push payload fails to
        // parse.
        SetNavigation();
    }

	/**
	 * Completion callback from UpdateNewVideosToPlistTask; AppState was already set when the task
	 * started, so nothing runs here.
	 */
	@Override
	public void VideosUpdatedToPlistFile() {

	}

    /**
     * The stored size is read once, before the listener is added. The listener compares the live
     * root view against it on the first global layout, when getWidth and getHeight hold measured
     * values.
     */
    private void initMetrics() {
        int previouswidth = PreferenceData.getInstance().getData("device_width", 0);
        int previousheight = PreferenceData.getInstance().getData("device_height", 0);
        final View rootView = findViewById(android.R.id.content);
        Logger.info("getDeviceMetrics", "initMetrics");
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skips all work if the activity is already closing by the time layout happens.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                int width = rootView.getWidth();
                int height = rootView.getHeight();
                // width is always stored as the longer side
                if (previouswidth != width || previousheight != height) {
                    // For example, with a stored 2340x1080 and a portrait layout of 1080x2340, the
                    // raw comparison differs, so the pair is written back as width 2340 and height
                    // 1080.
                    PreferenceData.getInstance().setData("device_width", Math.max(width, height));
                    PreferenceData.getInstance().setData("device_height", Math.min(width, height));
                }
                Logger.info("getDeviceMetrics", "initMetrics width:: " + width);
                Logger.info("getDeviceMetrics", "initMetrics height:: " + height);
                // The handoff comes after the size write, so the stored dimensions are up to date
                // before NavigationManager receives this activity.
                NavigationManager.getInstance().setHomeScreenActivity(SplashActivity.this);
                // Removing the listener makes the measurement and handoff run once per initMetrics
                // call.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
