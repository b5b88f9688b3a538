package com.syvinor.nurseryrhymespro.animation;

import android.view.View;
import android.view.ViewGroup;

/**
 * Moves the category strip of the video screen: up and shrunk while the list scrolls, back down
 * and full size after.
 */
public class AnimationHelper {
    private static final long DURATION = 600;
    private static AnimationHelper mInstance;

    public static synchronized AnimationHelper getInstance() {
        if (mInstance == null)
            mInstance = new AnimationHelper();
        return mInstance;
    }

    /**
     * Slides the container to translationY.
     */
    public void setTranslateAnim(View container, int translationY) {
        container.animate().translationY(translationY).setDuration(DURATION).start();
    }

    /**
     * Shrinks each category item to scale.
     */
    public void setScaleView(ViewGroup catItems, float scale) {
        for (int i = 0; i < catItems.getChildCount(); i++)
            catItems.getChildAt(i).animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start();
    }

    /**
     * Shrinks the whole category strip to scale.
     */
    public void scaleTotalCatView(View catItems, float scale) {
        catItems.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start();
    }

    /**
     * Slides the container back down and brings the strip and its items back to full size.
     */
    public void setAnimDown(View container, ViewGroup catItems) {
        container.animate().translationY(0).setDuration(DURATION).start();
        scaleTotalCatView(catItems, 1f);
        setScaleView(catItems, 1f);
    }

    /**
     * The same end state as setAnimDown, at once.
     */
    public void setWithOutAnim(View container, ViewGroup catItems) {
        container.animate().cancel();
        container.setTranslationY(0);
        catItems.animate().cancel();
        catItems.setScaleX(1f);
        catItems.setScaleY(1f);
        for (int i = 0; i < catItems.getChildCount(); i++) {
            View item = catItems.getChildAt(i);
            item.animate().cancel();
            item.setScaleX(1f);
            item.setScaleY(1f);
        }
    }
}
