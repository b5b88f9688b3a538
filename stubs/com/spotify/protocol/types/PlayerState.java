package com.spotify.protocol.types;

/**
 * Stand-in for PlayerState of Spotify's App Remote SDK (com.spotify.protocol.types), which no
 * registry serves here: the state of the player that the stand-in PlayerApi reports.
 */
public class PlayerState {

    public final boolean isPaused;

    public PlayerState(boolean isPaused) {
        this.isPaused = isPaused;
    }
}
