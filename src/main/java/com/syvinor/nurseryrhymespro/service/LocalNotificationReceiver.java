/*
 * Handles the subscription-expired broadcast. onReceive checks that the app may post notifications
 * and that the action matches, then passes the plan and expiry extras to callSubsNotification. For
 * an expired plan, that method clears the stored subscription and timer state. If the app is in
 * the foreground, it interrupts the current screen (pausing playback or games) and shows an expiry
 * dialog; otherwise it posts a system notification. The receiver registers itself as the dialog's
 * listener, so the dialog's download button returns here with id 1045 and leads to the
 * subscription screen. Screen state is read through the current activity held by AppController.
 */
package com.syvinor.nurseryrhymespro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.CategoryActivity;
import com.syvinor.nurseryrhymespro.activity.ConfigDataActivity;
import com.syvinor.nurseryrhymespro.activity.HomeActivity;
import com.syvinor.nurseryrhymespro.activity.SplashVideoActivity;
import com.syvinor.nurseryrhymespro.activity.VideoPlayerActivity;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.games.activity.MatchingGameActivity;
import com.syvinor.nurseryrhymespro.games.activity.MemoryGameActivity;
import com.syvinor.nurseryrhymespro.games.fragment.MatchingGameHardFragment;
import com.syvinor.nurseryrhymespro.games.fragment.MemoryGameFragment;
import com.syvinor.nurseryrhymespro.subscription.activity.SubscriptionActivity;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.NotificationHelper;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;

import listener.DialogButtonListener;

import app.layout.NavigationManager;
import app.layout.NotificationManager2;
import app.layout.SubscriptionManager;

import config.AppConfig;

import state.AppState;

import logging.Logger;

import java.util.Calendar;
import java.util.TimeZone;

public class LocalNotificationReceiver extends BroadcastReceiver implements DialogButtonListener {

    public static final String ACTION_SYSTEM_BOOT = "android.intent.action.BOOT_COMPLETED";
    public static final String ACTION_PINPOINT = "com.syvinor.nurseryrhymespro.service.pinpoint";
    public static final String ACTION_VIDEO = "com.syvinor.nurseryrhymespro.service.video";
    public static final String ACTION_SUBSCRIPTION_EXPIRED = "com.syvinor.nurseryrhymespro.service.subs.expired";

    private static final String TAG = "LocalNotifyReceiver";



    private void callLocalVideoNotify(Context context, long notifyMillis, Intent intent){
           String type =  intent.getStringExtra("Type");
           String videoID =  intent.getStringExtra("Videoid");
           String title=  intent.getStringExtra("Title");
           String message=  intent.getStringExtra("Message");

           TimeZone tzone = TimeZone.getDefault();
           Calendar intendedTime = Calendar.getInstance(tzone);
           intendedTime.setTimeInMillis(notifyMillis);

           Calendar now = Calendar.getInstance(tzone);
           now.setTimeInMillis(System.currentTimeMillis());

           long notifyTime = now.getTimeInMillis();
           if(intendedTime.get(Calendar.DAY_OF_WEEK)  == now.get(Calendar.DAY_OF_WEEK)
                   && intendedTime.get(Calendar.HOUR_OF_DAY)  == now.get(Calendar.HOUR_OF_DAY)) {
           NotificationHelper obj = new NotificationHelper(context);
           obj.setLocalVideoNotifyManager(context,videoID,notifyTime, title, message, type);
               Logger.info(TAG, "LocalNotificationPlayVideoTask LocalVideoNotifyRegistration" +
                       " intendedTime message send notify------ ");
        }
    }

    /**
     * Three cases by plan. A plan equal to Basic, ignoring case, does nothing. A null or empty
     * plan only re-registers the expiry notification. Any other plan is treated as expired and
     * handled below.
     */
    private void callSubsNotification(Context context, String subsCurrentPlanStr, long subsExpTimeStamp, int notifyFlag) {

        if (!AppUtils.isNullOrEmpty(subsCurrentPlanStr) && subsCurrentPlanStr.equalsIgnoreCase("Basic"))
            return;
        else if (AppUtils.isNullOrEmpty(subsCurrentPlanStr)) {
            NotificationManager2.getInstance().SubscriptionExpNotifyRegistration(context);
        } else {
            Logger.info(TAG, "mNotifyMillis mSubsExpTimeStamp SubsCurrentPlanStr2 " + subsCurrentPlanStr);
            // The plan's display name, used in both the dialog and the background notification.
            String subsCurrentPlanNameStr = CategoryRepository.INSTANCE.getSubsPlanName(subsCurrentPlanStr, context);

            // The paid flag, promo flag and stored expiry and plan are all cleared before any UI
            // step, so they are reset whether the dialog, the notification or neither is shown.
            AppConfig.PaidSubscriptionIsAvailable = false;

            PreferenceData.getInstance().setBooleanData(ActiveUserType.PROMO_CODE_USER_kEY, false);
            PreferenceData.getInstance().removeKey("SubscriptionExpiryTimestamp");
            PreferenceData.getInstance().removeKey("SubscriptionCurrentPlan");

            // Reset the shared timer flags kept in AppState.
            AppState.Timer_started = false;
            AppState.WaitingForTimesUp = false;

            String message = "";


            Logger.info(TAG, "mSubsExpTimeStamp IsAppInForeground " + AppState.IsAppInForeground);


            // In the foreground, each activity check is a separate if, so only the one matching
            // the current screen acts. In the background, a notification is posted instead.
            if(AppState.IsAppInForeground) {
                Logger.info(TAG, "mSubsExpTimeStamp act cur cls name " + AppController.getInstance().getCurrentActivity().getClass().getName()
                        + ", " + AppState.IsAppInForeground);

                if (AppController.getInstance().getCurrentActivity() instanceof VideoPlayerActivity) {
                    VideoPlayerActivity act = (VideoPlayerActivity) AppController.getInstance().getCurrentActivity();
                    if (act != null) {
                        if (act.mVideoPlayerFragment != null) {
                            if (act.mVideoPlayerFragment.exoPlayer != null) {
                                // Pause playback by turning off play-when-ready. The nested null
                                // checks skip this when the fragment or its player is not set up.
                                act.mVideoPlayerFragment.onPlayerStateUsingPlayModeFlag();
                                act.mVideoPlayerFragment.exoPlayer.setPlayWhenReady(false);
                            }
                        }
                    }
                }
                if (AppController.getInstance().getCurrentActivity() instanceof MemoryGameActivity) {

                    MemoryGameActivity mMemoryGameActivity = (MemoryGameActivity) AppController.getInstance().getCurrentActivity();
                    if (mMemoryGameActivity != null) {

                        // The game fragment is looked up by its string tag and notified only when
                        // visible, so a hidden or absent fragment is left alone.
                        MemoryGameFragment fragement = (MemoryGameFragment)
                                mMemoryGameActivity.getSupportFragmentManager().findFragmentByTag(mMemoryGameActivity.getString(R.string.fragment_name_memory_game));
                        if (fragement != null && fragement.isVisible()) {
                            fragement.onNotificationDialogShown();
                            Logger.info("Notification", "MemoryGameActivity");
                        }
                    }
                }
                if (AppController.getInstance().getCurrentActivity() instanceof SubscriptionActivity) {
                    SubscriptionActivity act = (SubscriptionActivity) AppController.getInstance().getCurrentActivity();
                    // On the subscription screen, call checkTimeStamp after the stored expiry has
                    // been removed above.
                    if (act != null)
                        act.checkTimeStamp();
                }
                if (AppController.getInstance().getCurrentActivity() instanceof MatchingGameActivity) {
                    MatchingGameActivity act = (MatchingGameActivity) AppController.getInstance().getCurrentActivity();
                    if (act != null) {

                            Fragment fragment = act.getSupportFragmentManager().findFragmentByTag(act.getString(R.string.fragment_name_matching_game));
                            // Only the hard-level matching fragment is notified. The instanceof
                            // test also rejects a null lookup.
                            if (fragment instanceof MatchingGameHardFragment && fragment.isVisible()) {
                                MatchingGameHardFragment mMatchingGameHardFragment = (MatchingGameHardFragment) fragment;
                                mMatchingGameHardFragment.onNotificationDialogShown();
                                Logger.info("Notification", "MatchingGameActivity");
                            }

                    }
                }

                // The expiry dialog is skipped on the config and splash screens. Elsewhere it is
                // shown with id 1045 and this receiver as its button listener.
                if (!(AppController.getInstance().getCurrentActivity() instanceof ConfigDataActivity)
                        && !(AppController.getInstance().getCurrentActivity() instanceof SplashVideoActivity)) {
                    SubscriptionManager.getInstance().getSubscriptionValidation().setActiveInternetView(
                            AppController.getInstance().getCurrentActivity(), context.getString(R.string.dialog_alert_title),
                            message, subsCurrentPlanNameStr, context.getString(R.string.subs_upgrade_message), "",
                            this, 1045);
                } else {
                    Logger.info(TAG, "mSubsExpTimeStamp not shown subs exp dialog here");
                }
                Logger.info(TAG, "mSubsExpTimeStamp not subs screen ");
            } else {
                NotificationHelper obj = new NotificationHelper(context);
                // Background path: post a notification stamped with the current time.
                obj.generateSubsNotification(context, subsCurrentPlanNameStr,System.currentTimeMillis());
                Logger.info(TAG, "mSubsExpTimeStamp IsAppInForeground false " + AppState.IsAppInForeground);
            }

            // Runs after either the foreground or the background path.
            if(AppController.getInstance().getCurrentActivity() instanceof HomeActivity){
                HomeActivity act = (HomeActivity) AppController.getInstance().getCurrentActivity();
                if(act != null)
                    act.pauseResumeSpotifyMusic(true);
            }
        }
    }

    @Override
    public void onDialogDownloadBtnClickListener(int id) {
        Logger.info(TAG, "mSubsExpTimeStamp onDialogDownloadBtnClickListener " + id + ", " +
                AppController.getInstance().getCurrentActivity().getLocalClassName());
        Logger.info(TAG, "mSubsExpTimeStamp onDialogDownloadBtnClickListener " + id + ", " +
                AppController.getInstance().getCurrentActivity().getClass().getName());

        // Only id 1045, the id given to the expiry dialog, is handled.
        if (id == 1045) {
            if (AppController.getInstance().getCurrentActivity() instanceof VideoPlayerActivity) {
                VideoPlayerActivity act = (VideoPlayerActivity) AppController.getInstance().getCurrentActivity();
                if (act != null) {
                    if (act.mVideoPlayerFragment != null) {
                        // The player resets its source before the navigation below.
                        act.mVideoPlayerFragment.ReSetCurrentVideoSource();
                    }
                }
            } else if (AppController.getInstance().getCurrentActivity() instanceof SubscriptionActivity) {
                SubscriptionActivity act = (SubscriptionActivity) AppController.getInstance().getCurrentActivity();
                if (act != null)
                    act.checkTimeStamp();
                // Return early: the user is already on the subscription screen, so no navigation
                // happens.
                return;
            } else if (AppController.getInstance().getCurrentActivity() instanceof CategoryActivity) {
                
            } else if (AppController.getInstance().getCurrentActivity() instanceof HomeActivity) {
            }

            // Reached from the video player and from every other screen, including the empty
            // Category and Home branches.
            NavigationManager.getInstance().setSubscriptionActivity(AppController.getInstance().getCurrentActivity(), true);
        }
    }

    @Override
    public void onCancelBtnClickListener(int id) {
        // Dismissing only logs; the subscription state cleared earlier stays cleared.
        Logger.info(TAG, "mSubsExpTimeStamp onCancelBtnClickListener " + id);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(TAG, "onReceive");

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // With notifications turned off for the app, the broadcast is ignored entirely, including
        // the state clearing in callSubsNotification.
        if (!manager.areNotificationsEnabled())
            return;

        if (intent == null || intent.getAction() == null)
            return;

        String action = intent.getAction();
        switch (action) {
            case ACTION_SUBSCRIPTION_EXPIRED: {
                String subsCurrentPlanStr = intent.getStringExtra("SubsCurrentPlanStr");
                // A missing timestamp reads as 0.
                long notifyMillis = intent.getLongExtra("SubsExpTimeStamp", 0);
                callSubsNotification(context, subsCurrentPlanStr, notifyMillis, 1);
            }
            break;
        }
    }
}
