package com.syvinor.nurseryrhymespro.timer;

import android.app.Activity;

import app.layout.NavigationManager;
import logging.Logger;
import state.AppState;

/**
 * Fires, on the next screen that resumes, the times-up that AppTimer recorded while the app was in
 * the background (AppState.WaitingForTimesUp).
 */
public class TriggerScheduler {

    private static final String TAG = "TriggerScheduler";

    public static void PendingTrigger(Activity activity) {
        if (AppState.WaitingForTimesUp && AppState.IsAppInForeground) {
            Logger.log(TAG, "PendingTrigger times up");
            // Cleared first so the times-up screen's own resume does not trigger it again.
            AppState.WaitingForTimesUp = false;
            NavigationManager.getInstance().setTimeUpActivity(activity, false);
        }
    }
}
