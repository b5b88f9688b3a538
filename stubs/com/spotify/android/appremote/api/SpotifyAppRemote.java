package com.spotify.android.appremote.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for SpotifyAppRemote of Spotify's App Remote SDK (com.spotify.android.appremote.api),
 * which no registry serves here; the real one talks to the installed Spotify app. As in the SDK,
 * isSpotifyInstalled asks the package manager for the Spotify app, and connect answers on the main
 * thread: connected when the app is installed, else a failure. Every connection reaches the one
 * stand-in player (PlayerApi).
 */
public class SpotifyAppRemote {

    private static final String SPOTIFY_PACKAGE_NAME = "com.spotify.music";
    private static final PlayerApi sPlayerApi = new PlayerApi();
    private boolean mConnected = true;

    private SpotifyAppRemote() {
    }

    public static boolean isSpotifyInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SPOTIFY_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void connect(final Context context, ConnectionParams connectionParams, final Connector.ConnectionListener connectionListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isSpotifyInstalled(context)) {
                    connectionListener.onConnected(new SpotifyAppRemote());
                } else {
                    connectionListener.onFailure(new IllegalStateException("Spotify app is not installed"));
                }
            }
        });
    }

    /** A null or already disconnected remote is left as it is. */
    public static void disconnect(SpotifyAppRemote spotifyAppRemote) {
        if (spotifyAppRemote != null) {
            spotifyAppRemote.mConnected = false;
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public PlayerApi getPlayerApi() {
        return sPlayerApi;
    }
}
