/*
 * Sends the app's HTTP traffic to its backend and routes each outcome to a VolleyCallback together
 * with an int code that tells the caller which request finished. Most methods build a Volley
 * StringRequest (GET, or a form POST whose fields come from getParams) and add it to the queue
 * held by AppController. Some responses are not handed back at all; they are written to files
 * through PlistManager. Zip bundles are fetched and unpacked on an AsyncTask, and
 * StringPostRequestSync posts a form on the calling thread. The watch-count flow runs in order:
 * sendWatchCountToServer reads counts from preferences, StringMostWatchedPostRequest posts them,
 * and only a 200 answer resets the session counters, drops the stored counts and starts
 * TrackUploadTask.
 */
package com.syvinor.nurseryrhymespro.volley;

import android.os.AsyncTask;
import android.os.Process;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.games.Utility.ZipExtractor;
import com.syvinor.nurseryrhymespro.model.WatchCountResponse;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.TrackUploadTask;
import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountObject;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import state.AppState;
import com.google.gson.Gson;
import logging.Logger;
import app.layout.PlistManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton through getInstance; each request method takes its own callback, so one
 * instance can serve many callers at once.
 */
public class VolleyRequestManager extends VolleyError {

    private static final String log_tag = "StringRequestWithAuth";
    /**
     * Created lazily by getInstance with no locking.
     */
    private static VolleyRequestManager mInstance = null;
    /**
     * These match the reqId values that StringMostWatchedPostRequest (37) and
     * StringMostWatchedGetRequest (38) write inline into their form fields.
     */
    private final String WATCH_COUNT_SEND_API_REQ_ID = "37";
    private final String WATCH_COUNT_GET_API_REQ_ID = "38";

    /**
     * Query fragments that callers add to a base URL. The in-app event fragment ends in an empty
     * PlayListName= so the playlist name can be appended straight after it.
     */
    public static final String YOUTUBE_TRENDING_REQ_ID = "reqId=40&appLanguage=all&limits=25";
    public static final String INAPPEVENT_REQ_ID = "reqId=42&type=2&&appLanguage=All&PlayListName=";

    /**
     * Codes passed to VolleyCallback so that one callback can tell the config request apart from
     * plist and zip results.
     */
    private static final int CONFIG_API = 1;
    private static final int PLIST_API = 2;

    /**
     * Only setClearInstance touches this field; the request methods use the callback passed to
     * them instead.
     */
    private VolleyCallback mVolleyCallback;

    public static VolleyRequestManager getInstance() {
        if (mInstance == null) {
            mInstance = new VolleyRequestManager();
        }
        return mInstance;
    }

    /*
     * Send The Get Request using Volley Library
     * */
    public void VolleyGetMethod(String Url, final VolleyCallback callback) {
        // The error lambda captures this copy, so success and failure report the same code.
        final int api_type = PLIST_API;
        try {
            Logger.log(log_tag, "Url " + Url);
            StringRequest jsonObjectRequest = new StringRequest(com.android.volley.Request.Method.GET, Url, response -> {
                try {
                    callback.OnSuccessResponse(response, PLIST_API);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                error.printStackTrace();
                if (callback != null) {
                    callback.OnErrorResponse(api_type);
                }
            });
            // DefaultRetryPolicy(3000, 1, 1) gives one retry. The first attempt times out after
            // 3000 ms, and the retry's timeout grows by 3000 × 1, so it waits 6000 ms before
            // Volley gives up.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or queueing the request also reports PLIST_API, so the
            // caller hears about the attempt either way.
            callback.OnErrorResponse(PLIST_API);
        }
    }

    /**
     * Fetches the in-app event list and saves it to PlistManager's in-app event file. No callback
     * is invoked, so callers learn of a new list only by reading that file.
     */
    public void InAppEventRequest(String urlSting) {

        try {
            // Only spaces are escaped. For example, a playlist name "Baby Songs" in the query
            // becomes "Baby%20Songs"; any other reserved characters pass through unchanged.
            String trending_req_id = urlSting.replace(" ", "%20");
            Logger.log(log_tag, "dfdsfsf InAppEventRequestResponse , " + trending_req_id);

            StringRequest jsonObjectRequest = new StringRequest(com.android.volley.Request.Method.GET, trending_req_id, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A body that is not a JSON object throws here and lands in the catch, so
                        // nothing is written.
                        JSONObject resp = new JSONObject(response);


                        // optInt returns 0 when status_code is missing, so only an explicit 200
                        // replaces the stored file; the raw body is stored as received.
                        if (AppUtils.isJSONValid(response) && resp.optInt("status_code") == 200) {
                            PlistManager.getInstance().writePlistFile(AppController.getInstance(), response, PlistManager.getInstance().mInAppEventFilePath);
                        }

                    } catch (Exception e) {
                        Logger.log(log_tag, "InAppEventRequestResponse error " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the file written by an earlier call stays in place.
                    error.printStackTrace();
                }
            });

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * apiType is passed through unchanged to both callback paths, so a single callback can serve
     * the trending and popular requests.
     */
    public void TrendPopularStringRequest(String trendingPopulaUrl, VolleyCallback mVolleyCallback, int apiType) {
        try {
            Logger.log(log_tag, "youTubeTrendingResponse , " + trendingPopulaUrl);
            StringRequest jsonObjectRequest = new StringRequest(com.android.volley.Request.Method.GET, trendingPopulaUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        mVolleyCallback.OnSuccessResponse(response, apiType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (mVolleyCallback != null) {
                        mVolleyCallback.OnErrorResponse(apiType);
                    }
                }
            });

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if building or queueing the request throws, so at most one of this line
            // and the listeners reports for a call.
            mVolleyCallback.OnErrorResponse(apiType);
        }
    }

    /**
     * Unpacks the archive into the plist directory under the app root. The callback fires later on
     * the main thread, from the task's onPostExecute, and never from this method except when setup
     * throws.
     */
    public void PlistZibRequest(String Url, final VolleyCallback callback, String fileName) {
        try {
            String FileDir = PlistManager.getInstance().getAppRootPath(AppController.getInstance().getApplicationContext()) + File.separator
                    + PlistManager.getInstance().mPlistFileDir;
            Logger.log(log_tag, "ParsePlistData ConfigAPIJSON mZipInfoUrl " + Url);
            Logger.log(log_tag, "ParsePlistData ConfigAPIJSON mZipInfoUrl " + FileDir);

            ZipDownloadTask parseZibZibZipDownloadTask = new ZipDownloadTask(Url, FileDir, fileName, callback);
            // execute() uses AsyncTask's serial executor, so several zip downloads run one after
            // another rather than at the same time.
            parseZibZibZipDownloadTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(log_tag, "ParsePlistData PlistZibRequest error ");
            callback.OnErrorResponse(PLIST_API);
        }
    }

    /**
     * Posts the given object as a string under reqId 39. This is fire-and-forget: the reply is
     * only logged and errors are only printed.
     */
    public void StringPlaylistAnalyticsRequest(final String url, final JSONObject jsonObject) {
        try {
            Logger.log(log_tag, "learningPack Url " + url + ", jsonArray " + jsonObject);
            StringRequest stringRequest = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.log(log_tag, "learningPack Url response " + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("reqId", "39");
                    params.put("videoWatchDetails", jsonObject.toString());
                    params.put("type", "2");

                    Logger.log(log_tag, "params " + params.toString());
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));
            AppController.getInstance().addToRequestQueue(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as StringPlaylistAnalyticsRequest, but it posts a JSONArray under activityDetail with
     * reqId 36, and runs onSent once the server has answered.
     */
    public void StringTrackActivityRequest(final String url, final JSONArray jsonObject, final Runnable onSent) {
        try {
            Logger.log(log_tag, "learningPack Url " + url + ", jsonArray " + jsonObject);
            StringRequest stringRequest = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.log(log_tag, "learningPack Url response " + response);
                            // onSent runs only on a successful answer. After an error it never
                            // runs, so anything the caller defers to it is skipped until a later
                            // call succeeds.
                            onSent.run();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("reqId", "36");
                    params.put("activityDetail", jsonObject.toString());
                    params.put("type", "2");

                    Logger.log(log_tag, "params " + params.toString());
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));
            AppController.getInstance().addToRequestQueue(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts device id, product id and app version under reqId 35, and hands the raw reply to the
     * callback under the caller's apiType.
     */
    public void StringTrialPeriodGetRequest(final String url, final String androidId,
                                            final String productId, final String mAppCurVersionName,
                                            final VolleyCallback callback, final int apiType) {
        try {
            Logger.log(log_tag, "Url " + url);

            StringRequest stringRequest = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    url,
                    response -> {
                        try {
                            callback.OnSuccessResponse(response, apiType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        if (callback != null) {
                            // The error path reports the literal code 201911 rather than apiType,
                            // so a callback must check for that value to see this failure.
                            callback.OnErrorResponse(201911);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("reqId", "35");
                    params.put("type", "2");
                    params.put("deviceId", androidId);
                    params.put("productId", productId);
                    params.put("appversion", mAppCurVersionName);
                    Log.v(log_tag, "params " + params);
                    return params;
                }
            };

            // This request uses a 5000 ms first timeout; with the 1× backoff, the single retry
            // waits 10000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            callback.OnErrorResponse(apiType);
        }
    }

    /*
     * Fetch the most watched video counts from the server
     * */
    public void StringMostWatchedGetRequest(final String url, final VolleyCallback callback, final int apiType) {
        try {
            Logger.log(log_tag, "StringMostWatchedGetRequestUrl " + url.toString());
            // The version name is read when the request is queued. If this lookup throws, the
            // outer catch only prints the error and the callback is never called.
            String mAppCurVersionName = AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0).versionName;

            StringRequest stringRequest = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    url,
                    response -> {
                        // The save runs before the callback, so the file is already written when
                        // the caller reads it.
                        saveViewCountResponse(response);
                        if (callback != null) {
                            callback.OnSuccessResponse("", apiType);
                        }
                    },
                    error -> {
                        if (callback != null) {
                            callback.OnErrorResponse(apiType);
                        }
                        error.printStackTrace();
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("reqId", "38");
                    params.put("type", "2");
                    params.put("appversion", "" + mAppCurVersionName);
                    // The subscription mode is decided when Volley builds the body, so it reflects
                    // the user type at send time.
                    params.put("subscriptionMode", ActiveUserType.isFreeUser() ? "FREE" : "PAID");
                    Logger.log(log_tag, "params " + params.toString());
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (
                Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Stores the whole response in PlistManager's global rank file and records the current time in
     * milliseconds under a preference key. Both happen only when status_code is 200 and
     * videoWatchDetails is present.
     */
    private void saveViewCountResponse(String response) {
        try {
            Logger.log(log_tag, "saveViewCountResponse " + response);
            if (!AppUtils.isNullOrEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("status_code") == 200 && jsonObject.length() > 0) {
                    // optJSONObject returns null when videoWatchDetails is absent; toString then
                    // throws, the catch swallows it, and nothing is saved.
                    String viewResult = jsonObject.optJSONObject("videoWatchDetails").toString();
                    if (!AppUtils.isNullOrEmpty(viewResult)) {
                        PreferenceData.getInstance().setTimeStamp("***popularapitimestamkey*&&&*",
                                System.currentTimeMillis());
                        PlistManager.getInstance().writePlistFile(AppController.getInstance().getApplicationContext(), response,
                                PlistManager.getInstance().mGlobalRankList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads per-video watch counts under reqId 37, together with session counters read from
     * preferences. A 200 reply resets those counters and starts TrackUploadTask; any other outcome
     * leaves everything stored as it was.
     */
    public void StringMostWatchedPostRequest(String url, JSONArray jsonArray) {
        try {
            Logger.log(log_tag, "StringMostWatchedPostRequest Url " + url + ", jsonArray " + jsonArray.toString());
            // Read once here and captured by getParams below.
            String mAppCurVersionName = AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0).versionName;

            StringRequest stringRequest = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (!AppUtils.isNullOrEmpty(response)) {
                                    if (AppUtils.isJSONValid(response)) {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.optInt("status_code") == 200) {

                                            // This sets the baseline for the next upload's
                                            // app-session field, which getParams adjusts using the
                                            // same flag. For example, with the flag false, a
                                            // stored count of 3 is sent as 2, and after success
                                            // the count becomes 1.
                                            if (!AppState.mCurrentSessionPlayerCalled) {
                                                PreferenceData.getInstance().setData("app_session_count", 1);
                                            } else {
                                                PreferenceData.getInstance().setData("app_session_count", 0);
                                            }

                                            // The video session counter restarts at 0 after every
                                            // confirmed upload.
                                            PreferenceData.getInstance().setData("video_session_count", 0);
                                            // The stored counts are removed only after the server
                                            // confirms them. On an error or a non-200 reply they
                                            // stay and are sent again by the next
                                            // sendWatchCountToServer.
                                            if (PreferenceData.getInstance().IsKeyContains("LocalStockUpload")) {
                                                PreferenceData.getInstance().removeKey("LocalStockUpload");
                                            }
                                            // Track upload is chained after the watch-count
                                            // upload, so it starts only once this post has
                                            // succeeded.
                                            new TrackUploadTask().execute();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("reqId", "37");
                    params.put("videoWatchDetail", jsonArray.toString());
                    params.put("type", "2");
                    params.put("appversion", "" + mAppCurVersionName);
                    params.put("subscriptionMode", ActiveUserType.isFreeUser() ? "FREE" : "PAID");
                    // The device id comes from the stored "androidId" preference, not from the
                    // system.
                    String deviceId = PreferenceData.getInstance().getStringData("androidId");
                    params.put("deviceId", deviceId);
                    // Both counters are read at body-build time, so increments made after queueing
                    // are still included.
                    int videoSession = PreferenceData.getInstance().getData("video_session_count");
                    int appsession = PreferenceData.getInstance().getData("app_session_count");
                    Logger.log(log_tag, "appSession " + appsession);
                    Logger.log(log_tag, "ConstantData.mCurrentSessionPlayerCalled " + AppState.mCurrentSessionPlayerCalled);

                    // When the player has not been called this session, one is subtracted. For
                    // example, a stored app count of 1 is sent as "0", while with the flag true it
                    // is sent as "1".
                    params.put("appSessionCountForAnalytics", AppState.mCurrentSessionPlayerCalled ? "" + appsession : "" + (appsession - 1));
                    params.put("videoSessionCountForAnalytics", "" + videoSession);

                    Logger.log(log_tag, "params " + params.toString());
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));
            AppController.getInstance().addToRequestQueue(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Send The Post Request String Request using Volley Library
     * */
    public void StringRequest(final String url, final String appSupportId, final String mAppCurVersionName,
                              final String mVideo_Version, final String learningNewVersion, final VolleyCallback mVolleyCallback1) {
        try {
            Logger.log(log_tag, appSupportId + ", " + url);

            StringRequest stringRequest = new StringRequest(
                    com.android.volley.Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (mVolleyCallback1 != null) {
                                    mVolleyCallback1.OnSuccessResponse(response, CONFIG_API);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.log(log_tag, "Url mStringRequest onErrorResponse " + error.toString());
                            error.printStackTrace();
                            if (mVolleyCallback1 != null) {
                                mVolleyCallback1.OnErrorResponse(CONFIG_API);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("reqId", "33");
                    params.put("token", "YOUR_API_TOKEN");
                    params.put("uid", "YOUR_API_UID");
                    params.put("type", "2");
                    params.put("userType", "2");
                    params.put("version", appSupportId);
                    params.put("newvideoversion", mVideo_Version);
                    params.put("learningnewversion", learningNewVersion);
                    params.put("appversion", mAppCurVersionName);
                    // appversion and appstoreversion are both filled from the same value.
                    params.put("appstoreversion", mAppCurVersionName);
                    params.put("platform", "android");

                    // Keep the credentials out of the log output
                    Map<String, String> logParams = new HashMap<>(params);
                    // Removing the fields from the copy, not from params, keeps them in the posted
                    // body.
                    logParams.remove("token");
                    logParams.remove("uid");
                    Logger.log(log_tag, "params " + logParams.toString());

                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the listeners above, this path calls the callback without a null check.
            mVolleyCallback1.OnErrorResponse(CONFIG_API);
        }
    }

    /**
     * Posts the form on the calling thread, for the workers, which run off the main thread and
     * outside the Volley queue; the URL gets the queue's *.example rewrite. Returns the body, or
     * null when the server does not answer 200.
     */
    public static String StringPostRequestSync(String url, Map<String, String> params) throws IOException {
        // The body is key=value pairs joined by '&', each side URL-encoded in UTF-8. For example,
        // {a: "x y", b: "1&2"} becomes a=x+y&b=1%262; the pair order follows the map's iteration
        // order.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // Timeouts are 8 s to connect and 10 s for each read, and there is no retry, unlike the
        // queued requests.
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(AppController.rewriteUrl(url)).openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setConnectTimeout(8000);
        urlConnection.setReadTimeout(10000);
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try {
            // Writing and closing the body sends the request; getResponseCode then waits for the
            // status line.
            OutputStream os = urlConnection.getOutputStream();
            try {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                os.close();
            }
            // Any status other than 200, including other 2xx codes such as 204, returns null
            // without reading the body. The outer finally still disconnects.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream inputStream = urlConnection.getInputStream();
            try {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int length;
                // read blocks until it gets at least one byte or returns -1 at end of stream, so
                // the loop ends only at end of stream.
                while ((length = inputStream.read(buffer)) >= 0) {
                    response.write(buffer, 0, length);
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                return response.toString("UTF-8");
            } finally {
                inputStream.close();
            }
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Logs the message of the first entry in the body's "errors" array and returns nothing. Only
     * JSONException is caught, so an error without a networkResponse throws a NullPointerException
     * to the caller.
     */
    public void parseVolleyError(VolleyError error) {
        try {

            String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            JSONObject data = new JSONObject(responseBody);
            JSONArray errors = data.getJSONArray("errors");
            JSONObject jsonMessage = errors.getJSONObject(0);
            String message = jsonMessage.getString("message");

            Logger.log(log_tag, "parseVolleyError " + message);

        } catch (JSONException e) {
            Logger.log(log_tag, "parseVolleyError JSONException " + e.getLocalizedMessage());
        }

    }

    /**
     * Clears only the stored field; requests already queued keep the callbacks they were given.
     */
    public void setClearInstance() {
        if (mVolleyCallback != null) {
            mVolleyCallback = null;
        }
    }

    /**
     * Uploads locally stored watch counts and then, directly or through the upload's success path,
     * starts TrackUploadTask. When the device is offline it returns at once and neither step runs.
     */
    public void sendWatchCountToServer() {
        try {
            if (!NetworkInfoHelper.getInstance().checkInternetConnection(AppController.getInstance())) {
                return;
            }

            // Without stored counts there is nothing to post, so track upload starts immediately.
            if (PreferenceData.getInstance().IsKeyContains("LocalStockUpload")) {
                String freeUserWatchCountViewResponse = PreferenceData.getInstance().getStringData("LocalStockUpload");
                Gson gsonParser = new Gson();
                // The stored JSON is parsed by Gson into a WatchCountResponse, whose dataObjects
                // map is keyed by entry.
                WatchCountResponse freeWatchItemUser = (WatchCountResponse) gsonParser.fromJson(freeUserWatchCountViewResponse, WatchCountResponse.class);
                JSONArray data_array = new JSONArray();

                for (Map.Entry<String, WatchCountObject> entry : freeWatchItemUser.dataObjects.entrySet()) {
                    WatchCountObject object = freeWatchItemUser.dataObjects.get(entry.getKey());
                    // Only entries that were actually watched are sent. For example, entries with
                    // durations 0, 12 and 30 yield an array of two objects.
                    if (object != null && object.getSongWatchedDuration() > 0) {
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("videoId", object.getVideoId());
                        dataObj.put("videoWatchCount", object.getViewCount());
                        dataObj.put("OptimizedVideoWatchCount", object.getOptimizedVideoWatchCount());
                        dataObj.put("videoWatchedDuration", object.getSongWatchedDuration());
                        data_array.put(dataObj);
                    }
                }

                Logger.log(log_tag, "sendDataToMostViewedCountServer " + data_array.toString());

                // If every entry was filtered out, the POST is skipped and track upload starts
                // directly; otherwise it starts only after the POST succeeds.
                if (data_array.length() > 0) {
                    StringMostWatchedPostRequest("https://rhymes.example/kidsong/apirequest.php?", data_array);
                } else {
                    new TrackUploadTask().execute();
                }
            } else {
                new TrackUploadTask().execute();
            }
        } catch (Exception e) {
            // Any exception, such as malformed stored JSON, is swallowed, and in that case
            // TrackUploadTask is not started.
            e.printStackTrace();
        }
    }

    // Downloads the zip into the given dir and extracts it there
    private class ZipDownloadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set once in the constructor and read on the background thread.
         */
        private String Url, mDirPath, mFileName;
        /**
         * AsyncTask makes writes in doInBackground visible to onPostExecute, so a plain boolean
         * carries the result across threads.
         */
        private boolean mFailed;
        /**
         * This is the task's own callback and is separate from the outer class's field of the same
         * name.
         */
        private VolleyCallback mVolleyCallback;

        private ZipDownloadTask(String url, String dirPath, String fileName, VolleyCallback volleyCallback) {
            Logger.log(log_tag, "ParsePlistData ConfigAPIJSON  GetConfigZipAsyncTask");
            Url = url;
            mDirPath = dirPath;
            mFileName = fileName;
            mVolleyCallback = volleyCallback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.log(log_tag, "ParsePlistData ConfigAPIJSON onPreExecute ");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Logger.log(log_tag, "ParsePlistData ConfigAPIJSON doInBackground ");
            // Lowers this worker thread's priority so the download competes less with UI work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Logger.log(log_tag, "ParsePlistData ConfigAPIJSON doInBackground111 ");
            OutputStream os = null;
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            try {
                // Spaces are escaped the same way as in InAppEventRequest before the URL is
                // rewritten.
                String trending_req_id = Url.replace(" ", "%20");

                URL url = new URL(AppController.rewriteUrl(trending_req_id));

                Logger.log("DownloadGameZip ", "url " + url);
                // Obtain a connection to the given URL.
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("HEAD");

                // The later call replaces the earlier method, so the request is sent as a GET.
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(8000);
                urlConnection.setReadTimeout(10000);

                Logger.log(log_tag, "ParsePlistData ConfigAPIJSON doInBackground 0000 ");
                urlConnection.connect();
                // Write the download to jsonInfo.zip in the target dir.
                os = new FileOutputStream(new File(mDirPath + File.separator + "jsonInfo.zip"));

                // For HTTP error statuses HttpURLConnection throws an IOException here, which sets
                // mFailed.
                inputStream = urlConnection.getInputStream();

                // Copies in 26 KB chunks, so memory use does not depend on the archive size.
                byte[] buffer = new byte[26 * 1024];
                long bufferLength = 0;
                Logger.log(log_tag, "ParsePlistData ConfigAPIJSON doInBackground 11111");
                // Read bytes to the Buffer until there is nothing more to read(-1).
                while ((bufferLength = inputStream.read(buffer)) >= 0) {
                    os.write(buffer, 0, (int) bufferLength);
                }
                Logger.log(log_tag, "ParsePlistData ConfigAPIJSON doInBackground 2222");

                // The archive is written completely before ZipExtractor receives it, along with
                // the directory (ending in a separator) and the target file name. Extraction runs
                // on this background thread.
                ZipExtractor zipExtractor = new ZipExtractor(mDirPath + File.separator + "jsonInfo.zip");
                zipExtractor.setFileDir(mDirPath + File.separator);
                zipExtractor.setFileName(mFileName);
                zipExtractor.unzipAndEncrypt();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(log_tag, "ParsePlistData ConfigAPIJSON doInBackground 3333");
                // The error is reported from onPostExecute, on the main thread.
                mFailed = true;
            } finally {
                // Each close has its own try, so a failure closing the file still lets the stream
                // close and the connection disconnect.
                try {
                    if (os != null) os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (urlConnection != null) urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Logger.log(log_tag, "ParsePlistData ConfigAPIJSON onPostExecute 4444");
            // Exactly one callback method runs per task, and it runs on the main thread. Success
            // passes an empty string because the results are the extracted files.
            if (mFailed) {
                mVolleyCallback.OnErrorResponse(PLIST_API);
            } else {
                mVolleyCallback.OnSuccessResponse("", PLIST_API);
            }
        }
    }

    /**
     * Volley delivers the request callbacks on the main thread, and so does the zip task.
     */
    public interface VolleyCallback {
        int OnTimeOutResponse();

        /**
         * apiType is CONFIG_API, PLIST_API or the caller's own code. The trial-period request's
         * error path passes the literal 201911 instead.
         */
        void OnErrorResponse(int apiType);

        /**
         * result is the raw response body, or "" when the data was stored to a file instead (the
         * most-watched fetch and the zip task).
         */
        void OnSuccessResponse(String result, int api);
    }

}
