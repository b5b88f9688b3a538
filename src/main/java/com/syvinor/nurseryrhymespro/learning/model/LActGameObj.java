package com.syvinor.nurseryrhymespro.learning.model;

import java.io.Serializable;

/**
 * One level of a game activity whose files are unpacked. id is the game activity's id and levelId the
 * level's; gameType is the level's LMemoryGameObj or LMatchingGameObj; mItemsDetails holds the game's
 * pictures and sounds; colorDetails is the text of the game's json; demoType picks the demo animation.
 */
public class LActGameObj implements Serializable {

    private String id;
    private String uniqueId;
    private String levelId;
    private String parentId;
    private String title;
    private String bgColor;
    private String thumb;
    private int demoType;
    private LGameItems mItemsDetails;
    private Object gameType;
    private String gameMode;
    private String colorDetails;
    private boolean free;
    private boolean isNew;

    public LActGameObj(String id, String uniqueId, String levelId, String parentId, String title, String bgColor,
                       String thumb, int demoType, LGameItems mItemsDetails, Object gameType, String gameMode,
                       String colorDetails, boolean free) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.levelId = levelId;
        this.parentId = parentId;
        this.title = title;
        this.bgColor = bgColor;
        this.thumb = thumb;
        this.demoType = demoType;
        this.mItemsDetails = mItemsDetails;
        this.gameType = gameType;
        this.gameMode = gameMode;
        this.colorDetails = colorDetails;
        this.free = free;
    }

    public String getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getLevelId() {
        return levelId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getThumb() {
        return thumb;
    }

    public int getDemoType() {
        return demoType;
    }

    public LGameItems getMItemsDetails() {
        return mItemsDetails;
    }

    public Object getGameType() {
        return gameType;
    }

    public String getGameMode() {
        return gameMode;
    }

    public String getColorDetails() {
        return colorDetails;
    }

    public boolean getFree() {
        return free;
    }

    public boolean getNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
