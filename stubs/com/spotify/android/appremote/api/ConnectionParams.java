package com.spotify.android.appremote.api;

/**
 * Stand-in for ConnectionParams of Spotify's App Remote SDK (com.spotify.android.appremote.api),
 * which no registry serves here: the app's client id and redirect URI for SpotifyAppRemote.connect.
 */
public class ConnectionParams {

    private final String mClientId;
    private final String mRedirectUri;
    private final boolean mShowAuthView;

    private ConnectionParams(String clientId, String redirectUri, boolean showAuthView) {
        mClientId = clientId;
        mRedirectUri = redirectUri;
        mShowAuthView = showAuthView;
    }

    public static class Builder {
        private final String mClientId;
        private String mRedirectUri;
        private boolean mShowAuthView;

        public Builder(String clientId) {
            mClientId = clientId;
        }

        public Builder setRedirectUri(String redirectUri) {
            mRedirectUri = redirectUri;
            return this;
        }

        public Builder showAuthView(boolean showAuthView) {
            mShowAuthView = showAuthView;
            return this;
        }

        public ConnectionParams build() {
            return new ConnectionParams(mClientId, mRedirectUri, mShowAuthView);
        }
    }
}
