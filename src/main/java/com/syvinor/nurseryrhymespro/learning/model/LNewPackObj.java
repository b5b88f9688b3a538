package com.syvinor.nurseryrhymespro.learning.model;

import java.io.Serializable;

/**
 * An entry of the server's "latest_learning" lists (newPacks, newActivities): the pack (parentId) or activity
 * (id in pack parentId) that is new, with what the what's-new dialog shows of it (title, thumb name).
 */
public class LNewPackObj implements Serializable {

    private String id;
    private String parentId;
    private String packType;
    private String tracingType;
    private String gameType;
    private String gameMode;
    private String title;
    private String thumb;

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPackType() {
        return packType;
    }

    public String getTracingType() {
        return tracingType;
    }

    public String getGameType() {
        return gameType;
    }

    public String getGameMode() {
        return gameMode;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
