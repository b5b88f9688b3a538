/*
 * Starts the app's screens and a few system screens, and hands results back to callers. Each
 * launcher builds an Intent for one target, attaches extras and flags, and calls
 * startActivityForResult with a fixed request code, so the caller's onActivityResult can tell
 * which screen returned. Some launchers also set shared AppState fields or preferences before
 * leaving. setTimeUpActivity sets AppState.isTimesUpScreenCalled when the parental screen is on
 * top, and setParentalActivity reads that flag later to decide its launch flags. All app-screen
 * launchers are synchronized on the single shared instance.
 */
package app.layout;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import logging.Logger;
import state.AppState;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.CategoryActivity;
import com.syvinor.nurseryrhymespro.activity.ConfigDataActivity;
import com.syvinor.nurseryrhymespro.activity.ForceUpdateActivity;
import com.syvinor.nurseryrhymespro.activity.HomeActivity;
import com.syvinor.nurseryrhymespro.activity.ManageSettingsActivity;
import com.syvinor.nurseryrhymespro.activity.NewWelcomeScreenActivity;
import com.syvinor.nurseryrhymespro.activity.SplashActivity;
import com.syvinor.nurseryrhymespro.activity.SplashVideoActivity;
import com.syvinor.nurseryrhymespro.activity.VideoPlayerActivity;
import com.syvinor.nurseryrhymespro.coloringbook.activity.CBHomeActivity;
import com.syvinor.nurseryrhymespro.constant.ConstantKey;
import com.syvinor.nurseryrhymespro.games.activity.CongratulationActivity;
import com.syvinor.nurseryrhymespro.games.activity.MatchingGameActivity;
import com.syvinor.nurseryrhymespro.games.activity.MemoryGameActivity;
import com.syvinor.nurseryrhymespro.learning.activity.LearnCBActivity;
import com.syvinor.nurseryrhymespro.learning.activity.LearnChildActivity2;
import com.syvinor.nurseryrhymespro.learning.activity.LearnChildDemoActivity;
import com.syvinor.nurseryrhymespro.learning.activity.LearnParentActivity;
import com.syvinor.nurseryrhymespro.learning.activity.MyActivities;
import com.syvinor.nurseryrhymespro.learning.activity.ProgressReportActivity;
import com.syvinor.nurseryrhymespro.learning.activity.WriteActivity;
import com.syvinor.nurseryrhymespro.learning.model.LActCBObj;
import com.syvinor.nurseryrhymespro.learning.model.LActFreeDrawObj;
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj;
import com.syvinor.nurseryrhymespro.learning.model.LActWriteObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.spotify.SpotifyLoginActivity;
import com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity;
import com.syvinor.nurseryrhymespro.timer.AppTimerActivity;
import com.syvinor.nurseryrhymespro.timer.ParentalControlActivity;
import com.syvinor.nurseryrhymespro.timer.TimesUpActivity;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class NavigationManager {

    /**
     * Created lazily by getInstance; the class keeps no other state, so every instance behaves the
     * same.
     */
    private static NavigationManager mInstance = null;

    public NavigationManager() {

    }

    /**
     * Lazy singleton guarded by the class lock, so concurrent first calls still create only one
     * instance.
     */
    public static synchronized NavigationManager getInstance() {
        if (mInstance == null)
            mInstance = new NavigationManager();
        return mInstance;
    }

    /**
     * Finishes the activity and returns the result code to whichever activity started it for a
     * result. It always attaches a "NextScreen" extra of 20183, the same number
     * setWelcomeScreenActivity uses as its request code.
     */
    public synchronized void setActivityResult(Activity activity,int result)
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("NextScreen", 20183);
        activity.setResult(result,returnIntent);
        activity.finish();
    }

    /**
     * Same as the overload above, but the caller supplies the whole result Intent, which may be
     * null.
     */
    public synchronized void setActivityResult(Activity activity, int result, Intent intent) {
        activity.setResult(result, intent);
        activity.finish();
    }

    public synchronized void setVideoPlayerActivity(Activity activity, Bundle mBundle) {
        // Stops background music first so it does not play over the video.
        MusicPlayerManager.getInstance().stopMusic();
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // If a VideoPlayerActivity is already in the task, CLEAR_TOP brings it forward and drops
        // the activities above it instead of stacking a second player.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The player settings travel as one nested Bundle under "player_property", not as separate
        // extras.
        intent.putExtra("player_property", mBundle);
        activity.startActivityForResult(intent, 202);
    }

    /**
     * Opens the time-up screen with request code 20199. Before that, it checks whether the
     * parental control screen is currently on top.
     */
    public synchronized void setTimeUpActivity(Activity activity,boolean parentLogin) {
        String className = null;
        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                ComponentName cn;
                // From Android M the top activity is read from the app's own first task. Older
                // releases use getRunningTasks(1).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cn = activityManager.getAppTasks().get(0).getTaskInfo().topActivity;
                } else {
                    cn = activityManager.getRunningTasks(1).get(0).topActivity;
                }
                // An empty task list or a null top activity throws here. The catch below absorbs
                // it and leaves className null, so the flag below stays unchanged.
                className = cn.getClassName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The match is a substring test on the class name. A top activity named
        // ParentalControlActivity sets AppState.isTimesUpScreenCalled, which setParentalActivity
        // later turns into SINGLE_TOP and CLEAR_TOP flags.
        if (!AppUtils.isNullOrEmpty(className) && className.contains("ParentalControlActivity"))
            AppState.isTimesUpScreenCalled = true;

        Intent intent = new Intent(activity, TimesUpActivity.class);
        intent.putExtra("showParentLogin",parentLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, 20199);

    }

    /**
     * Passes the update code, version strings and message as extras and waits for request code
     * 20191. The versionName argument is sent under the "CurrentAppUpdateTitle" key.
     */
    public synchronized void setForceUpdateActivity(Activity activity, int updateCode,
                                                    String iVersionName,String updateMessage,String versionName) {
        Intent intent = new Intent(activity, ForceUpdateActivity.class);
        intent.putExtra("UpdateCode",updateCode);
        intent.putExtra("VersionName",iVersionName);
        intent.putExtra("CurrentAppUpdateMessage",updateMessage);
        intent.putExtra("CurrentAppUpdateTitle",versionName);
        activity.startActivityForResult(intent, 20191);

    }

    public synchronized void setCloseActivity(Activity activity) {
    }

    /**
     * Sends an in-process broadcast through LocalBroadcastManager, so only receivers registered in
     * this app for ConstantKey.BROAD_CAST_RECEIVER_ACTION_CODE get it. The type value and the name
     * string are carried as extras.
     */
    public synchronized void setBroadcastDialog(Activity activity,String str,int type){
        Intent intent = new Intent(ConstantKey.BROAD_CAST_RECEIVER_ACTION_CODE);
        intent.putExtra("downloaded_video_name",str);
        intent.putExtra("snack_display_name_type",type);
        intent.putExtra("local_broad_msg","local_broad_msg");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Opens the star screen with request code 904, the same code the memory and matching games
     * use.
     */
    public synchronized void setCongratulation(Activity activity,int noofstasrs,boolean isShowbuttons) {
        AppState.mAppBgUnPause = true;
        Intent intent = new Intent(activity, CongratulationActivity.class);
        intent.putExtra("mNoOfStars",noofstasrs);
        intent.putExtra("mShowCongButtons",isShowbuttons);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, 904);
        // Without buttons the caller finishes at once, so only the shown-buttons case keeps the
        // caller alive to handle the 904 result.
        if (!(isShowbuttons))
            activity.finish();
    }

    /**
     * Plain start with no result. Finishing the caller makes HomeActivity replace it on the back
     * stack.
     */
    public synchronized void setHomeScreenActivity(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    public synchronized void setLearnChildActivity(Activity activity) {


        Intent intent = new Intent(activity, LearnChildActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent,20193);
    }

    /**
     * Delegates with id 0, which the overload below treats as "no id", so no integer-id extra is
     * sent.
     */
    public synchronized void setLearnChildPacksActivity(Activity activity, LearnPackObj packObj, int requestCode,String screenType) {
        setLearnChildPacksActivity(activity,packObj,0,requestCode,screenType);
    }

    /**
     * A null activity returns without doing anything. REORDER_TO_FRONT brings an existing
     * LearnChildDemoActivity forward instead of creating another. The caller chooses the request
     * code.
     */
    public synchronized void setLearnChildPacksActivity(Activity activity, LearnPackObj packObj,int id, int requestCode,String screenType) {
        if(activity == null)
            return;
        Intent intent = new Intent(activity, LearnChildDemoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("learn_pack_obj", packObj);
        intent.putExtra("screenType",screenType);
        // The id extra is added only when non-zero. For example, id 7 sends 7, while id 0 leaves
        // the key absent for the receiving screen.
        if(id != 0)
            intent.putExtra("com.syvinor.nurseryrhymespro.constant.key.integer_id",id);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Opens LearnCBActivity with a coloring activity object, pack type and pack color, and waits
     * for request code 902.
     */
    public synchronized void setLearnCbActivity(Activity activity, String iPackType,
                                                LActCBObj iActivityObj,String iPackColor) {
        Intent intent = new Intent(activity, LearnCBActivity.class);
        intent.putExtra("learn_activity_obj", iActivityObj);
        intent.putExtra("learn_pack_type", iPackType);
        intent.putExtra("learn_cb_pack_color", iPackColor);
        activity.startActivityForResult(intent, 902);
    }

    /**
     * Passes the currently selected category index from AppState.catSelectPos so the category
     * screen opens on it. CLEAR_TOP reuses an existing CategoryActivity in the task.
     */
    public synchronized void setCategoryActivity(Activity activity, boolean langDropDown) {
        AppState.mAppBgUnPause = true;
        Intent intent = new Intent(activity, CategoryActivity.class);
        intent.putExtra("SelectedCatPos", AppState.catSelectPos);
        intent.putExtra("cat_lang_drop_down_key",langDropDown);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 20187);
    }

    public synchronized void setCBHomeActivity(Activity activity) {
        Intent intent = new Intent(activity, CBHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 20188);
    }

    /**
     * Uses the same LearnCBActivity as setLearnCbActivity, but with a free-draw object, no pack
     * type, and a caller-chosen request code.
     */
    public synchronized void setLearnFreeDrawActivity(Activity activity,LActFreeDrawObj obj,int
                                                      requestCode, String packColor) {

        Intent intent = new Intent(activity, LearnCBActivity.class);
        intent.putExtra("learn_activity_obj", obj);
        intent.putExtra("learn_cb_pack_color", packColor);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sends the game object plus two image-name lists as Serializable ArrayList extras. The
     * matching game below has the same contract, and both return with request code 904.
     */
    public synchronized void setMemoryGameActivity(Activity activity, LActGameObj activityObj,
                                                   ArrayList<String> imageList, ArrayList<String> usedImage) {

        AppState.mAppBgUnPause = true;
        Intent intent = new Intent(activity, MemoryGameActivity.class);
        intent.putExtra("learn_activity_obj", activityObj);
        intent.putExtra("ImageList", imageList);
        intent.putExtra("UsedList", usedImage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, 904);
    }

    public synchronized void setMatchingGameActivity(Activity activity, LActGameObj activityObj,
                                                     ArrayList<String> imageList, ArrayList<String> usedImage) {

        AppState.mAppBgUnPause = true;
        Intent intent = new Intent(activity, MatchingGameActivity.class);
        intent.putExtra("learn_activity_obj", activityObj);
        intent.putExtra("ImageList", imageList);
        intent.putExtra("UsedList", usedImage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, 904);
    }

    /**
     * Waits for request code 20193, the same code setLearnChildActivity uses, so onActivityResult
     * cannot tell these two apart by code alone.
     */
    public synchronized void setLParentActivity(Activity activity) {
        Intent intent = new Intent(activity, LearnParentActivity.class);
        activity.startActivityForResult(intent, 20193);
    }

    public synchronized void setProgressActivity(Activity activity) {
        if(activity == null) return;
        Intent i = new Intent(activity, ProgressReportActivity.class);
        // setFlags replaces any flags already on this new Intent. A null activity returns earlier
        // without starting anything.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(i,20196);
    }

    public synchronized void setMyActivities(Activity activity) {
        Intent i = new Intent(activity, MyActivities.class);
        activity.startActivityForResult(i,20198);
    }

    public synchronized void setTimerActivity(Activity activity) {
        if(activity == null) return;
        Intent intent = new Intent(activity, AppTimerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent,905);
    }

    /**
     * noHistory is only logged and does not change the Intent.
     */
    public synchronized void setParentalActivity(Activity activity,boolean noHistory,int screenFrom) {

        Intent mIntent = new Intent(activity, ParentalControlActivity.class);

        // This flag is set by setTimeUpActivity when the time-up screen was opened over the
        // parental screen. In that case an existing ParentalControlActivity in the task is reused
        // instead of stacked again.
        if (AppState.isTimesUpScreenCalled){
            mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        Logger.debug("noHistory","->"+noHistory);

        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Origins 1800 to 1803 get an extra boolean "screenFrom" and request code 20192. Any other
        // value, for example 1804, sends only the origin and waits for AppState.PARENTAL_RESULT.
        if(screenFrom == 1800 || screenFrom == 1802 || screenFrom == 1801 || screenFrom == 1803){
            mIntent.putExtra("screenFrom",true);
            mIntent.putExtra("parental_screen_from",screenFrom);
            activity.startActivityForResult(mIntent,20192);

        } else {
            mIntent.putExtra("parental_screen_from",screenFrom);
            activity.startActivityForResult(mIntent,AppState.PARENTAL_RESULT);

        }
    }

    /**
     * Tells the welcome screen through "isAlreadyExists" whether an existing record was found, and
     * waits for request code 20183.
     */
    public synchronized void setWelcomeScreenActivity(Activity activity,boolean isAlreadyExists) {
        Intent i = new Intent(activity, NewWelcomeScreenActivity.class);
        i.putExtra("isAlreadyExists",isAlreadyExists);
        activity.startActivityForResult(i,20183);
    }

    public synchronized void setSpotifyLoginActivity(Activity activity) {
        Intent i = new Intent(activity, SpotifyLoginActivity.class);
        activity.startActivityForResult(i,20201);
    }

    /**
     * Despite the name, this starts ConfigDataActivity with request code 20181.
     * setSplashVideoActivity uses 20182.
     */
    public synchronized void setSplashScreenActivity(Activity activity) {
        Intent intent = new Intent(activity, ConfigDataActivity.class);
        activity.startActivityForResult(intent, 20181);
    }

    public synchronized void setSplashVideoActivity(Activity activity) {
        Intent intent = new Intent(activity, SplashVideoActivity.class);
        activity.startActivityForResult(intent, 20182);
    }

    /**
     * The flag reaches the subscription screen as "ScreenOpenFrom". setFlags clears any earlier
     * flags before CLEAR_TOP is applied.
     */
    public synchronized void setSubscriptionActivity(Activity activity, boolean flag) {
        Logger.debug("NavigationManager", "ActivityResultFor setSubscriptionActivity " + "IsSubscribeScreenFromPlaylist " + flag);
        Intent intent = new Intent(activity, SubscriptionActivity.class);
        intent.putExtra("ScreenOpenFrom", flag);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 20184);
    }

    public synchronized void setSettingsActivity(Activity activity) {
        // Resets the stored "IsAppFromBackgroundSettings" preference to 0 before opening settings.
        // ManageSettingsActivity is also opened by setManageSettingsActivity (20194) and
        // callFromCategoryFragment (20190), and the request code 203 tells these three entry
        // points apart.
        PreferenceData.getInstance().setData("IsAppFromBackgroundSettings", 0);
        AppState.mAppBgUnPause = true;
        Intent intent = new Intent(activity, ManageSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, 203);
    }

    /**
     * Same launch pattern as setLearnChildPacksActivity: it returns early on a null activity,
     * reuses an existing screen, and adds the id extra only when non-zero.
     */
    public synchronized void setWriteActivity(Activity activity, LearnPackObj packObj,int id, int requestCode) {
        if(activity == null)
            return;
        Intent i = new Intent(activity,WriteActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("learn_pack_obj",packObj);
        if(id != 0)
            i.putExtra("com.syvinor.nurseryrhymespro.constant.key.integer_id",id);
        activity.startActivityForResult(i,requestCode);
    }

    public synchronized void setSnowActivity(Activity activity,LActWriteObj activityObj,int requestCode,int pos) {
    }

    /**
     * Returns result code 5 with no data Intent and closes the screen. A null activity is ignored.
     */
    public synchronized void setPackDeleteResult(Activity activity) {
        if(activity == null) return;
        activity.setResult(5);
        activity.finish();
    }

    public synchronized void setManageSettingsActivity(Activity activity) {

                Intent i = new Intent(activity,ManageSettingsActivity.class);
                activity.startActivityForResult(i,20194);

    }

    /**
     * Forwards the caller's code as "refercode". The selected key is attached only when it is not
     * null.
     */
    public synchronized void callFromCategoryFragment(Activity activity, int mIntentCode, String selectedKey) {
        Intent intent = new Intent(activity, ManageSettingsActivity.class);
        intent.putExtra("refercode", mIntentCode);
        if (selectedKey != null)
            intent.putExtra("manage_selected_key_from_category", selectedKey);
        activity.startActivityForResult(intent, 20190);
    }

    /**
     * Only builds the Intent for this app's system details page, addressed by a "package:" URI.
     * The caller must start it.
     */
    public Intent settingsIntent(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        return intent;
    }

    public synchronized void setNavigation2AccountSettings(Activity activity) {
        // NEW_TASK launches the system add-account screen in its own task. The "account_types"
        // extra limits the choices to the single listed type.
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("account_types", new String[]{"com.google"});
        activity.startActivity(intent);
    }

    public synchronized void setNavigation2wifiSettings(Activity activity) {
        if(activity == null)
            return;
        // Opens the system Wi-Fi picker. A null activity returns before anything is built.
        Intent mIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
        activity.startActivity(mIntent);
    }

    /**
     * Not synchronized and catches nothing, so an ActivityNotFoundException from startActivity
     * reaches the caller.
     */
    public void openBrowser(Activity activity,String url){

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    public void rateIntentForUrl(Activity activity,boolean isSubscription) {
        try {
            Uri appUrl;
            // Locale.ENGLISH keeps the format output independent of the device locale. The result
            // is "<base>?id=<this package name>", with the subscription page as the base when
            // isSubscription is true and the store details URI otherwise.
            if(isSubscription)
                appUrl = Uri.parse(String.format(Locale.ENGLISH, "%s?id=%s", "https://play.google.com/store/account/subscriptions", activity.getPackageName()));
            else
                appUrl = Uri.parse(String.format(Locale.ENGLISH, "%s?id=%s", "market://details", activity.getPackageName()));

            Intent rateIntent = new Intent(Intent.ACTION_VIEW, appUrl);
            Logger.debug("appurl","->"+appUrl);
            // The store page opens as a separate document task and is not kept in the back stack
            // once the user leaves it.
            int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            rateIntent.addFlags(flags);
            activity.startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts from SplashActivity only when AppDataStore holds no plist data; otherwise the call
     * does nothing. The video id extra is sent only when it is non-empty.
     */
    public synchronized void reDirectSplashActivity(Activity context,String videoId) {
        Intent intent = new Intent(context, SplashActivity.class);
        if(!AppUtils.isNullOrEmpty(videoId))
            intent.putExtra("local_notify_video_id", videoId);
        if (AppDataStore.getInstance().getPlistData() == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            context.startActivity(intent);
            // Finishing the caller keeps it from staying under the restarted splash screen.
            context.finish();
        }
    }

    public synchronized void  shareFile(Activity activity,File cpFile,String subject,String title,String text)
    {
        if(activity == null)
            return;

        // FileProvider builds a content URI with the authority from the string resource. The file
        // must lie under a path configured for that provider, or getUriForFile throws
        // IllegalArgumentException.
        Uri photoURI = FileProvider.getUriForFile(activity,
                activity.getString(R.string.file_provider_authority),
                cpFile);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setDataAndType(photoURI,"image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);

        share.putExtra(Intent.EXTRA_STREAM, photoURI);
        share.putExtra(Intent.EXTRA_TEXT,text);
        // Lets the receiving app read the content URI. setFlags here replaces all other flags on
        // the share Intent.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The system chooser shows the title and lets the user pick the target app.
        activity.startActivity(Intent.createChooser(share, title));

    }
}
