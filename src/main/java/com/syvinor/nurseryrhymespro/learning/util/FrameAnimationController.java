package com.syvinor.nurseryrhymespro.learning.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;

import logging.Logger;

/**
 * Plays a list of image frames on one ImageView, one frame after the other, each for its own
 * duration. Mode 0 reads the frames from files, any other mode from the app's assets. A pass ends
 * after the last frame (the first one when reversed); a looping controller starts the next pass
 * at once, otherwise it plays animCount passes and then tells its listeners.
 */
public class FrameAnimationController {
    private static final String TAG = "FrameAnimationController";

    public interface OnFrameAnimationListener {
        void onFrameAnimChanged(int currentBgRes);

        void onFrameAnimEnd();

        void onFrameAnimStopped();
    }

    public interface AnimationListener {
        void onAnimationComplete();

        void onAnimationFrameChanged(int frameNumber);
    }

    private static final class Frame {
        final String path;
        final int duration;

        Frame(String path, int duration) {
            this.path = path;
            this.duration = duration;
        }
    }

    private final ArrayList<Frame> frames = new ArrayList<>();
    private ImageView imageView;
    private int mode;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int current = 0;
    private int passCount = 0;
    private int animCount = 1;
    private boolean looping = false;
    private boolean reverse = false;
    private boolean running = false;
    private OnFrameAnimationListener frameListener;
    private AnimationListener animationListener;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            showNextFrame();
        }
    };

    public void init(ImageView imageView, int mode) {
        this.imageView = imageView;
        this.mode = mode;
    }

    public void addFrame(String path, int duration) {
        frames.add(new Frame(path, duration));
    }

    public void removeAllFrames() {
        reset();
        frames.clear();
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Number of passes one start plays when not looping; below 1 counts as 1.
     */
    public void setAnimCount(int animCount) {
        this.animCount = Math.max(1, animCount);
    }

    public void setOnAnimationListener(OnFrameAnimationListener listener) {
        this.frameListener = listener;
    }

    public void setOnAnimationListener(AnimationListener listener) {
        this.animationListener = listener;
    }

    /**
     * Plays from the first frame of a pass (the last one when reversed).
     */
    public void start() {
        if (frames.isEmpty() || handler == null) return;
        handler.removeCallbacks(nextFrame);
        passCount = 0;
        current = firstIndex();
        running = true;
        showFrame();
    }

    /**
     * Goes on from the frame shown last.
     */
    public void resume() {
        if (frames.isEmpty() || handler == null) return;
        handler.removeCallbacks(nextFrame);
        current = Math.min(current, frames.size() - 1);
        running = true;
        showFrame();
    }

    /**
     * Stops on the frame shown; a running animation tells its listener it was stopped.
     */
    public void stop() {
        boolean wasRunning = running;
        running = false;
        if (handler != null) handler.removeCallbacks(nextFrame);
        if (wasRunning && frameListener != null) frameListener.onFrameAnimStopped();
    }

    /**
     * Stops without telling anyone and goes back to the first frame.
     */
    public void reset() {
        running = false;
        if (handler != null) handler.removeCallbacks(nextFrame);
        passCount = 0;
        current = firstIndex();
    }

    public void drawInitialFrame() {
        if (frames.isEmpty()) return;
        drawFrame(firstIndex());
    }

    /**
     * A destroyed controller plays again only after this.
     */
    public void initializeHandler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
    }

    public void destroy() {
        running = false;
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Width and height of the first frame, or null without frames or when it can't be read.
     */
    public Pair<Integer, Integer> getbitmapBounds() {
        if (frames.isEmpty()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(frames.get(0).path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        return new Pair<>(options.outWidth, options.outHeight);
    }

    private int firstIndex() {
        return reverse && !frames.isEmpty() ? frames.size() - 1 : 0;
    }

    private void showFrame() {
        drawFrame(current);
        if (frameListener != null) frameListener.onFrameAnimChanged(current);
        if (animationListener != null) animationListener.onAnimationFrameChanged(current);
        if (running && handler != null) handler.postDelayed(nextFrame, frames.get(current).duration);
    }

    private void showNextFrame() {
        if (!running || frames.isEmpty()) return;
        int next = reverse ? current - 1 : current + 1;
        if (next < 0 || next >= frames.size()) {
            passCount++;
            if (!looping && passCount >= animCount) {
                running = false;
                if (frameListener != null) frameListener.onFrameAnimEnd();
                if (animationListener != null) animationListener.onAnimationComplete();
                return;
            }
            next = firstIndex();
        }
        current = next;
        showFrame();
    }

    private void drawFrame(int index) {
        if (imageView == null || index < 0 || index >= frames.size()) return;
        Bitmap bitmap = decode(frames.get(index).path, null);
        if (bitmap != null) imageView.setImageBitmap(bitmap);
    }

    private Bitmap decode(String path, BitmapFactory.Options options) {
        if (mode == 0) return BitmapFactory.decodeFile(path, options);
        try (InputStream stream = imageView.getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e) {
            Logger.e(TAG, "frame not found: " + path);
            return null;
        }
    }
}
