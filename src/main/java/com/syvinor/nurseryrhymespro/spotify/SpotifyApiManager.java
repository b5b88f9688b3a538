/*
 * Sends Spotify Web API calls through the app's shared Volley queue and reports each outcome to a
 * listener the caller supplies. followPlaylist picks PUT or DELETE from the current follow state
 * and echoes that state back on success. getSpotifyAPIData issues a GET and passes back the raw
 * body with the caller's id. Both check connectivity first and use the same one-retry policy.
 * Failures become integer codes: 101 for timeouts and 100 otherwise, except that followPlaylist
 * passes the HTTP status when a response arrived. One shared instance is reached through the
 * Companion object.
 */
package com.syvinor.nurseryrhymespro.spotify;

import logging.Logger;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper;

public final class SpotifyApiManager extends VolleyError {
    private static final String TAG;
    private static SpotifyApiManager mInstance;
    /**
     * Set by both request methods and cleared by removeListener; the response callbacks call the
     * listener argument captured when their request was built, not this field.
     */
    private SpotifyApiManager.SpotifyApiListener spotifyAPIListener;
    public static final SpotifyApiManager.ApiCompanion Companion = new SpotifyApiManager.ApiCompanion();

    public final void followPlaylist(SpotifyApiManager.SpotifyApiListener listener, String url, String access_code, final String playListId, final boolean isFollowingReq) {
        // When offline, the method returns without sending anything and without calling the
        // listener, so the caller gets no error callback.
        if (!NetworkInfoHelper.getInstance().checkInternetConnection(AppController.getInstance())) {
        } else {
            this.spotifyAPIListener = listener;
            // Volley request method: 3 (DELETE) when already following, else 2 (PUT)
            byte strReq = 3;
            if (!isFollowingReq) {
                strReq = 2;
            }

            Response.Listener<String> okListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (listener != null) {
                        SpotifyApiListener callback = listener;
                        String following = String.valueOf(isFollowingReq);
                        // The success result is the requested follow flag as text, not the
                        // response body: for example, isFollowingReq true (a DELETE) yields
                        // "true".
                        callback.OnSuccessResponse(following, playListId);
                    }

                    ApiCompanion companion = SpotifyApiManager.Companion;
                    Logger.log(companion.getTAG(), "Url mStringRequest response " + response);
                }
            };
            Response.ErrorListener errListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null) {
                        SpotifyApiListener callback = listener;
                        int statusCode;
                        // A server reply keeps its real status, so a 404 reply is reported as 404;
                        // only errors with no response get the 100 or 101 codes.
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        } else {
                            // No HTTP response, e.g. a timeout or a dropped connection
                            statusCode = error instanceof TimeoutError ? 101 : 100;
                        }
                        String message = error.getMessage();
                        callback.OnErrorResponse(statusCode, message);
                    }

                    ApiCompanion companion = SpotifyApiManager.Companion;
                    Logger.log(companion.getTAG(), "Url mStringRequest onErrorResponse " + error);
                }
            };
            FollowPlaylistRequest followRequest = new FollowPlaylistRequest(url, access_code, strReq, okListener, errListener);
            // The first attempt times out after 3000 ms and there is one retry; Volley adds
            // timeout × multiplier before the retry, so the second attempt waits 6000 ms.
            followRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0F));
            AppController.getInstance().addToRequestQueue(followRequest);
        }
    }

    public final void getSpotifyAPIData(SpotifyApiManager.SpotifyApiListener listener, String url, final String access_code, final String id) {
        if (!NetworkInfoHelper.getInstance().checkInternetConnection(AppController.getInstance())) {
        } else {
            this.spotifyAPIListener = listener;
            Response.Listener<String> responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (listener != null) {
                        listener.OnSuccessResponse(response, id);
                    }

                    Logger.log(SpotifyApiManager.Companion.getTAG(), "Url mStringRequest response " + response);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike followPlaylist, this ignores the HTTP status: a timeout gives 101
                    // with "TimeoutError", and any other failure gives 100 with "ServerError::"
                    // followed by the request URL.
                    int errCodeResponse = 100;
                    String text = "ServerError::" + url;
                    String errMassage = text;
                    if (error instanceof TimeoutError) {
                        errCodeResponse = 101;
                        text = "TimeoutError";
                        errMassage = text;
                    }

                    if (listener != null) {
                        listener.OnErrorResponse(errCodeResponse, errMassage);
                    }

                    Logger.log(SpotifyApiManager.Companion.getTAG(), "Url mStringRequest onErrorResponse " + error);
                }
            };
            GetSpotifyDataRequest mStringRequest = new GetSpotifyDataRequest(url, access_code, responseListener, errorListener);
            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0F));
            AppController.getInstance().addToRequestQueue(mStringRequest);
        }
    }

    public final void removeListener() {
        // Only clears the stored reference; requests already queued are not cancelled.
        this.spotifyAPIListener = null;
    }

    static {
        TAG = "SpotifyVolleyAPIRequest";
    }

    /**
     * Holds the lazily created shared instance: getInstance creates it on first use, and
     * setMInstance can replace or clear it, after which the next getInstance builds a new one.
     */
    public static final class ApiCompanion {
        private ApiCompanion() {
        }

        public final SpotifyApiManager getInstance() {
            if (SpotifyApiManager.mInstance == null) {
                SpotifyApiManager.mInstance = new SpotifyApiManager();
            }

            return SpotifyApiManager.mInstance;
        }

        public final SpotifyApiManager getMInstance() {
            return SpotifyApiManager.mInstance;
        }

        public final String getTAG() {
            return SpotifyApiManager.TAG;
        }

        public final void setMInstance(SpotifyApiManager instance) {
            SpotifyApiManager.mInstance = instance;
        }
    }

    /**
     * OnSuccessResponse receives either the echoed follow flag or the response body, plus the
     * playlist id or caller id; OnErrorResponse receives the mapped code and the error message,
     * which for followPlaylist comes from VolleyError.getMessage and may be null.
     */
    public interface SpotifyApiListener {
        void OnSuccessResponse(String response, String id);

        void OnErrorResponse(int errCode, String errMassage);
    }
}
