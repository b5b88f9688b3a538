/*
 * Holds one find game's ids, type, tracing and voice details, title, colours, thumbnail, its
 * folder path and its parsed FindGames json. Every field is set once by the constructor, and thumb
 * is the only one a setter can change later. FindGames is also Serializable, so the object can be
 * serialized together with its json data. The tracingObject stored here and the one inside
 * findGames are separate values, and nothing here checks that they agree.
 */
package com.syvinor.nurseryrhymespro.learning.model;

import java.io.Serializable;

/**
 * A find-letter or find-number game whose files are unpacked: folderPath is its folder and findGames its json.
 */
public class LActFindGameObj implements Serializable {

    private String id;
    private String uniqueId;
    private String parentId;
    private String type;
    private String tracingType;
    private String tracingObject;
    private String voiceText;
    private String title;
    private String gametype;
    private String thumb;
    private String bgColor;
    private String tracingColor;
    private boolean isNew;
    private String folderPath;
    private FindGames findGames;

    /**
     * Takes fifteen values in a fixed order, and most of them are Strings; swapping two compiles
     * without warning, so callers have to keep the order exactly.
     */
    public LActFindGameObj(String id, String uniqueId, String parentId, String type, String tracingType,
                           String tracingObject, String voiceText, String title, String gametype, String thumb,
                           String bgColor, String tracingColor, boolean isNew, String folderPath, FindGames findGames) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.parentId = parentId;
        this.type = type;
        this.tracingType = tracingType;
        this.tracingObject = tracingObject;
        this.voiceText = voiceText;
        this.title = title;
        this.gametype = gametype;
        this.thumb = thumb;
        this.bgColor = bgColor;
        this.tracingColor = tracingColor;
        this.isNew = isNew;
        this.folderPath = folderPath;
        this.findGames = findGames;
    }

    public String getId() {
        return id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getType() {
        return type;
    }

    public String getTracingType() {
        return tracingType;
    }

    public String getTracingObject() {
        return tracingObject;
    }

    public String getVoiceText() {
        return voiceText;
    }

    public String getTitle() {
        return title;
    }

    public String getGametype() {
        return gametype;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * The only mutator, so a thumbnail can be swapped without rebuilding the object.
     */
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getTracingColor() {
        return tracingColor;
    }

    /**
     * isNew is set only in the constructor, and there is no setter to clear it.
     */
    public boolean getNew() {
        return isNew;
    }

    public String getFolderPath() {
        return folderPath;
    }

    /**
     * Returns the held FindGames instance itself, which may be null if null was passed in.
     */
    public FindGames getFindGames() {
        return findGames;
    }
}
