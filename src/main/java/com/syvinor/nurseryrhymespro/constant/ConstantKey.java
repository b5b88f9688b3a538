/*
 * Gathers the app's shared constants: intent extra and preference key strings, request and result
 * codes for screens and dialogs, playlist names, flags and delays. Callers pair these values up,
 * so the code used to start a screen must equal the code checked when its result returns, and a
 * key used to write a preference must be the one used to read it. Nearly every field is a
 * compile-time constant inlined into callers; BROAD_CAST_RECEIVER_ACTION_CODE is the exception,
 * computed when the interface is first initialized.
 */
package com.syvinor.nurseryrhymespro.constant;

import androidx.annotation.Keep;

import com.syvinor.nurseryrhymespro.application.AppController;

@Keep
public interface ConstantKey {
    //region File Constant key

    String BROAD_CAST_RECEIVER_TYPE_KEY = "local_broad_msg";
    /**
     * Not a compile-time constant, so the first read of this field initializes the interface and
     * calls AppController.getInstance(); that must return a live instance by then, or
     * initialization fails with an error. Prefixing the package name keeps the action specific to
     * this app, e.g. a package a.b gives a.b.USER_ACTION.
     */
    String BROAD_CAST_RECEIVER_ACTION_CODE = AppController.getInstance().getPackageName() + ".USER_ACTION";
    String BROAD_CAST_MSG_KEY = "downloaded_video_name";
    String BROAD_CAST_MSG_TYPE_KEY = "snack_display_name_type";
    /**
     * Result codes in the 2018x–2020x range tell a handler which screen returned; handlers compare
     * by value only, so a new code needs a number no other screen in the same handler uses.
     */
    int HOME_SCREEN_RESULT_CODE = 20185;
    int SUBSCRIPTION_SCREEN_RESULT_CODE = 20184;
    int SETTINGS_SCREEN_RESULT_CODE = 20186;
    String ROOM_DB_NAME = "borrow_db";

    /**
     * Dialog and request codes from 1026 to 1045 are matched by value alone; their order in this
     * list has no meaning.
     */
    int SUBSCRIBE_CODE = 1030;
    int SUBSCRIBE_EXPIRED_CODE = 1045;
    int PIN_POINT_DEEP_LINK_CODE = 1039;
    int CONFIRM_CODE = 1032;
    int PIN_POINT_CODE = 1031;
    int GOOGLE_ACCOUNT_CONNECT_CODE = 1028;
    int DIALOG_CLOSE_CODE = 1029;
    int SPLASH_SCREEN_PERMISSION_CODE = 1026;
    int DATA_USAGE_CODE = 1034;
    int NO_SPACE_CODE = 1044;
    int INTERNET_CONNECT_NOW_CODE = 1027;
    int SELECT_PREFERENCE_CODE = 1035;
    int PROFILE_BACK_CODE = 1037;
    /**
     * 213 and 214 sit in the same range as the 201–211 codes further down, so check both groups
     * before picking a new number there.
     */
    int INAPP_EVENT_CALL_CODE = 214;
    int PURCHASED_CODE = 213;
    int SUBS_FREE_DIALOG = 8201;
    int SUBS_MANGE_DIALOG = 8202;
    int SUBS_CONNECT_NOW_DIALOG = 8203;
    int ADD_LANGUAGE_DIALOG = 211030;
    String CAT_LANG_DROP_DOWN_OPEN_KEY = "cat_lang_drop_down_key";
    int LANGUAGE_DROPDOWN_CLICKED = 201826;
    /**
     * Eight-digit codes up to 30012019 stay well below Integer.MAX_VALUE (2147483647), so an int
     * holds them without overflow.
     */
    int PREMIUM_VIDEO_OOPS_MSG_CODE = 30012019;
    int LOCAL_VIDEO_NOTIFY_CODE = 12122017;
    int LOCAL_NOTIFY_VIDEO_OOPS_MSG_CODE = 29012018;
    int LOCAL_NOTIFY_HIDE_VIDEO_OOPS_MSG_CODE = 30012018;
    int MANAGE_SUBSCRIPTION_CODE = 22052017;

    int SPOTIFY_SCREEN_RESULT_CODE = 20200;
    int SPOTIFY_LOGIN_SCREEN_RESULT_CODE = 20201;
    int SPOTIFY_APP_INSTALL_CODE = 20202;
    int SPOTIFY_PLAYER_CONTROL_CODE = 20203;

    /**
     * Small tags 11, 22, 33 and 44 distinguish how a detail list was opened; any new tag must
     * avoid these four values.
     */
    int PLAYLISTCLICK_DETAIL = 11;
    int VIDEO_ADDIN_PLAYLIST = 22;
    int CATEGORY_DETAIL = 33;
    int DOWNLOAD_DETAIL = 44;

    /**
     * Key strings from here on are matched character for character, so case matters: "Search" and
     * "search" would be different keys.
     */
    String Search = "Search";
    String Recent = "Recent";
    String Popular = "Popular";
    String All = "All";
    String EMPTY_STRING = "";
    String GlobalStock = "GlobalStock";
    String SearchTag = "SearchTags";
    String CategoriesName = "CategoriesName";
    String CategoriesId = "CategoriesId";
    String DisplayName = "DisplayName";
    String ReferCode = "refercode";
    String CategoriesVideos = "CategoriesVideos";
    String VideoCategoryName = "VideoCategoryName";
    String CallFrom = "CallFromNotify";
    String YoutubeId = "YoutubeId";
    String ThumbnailName = "ThumbnailName";
    String VideoLength = "VideoLength";
    String VideoUrl = "VideoUrl";
    String VideoId = "VideoId";
    String VideoSizes = "VideoSizes";
    String LocalStock = "LocalStock";
    String FreeVideos = "FreeVideos";
    String SearchKeyWords = "search_key_words";

    String SubtitleUrl = "SubtitleUrl";
    String VideoLanguage = "VideoLanguage";

    String ParentalControlType = "ParentalControlType";

    String CurrentAppUpdateTitle = "CurrentAppUpdateTitle";
    String CurrentAppUpdateMessage = "CurrentAppUpdateMessage";


    String CatDisplayName = "CatDisplayName";
    String CatDisplayNames = "CatDisplayNames";

    String NotifyImageUrl = "notifyImageUrl";

    String VideoListing = "VideoListing";


    String ScreenList = "helpScreen";
    String LanguageIdList = "languageIdScreen";
    String LanguageList = "languageScreen";

    String category_top_h = "category_top_h";

    String IS_VIDEO_LANGUAGE = "Is_video_language";
    String IS_HELP_SCREEN = "Is_help_screen";

    int GAME_MEMORY_SCREEN_RESULT_CODE = 20197;
    int MY_ACTIVITY_SCREEN_RESULT_CODE = 20198;
    int MY_ACTIVITY_SHARE = 1806;

    //endregion

    // Intent Key
    String CAT_SEL_POS = "SelectedCatPos";
    /**
     * Intent extra names: sender and receiver must use the same constant, because extras are
     * looked up by exact name and a missing one yields the default value instead.
     */
    String NEXT_SCREEN_KEY = "NextScreen";
    String UNLOCK_KEY = "unlock_type";
    String PARENTAL_kEY = "parental_control";
    String GAME_LOCK_kEY = "game_lock";
    String MANAGE_SELECTED_CAT_NAME_FROM_CATEGORY = "manage_selected_key_from_category";
    String SUBSCRIPTION_MODE_KEY = "SubscriptionMode";

    /**
     * Two-state values kept as int, 0 for off and 1 for on; any other stored number matches
     * neither constant.
     */
    int PARENTAL_STATE_OFF = 0;
    int PARENTAL_STATE_ON = 1;

    int GAME_STATE_OFF = 0;
    int GAME_STATE_ON = 1;

    /**
     * 109 is taken by DOWNLOAD_LIMIT_EXCEEDED below, so a new code in this run should not reuse
     * it.
     */
    int APP_CLOSE_MANAGE = 107;
    int APP_PLAY_GAME_NOW = 108;
    int APP_HOME_CLICK = 110;
    int APP_HOME_CLOSE = 111;

    /**
     * Codes 201810–201816 form one run; CATEGORY_SCREEN_RESULT_CODE belongs to the five-digit
     * 2018x series instead.
     */
    int EXIT_VIDEOS_CODE = 201813;
    int DELETE_BUTTON_PLAYLIST = 201812;
    int MYPLAYLIST_CREATE_PLAYLIST = 201811;
    int MYPLAYLIST_CREATE_CODE = 201810;
    int CREATE_PLAYLIST_BACK_CODE = 201814;
    int HOME_LOGIN_BACK_CODE = 201815;
    int PARENTAL_LOGOUT_CODE = 201816;
    int CATEGORY_SCREEN_RESULT_CODE = 20187;

    int OPEN_OTHERAPP_CODE = 209;
    int AD_PREMIUM_DIALOG_CODE = 208;
    int DOWNLOAD_ALL_VIDEO_CODE = 210;
    int PLAYER_SCREEN_RESULT_CODE = 202;
    int MANAGE_LIST_RESULT_CODE = 201;
    int MANAGE_LIST_RESULT_CODE_SUCCESS = 200;
    int SETTINGS_REQUEST_CODE = 203;
    String SUBS_EXP_DIALOG_LAST_SHOWN_TIME_KEY = "SubsExpDialogLastShownMilli";
    int RATE_THIS_APP_CODE = 211;
    int FILE_DELETE_RESULT_CODE = 5;

    /**
     * Both delays are in milliseconds: 1000 waits one second before a dialog appears and 3000
     * hides a notice after three seconds, so pass them only to calls that take milliseconds.
     */
    int INFO_DIALOG_SHOW_DELAY_IN_MS = 1000;
    int NOTIFY_DIALOG_HIDE_AFTER_DELAY_IN_MS = 3000;


    String APP_INSTALL_ANDROID_11_PATH = "app_launch_android_11_path";    //*** Android 11
    String APP_PERMISSION_DENY_CANCEL_KEY = "app_permission_cancel";
    String APP_LAUNCH_FIRST_TIME = "app_launch_first_time";

    int CONFIG_SCREEN_RESULT_CODE = 20181;
    int SPLASH_VIDEO_SCREEN_RESULT_CODE = 20182;
    int WELCOME_SCREEN_RESULT_CODE = 20183;
    String WELCOME_SCREEN_ALREADY_EXISTS_KEY = "isAlreadyExists";

    int CB_HOME_SCREEN_RESULT_CODE = 20188;
    int SHOW_HIDE_MANAGE_SCREEN_CODE = 20190;
    int FORCE_UPDATE_SCREEN_CODE = 20191;

    int TIMES_UP_SCREEN_RESULT_CODE = 20199;
    int LEARNING_SCREEN_RESULT_CODE = 20193;
    int MANAGE_ACTIVITY_RESULT_CODE = 20194;
    int LEARNING_CHILD_PACK_SCREEN_RESULT_CODE = 20195;
    int LEARNING_PROGRESS_SCREEN_RESULT_CODE = 20196;
    /**
     * Equals LEARNING_CHILD_PACK_SCREEN_RESULT_CODE (20195), so a check against either name
     * matches both, and the two cannot be separate case labels in one switch.
     */
    int LEARNING_RESULT_CODE_FROM_CB_PACK_DOWNLOAD = 20195;

    int PARENT_LOGIN_SCREEN_RESULT_CODE = 20192;
    int PARENT_LOGIN_HOME = 1801;
    int PARENT_LOGIN_SUBSCRIPTION = 1800;

    /**
     * PARENT_LOGIN_* and PARENT_TIMER_* codes run from 1800 to 1804, and MY_ACTIVITY_SHARE takes
     * 1806; 1805 is not assigned here.
     */
    int PARENT_TIMER_AUTHENTICATE_FAILURE = 1804;
    int PARENT_TIMER_AUTHENTICATE = 1803;
    int PARENT_LOGIN_AUTHENTICATE = 1802;
    String PARENTAL_SCREEN_FROM_KEY = "parental_screen_from";

    /**
     * Values 1–7 record where the parent login was opened from; they may equal codes elsewhere in
     * this file (5 also equals FILE_DELETE_RESULT_CODE), so compare them only within this group.
     */
    int PARENT_LOGIN_FROM_HOME = 1;
    int PARENT_LOGIN_FROM_TIMESUP = 2;
    int PARENT_LOGIN_FROM_PLAYLIST = 3;
    int PARENT_LOGIN_FROM_CBPACK = 4;
    int PARENT_LOGIN_FROM_CATEGORY = 5;
    int PARENT_LOGIN_FROM_CHILD_ACTIVITY = 6;
    int PARENT_LOGIN_FROM_APP_TIMER = 7;


    /**
     * Each first-time key must stay unique, because two screens sharing one key would share one
     * stored value.
     */
    String DEMO_PLAY_FIRST_TIME_KEY = "DemoFirstTime";
    String VIDEO_PLAYER_FIRST_TIME_KEY = "VideoPlayerFirstTime";
    String HOME_FIRST_TIME_KEY = "HomeFirstTime";
    String FRAME_ANIMATION_FIRST_KEY = "ActionFirstTime";
    String CATEGORY_VIDEO_FIRST_TIME_KEY = "CategoryVideoFirstTime";
    String CATEGORY_FIRST_TIME_KEY = "CategoryFirstTime";
    String SETTINGS_FIRST_TIME_KEY = "SettingsFirstTime";

    String HOME_VIDEO_ICON = "VIDEO";
    String HOME_MUSIC_ICON = "MUSIC";
    String HOME_DESIGN_PACK_ICON = "DESIGN_PACK";
    String HOME_FUN_LEARNING_ICON = "FUN_LEARNING";
    String HOME_FUN_COLORING_ICON = "FUN_COLORING";
    String HOME_FREE_DRAW_ICON = "FREE_DRAW";

    String LatestLearning = "latest_learning";
    String LatestLearningNeedToShow = "latest_learning_need_to_show";
    String LatestVideoId = "latest_video_id";

    String FreeVideosDetails = "FreeVideosDetails";

    String videoid_lower = "videoid";
    String CompilationYoutubeId = "CompilationYoutubeId";

    /**
     * Tags 3 and 4 tell thumbnail and fullscreen layouts apart; a new view type needs a number
     * different from both.
     */
    int VIDEO_PLAYER_THUMBNAIL_ADAPTER = 3;
    int VIDEO_PLAYER_FULLSCREEN_ADAPTER = 4;
    String CAST_SUBTITLE = "Little Melody Channel";
    String DeepLinkInAppEvent = "deeplink_inappeventTitle";

    /**
     * Compile-time false, so branches guarded by it are left out by javac, and tracking only runs
     * after changing it and rebuilding.
     */
    boolean isPinpointTrack = false;


    int PARENTAL_CONTROL_SETTINGS = 100;
    int SUBSCRIBE_PARENTAL_CONTROL_KEY = 40001;
    int DOWNLOAD_PARENTAL_CONTROL_KEY = 40002;
    int LANGUAGE_PARENTAL_CONTROL_KEY = 40003;
    int SUBS_NO_THANKS_PARENTAL_CONTROL_KEY = 40004;
    int SUBSCRIBE_MANAGE_AUTO_PARENTAL_CONTROL_KEY = 40005;
    int EDIT_OR_DONE_PROFILE_CHANGE_CODE = 4000;
    /**
     * Uses 40003, the same number as LANGUAGE_PARENTAL_CONTROL_KEY, so a receiver cannot tell
     * these two apart by value.
     */
    int EDIT_VERIFY_KEY = 40003;


    // Data Management keys
    String VIEWED_COUNT_KEY = "NO_OF_TIMES_VIEWED";
    /**
     * An int code placed among string keys; 109 fills the gap between APP_PLAY_GAME_NOW (108) and
     * APP_HOME_CLICK (110).
     */
    int DOWNLOAD_LIMIT_EXCEEDED = 109;
    String NOTIFICATION_PREFRENCES_KEY = "NotificationPreferences";
    /**
     * The asterisks and ampersands are part of the key text; a hand-typed copy that drops one
     * symbol names a different entry, so always read and write through these constants.
     */
    String VIEWED_COUNT_TIME_STAMP_KEY = "***viewedcounttimestamkey*&&&*";
    String POPULAR_API_TIME_STAMP_KEY = "***popularapitimestamkey*&&&*";
    String TRACK_ACTIVITY_TIME_STAMP_KEY = "***trackactivitytimestamkey*&&&*";

    String DONT_SHOW_SUBS_EXP_DIALOG = "DontShowSubsExpDialog";
    String TRENDING_VIDEO_LIST_UPDATE_KEY = "trending_video_list_updated_time";
    String LOCAL_NOTIFY_VIDEO_SAVED_VERSION_KEY = "saved_local_video_notify_version";
    String LOCAL_NOTIFY_VIDEO_ID_KEY = "local_notify_video_id";
    String LOCAL_NOTIFY_VIDEO_TYPE_KEY = "local_notify_video_type";
    String LOCAL_NOTIFY_VIDEO_LAST_UPDATED_TIME_KEY = "local_notify_video_updated_time";
    String WHATS_NEW_LEARNING_ACTIVITIES_LAST_SHOWN_TIME_KEY = "whats_new_learning_activities_dialog_shown_key";
    String WHATS_NEW_LEARNING_PACKS_LAST_SHOWN_TIME_KEY = "whats_new_learning_packs_dialog_shown_key";
    String WHATS_NEW_VIDEO_LAST_SHOWN_TIME_KEY = "whats_new_video_dialog_shown_key";
    String actWriteType = "activityType";

    // Video Update keys
    String PLIST_VERSION_KEY = "version";
    String PLIST_VERSION_NEW_KEY = "version_new";
    String RECOMMENDED_PLAYLIST = "Recommended";
    String FREE_PLAYLIST = "Free";
    /**
     * Same text as Popular above; both are compile-time string constants, so they are interned to
     * one String instance and compare equal under equals and ==.
     */
    String POPULAR_PLAYLIST = "Popular";

    String STORYTIME_PLAYLIST = "STORYTIME";
    String TRENDING_PLAYLIST = "Trending";
    String WHATS_NEW_KEY = "WhatsNew_create_play_list";
    String WHATS_NEW_VIDEO_KEY = "WhatsNewVideoShown";
    String CREATE_PLAYLIST = "createList";
    String FAVORITE_PLAYLIST = "Favorites";
    String BABY_TAKU_PLAYLIST = "BABY TAKU & FAMILY";
    String DANCE_PLAYLIST = "Dance Party";
    String HALLOWEENS_PLAYLIST = "Halloweens Songs";
    String CLASSICS_PLAYLIST = "Classics";
    String CHRISTMAS_PLAYLIST = "Christmas Songs";
    String PLIST_NEW_VIDEO_VERSION_KEY = "new_video_version";
    String PLIST_NEW_LEARNING_VERSION_KEY = "learning_new_version";

    String LocalStockUpload = "LocalStockUpload";
    String popularvideolist = "PopularVideoList";
    String recommendvideolist = "RecommendVideoList";
    String storytimevideolist = "StorytimeVideoList";
    String trendingvideolist = "TrendingVideoList";
    String MSG_LANGUAGE_KEY = "language";
    /**
     * These three values share the -%- start and differ only in their endings, so -mb and -mb-int
     * are separate entries and must not be merged.
     */
    String ORIGINAL_VIDEO_DOWNLOADING_MB_KEY = "-%-downloading-mb";
    String ORIGINAL_VIDEO_DOWNLOADING_MB_INT_KEY = "-%-downloading-mb-int";
    String ORIGINAL_VIDEO_PERCENTAGE_DOWNLOAD_KEY_ = "-%-original";

    String PREFERENCE_DATA_PLAYLIST_KEY = "video_playlist_key";
    String PREFERENCE_DATA_GAME_MUSIC_KEY = "Game_music_key";
    String PREFERENCE_DATA_GAME_SOUND_KEY = "Game_sound_key";
    String PREFERENCE_DATA_DELETED_PLAYLIST_KEY = "deleted_video_playlist_key";
    String BG_FROM_VP_AND_CLR_THE_APP = "BG_FROM_VP_AND_CLR_THE_APP";

    //region File Video Quality Key
    String SAVE_VIDEO_QUALITY_SD = "SD";
    String SAVE_VIDEO_QUALITY_HD = "HD";
    String SAVE_VIDEO_QUALITY_LD = "LD";
    String SAVED_VIDEO_QUALITY_KEY = "@selected_video_quality";
    /**
     * Contains spaces, which a string key allows, as long as readers and writers use this
     * constant.
     */
    String SHOW_PREFERENCE_DIALOG_KEY = "show preference dialog checkbox";
    String SHOW_DOWNLOAD_QUALITY_DIALOG_KEY = "show_download_dialog_preference_key";

    /**
     * Has no leading question mark; it pairs with a base address that already ends in one, such as
     * BASE_API_URL in the config constants.
     */
    String mLocalNotifyApi = "reqId=28";

    //endregion

    // Version key
    String plistDeletedForEveryUpdate = "APP_VERSION_58";
    String INAPPEVENT_VERSION = "inappevent_version";
    /**
     * Ends with a slash so a file name can be appended directly, e.g. img.png gives
     * proappappevents/img.png.
     */
    String InApp_EventImageFolder = "proappappevents/";

}
