package com.syvinor.nurseryrhymespro.blurview;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap for BlurLayout.
 */
public interface BlurAlgorithm {
    /**
     * Returns the blurred picture, which may be the given bitmap itself.
     */
    Bitmap blur(Bitmap bitmap, float radius);

    void destroy();
}
