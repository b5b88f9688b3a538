/*
 * Process-wide holder for one SpotifyMusic value, reached through INSTANCE. Because the field is
 * static, every caller reads the last value set, or null before any set.
 */
package com.syvinor.nurseryrhymespro.utility;

public final class SpotifyDataHolder {
    public static final SpotifyDataHolder INSTANCE;
    private static SpotifyMusic spotifyData;

    private SpotifyDataHolder() {
    }

    public final SpotifyMusic getSpotifyData() {
        return spotifyData;
    }

    public final void setSpotifyData(SpotifyMusic spotifyMusic) {
        spotifyData = spotifyMusic;
    }

    static {
        SpotifyDataHolder spotifyDataHolder = new SpotifyDataHolder();
        INSTANCE = spotifyDataHolder;
    }
}
