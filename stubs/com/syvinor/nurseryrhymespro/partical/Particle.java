package com.syvinor.nurseryrhymespro.partical;

import android.graphics.Bitmap;

/**
 * Stand-in for the particle of the Leonids particle-system library, which no registry serves
 * here: a particle with an image that lives for a time span.
 */
public class Particle {

    protected Bitmap mImage;
    protected long mStartingMilisecond;
    protected long mTimeToLive;

    /** false once the particle has outlived its time to live. */
    public boolean update(long miliseconds) {
        return miliseconds - mStartingMilisecond <= mTimeToLive;
    }
}
