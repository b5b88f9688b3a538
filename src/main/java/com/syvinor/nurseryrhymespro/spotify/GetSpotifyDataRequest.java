/*
 * Builds a Volley GET request (method 0) for Spotify data and delivers the response body as a
 * string to the listener; which headers it sends depends on whether an access token was supplied.
 */
package com.syvinor.nurseryrhymespro.spotify;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class GetSpotifyDataRequest extends StringRequest {
    final String accessToken;

    GetSpotifyDataRequest(String url, String access_code, Response.Listener<String> listener, Response.ErrorListener errListener) {
        super(0, url, listener, errListener);
        this.accessToken = access_code;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // With a token, only the Bearer Authorization header is sent; with a null token, only
        // Content-Type application/json is sent, never both.
        if (this.accessToken != null) {
            headers.put("Authorization", "Bearer " + this.accessToken);
        } else {
            headers.put("Content-Type", "application/json");
        }

        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        return params;
    }
}
