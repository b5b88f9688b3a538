/*
 * Blurs in place with RenderScript's Gaussian blur. The bitmap is copied into an allocation,
 * blurred into a second allocation of the same type, and copied back over the input, so the bitmap
 * returned is the one passed in.
 */
package com.syvinor.nurseryrhymespro.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blur through RenderScript's intrinsic Gaussian blur (radius up to 25), for Android before 12.
 */
public class RenderScriptBlurAlgorithm implements BlurAlgorithm {
    private final RenderScript mRenderScript;
    private final ScriptIntrinsicBlur mBlurScript;

    public RenderScriptBlurAlgorithm(Context context) {
        mRenderScript = RenderScript.create(context);
        mBlurScript = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
    }

    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        Allocation input = Allocation.createFromBitmap(mRenderScript, bitmap);
        Allocation output = Allocation.createTyped(mRenderScript, input.getType());
        // The intrinsic takes radii above 0 and up to 25, so the radius is clamped; BlurLayout's
        // default 16 × 0.25 gives 4.
        mBlurScript.setRadius(Math.max(0.1f, Math.min(radius, 25f)));
        mBlurScript.setInput(input);
        mBlurScript.forEach(output);
        output.copyTo(bitmap);
        input.destroy();
        output.destroy();
        return bitmap;
    }

    @Override
    public void destroy() {
        // After this, neither object can blur again.
        mBlurScript.destroy();
        mRenderScript.destroy();
    }
}
