package com.syvinor.nurseryrhymespro.learning.model;

import java.io.Serializable;

/**
 * One level of a GAME activity in the learning plist (gameType MEMORY or MATCHING, gameMode EASY … EXTREME).
 * parentId is the game activity's id; free is "YES" or "NO".
 */
public class LActGameLevelObj implements Serializable {

    private String id;
    private String parentId;
    private String uniqueId;
    private String title;
    private String thumb;
    private String bgColor;
    private String gameType;
    private String gameMode;
    private String type;
    private String free;

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getGameType() {
        return gameType;
    }

    public String getGameMode() {
        return gameMode;
    }

    public String getType() {
        return type;
    }

    public String getFree() {
        return free;
    }
}
