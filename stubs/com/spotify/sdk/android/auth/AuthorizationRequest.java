package com.spotify.sdk.android.auth;

import java.io.Serializable;

/**
 * Stand-in for AuthorizationRequest of Spotify's Android auth SDK (com.spotify.sdk.android.auth),
 * which no registry serves here: what the sign-in is asked for (client id, response type,
 * redirect URI, scopes), made through its Builder.
 */
public class AuthorizationRequest implements Serializable {

    private final String mClientId;
    private final AuthorizationResponse.Type mResponseType;
    private final String mRedirectUri;
    private final String[] mScopes;

    private AuthorizationRequest(String clientId, AuthorizationResponse.Type responseType, String redirectUri, String[] scopes) {
        mClientId = clientId;
        mResponseType = responseType;
        mRedirectUri = redirectUri;
        mScopes = scopes;
    }

    public AuthorizationResponse.Type getResponseType() {
        return mResponseType;
    }

    public static class Builder {
        private final String mClientId;
        private final AuthorizationResponse.Type mResponseType;
        private final String mRedirectUri;
        private String[] mScopes = new String[0];

        public Builder(String clientId, AuthorizationResponse.Type responseType, String redirectUri) {
            mClientId = clientId;
            mResponseType = responseType;
            mRedirectUri = redirectUri;
        }

        public Builder setScopes(String[] scopes) {
            mScopes = scopes;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(mClientId, mResponseType, mRedirectUri, mScopes);
        }
    }
}
