package com.spotify.sdk.android.auth;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for AuthorizationClient of Spotify's Android auth SDK (com.spotify.sdk.android.auth),
 * which no registry serves here. As in the SDK, openLoginActivity starts the sign-in screen
 * (LoginActivity) for a result and getResponse reads the answer from that result.
 */
public class AuthorizationClient {

    public static void openLoginActivity(Activity contextActivity, int requestCode, AuthorizationRequest request) {
        Intent intent = new Intent(contextActivity, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_AUTH_REQUEST, request);
        contextActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * A cancelled sign-in, or a result without an answer, gives an EMPTY response without a code.
     */
    public static AuthorizationResponse getResponse(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra(LoginActivity.EXTRA_AUTH_RESPONSE)) {
            return (AuthorizationResponse) intent.getSerializableExtra(LoginActivity.EXTRA_AUTH_RESPONSE);
        }
        return new AuthorizationResponse(AuthorizationResponse.Type.EMPTY, null, null);
    }
}
