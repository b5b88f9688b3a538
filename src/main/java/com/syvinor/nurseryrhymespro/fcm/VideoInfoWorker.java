package com.syvinor.nurseryrhymespro.fcm;

import logging.Logger;

import notification.LocalNotificationHelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.AsyncTask.UpdateNewVideosToPlistTask;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import state.AppState;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the request server (reqId 41) for a pushed video that the catalogue lacks ("VideoId"). The
 * answer carries it as "newvideodetails", which UpdateNewVideosToPlistTask adds to the plist. Then
 * the video is shown: after a push ("local") as a notification with the pushed image
 * ("notifyImageUrl"); after a notification tap ("bg_notification") as the pushed video the home
 * screen opens.
 */
public class VideoInfoWorker extends Worker {
    private static final String TAG = "VideoInfoWorker";

    public VideoInfoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String videoId = getInputData().getString("VideoId");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("reqId", "41");
        params.put("type", "2");
        params.put("videoId", videoId);
        try {
            String response = VolleyRequestManager.StringPostRequestSync("http://kidsapi.example/kidsong/apirequest.php?", params);
            JSONObject videoInfo = response != null ? new JSONObject(response) : null;
            JSONArray newVideoDetails = videoInfo != null ? videoInfo.optJSONArray("newvideodetails") : null;
            // An unknown id, or an answer without the video, ends the work with nothing shown.
            if (newVideoDetails == null || newVideoDetails.length() == 0)
                return Result.failure();
            JSONObject video = newVideoDetails.optJSONObject(0);
            new UpdateNewVideosToPlistTask(true, null).execute(videoInfo).get();

            if ("local".equals(getInputData().getString("CallFromNotify"))) {
                LocalNotificationHelper.Companion.getInstance().sendNotification(getApplicationContext().getString(R.string.app_name),
                        video.optString("DisplayName"), "", videoId, getInputData().getString("notifyImageUrl"), false);
            } else {
                AppState.LocalNotificationVideoId = videoId;
                AppState.LocalNotificationVideoType = "1";
                AppState.LocalNotificationVideoLanguage = video.optString("VideoLanguage");
            }
            return Result.success();
        } catch (Exception e) {
            Logger.info(TAG, "video info not received " + e.getMessage());
            return Result.retry();
        }
    }
}
