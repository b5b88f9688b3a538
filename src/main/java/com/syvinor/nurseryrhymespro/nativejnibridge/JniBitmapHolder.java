package com.syvinor.nurseryrhymespro.nativejnibridge;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Keeps a copy of a bitmap's pixels outside the Bitmap object, so the caller can recycle the
 * original and later take back a new bitmap of the same size and config. One copy is held at a
 * time; storing again replaces it.
 */
public class JniBitmapHolder {
    private ByteBuffer mPixels;
    private int mWidth;
    private int mHeight;
    private Bitmap.Config mConfig;

    public void storeBitmap(Bitmap bitmap) {
        freeBitmap();
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        mConfig = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        mPixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(mPixels);
    }

    /**
     * A new mutable bitmap from the stored pixels; null when nothing is stored. The copy is kept.
     */
    public Bitmap getBitmap() {
        if (mPixels == null)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, mConfig);
        mPixels.rewind();
        bitmap.copyPixelsFromBuffer(mPixels);
        return bitmap;
    }

    public Bitmap getBitmapAndFree() {
        Bitmap bitmap = getBitmap();
        freeBitmap();
        return bitmap;
    }

    public void freeBitmap() {
        mPixels = null;
    }
}
