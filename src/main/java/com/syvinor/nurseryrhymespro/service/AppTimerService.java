/*
 * Runs a countdown measured in minutes inside a service. Start and stop requests arrive as intents
 * in onStartCommand, usually sent by the Companion helpers. Each start replaces any current
 * CountdownTask and posts it to a HandlerThread created in onCreate. There the task starts a
 * MinuteCountDownTimer, which writes the remaining minutes back into the task. Tick and completion
 * broadcasts are re-posted to the main-thread handler and sent through LocalBroadcastManager,
 * while bound clients read the task state through LocalBinder and the getters. mTask is the shared
 * state: null means no timer exists.
 */
package com.syvinor.nurseryrhymespro.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import logging.Logger;

@SuppressLint("Registered")
public final class AppTimerService extends Service {

    public static final Companion Companion = new Companion();
    private static final long MINUTE = 60000L;
    private static final String TAG = "111AppTimerService";
    private final LocalBinder mBinder = new LocalBinder();
    /**
     * Created along with the service instance on the main thread, so it is bound to the main
     * looper. It sends the broadcasts and is the fallback looper in onCreate.
     */
    private Handler mHandler = new Handler();
    private HandlerThread mHt;
    /**
     * Runs CountdownTask.run, so the CountDownTimer created there delivers its callbacks on the
     * HandlerThread, not the main thread.
     */
    private Handler mBgHandler;
    /**
     * The single live countdown. It is replaced on every start and set to null on stop, which is
     * how isAppTimerRunning tells that no timer exists.
     */
    private CountdownTask mTask;
    private void startTimerTask(int minutes) {
        // The task is only posted here; the countdown begins when run executes on the background
        // thread. If mBgHandler is null, as after onDestroy, the task is stored but never runs.
        mTask = new CountdownTask(minutes);
        if (mBgHandler != null) {
            mBgHandler.post(mTask);
        }
    }

    // cancels the running countdown and removes its pending start
    private void stopTimerTask() {
        if (mTask != null) {
            Log.d(TAG, "onStartCommand:: timer stopped");
            // Cancelling first sets mCancelled, so a run that is already executing or about to
            // execute returns without starting a timer.
            if (mTask != null) mTask.cancel();
            if (mTask != null && mBgHandler != null)
                mBgHandler.removeCallbacks(mTask);

            // Clearing the field makes isAppTimerRunning report false and getStartMillis return 0.
            mTask = null;
        }
    }

    /**
     * Returns the remaining whole minutes last stored by onTick, or 0 when no timer counts as
     * running.
     */
    public final int getCurrMillis() {
        // check timer running
        if (isAppTimerRunning()) {
            //return running count
            int currMinutes = 0;
            if (mTask != null) {
                currMinutes = mTask.getCurrMinutes();
                Logger.debug("111AppTimerActivity", "getStartMillis:: "+currMinutes);
            }
            return currMinutes;
        }
        // return running default
        return 0;
    }

    /**
     * Returns the minutes the current task started with. The value survives the countdown's finish
     * until stopTimerTask clears the task.
     */
    public final int getStartMillis() {
        //return running total count
        int initialMinutes = 0;
        if (mTask != null) {
            initialMinutes = mTask.getInitialMinutes();
        }
        return initialMinutes;
    }

    /**
     * Running means a task exists and its remaining minutes are not zero. A finished timer (set to
     * 0 by onFinish) or a 0-minute start counts as stopped even while the service is still alive.
     */
    public final boolean isAppTimerRunning() {
        // check timer running
        boolean running = true;
        if (mTask == null) {
            running = false;
        } else {
            if (mTask != null && mTask.getCurrMinutes() == 0) {
                running = false;
            }
        }
        return running;
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate:: Thread & Handler initialized");

        mHt = new HandlerThread(TAG);
        mHt.start();

        // getLooper waits until the started thread has its looper and returns null only if the
        // thread is no longer alive. In that case the main looper is used.
        Looper looper = mHt != null ? mHt.getLooper() : null;
        looper = looper != null ? looper : mHandler.getLooper();

        mBgHandler = new Handler(looper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Stop the task before dropping the handler, so its pending run can still be removed from
        // the queue.
        stopTimerTask();

        mBgHandler = null;

        if (mHt != null) {
            // quit drops the messages still queued and ends the thread's loop.
            mHt.quit();
        }
        mHt = null;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case ACTION_START_TIMER:
                    Log.d(TAG, "onStartCommand:: ACTION_START_TIMER");

                    // stop timer if running
                    stopTimerTask();

                    // getting total timer value and start
                    BaseBundle extras = intent.getExtras();
                    String str2 = PARAM_TIME_MINUTES;
                    // Missing extras give 0 minutes. A 0-minute task builds a 0 ms CountDownTimer,
                    // which finishes at once, marks the timer expired and stops the service.
                    int minutes = extras != null ? extras.getInt(str2, 0) : 0;
                    startTimerTask(minutes);
                    break;

                case ACTION_STOP_TIMER:
                    Log.d(TAG, "onStartCommand:: ACTION_STOP_TIMER");

                    // stop timer
                    stopTimerTask();
                    break;
            }
        }

        // The system will not recreate the service after killing it, so a timer lost that way is
        // not resumed.
        return START_NOT_STICKY;
    }


    // binder that hands out this service instance
    public final class LocalBinder extends Binder {
        public final AppTimerService getService() {
            return AppTimerService.this;
        }
    }

    /**
     * One countdown request. It holds the starting and remaining minutes that the service getters
     * read, and it owns the CountDownTimer it creates. Starting and cancelling share the task's
     * monitor, so the two cannot interleave.
     */
    public final class CountdownTask implements Runnable {
        private final int initialMinutes;
        private int currMinutes;
        private CountDownTimer mCountDownTimer;
        private boolean mCancelled;

        public CountdownTask(int initialMinutes) {
            this.initialMinutes = initialMinutes;
            this.currMinutes = initialMinutes;
        }

        final void sendCompletedBroadcast() {
            Logger.debug(TAG, "sendCompletedBroadcast:: started");
            // Posted to the main handler because the timer callbacks arrive on the background
            // thread.
            mHandler.post(()->{
                Logger.debug(TAG, "sendCompletedBroadcast:: triggered");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ACTION_TIMER_COMPLETE));
            });
        }

        final void sendTimerUpdatesBroadcast() {
            Logger.debug(TAG, "sendTimerUpdatesBroadcast:: started");
            mHandler.post(()->{
                Logger.debug(TAG, "sendTimerUpdatesBroadcast:: triggered");
                // The lambda reads currMinutes when it runs on the main thread, so the broadcast
                // carries the value current at send time, which may be newer than at post time.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ACTION_TIMER_TICK).putExtra(PARAM_TIME_START_MINUTES, initialMinutes).putExtra(PARAM_TIME_MINUTES, currMinutes));
            });
        }

        /**
         * Synchronized with run. If cancel goes first, run sees mCancelled and never creates a
         * timer; if run goes first, cancel finds and stops the timer it made.
         */
        public final synchronized void cancel() {
            mCancelled = true;
            CountDownTimer timer = mCountDownTimer;
            if(timer != null) {
                timer.cancel();
            }
            mCountDownTimer = null;
        }

        public final int getCurrMinutes() {
            return currMinutes;
        }

        public final int getInitialMinutes() {
            return initialMinutes;
        }

        public synchronized void run() {
            if (mCancelled) return;
            AppTimerService service = AppTimerService.this;
            Logger.debug(TAG, "timer started:: initialMinutes:: " + initialMinutes);
            // For example, 5 minutes becomes 300000 ms. The long MINUTE makes the product a long,
            // so large minute counts do not overflow int.
            long timeInMillis = MINUTE * initialMinutes;
            mCountDownTimer = new MinuteCountDownTimer(this,service, timeInMillis).start();
        }

        public final void setCurrMinutes(int currMinutes) {
            this.currMinutes = currMinutes;
        }
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * A null context is ignored. The minutes travel in PARAM_TIME_MINUTES, which
         * onStartCommand reads with a default of 0.
         */
        public static void startTimer(Context context, int timeInMinutes) {
            if (context != null) {
                context.startService(new Intent(context, AppTimerService.class)
                        .setAction(ACTION_START_TIMER)
                        .putExtra(PARAM_TIME_MINUTES, timeInMinutes));
            }
        }

        /**
         * Sent as a start request so that it reaches onStartCommand, where stopTimerTask does
         * nothing if no task is set.
         */
        public static void stopTimer(Context context) {
            if (context != null) {
                context.startService(new Intent(context, AppTimerService.class)
                        .setAction(ACTION_STOP_TIMER));
            }
        }
    }

    public static final String ACTION_START_TIMER = "com.syvinor.START_TIMER";
    public static final String ACTION_STOP_TIMER = "com.syvinor.STOP_TIMER";
    public static final String PARAM_TIME_MINUTES = "syvinor.param.TIME_MINUTES";
    public static final String PARAM_TIME_START_MINUTES = "syvinor.param.TIME_START_MINUTES";
    public static final String ACTION_TIMER_COMPLETE = "syvinor.TIME_COMPLETE";
    public static final String ACTION_TIMER_TICK = "syvinor.TIME_TICK";
    public static final String ACTION_BACK_PRESSED = "com.syvinor.BACK_PRESSED";
    public static final String ACTION_CHANGE_TIMER = "com.syvinor.CHANGE_TIMER";




}
