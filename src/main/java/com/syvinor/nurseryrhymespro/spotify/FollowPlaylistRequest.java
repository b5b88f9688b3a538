/*
 * Builds a Volley string request that changes a Spotify playlist follow state with whatever HTTP
 * method the caller passes, and sends the access token as a Bearer Authorization header.
 */
package com.syvinor.nurseryrhymespro.spotify;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class FollowPlaylistRequest extends StringRequest {
    /**
     * The token is appended after "Bearer " on each getHeaders call, so a null token is sent as
     * the text "null".
     */
    final String accessToken;

    FollowPlaylistRequest(String url, String access_code, int method, Response.Listener<String> listener, Response.ErrorListener errListener) {
        super(method, url, listener, errListener);
        this.accessToken = access_code;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + this.accessToken);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // The map is empty, so Volley sends no form-encoded body with this request.
        Map<String, String> params = new HashMap<>();
        return params;
    }
}
