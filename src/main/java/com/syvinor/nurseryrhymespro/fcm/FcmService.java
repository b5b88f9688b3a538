/*
 * Handles incoming push messages that carry a "videoid" data field and turns each into a local
 * notification, a background update of new video entries, or a queued VideoInfoWorker job. The
 * choice depends on whether the payload has an "aps" entry, whether AppDataStore already knows the
 * video, and whether the alert carries a non-empty "newvideodetails" array. Messages with empty
 * data or no video id are ignored, and token callbacks only defer to the superclass.
 */
package com.syvinor.nurseryrhymespro.fcm;

import logging.Logger;

import notification.LocalNotificationHelper;

import android.annotation.SuppressLint;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.syvinor.nurseryrhymespro.AsyncTask.UpdateNewVideosToPlistTask;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.CategoryProperty;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FcmService extends FirebaseMessagingService implements UpdateNewVideosToPlistTask.VideosUpdatedListener {
    private final void sendRegistrationToServer(String str) {
        Logger.debug("", "sendRegistrationTokenToServer()");
    }

    /**
     * UpdateNewVideosToPlistTask calls this on the service it was given as listener; nothing is
     * done here when it reports completion.
     */
    @Override
    public void VideosUpdatedToPlistFile() {
    }

    @Override
    @SuppressLint({"SuspiciousIndentation"})
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (!message.getData().isEmpty()) {
            String videoId = message.getData().get("videoid");
            if (videoId != null) {
                // Any exception, such as unparseable "aps" JSON, ends handling with no
                // notification; the exception is logged.
                try {
                    Logger.debug("alex", "message.data(" + message.getData() + ')');
                    if (message.getData().containsKey("aps")) {
                        // Built from the whole data map only to read "popuptitle" later; optString
                        // gives an empty string, not null, when that key is absent.
                        JSONObject data = new JSONObject(message.getData());
                        String apsJson = message.getData().get("aps");
                        // Each lookup falls back to null, so a missing "alert" or
                        // "newvideodetails" leaves newVideoDetails null rather than throwing.
                        JSONObject aps = apsJson != null ? new JSONObject(apsJson) : null;
                        JSONObject alert = aps != null ? aps.optJSONObject("alert") : null;
                        JSONArray newVideoDetails = alert != null ? alert.optJSONArray("newvideodetails") : null;
                        if (AppDataStore.getInstance().getVideoPropertyKeyValid(videoId)) {
                            // Known video without details in the payload: fill them in from the local store
                            if (newVideoDetails != null && newVideoDetails.length() == 0) {
                                CategoryProperty videoPropertyList = AppDataStore.getInstance().getVideoPropertyList(videoId);
                                JSONObject videoDetails = new JSONObject();
                                videoDetails.put("VideoId", videoId);
                                videoDetails.put("DisplayName", videoPropertyList.getmDisplayName());
                                videoDetails.put("ThumbnailName", videoPropertyList.getmThumbnailName());
                                videoDetails.put("VideoCategoryName", videoPropertyList.getVideoCategoryName());
                                videoDetails.put("CategoriesId", videoPropertyList.getVideoCategoryName());
                                videoDetails.put("SearchTags", videoPropertyList.getSearchTag());
                                videoDetails.put("VideoSizes", videoPropertyList.getVideoSizes());
                                videoDetails.put("SubtitleUrl", videoPropertyList.getSubtitleUrl());
                                // optJSONArray hands back the array held inside aps, so writing
                                // slot 0 changes the aps object itself, and the aps.toString()
                                // sent with the notification below includes this filled entry.
                                newVideoDetails.put(0, videoDetails);
                            }
                        } else if (newVideoDetails != null && newVideoDetails.length() > 0) {
                            // Unknown video whose details came in the payload: the task receives
                            // the whole alert object and reports back through
                            // VideosUpdatedToPlistFile. There is no return here, so the
                            // notification below is still posted.
                            new UpdateNewVideosToPlistTask(true, this).execute(alert);
                        } else {
                            // Unknown video without details: let the worker fetch its info
                            Data.Builder inputData = new Data.Builder();
                            inputData.putString("VideoId", videoId);
                            inputData.putString("CallFromNotify", "local");
                            RemoteMessage.Notification notification = message.getNotification();
                            // String.valueOf turns a missing notification or image into the text
                            // "null", so the worker always receives some value for this key.
                            inputData.putString("notifyImageUrl", String.valueOf(notification != null ? notification.getImageUrl() : null));
                            OneTimeWorkRequest request = (OneTimeWorkRequest) new OneTimeWorkRequest.Builder(VideoInfoWorker.class).setInputData(inputData.build()).build();
                            WorkManager.getInstance(this).beginWith(request).enqueue();
                            // Returning here means this method posts no notification for this
                            // case.
                            return;
                        }
                        // The same alert object as before, fetched again; only a known video or
                        // one with payload details reaches this point.
                        JSONObject optJSONObject = aps != null ? aps.optJSONObject("alert") : null;
                        String popupTitle = data.optString("popuptitle");
                        if (optJSONObject != null) {
                            String title = optJSONObject.optString("title");
                            // optString never yields null, so this holds whenever an alert object
                            // exists, even when it has no "title" key.
                            if (title != null) {
                                RemoteMessage.Notification imageNotification = message.getNotification();
                                // The full aps JSON is the payload, with a final true; the branch
                                // without aps passes the bare video id with false.
                                LocalNotificationHelper.Companion.getInstance().sendNotification(popupTitle, title, optJSONObject.optString("body"), aps.toString(), String.valueOf(imageNotification != null ? imageNotification.getImageUrl() : null), true);
                            }
                        }
                    } else if (!AppDataStore.getInstance().getVideoPropertyKeyValid(videoId)) {
                        Data.Builder inputData = new Data.Builder();
                        inputData.putString("VideoId", videoId);
                        inputData.putString("CallFromNotify", "local");
                        RemoteMessage.Notification notification = message.getNotification();
                        inputData.putString("notifyImageUrl", String.valueOf(notification != null ? notification.getImageUrl() : null));
                        OneTimeWorkRequest request = (OneTimeWorkRequest) new OneTimeWorkRequest.Builder(VideoInfoWorker.class).setInputData(inputData.build()).build();
                        WorkManager.getInstance(this).beginWith(request).enqueue();
                    } else {
                        // Known video without aps: a notification goes out only when "popuptitle",
                        // the notification block and its title are all present, and any one
                        // missing ends handling silently.
                        String popupTitle = message.getData().get("popuptitle");
                        if (popupTitle == null) {
                            return;
                        }
                        RemoteMessage.Notification notification = message.getNotification();
                        if (notification == null) {
                            return;
                        }
                        String title = notification.getTitle();
                        if (title == null) {
                            return;
                        }
                        RemoteMessage.Notification bodyNotification = message.getNotification();
                        // A null body becomes the text "null".
                        String body = String.valueOf(bodyNotification != null ? bodyNotification.getBody() : null);
                        RemoteMessage.Notification imageNotification = message.getNotification();
                        LocalNotificationHelper.Companion.getInstance().sendNotification(popupTitle, title, body, videoId, String.valueOf(imageNotification != null ? imageNotification.getImageUrl() : null), false);
                    }
                } catch (Exception e) {
                    Logger.debug("FcmService", "onMessageReceived: " + e);
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
