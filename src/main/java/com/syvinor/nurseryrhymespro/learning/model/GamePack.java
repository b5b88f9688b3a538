package com.syvinor.nurseryrhymespro.learning.model;

import com.google.gson.annotations.SerializedName;

/**
 * A game pack of the old plist layout (plist "Game" → "GamePacks"), read by the pack migration.
 */
public class GamePack {

    @SerializedName("PackId")
    private String packId;
    @SerializedName("PackUrl")
    private String packUrl;

    public String getPackId() {
        return packId;
    }

    public String getPackUrl() {
        return packUrl;
    }
}
