package state;

import com.syvinor.nurseryrhymespro.AsyncTask.DownloadVideoTask;
import com.syvinor.nurseryrhymespro.adapter.CategoryAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide session values, read and written directly by the screens; every value starts
 * empty, zero or false with the process.
 */
public class AppState {

    /** A download at this percentage is complete. */
    public static final int PERCENTAGE_VALUE = 100;
    /** Below this many free bytes (half a gigabyte) the storage counts as full. */
    public static final long HALFGBSize = 512L * 1024 * 1024;
    /** Request code of the parental screen when it is not opened from sources 1800–1803. */
    public static final int PARENTAL_RESULT = 20189;

    public static Map<String, Integer> mVideoDownloadProgressMap = new HashMap<>();
    public static Map<String, Integer> cicularProgressBarKeyMap = new HashMap<>();
    public static HashMap<String, DownloadVideoTask> mDownloadVideoTaskAsync = new HashMap<>();
    public static Map<String, String> downloadingDataSizeStrMap = new HashMap<>();
    public static CategoryAdapter.VideoViewHolder mSingletonViewHolder;

    public static boolean IsAppInForeground;
    public static boolean mInternetDialogIsShown;
    public static boolean IsStartBgMusic;
    public static boolean isDownloadVideoEncryption;
    public static boolean mAppBgUnPause;
    public static boolean isLocaleCBAndLearning;
    public static boolean isNetworkDialogOpened;
    public static boolean isTimesUpScreenCalled;
    public static boolean DeepLinkInAppEventNeedToShow;
    public static boolean isActivityStopped;
    public static boolean isPlayListEditTextAnimated;
    public static boolean isLocalNotificationLanguageModified;
    public static boolean PinPointBgRefresh;
    public static boolean FIRST_TIME_CALL;
    public static boolean mEverySessionWatchCountUpdated;
    public static boolean mEverySessionLearningAnalyticsUpdated;
    public static boolean IsDownloading;
    public static boolean Timer_started;
    public static boolean WaitingForTimesUp;
    public static boolean IS_APP_TIMER_EXPIRED;
    public static boolean Times_up;
    public static boolean mLocalNotificationShown;
    public static boolean mCurrentSessionPlayerCalled;

    public static String LocalNotificationVideoId = "";
    public static String LocalNotificationVideoType = "";
    public static String LocalNotificationVideoLanguage = "";
    public static String OriginalVideoCurrentlyDownloading = "";
    public static String catSearchString = "";
    public static String PushMessage = "";
    public static String PushTitle = "";
    public static String SubPushTitle = "";
    public static String DownloadedVideoName = "";

    public static int catSelectPos;
    public static int mDownloadedVideoCount;
    /** Minutes left on the app timer. */
    public static int REMAIN_VALUE;
}
