/*
 * Counts one AppTimerService task down in whole-minute steps. Each tick stores the rounded
 * remaining minutes in the task and broadcasts them. The finish marks the timer expired, notifies
 * foreground listeners and stops the service.
 */
package com.syvinor.nurseryrhymespro.service;

import state.AppState;

import logging.Logger;

import android.os.CountDownTimer;

public final class MinuteCountDownTimer extends CountDownTimer {
    final AppTimerService.CountdownTask countdownTask;
    final AppTimerService service;

    MinuteCountDownTimer(AppTimerService.CountdownTask countdownTask, AppTimerService service, long millisInFuture) {
        super(millisInFuture, 60000L);

        this.countdownTask = countdownTask;
        this.service = service;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        // Ticks arrive about a minute apart, and rounding absorbs drift: 299987 ms gives 5, so a
        // five-minute timer reports 5, 4, 3, 2, 1.
        countdownTask.setCurrMinutes(Math.round(((float) millisUntilFinished / 60000.0F)));

        Logger.debug("111AppTimerService", "onTick:: millisUntilFinished:: " + millisUntilFinished + "\t currMinutes:: " + countdownTask.getCurrMinutes());
        countdownTask.sendTimerUpdatesBroadcast();
    }


    // Called once the whole countdown has run out
    @Override
    public void onFinish() {

        Logger.debug("111AppTimerService", "onFinish");
        countdownTask.setCurrMinutes(0);
        AppState.IS_APP_TIMER_EXPIRED = true;
        if (AppState.IsAppInForeground)
            countdownTask.sendCompletedBroadcast();
        // stopSelf leads to onDestroy, which clears the task.
        service.stopSelf();
    }
}
