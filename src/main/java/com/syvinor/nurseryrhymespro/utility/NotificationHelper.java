/*
 * Builds and posts local notifications, one for an expired subscription and one that opens a
 * specific video. Both public entry points choose the tap target and log an analytics event from
 * ConfigDataActivity.isSessionStarted and AppState.IsAppInForeground. They then hand off to a
 * shared builder that registers the channel, wraps the intent in a PendingIntent and posts it
 * through a cached NotificationManager. The subscription notification always uses one fixed ID, so
 * each new one replaces the last, while video notifications get random IDs and stack.
 */
package com.syvinor.nurseryrhymespro.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.ConfigDataActivity;
import com.syvinor.nurseryrhymespro.activity.SplashActivity;
import com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity;

import app.layout.AnalyticsTracker;

import java.util.Random;

import logging.Logger;
import state.AppState;

public class NotificationHelper extends ContextWrapper {

    /**
     * Every notification goes to this one channel, whatever its category.
     */
    private static final String VIDEOS_NOTIFY_CHANNEL_ID = "notify.id";
    private static final String LOCAL_VIDEO_CHANNEL_NAME = "Notification";

    private final int PINPOINT_NEW_VIDEO_CATEGORY = 0;
    private final int SUBSCRIPTION_EXPIRED_CATEGORY = 1;
    private final int LOCAL_VIDEO_CATEGORY = 2;

    private NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);

    }

    /**
     * Looks the service up on first use and reuses it for later calls on this wrapper.
     */
    private NotificationManager getManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private int getRandom() {
        Random rand = new Random();
        // nextInt(8999) yields 0 to 8998, so the result lies between 1000 and 9998 inclusive.
        int randomNum = rand.nextInt(9999 - 1000) + 1000;
        return randomNum;
    }

    private void setNotificationManager(Context context, Intent intent, long time, String contentTitle, String contentText, int category) {
        int reqCode = getRandom();
        int NOTIFY_ID = reqCode;
        // A fixed ID of 1 means a newer subscription notification replaces any still on screen.
        // Other categories keep the random value, so several can be shown at once.
        if (category == SUBSCRIPTION_EXPIRED_CATEGORY)
            NOTIFY_ID = 1;
        // generateSubsNotification passes an empty body, so its text always becomes the app name.
        if (AppUtils.isNullOrEmpty(contentText))
            contentText = getString(R.string.app_name);

        int flags = 0;
        flags |= PendingIntent.FLAG_MUTABLE;
        // A separate random request code keeps each PendingIntent distinct, so the extras of an
        // earlier notification aimed at the same activity are not reused for a later one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, getRandom(), intent, flags);

        // Channels exist only from Android O. Registering the same channel ID again on each call
        // is allowed, and it leaves an existing channel's user settings unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(VIDEOS_NOTIFY_CHANNEL_ID, LOCAL_VIDEO_CHANNEL_NAME, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(4);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            getManager().createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, VIDEOS_NOTIFY_CHANNEL_ID);

        // setDefaults is called twice, and the later value replaces the earlier one. BigTextStyle
        // shows the full text when the notification is expanded, while setContentText supplies the
        // collapsed line.
        notification.setAutoCancel(true)
                .setDefaults(-1)
                .setWhen(time)
                .setTicker(getString(R.string.app_name))
                .setContentTitle(contentTitle)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(contentText))
                .setContentText(contentText)
                .setDefaults(5)
                .setContentIntent(pendingIntent)
                .setPriority(2)
                .setContentInfo(getString(R.string.app_name));

        // Icon
        notification.setSmallIcon(R.drawable.app_icon);
        notification.setColor(ContextCompat.getColor(context, R.color.colorAccent));

        // Sound with notification.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.setSound(alarmSound);

        // Show notifcation to user
        getManager().notify(NOTIFY_ID, notification.build());
    }

    /**
     * The message becomes the title, and the body falls back to the app name. With a session
     * started, the foreground and background cases both open SubscriptionActivity with
     * LaunchFromNotify cleared; they differ only in the analytics variant. Without a session, the
     * tap goes to SplashActivity and LaunchFromNotify is set to true.
     */
    public void generateSubsNotification(Context context, String message, long time) {
        Logger.log("Notify Util ", "generateSubsNotification " + ConfigDataActivity.isSessionStarted + ", " + AppState.IsAppInForeground);
        Intent intent = null;
        if (ConfigDataActivity.isSessionStarted) {
            if (AppState.IsAppInForeground) {
                intent = new Intent(context, SubscriptionActivity.class);
                intent.putExtra("ScreenOpenFrom", true);
                PreferenceData.getInstance().setBooleanData("LaunchFromNotify", false);
                AnalyticsTracker.Companion.getInstance().setEventName("LocalNotification").setId("LaunchMembership").setVariant("ApplicationStateActive").startTracking();
            } else {
                intent = new Intent(context, SubscriptionActivity.class);
                intent.putExtra("ScreenOpenFrom", true);
                PreferenceData.getInstance().setBooleanData("LaunchFromNotify", false);
                AnalyticsTracker.Companion.getInstance().setEventName("LocalNotification").setId("LaunchMembership").setVariant("ApplicationStateBackground").startTracking();
            }
        } else {
            intent = new Intent(context, SplashActivity.class);
            PreferenceData.getInstance().setBooleanData("LaunchFromNotify", true);
            AnalyticsTracker.Companion.getInstance().setEventName("LocalNotification").setId("LaunchMembership").setVariant("ApplicationStateInactive").startTracking();
        }
        setNotificationManager(context, intent, time, message, "", SUBSCRIPTION_EXPIRED_CATEGORY);
        // Set only after the notification is posted, so the flag stays unchanged if building or
        // posting throws.
        AppState.mLocalNotificationShown = true;
    }

    /**
     * Always routes through SplashActivity with the video ID and type as extras; session and
     * foreground state choose only the analytics variant. LOCAL_VIDEO_CATEGORY gives each of these
     * notifications a random ID.
     */
    public void setLocalVideoNotifyManager(Context context, String vidId, long time, String title, String body, String vidType) {

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("local_notify_video_id", vidId);
        intent.putExtra("local_notify_video_type", vidType);

        if (ConfigDataActivity.isSessionStarted) {
            if (AppState.IsAppInForeground) {
                AnalyticsTracker.Companion.getInstance().setEventName("LocalNotification").setId("LaunchVideoPlayer").setVariant("ApplicationStateActive").startTracking();
            } else {
                AnalyticsTracker.Companion.getInstance().setEventName("LocalNotification").setId("LaunchVideoPlayer").setVariant("ApplicationStateBackground").startTracking();
            }
        } else {
            AnalyticsTracker.Companion.getInstance().setEventName("LocalNotification").setId("LaunchVideoPlayer").setVariant("ApplicationStateInactive").startTracking();
        }

        setNotificationManager(context, intent, time, title, body, LOCAL_VIDEO_CATEGORY);
    }
}
