package com.syvinor.nurseryrhymespro.application;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

/**
 * The application: the process-wide context that the screens reach through getInstance(), the
 * activity in front, and the one Volley queue for every request. It is WorkManager's
 * configuration provider, so WorkManager starts on first use.
 */
public class AppController extends Application implements Configuration.Provider {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private FragmentActivity mCurrentActivity;

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public FragmentActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = (FragmentActivity) activity;
    }

    /**
     * When the system property "app.server.url" is set (the stand-in server under stubs/), every
     * request to a *.example host goes to it instead: http(s)://host.example/path becomes
     * {app.server.url}/host.example/path.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(AppController::rewriteUrl));
        }
        return mRequestQueue;
    }

    /** The rewrite above, for the few downloads that go outside the Volley queue. */
    public static String rewriteUrl(String url) {
        return System.getProperty("app.server.url") == null ? url
                : url.replaceFirst("^https?://([^/]*\\.example)/", System.getProperty("app.server.url") + "/$1/");
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /** Full screen: hides the status and navigation bars until the user swipes them back. */
    public void hideSystemUI(View decorView) {
        if (decorView == null) {
            return;
        }
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Fills DeviceConfig from the display, the width always the longer side (the app runs landscape). */
    public void getDeviceMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DeviceConfig.Width = Math.max(metrics.widthPixels, metrics.heightPixels);
        DeviceConfig.Height = Math.min(metrics.widthPixels, metrics.heightPixels);
        DeviceConfig.DeviceRatio = (float) DeviceConfig.Width / DeviceConfig.Height;
        double widthInch = DeviceConfig.Width / (double) metrics.xdpi;
        double heightInch = DeviceConfig.Height / (double) metrics.ydpi;
        DeviceConfig.DeviceInch = Math.sqrt(widthInch * widthInch + heightInch * heightInch);
        DeviceConfig.DeviceScreenSize = getResources().getBoolean(R.bool.isTablet)
                ? DeviceConfig.DEVICE_LARGE : DeviceConfig.DEVICE_SMALL;
    }
}
