package com.spotify.sdk.android.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the sign-in screen of Spotify's Android auth SDK (com.spotify.sdk.android.auth),
 * which no registry serves here and whose sign-in needs Spotify's servers. The user counts as
 * signed in at once: the screen hands back a new authorization code of the requested type and
 * finishes. The app swaps that code for tokens at its token swap server.
 */
public class LoginActivity extends Activity {

    static final String EXTRA_AUTH_REQUEST = "EXTRA_AUTH_REQUEST";
    static final String EXTRA_AUTH_RESPONSE = "EXTRA_AUTH_RESPONSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthorizationRequest request = (AuthorizationRequest) getIntent().getSerializableExtra(EXTRA_AUTH_REQUEST);
        if (request == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(EXTRA_AUTH_RESPONSE,
                    new AuthorizationResponse(request.getResponseType(), UUID.randomUUID().toString(), null));
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
