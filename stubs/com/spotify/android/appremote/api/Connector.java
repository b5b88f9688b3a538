package com.spotify.android.appremote.api;

/**
 * Stand-in for Connector of Spotify's App Remote SDK (com.spotify.android.appremote.api), which no
 * registry serves here: the listener of SpotifyAppRemote.connect.
 */
public interface Connector {

    interface ConnectionListener {
        void onConnected(SpotifyAppRemote spotifyAppRemote);

        void onFailure(Throwable error);
    }
}
