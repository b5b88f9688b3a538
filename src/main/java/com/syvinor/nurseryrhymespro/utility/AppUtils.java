/*
 * Static helpers used across the app: a lazily built Gson instance, HTML and text-size helpers for
 * TextViews, a navigation-bar size probe, JSON and null-like string checks, null-tolerant bitmap
 * and drawable helpers, and a routine that tears down queued video downloads. The methods are
 * independent of one another. The only state they touch is the cached Gson and the download fields
 * held in AppState, which stopVideoDownloadingProcess rewrites.
 */
package com.syvinor.nurseryrhymespro.utility;

import state.AppState;

import com.syvinor.nurseryrhymespro.AsyncTask.DownloadVideoTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextPaint;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * These literal strings are treated by isNullOrEmpty the same as a missing value.
     */
    private static final String NULL = "null";
    private static final String NULL_BRACES = "(null)";

    private static com.google.gson.Gson gson;

    /**
     * Creates the Gson on the first call and returns that cached instance on every later call.
     */
    public static com.google.gson.Gson getGsonParser() {
        if (gson == null) {
            gson = new com.google.gson.GsonBuilder().create();
        }
        return gson;
    }

    public static void buildHTMLText(TextView textView, String htmlText) {

        // API 24 (N) and above use the overload that takes flags; older releases use the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            textView.setText(Html.fromHtml(htmlText), TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Get Dynamic textSize
     *
     * @param textView  TextView
     * @param maxWidth  float
     * @param maxString String
     * @param maxSize   int
     * @return float
     */
    public static float getFitTextSize(TextPaint textView, float maxWidth, String maxString, int maxSize) {
        // Scales the paint's current size by how much room the string has: at size 20, a string
        // measuring 150 px fitted into 300 px gives 300 / 150 * 20 = 40.
        float textSize = maxWidth / textView.measureText(maxString) * textView.getTextSize();
        // Caps the result, so with maxSize 30 the 40 above becomes 30; smaller results pass
        // through, so text can shrink but never exceed maxSize.
        if (textSize > maxSize) textSize = maxSize;
        return textSize;
    }

    public static int getNavBarSize(Context mContext) {
        int result = 0;

        try {
            // A device with a permanent menu key or a hardware back key is treated as having no
            // on-screen bar, so result stays 0.
            boolean hasMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            Resources resources = mContext.getResources();
            /*check is Navigation has own Heiht*/
            @SuppressLint("InternalInsetResource") int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int rawWidth = point.x;
            // getSize gives the usable width and getRealSize the full physical width; the same
            // Point is reused, so the first width must be saved before the second call overwrites
            // it.
            display.getRealSize(point);
            int realWidth = point.x;

            if (!hasMenuKey && !hasBackKey && realWidth > rawWidth) {
                // When the bar sits beside the content the gap is its width, e.g. a real width of
                // 2340 and a usable width of 2208 give 132.
                result = realWidth - rawWidth;
            } else if (!hasMenuKey && !hasBackKey && resourceId > 0) {
                // Otherwise it falls back to the system's declared navigation bar height, if that
                // resource exists.
                result = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            // Any failure leaves result at 0 instead of propagating.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get text Width
     *
     * @param textView View
     * @param _text    String
     * @return integer
     */
    public static int getWidthOfText(TextView textView, String _text) {
        Rect textBounds = new Rect();
        // Measures the tight pixel bounds of the whole string with the view's own paint, so the
        // width follows its current font and size, not the view's layout width.
        textView.getPaint().getTextBounds(_text, 0, _text.length(), textBounds);
        return textBounds.width();
    }

    public static boolean isJSONValid(String json) {

        try {
            // Input is accepted if it parses as a JSON object or, failing that, as a JSON array; a
            // bare number such as "5" fails both and returns false.
            new JSONObject(json);
        } catch (JSONException jex) {
            try {
                new JSONArray(json);
            } catch (JSONException j) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check String is null or Empty.
     *
     * @param text String.
     * @return boolean is empty/null.
     */
    public static boolean isNullOrEmpty(String text) {
        // Besides null and "", only the exact strings "null" and "(null)" count as empty; "NULL"
        // or " " do not.
        return text == null || text.length() == 0 || text.equals(NULL) || text.equals(NULL_BRACES);
    }

    public static void setBitmapNull(Bitmap bitmap) {
        if (null != bitmap) {
            // Frees the bitmap's pixel memory; the caller's reference still points at the recycled
            // bitmap, which must not be drawn afterwards.
            bitmap.recycle();
        }
    }

    public static int setDrawableHeight(Drawable drawable) {
        // Gives 0 for null; a non-null drawable with no intrinsic size reports -1, which is passed
        // through unchanged.
        return (null != drawable) ? drawable.getIntrinsicHeight() : 0;
    }

    public static int setDrawableWidth(Drawable drawable) {
        return (null != drawable) ? drawable.getIntrinsicWidth() : 0;
    }

    public static void stopVideoDownloadingProcess() {
        /*Cancel the running video download and clear all queued download tasks*/
        if (null != AppState.mDownloadVideoTaskAsync && !AppState.mDownloadVideoTaskAsync.isEmpty()) {
            // Only the entry whose key equals AppState.OriginalVideoCurrentlyDownloading is
            // cancelled, with interruption; every other entry is simply dropped from the map.
            Iterator<Map.Entry<String, DownloadVideoTask>> iterator = AppState.mDownloadVideoTaskAsync.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DownloadVideoTask> entry = iterator.next();
                if (entry.getKey().equals(AppState.OriginalVideoCurrentlyDownloading)) {
                    entry.getValue().cancel(true);
                }
                // Resets each key's progress value to 0, so any indicator keyed by that video
                // starts over.
                AppState.cicularProgressBarKeyMap.put(entry.getKey(), 0);
                // Deleting through the iterator is the supported way to remove entries during this
                // loop; removing from the map directly would break the iteration.
                iterator.remove();
            }
            // This is cleared only when the map had entries; a null or empty map leaves the
            // current-download key as it was.
            AppState.OriginalVideoCurrentlyDownloading = "";
        }
    }

}
