/*
 * Counts down a given number of minutes and ends in a time-up screen. Each second it writes the
 * whole minutes left into shared AppState and passes them to an optional listener. On expiry it
 * either shows the time-up screen at once or, if the app is in the background, sets
 * AppState.WaitingForTimesUp so the screen can be shown later. Ticks read mListener afresh, so the
 * listener can be set or cleared while the timer runs.
 */
package com.syvinor.nurseryrhymespro.utility;

import state.AppState;

import android.os.CountDownTimer;

import androidx.fragment.app.FragmentActivity;

import logging.Logger;
import app.layout.NavigationManager;
import app.layout.SubscriptionManager;

public class AppTimer {

    private final String log_tag = this.getClass().getName();
    private TimerListener mListener;
    private CountDownTimer cTimer = null;

    public AppTimer() {

    }

    public void cancelTimer() {
        if (cTimer != null) {
            cTimer.cancel();
            // Timer_started is only reset when a timer has been started at least once.
            if (AppState.Timer_started) {
                AppState.Timer_started = false;
            }
        }
    }

    public void setListener(TimerListener listener) {
        mListener = listener;
    }

    public void setListenerNull() {
        mListener = null;
    }

    public void startTimer(final int minutes, final FragmentActivity mContext) {
        // The total is minutes times 60000 ms, ticking every 1000 ms; for example, 15 minutes
        // gives 900000 ms and about 900 ticks.
        cTimer = new CountDownTimer((minutes * 60000), 1000) {
            public void onTick(long millisUntilFinished) {
                AppState.Timer_started = true;
                // Integer division rounds down, so 89999 ms left reports 1 and anything under
                // 60000 ms reports 0.
                AppState.REMAIN_VALUE = (int) (millisUntilFinished / 60000);
                if (mListener != null) {
                    mListener.TriggerTick(AppState.REMAIN_VALUE);
                }
            }

            public void onFinish() {
                AppState.Timer_started = false;
                cancel();
                // The screen is only shown while the app is in the foreground; otherwise the flag
                // records that it is still owed.
                if (AppState.IsAppInForeground) {
                    AppState.WaitingForTimesUp = false;
                    Logger.log(log_tag, "Screen code " + SubscriptionManager.getInstance().getSubscriptionValidation().getScreenCode());
                    // 110: screen code of the app home click
                    if (110 == SubscriptionManager.getInstance().getSubscriptionValidation().getScreenCode()) {
                        Logger.log(log_tag, "Screen code APP_HOME_CLICK " + SubscriptionManager.getInstance().getSubscriptionValidation().getScreenCode());
                        // Any open dialog is closed first, so the time-up screen is not opened
                        // beneath it.
                        SubscriptionManager.getInstance().getSubscriptionValidation().closeActiveDialogView(mContext);
                    }
                    NavigationManager.getInstance().setTimeUpActivity(mContext, false);
                } else {
                    AppState.WaitingForTimesUp = true;
                }
            }
        }.start();
    }

    public interface TimerListener {

        void TriggerTick(int value);
    }

}
