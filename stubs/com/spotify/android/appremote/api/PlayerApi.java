package com.spotify.android.appremote.api;

import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.PlayerState;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PlayerApi of Spotify's App Remote SDK (com.spotify.android.appremote.api), which no
 * registry serves here. It stands for the Spotify app's player, of which there is one: it keeps
 * what plays (a playlist's URI and the track's index in it) and whether it is paused, and tells
 * each subscriber the new state on every change. It plays no sound.
 */
public class PlayerApi {

    private final List<Subscription<PlayerState>> mSubscriptions = new ArrayList<>();
    private String mContextUri;
    private int mTrackIndex;
    private boolean mPaused = true;

    PlayerApi() {
    }

    /** Plays the track at index in the playlist (or album) of the given URI. */
    public void skipToIndex(String uri, int index) {
        mContextUri = uri;
        mTrackIndex = index;
        setPaused(false);
    }

    public void pause() {
        setPaused(true);
    }

    /** Nothing to resume before something was played. */
    public void resume() {
        setPaused(mContextUri == null);
    }

    public String getContextUri() {
        return mContextUri;
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    /** The subscriber gets the current state at once, then every change. */
    public Subscription<PlayerState> subscribeToPlayerState() {
        return new Subscription<>(mSubscriptions, new PlayerState(mPaused));
    }

    private void setPaused(boolean paused) {
        mPaused = paused;
        for (Subscription<PlayerState> subscription : new ArrayList<>(mSubscriptions)) {
            subscription.onEvent(new PlayerState(mPaused));
        }
    }
}
