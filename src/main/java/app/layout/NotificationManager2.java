/*
 * Schedules alarms that deliver broadcasts to LocalNotificationReceiver: a single alarm at the
 * stored subscription expiry time, and weekly repeating alarms for local video notices. The
 * singleton keeps the AlarmManager and PendingIntent of the current expiry alarm, so registering
 * again cancels the old one first. Expiry scheduling compares the stored expiry with the device
 * clock and falls back to AppConfig.mCurrentTimeStamp. If both say the expiry has passed, it
 * deletes the stored subscription keys instead of scheduling.
 */
package app.layout;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import config.AppConfig;
import logging.Logger;

import com.syvinor.nurseryrhymespro.service.LocalNotificationReceiver;
import com.syvinor.nurseryrhymespro.utility.TimestampHelper;
import com.syvinor.nurseryrhymespro.utility.Message;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import java.util.Calendar;
import java.util.TimeZone;

public class NotificationManager2 {

    private final String logTag = "NotificationManager";
    private static NotificationManager2 mInstance = null;
    /**
     * Non-null only while an expiry alarm set by this instance is pending. cancelSubsExpAlarm
     * resets it to null.
     */
    private AlarmManager SubsAlarmManager = null;
    private PendingIntent SubsPendingIntent = null;

    public NotificationManager2(){

    }

    /**
     * Lazy singleton without synchronization, so it is meant to be called from one thread.
     */
    public static NotificationManager2 getInstance() {
        if (mInstance == null)
            mInstance = new NotificationManager2();
        return mInstance;
    }

    private void cancelSubsExpAlarm() {
        try{
            if(SubsAlarmManager != null) {
                Logger.debug(logTag,"mSubsExpTimeStamp cancelSubsExpAlarm");
                SubsAlarmManager.cancel(SubsPendingIntent);
                // Cancelling the PendingIntent as well as the alarm makes it unusable afterwards.
                // Any exception is only printed, so registration still continues.
                SubsPendingIntent.cancel();
                SubsAlarmManager = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public void SubscriptionExpNotifyRegistration(Context mContext) {
        Logger.debug(logTag,"mSubsExpTimeStamp SubscriptionExpNotifyRegistration");

        if(SubsAlarmManager != null) {
            cancelSubsExpAlarm();
        }

        if (PreferenceData.getInstance().IsKeyContains("SubscriptionExpiryTimestamp")) {

            long mSubsExpTimeStamp = PreferenceData.getInstance().
                    getTimeStamp("SubscriptionExpiryTimestamp");

            Logger.debug(logTag,"mSubsExpTimeStamp "+mSubsExpTimeStamp);
            // getTimeInMillis is epoch milliseconds whatever the time zone, so the default zone
            // does not change the difference computed below.
            Calendar mCurrentCalendar = Calendar.getInstance(TimeZone.getDefault());
            long mCurrentTimeInMillis = mCurrentCalendar.getTimeInMillis();
            Logger.debug(logTag,"mCurrentTimeInMillis1 "+mCurrentTimeInMillis+", "+System.currentTimeMillis());
            Logger.debug(logTag,"mCurrentTimeInMillis1 "+TimestampHelper.getInstance().convertTimeStampToDate(mCurrentTimeInMillis, 2));
            mCurrentCalendar.setTimeInMillis(mSubsExpTimeStamp);
            Logger.debug(logTag,"mCurrentTimeInMillis2 subs exp "+mCurrentCalendar.getTimeInMillis());
            Logger.debug(logTag,"mCurrentTimeInMillis2 subs exp "+TimestampHelper.getInstance().convertTimeStampToDate(mCurrentCalendar.getTimeInMillis(), 2));
            long mDiff = mCurrentCalendar.getTimeInMillis() - mCurrentTimeInMillis;
            Logger.debug(logTag,"diffMillis "+mDiff);

            // A negative difference means the expiry is before device time. The check is then
            // repeated against AppConfig.mCurrentTimeStamp. For example, expiry 1000, device 1500
            // and AppConfig time 900 give -500, then 100, so the alarm is still set for 1000.
            if(mDiff < 0){

                Logger.debug(logTag,"mCurrentTimeInMillis2 subs exp mCurrentTimeStamp "+ AppConfig.mCurrentTimeStamp);
                Logger.debug(logTag,"mCurrentTimeInMillis2 subs exp mCurrentTimeStamp "+TimestampHelper.getInstance().convertTimeStampToDate(AppConfig.mCurrentTimeStamp, 2));
                mDiff = mCurrentCalendar.getTimeInMillis() - AppConfig.mCurrentTimeStamp;
                Logger.debug(logTag,"diffMillis2 "+mDiff);

                if(mDiff < 0){
                    // Both device time and AppConfig time are past the expiry, so the stored
                    // expiry and plan are deleted and no alarm is set.
                    PreferenceData.getInstance().removeKey("SubscriptionExpiryTimestamp");
                    PreferenceData.getInstance().removeKey("SubscriptionCurrentPlan");
                    return;
                }
            }

            long mNotifyMillis = mCurrentCalendar.getTimeInMillis();
            String mSubsCurrentPlanStr = PreferenceData.getInstance().getStringData("SubscriptionCurrentPlan");

            Logger.debug(logTag,"mNotifyMillis "+mNotifyMillis+", "+TimestampHelper.getInstance().convertTimeStampToDate(mNotifyMillis, 2));

            Intent mIntent = new Intent(mContext, LocalNotificationReceiver.class);
            mIntent.setAction("com.syvinor.nurseryrhymespro.service.subs.expired");
            mIntent.putExtra("id",1);
            mIntent.putExtra("SubsExpTimeStamp",mSubsExpTimeStamp);
            mIntent.putExtra("SubsCurrentPlanStr",mSubsCurrentPlanStr);
            // Request code 1 with FLAG_UPDATE_CURRENT makes each registration reuse the same
            // PendingIntent and replace its extras. FLAG_IMMUTABLE is added from Android M.
            SubsPendingIntent = PendingIntent.getBroadcast(mContext,
                    1, mIntent,Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

            SubsAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at this wall-clock time even if the device is asleep. A time
            // already past per the device clock fires right away.
            SubsAlarmManager.set(AlarmManager.RTC_WAKEUP, mNotifyMillis, SubsPendingIntent);

        }
    }

    /**
     * Each requestCode gives its own PendingIntent, so several video notices can be scheduled at
     * once. The same extra keys as the expiry alarm are reused, with the plan set to "localVideo"
     * and a different action.
     */
    public void LocalVideoNotifyRegistration(Context mContext, long lTimestamp, Message localnotifyObj, int requestCode ) {

        Intent intent = new Intent(mContext, LocalNotificationReceiver.class);
        intent.setAction("com.syvinor.nurseryrhymespro.service.video");
        intent.putExtra("Type", localnotifyObj.getType());
        intent.putExtra("SubsExpTimeStamp", lTimestamp);
        intent.putExtra("SubsCurrentPlanStr","localVideo");
        intent.putExtra("Videoid",localnotifyObj.getVideoid());
        intent.putExtra("Title",localnotifyObj.getTitle());
        intent.putExtra("Message",localnotifyObj.getMessage());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode,
                intent, PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager != null)
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, lTimestamp, AlarmManager.INTERVAL_DAY * 7, pendingIntent);

    }


}
