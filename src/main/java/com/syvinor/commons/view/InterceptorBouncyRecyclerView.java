/*
 * Provides a bouncy RecyclerView that serves as its own item-touch listener in order to lock
 * touches for a short time after a tap. When a finger lifts while the list is idle, preventTouch
 * is set and reenableRunnable is posted on the handler. While the flag is set,
 * onInterceptTouchEvent swallows every event. Either the timeout or a direct enableTouch call
 * clears the flag and the timestamp and cancels any pending runnable, and these are the only
 * fields shared between the paths.
 */
package com.syvinor.commons.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.commons.overscroll.RecyclerViewBouncy;

import logging.Logger;

public final class InterceptorBouncyRecyclerView extends RecyclerViewBouncy implements RecyclerView.OnItemTouchListener {
    public static final Companion Companion = new Companion();
    private final Handler handler;
    private long mLastTappedMillis;
    private final Runnable reenableRunnable;
    private boolean preventTouch;

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Bit 0 of mask selects the default delay. With mask 1 the lock lasts 1500 ms, and with mask 0
     * the given delayMillis is used.
     */
    public static void disableTemporarilyDefault$default(InterceptorBouncyRecyclerView view, long delayMillis, int mask, Object marker) {
        view.disableTemporarily((mask & 1) != 0 ? 1500L : delayMillis);
    }

    private static final void onReenableTimeout(InterceptorBouncyRecyclerView view) {
        view.enableTouch();
    }

    /**
     * Repeated calls post extra copies of the same runnable. The first one to run calls
     * enableTouch, which removes the remaining copies.
     */
    public final void disableTemporarily(long delayMillis) {
        this.preventTouch = true;
        this.mLastTappedMillis = SystemClock.elapsedRealtime();
        Logger.log("InterceptorRecyclerView", "disableTemporarily");
        this.handler.postDelayed(this.reenableRunnable, delayMillis);
    }

    public final void enableTouch() {
        this.preventTouch = false;
        this.mLastTappedMillis = 0L;
        // removeCallbacks drops every pending post of this runnable, so a scheduled timeout cannot
        // fire after touch has already been re-enabled.
        this.handler.removeCallbacks(this.reenableRunnable);
    }

    /**
     * Once the listener is removed, taps no longer trigger the lock, and an active lock can still
     * end only through the timeout or enableTouch.
     */
    public final void unregisterTouchInterceptor() {
        removeOnItemTouchListener(this);
    }

    public InterceptorBouncyRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        final InterceptorBouncyRecyclerView view = this;
        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // the re-enable runnable runs on that thread.
        this.handler = new Handler();
        this.reenableRunnable = new Runnable() {
            @Override
            public void run() {
                InterceptorBouncyRecyclerView.onReenableTimeout(view);
            }
        };
        // Self-registration makes every touch pass through onInterceptTouchEvent before the list
        // or its children handle it.
        addOnItemTouchListener(this);
    }

    public final long getMLastTappedMillis() {
        return this.mLastTappedMillis;
    }

    public final boolean getPreventTouch() {
        return this.preventTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning true claims the event, so neither scrolling nor child views receive input
        // until the lock ends.
        if (this.preventTouch) {
            return true;
        }
        // A tap released while the list is idle blocks further touches for a while
        if (e.getAction() == 1 && rv.getScrollState() == 0) {
            Logger.log("InterceptorRecyclerView", "onInterceptTouchEvent:: preventTouch");
            disableTemporarilyDefault$default(this, 0L, 1, null);
            return false;
        }
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    public final void setMLastTappedMillis(long lastTappedMillis) {
        this.mLastTappedMillis = lastTappedMillis;
    }

    public final void setPreventTouch(boolean preventTouch) {
        this.preventTouch = preventTouch;
    }
}
