/*
 * Gets the time the app works from, preferring a network time server and falling back to the
 * device clock, and also offers date arithmetic and formatting helpers. A caller registers a
 * TimestampCallback through setCallbackMethod(Context, ...), which starts the lookup. The offline
 * branch or the Volley callbacks then store the result under "currentNetworkTimeStamp" or
 * "currentLocalTimeStamp", zero the other key, set AppConfig.isNetworkTimeStamp and pass the value
 * to the callback. The comparison helpers read AppConfig.mCurrentTimeStamp, not the value fetched
 * here. The instance is a lazily created singleton that unregisterTimeStampCallback can discard.
 */
package com.syvinor.nurseryrhymespro.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.syvinor.nurseryrhymespro.AsyncTask.VolleyGetTask;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import logging.Logger;
import config.AppConfig;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimestampHelper implements VolleyRequestManager.VolleyCallback {
    private static final String log_Tag = "TimeStampCallback";
    /**
     * Format codes accepted by convertTimeStampToDate, which also handles the literal 1.
     */
    private static final int DATE_ONLY = 3;
    private static final int DATE_TIME = 2;
    private static final int TIME_DATE = 4;
    public static final int FORMAT_DD_MMM_YYYY = 5;

    private static TimestampHelper mInstance = null;
    private TimestampCallback timestampCallBack;
    private VolleyGetTask volleyGetAsyncTask;
    /**
     * Result of the latest lookup, in epoch milliseconds.
     */
    private long CurrentTimeStamp = 0L;

    public boolean compareTwoTimestamp(long content_timestamp) {
        // True only when the content time is strictly later than AppConfig.mCurrentTimeStamp;
        // equal times give false.
        return content_timestamp > AppConfig.mCurrentTimeStamp;
    }

    public void setCallbackMethod(Context mContext, TimestampCallback timestampCallBack) {
        // The callback must be stored before the check, because the offline branch calls it at
        // once without a null check.
        this.timestampCallBack = timestampCallBack;
        checkTimeStamp(mContext);
    }

    public boolean compareTwoTimestamp(long content_timestamp, int day) {
        // The product is computed in long, so day 3 gives 259200000 ms; the span follows day
        // whatever the variable name says.
        long threeDays = day * 86400000L;
        // True when content_timestamp is at most day days ahead of the current time, and also for
        // any past time, since the difference is then negative.
        return content_timestamp - AppConfig.mCurrentTimeStamp <= threeDays;
    }

    public void setCallbackMethod(TimestampCallback timestampCallBack) {
        this.timestampCallBack = timestampCallBack;
    }

    public static Timestamp addDays(final int AddDay, final long baseTimeStamp) throws Exception {
        // Negative day counts throw; a count of 0 returns a Timestamp equal to the base.
        if (AddDay < 0) {
            throw new Exception("Day in wrong format.");
        } else {
            final Timestamp dateTime = new Timestamp(baseTimeStamp);
            final Long day = dayToMilliseconds(AddDay);
            final Timestamp newTimestamp = new Timestamp(dateTime.getTime() + day);
            return newTimestamp;
        }
    }

    private void checkTimeStamp(Context mContext) {
        if (NetworkInfoHelper.getInstance().checkInternetConnection(mContext)) {
            volleyGetAsyncTask = new VolleyGetTask();
            // Asynchronous GET on the shared thread pool; the answer arrives later in
            // OnSuccessResponse or OnErrorResponse.
            volleyGetAsyncTask.SetCallbackUrl("http://timeserver.example/kidsong/date.php?type=2", this);
            volleyGetAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Logger.log(log_Tag, "System timeStamp 1 : " + CurrentTimeStamp);
            // Offline, the device clock is stored as the local time and the network key is set to
            // 0, so readers can tell which source was used.
            CurrentTimeStamp = getDeviceTimestamp();
            PreferenceData.getInstance().setTimeStamp("currentLocalTimeStamp", CurrentTimeStamp);
            PreferenceData.getInstance().setTimeStamp("currentNetworkTimeStamp", 0L);
            AppConfig.isNetworkTimeStamp = false;
            timestampCallBack.AppLastActiveTimeStamp(CurrentTimeStamp);

        }
    }


    public static boolean compareToDate(long localTime, long serverTime) {

        // Formats both instants as year-month-day in the default time zone, so the result is true
        // when they fall on the same calendar day there, whatever their hours.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        Date date = new Date(localTime);
        Date date1 = new Date(serverTime);

        Logger.log(log_Tag, "compareToDate SimpleDateFormat 1 : " + (date.after(date1)) + ", " + (date1.after(date)) + ", " + (date.equals(date1)) + ", " + date.toString() + ", " + date1.toString());
        Logger.log(log_Tag, "compareToDate SimpleDateFormat 2 : " + simpleDateFormat.format(date) + ", " + simpleDateFormat.format(date1) + ", " + simpleDateFormat.format(date).equals(simpleDateFormat.format(date1)));

        return simpleDateFormat.format(date).equals(simpleDateFormat.format(date1));
    }

    private static Long dayToMilliseconds(final int AddDay) {
        // For example, 2 days gives 2 * 86400 * 1000 = 172800000 ms.
        return AddDay * 86400 * 1000L;
    }

    public static int getDay(final long baseTimeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(baseTimeStamp);
        return calendar.get(Calendar.DATE);
    }

    private Long getDeviceTimestamp() {
        return System.currentTimeMillis();
    }

    public static TimestampHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TimestampHelper();
        }
        return mInstance;
    }

    public static int getMonth(final long baseTimeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(baseTimeStamp);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int getYear(final long baseTimeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(baseTimeStamp);
        return calendar.get(Calendar.YEAR);
    }

    @Override
    public void OnErrorResponse(int callback_type) {
        if (null != volleyGetAsyncTask) {
            // The listener is detached and the task cancelled first so it cannot report again;
            // then the field is cleared for the next check.
            volleyGetAsyncTask.clearCallbackListener();
            volleyGetAsyncTask.cancel(true);
            volleyGetAsyncTask = null;
        }
        // A network error falls back to the device clock, exactly as the offline branch does.
        CurrentTimeStamp = getDeviceTimestamp();
        Logger.log(log_Tag, "network error response timeStamp 4 : " + CurrentTimeStamp);
        PreferenceData.getInstance().setTimeStamp("currentLocalTimeStamp", CurrentTimeStamp);
        PreferenceData.getInstance().setTimeStamp("currentNetworkTimeStamp", 0L);
        AppConfig.isNetworkTimeStamp = false;
        if (timestampCallBack != null) {
            timestampCallBack.AppLastActiveTimeStamp(CurrentTimeStamp);
        }
    }

    @Override
    public void OnSuccessResponse(String url, int callback_type) {
        if (null != volleyGetAsyncTask) {
            volleyGetAsyncTask.clearCallbackListener();
            volleyGetAsyncTask.cancel(true);
            volleyGetAsyncTask = null;
        }
        if (!AppUtils.isNullOrEmpty(url)) {
            // The response text itself is parsed as the epoch-millisecond value.
            CurrentTimeStamp = Long.parseLong(url);
            PreferenceData.getInstance().setTimeStamp("currentLocalTimeStamp", 0L);
            PreferenceData.getInstance().setTimeStamp("currentNetworkTimeStamp", CurrentTimeStamp);
            AppConfig.isNetworkTimeStamp = true;
            Logger.log(log_Tag, "network timeStamp 2 : " + CurrentTimeStamp);
        } else {
            // An empty response or the literal "null" falls back to the device clock.
            CurrentTimeStamp = getDeviceTimestamp();
            PreferenceData.getInstance().setTimeStamp("currentLocalTimeStamp", CurrentTimeStamp);
            PreferenceData.getInstance().setTimeStamp("currentNetworkTimeStamp", 0L);
            AppConfig.isNetworkTimeStamp = false;
            Logger.log(log_Tag, "network null timeStamp 3 : " + CurrentTimeStamp);
        }
        // The callback can be null here if it was unregistered while the request was in flight.
        if (timestampCallBack != null) {
            timestampCallBack.AppLastActiveTimeStamp(CurrentTimeStamp);
        }
    }

    @Override
    public int OnTimeOutResponse() {
        // A timeout returns 0 and takes no other action here.
        return 0;
    }

    public interface TimestampCallback {
        void AppLastActiveTimeStamp(long content_timestamp);
    }


    public boolean compareTwoTimeStamps(long content_timestamp, int day) {

        Logger.log(log_Tag, "compareTwoTimeStamps " + (AppConfig.mCurrentTimeStamp - content_timestamp));

        long xDays = day * 86400000L;
        // True when content_timestamp lies more than day days before the current time: with day 7
        // the threshold is 604800000 ms, so content exactly 7 days old gives false.
        return (AppConfig.mCurrentTimeStamp - content_timestamp) > xDays;
    }

    public String convertISO8601intoString(String ISO8601) {
        String type;
        // Maps ISO-8601 day durations to a day-count string; "P7D" and "P1W" both give "7", while
        // "P3D" or any unlisted value, such as "P2W", gives "3".
        switch (ISO8601) {
            case "P1D":
                type = "1";
                break;
            case "P2D":
                type = "2";
                break;
            case "P4D":
                type = "4";
                break;
            case "P5D":
                type = "5";
                break;
            case "P6D":
                type = "6";
                break;
            case "P7D":
            case "P1W":
                type = "7";
                break;
            default:
                type = "3";
                break;
        }
        return type;
    }



    public String convertTimeStampToDate(long timeStamp, int type) {
        String mDate = "";
        try {
            SimpleDateFormat sdf;
            switch (type) {
                case DATE_ONLY:
                    // Each case builds its own SimpleDateFormat with English month names, using
                    // the default time zone.
                    sdf = new SimpleDateFormat("yyyy MMMM dd", Locale.ENGLISH);
                    Date netDate = (new Date(timeStamp));
                    mDate = sdf.format(netDate);
                    break;
                case DATE_TIME:
                    sdf = new SimpleDateFormat("dd MMMM yyyy, hh:mm a", Locale.ENGLISH);
                    Date netTime = (new Date(timeStamp));
                    // Splits at the comma so " at" can be put before the time; the piece after the
                    // comma keeps its leading space and is uppercased.
                    String[] _TimeArray = sdf.format(netTime).split(",");
                    mDate = _TimeArray[0] + " at" + _TimeArray[1].toUpperCase();
                    break;

                case TIME_DATE:
                    sdf = new SimpleDateFormat("hh:mm a, dd-MM-yyyy", Locale.ENGLISH);
                    Date netDate1 = (new Date(timeStamp));
                    String[] _date_Time1 = sdf.format(netDate1).split(",");
                    // Only the date piece is uppercased; it keeps its leading space, so two spaces
                    // follow the bar.
                    mDate = _date_Time1[0] + " | " + _date_Time1[1].toUpperCase();
                    break;
                case FORMAT_DD_MMM_YYYY:
                    sdf = new SimpleDateFormat("hh:mm a, d MMMM yyyy", Locale.ENGLISH);
                    Date netDate2 = (new Date(timeStamp));
                    String[] _date_Time2 = sdf.format(netDate2).split(",");
                    // Uppercasing the date piece here turns the month name into capitals, e.g.
                    // MARCH.
                    mDate = _date_Time2[0] + " | " + _date_Time2[1].toUpperCase();
                    break;
                case 1:
                    sdf = new SimpleDateFormat("dd MMMM yyyy, hh:mm a", Locale.ENGLISH);
                    Date netDate2_ = (new Date(timeStamp));
                    // Type 1 keeps only the date before the comma.
                    mDate = sdf.format(netDate2_).split(",")[0];
                    break;
                // Any other type leaves mDate as "".
                default:
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
            // A formatting failure also returns "".
            return "";
        }
        return mDate;
    }


    public long getCountExpireDate(long timeStamp, int hour) {
        Calendar currentCalenderDate = Calendar.getInstance();
        currentCalenderDate.setTimeInMillis(timeStamp);
        // Gives the same calendar day as timeStamp at hour:00:00 local time; milliseconds are not
        // cleared and carry over from the input.
        currentCalenderDate.set(Calendar.HOUR_OF_DAY, hour);
        currentCalenderDate.set(Calendar.MINUTE, 0);
        currentCalenderDate.set(Calendar.SECOND, 0);
        Logger.log(log_Tag, "Current time:" + currentCalenderDate.getTime());
        return currentCalenderDate.getTimeInMillis();
    }

    public void unregisterOnPauseTimeStampCallback() {
        if (timestampCallBack != null) {
            // Only the callback is dropped; the singleton and any request in flight remain, and a
            // later response is stored without notifying anyone.
            timestampCallBack = null;
        }
    }

    public void unregisterTimeStampCallback() {
        if (timestampCallBack != null) {
            timestampCallBack = null;
            // Also drops the singleton, so the next getInstance builds a fresh one; when no
            // callback is registered, nothing is cleared.
            mInstance = null;
        }
    }
}
