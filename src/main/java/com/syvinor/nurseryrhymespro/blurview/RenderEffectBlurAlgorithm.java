/*
 * Blurs a bitmap on the GPU. The picture is recorded into one render node carrying a blur effect,
 * and a HardwareRenderer draws that node into an ImageReader's surface. The frame read back is
 * copied into an ordinary bitmap. The reader and renderer are kept between calls and rebuilt only
 * when the bitmap size changes; destroy releases them, and the next blur builds them again.
 */
package com.syvinor.nurseryrhymespro.blurview;

import android.graphics.Bitmap;
import android.graphics.HardwareRenderer;
import android.graphics.PixelFormat;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Blur through RenderEffect (Android 12 and later): the bitmap is drawn into a render node with a
 * blur effect, rendered off screen and read back.
 */
@RequiresApi(api = Build.VERSION_CODES.S)
public class RenderEffectBlurAlgorithm implements BlurAlgorithm {
    private final RenderNode mNode = new RenderNode("BlurLayout");
    private HardwareRenderer mRenderer;
    private ImageReader mReader;

    @Override
    public Bitmap blur(Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The reader's surface is fixed in size, so a new size needs a new reader and renderer,
        // and the old ones are released first.
        if (mReader == null || mReader.getWidth() != width || mReader.getHeight() != height) {
            destroy();
            mReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1,
                    HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
            mRenderer = new HardwareRenderer();
            mRenderer.setSurface(mReader.getSurface());
            mRenderer.setContentRoot(mNode);
        }
        mNode.setPosition(0, 0, width, height);
        mNode.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP));
        android.graphics.RecordingCanvas canvas = mNode.beginRecording();
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        mNode.endRecording();
        // Waiting for present makes the frame available before the reader is asked for it.
        mRenderer.createRenderRequest().setWaitForPresent(true).syncAndDraw();
        Image image = mReader.acquireNextImage();
        // If there is no frame, the input comes back unblurred.
        if (image == null)
            return bitmap;
        HardwareBuffer buffer = image.getHardwareBuffer();
        Bitmap blurred = buffer != null ? Bitmap.wrapHardwareBuffer(buffer, null) : null;
        if (buffer != null)
            buffer.close();
        image.close();
        // The wrapped bitmap is copied into a mutable ARGB_8888 bitmap, so the caller gets a
        // software bitmap to draw with.
        return blurred != null ? blurred.copy(Bitmap.Config.ARGB_8888, true) : bitmap;
    }

    @Override
    public void destroy() {
        if (mRenderer != null)
            mRenderer.destroy();
        if (mReader != null)
            mReader.close();
        mRenderer = null;
        mReader = null;
    }
}
