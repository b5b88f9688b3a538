/*
 * Base for the game screens: it reacts to network and date-time changes and does pending work when
 * the screen resumes. OnNetworkChanged either closes the internet view at once or records in
 * AppConfig.isNetworkDialogNeedToShown whether a network dialog is due. onResume clears a pending
 * close request and hands it to ThreadHelper with a delay. It also plays a video queued in
 * AppState by a local notification.
 */
package com.syvinor.nurseryrhymespro.games.activity;

import notification.LocalNotificationHelper;

import android.content.Intent;
import android.os.Bundle;

import com.syvinor.nurseryrhymespro.activity.AppBaseActivity;
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;

import state.AppState;

import app.layout.SubscriptionManager;

import config.AppConfig;

public abstract class BaseGameActivity extends AppBaseActivity {
    /**
     * Pending-close request that onResume consumes once.
     */
    private boolean isNetworkDialogNeedToClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isNetworkDialogNeedToClose) {
            // Cleared before the call is scheduled, so the close runs only once per request.
            isNetworkDialogNeedToClose = false;
            ThreadHelper.invokeOnUiThread(() -> SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveInternetView(BaseGameActivity.this), 1000);
        }
        runOnUiThread(() -> {
            // The shared id is copied and set to null before playing, so a later resume does not
            // play the same video again.
            if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                String videoId = AppState.LocalNotificationVideoId;
                AppState.LocalNotificationVideoId = null;
                LocalNotificationHelper.Companion.getInstance().LocalVideoNotifyPlayVideo(videoId, false);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void OnNetworkChanged(boolean isConnected) {
        super.OnNetworkChanged(isConnected);

        // Traces: in the foreground and connected, the view closes and the method returns without
        // touching the flag. In the foreground and disconnected, the flag becomes false. In the
        // background, it is true only for a subscribed user or when a paid subscription is
        // available.
        boolean mInternetDialog = false;
        if (AppState.IsAppInForeground) {
            if (isConnected) {
                SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveInternetView(this);
                isNetworkDialogNeedToClose = false;
                return;
            }
        } else if (ActiveUserType.isSubscribedUser() || AppConfig.PaidSubscriptionIsAvailable) {
            mInternetDialog = true;
        }
        AppConfig.isNetworkDialogNeedToShown = mInternetDialog;
    }

    @Override
    public void OnDateTimeChanged() {
        // Only marks the dialog as due when no paid subscription is available; otherwise the flag
        // keeps its value.
        if (!AppConfig.PaidSubscriptionIsAvailable) {
            AppConfig.isNetworkDialogNeedToShown = true;
        }
    }
}
