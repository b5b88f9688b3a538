package common;

import android.os.Build;

/**
 * Behaviour that depends on the Android version the app runs on. The callers reach the one
 * instance as INSTANCE, flags or instance.
 */
public class RuntimeFlags {

    public static final RuntimeFlags INSTANCE = new RuntimeFlags();
    public static final RuntimeFlags flags = INSTANCE;
    public static final RuntimeFlags instance = INSTANCE;

    /**
     * From API 24 on, a window can stay visible while paused (multi-window), so players are
     * started in onStart and released in onStop rather than in onResume and onPause.
     */
    public boolean isPlaybackTiedToStartStop() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    public boolean isEnabled() {
        return isPlaybackTiedToStartStop();
    }

    /** ProgressBar.setProgress(int, boolean) exists from API 24 on. */
    public static boolean areAnimationsEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** DisplayManager.DisplayListener exists from API 17 on. */
    public boolean shouldWatchDisplayChanges() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
