package com.syvinor.nurseryrhymespro.learning.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "Game" part of the old plist layout, read by the pack migration.
 */
public class GamePackRef {

    @SerializedName("Game")
    private Game game;

    public Game getGame() {
        return game;
    }

    public static class Game {

        @SerializedName("GamePacks")
        private List<GamePack> gamePacks;

        public List<GamePack> getGamePacks() {
            return gamePacks;
        }
    }
}
