package com.syvinor.nurseryrhymespro.partical;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Stand-in for the Leonids particle system as the app's first effect uses it (see
 * ParticleEmitter): no particles are drawn.
 */
public class ParticleEmitterBase extends ParticleEmitter {

    public ParticleEmitterBase(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive, int parentViewId) {
        super(activity, maxParticles, bitmap, timeToLive, parentViewId);
    }
}
