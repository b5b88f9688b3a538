package com.syvinor.nurseryrhymespro.games.Utility;

import android.os.CountDownTimer;

/**
 * The countdown of a timed game: onTick every interval with the time left, onFinish when it runs
 * out, unless cancel() came first. start() returns the timer itself, so it can be kept in one line.
 */
public abstract class GameCountDownTimer {
    private final CountDownTimer mTimer;

    public GameCountDownTimer(long millisInFuture, long countDownInterval) {
        mTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                GameCountDownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                GameCountDownTimer.this.onFinish();
            }
        };
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public GameCountDownTimer start() {
        mTimer.start();
        return this;
    }

    public void cancel() {
        mTimer.cancel();
    }
}
