/*
 * Makes a particle whose bitmap follows the frames of an AnimationDrawable. The constructor starts
 * on frame 0 and sums all the frame durations. update first defers to Particle.update, then picks
 * the frame that covers the time elapsed since mStartingMilisecond, looping or stopping for a
 * one-shot animation.
 */
package com.syvinor.nurseryrhymespro.partical;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

public class AnimatedParticle extends Particle {

    private AnimationDrawable mAnimationDrawable;
    private int mTotalTime;

    public AnimatedParticle(AnimationDrawable animationDrawable) {
        mAnimationDrawable = animationDrawable;
        // Every frame must be a BitmapDrawable, or this cast fails.
        mImage = ((BitmapDrawable) mAnimationDrawable.getFrame(0)).getBitmap();
        mTotalTime = 0;
        for (int i = 0; i < mAnimationDrawable.getNumberOfFrames(); i++) {
            mTotalTime += mAnimationDrawable.getDuration(i);
        }
    }

    @Override
    public boolean update(long currentMillis) {

        if (!super.update(currentMillis)) {
            return false;
        }

        long animationTime = currentMillis - mStartingMilisecond;

        // At an elapsed time exactly equal to the total, nothing wraps, no frame matches, and the
        // previous image is kept.
        if (animationTime > mTotalTime) {
            if (mAnimationDrawable.isOneShot()) {
                return false;
            }

            // With frames of 100, 100 and 100 ms (300 total), an elapsed time of 350 becomes 50
            // and shows frame 0.
            animationTime = animationTime % mTotalTime;
        }

        long sum = 0;

        for (int i = 0; i < mAnimationDrawable.getNumberOfFrames(); i++) {
            sum += mAnimationDrawable.getDuration(i);
            // A frame is picked once the running sum passes the elapsed time, so at 150 ms the sum
            // of 100 is skipped and the sum of 200 selects frame 1.
            if (sum > animationTime) {
                mImage = ((BitmapDrawable) mAnimationDrawable.getFrame(i)).getBitmap();
                return true;
            }
        }

        return true;
    }

}
