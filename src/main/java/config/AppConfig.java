package config;

/**
 * Process-wide subscription and time flags that the subscription checks set and the screens
 * read. Not the plist configuration (that is com.syvinor.nurseryrhymespro.model.AppConfig).
 */
public class AppConfig {

    public static boolean PaidSubscriptionIsAvailable;
    public static boolean isNetworkDialogNeedToShown;
    public static boolean isNetworkDialogShownOnSubscription;
    public static boolean isNewSubscriptionPage;
    public static boolean isInternetConnectionStatus;
    public static boolean isFifteenDayValidation;
    public static boolean isFifteenDaysValidationFromPlistFlag;

    /** Current time stamp from the server, or from the device when the server was not reached. */
    public static long mCurrentTimeStamp;
    public static long mAppLastActiveTimeStamp;
    public static boolean isNetworkTimeStamp;
    public static boolean mDeviceTimeIsInvalid;
    public static boolean isDeviceTimeChanged;
}
