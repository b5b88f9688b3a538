package com.syvinor.nurseryrhymespro.animation;

import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * An animator listener that starts the animation it listens to: a subclass overrides
 * onAnimationStart / onAnimationEnd and calls one of these.
 */
public class AnimationListenerAdapter extends AnimatorListenerAdapter {
    private static final long DURATION = 500;

    /**
     * Scales the view about its centre and moves it up or down by translationY; 1, 1 and 0 bring
     * it back.
     */
    public void playZoomAnimation(View view, int translationY, float scaleX, float scaleY) {
        view.animate().translationY(translationY).scaleX(scaleX).scaleY(scaleY).setDuration(DURATION)
                .setListener(this).start();
    }

    /**
     * Scales the view about the point (pivotX, pivotY) of the view.
     */
    public void playZoomAnimation(View view, int pivotX, int pivotY, float scaleX, float scaleY) {
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        view.animate().scaleX(scaleX).scaleY(scaleY).setDuration(DURATION).setListener(this).start();
    }

    /**
     * Turns the view half a turn.
     */
    public void setStartAnim(View view) {
        view.animate().rotationBy(180f).setDuration(DURATION).setListener(this).start();
    }
}
