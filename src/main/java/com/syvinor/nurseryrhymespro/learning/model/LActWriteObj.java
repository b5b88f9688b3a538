/*
 * Holds a write-and-see activity with the same fields as LActTracingObj but no list of characters.
 * The constructor sets every field. Only the thumb name can change later, through setThumb; the
 * new flag has no setter and keeps the value it was built with.
 */
package com.syvinor.nurseryrhymespro.learning.model;

import java.io.Serializable;

/**
 * A write-and-see activity (tracingType WSUPPERCASE, WSLOWERCASE, WSNUMBERS or SNOWGAME) whose folder is there.
 */
public class LActWriteObj implements Serializable {

    private String id;
    private String uniqueId;
    private String parentId;
    private String type;
    private String tracingType;
    private String tracingObject;
    private String voiceText;
    private String title;
    private String thumb;
    private String bgColor;
    private String tracingColor;
    /**
     * A boolean here, so whoever builds this object turns the plist's "YES"/"NO" text into true or
     * false.
     */
    private boolean free;
    private boolean isNew;

    /**
     * Eleven String parameters come in a row, in the same order as in LActTracingObj's
     * constructor; two swapped arguments still compile, so keep every call in this order.
     */
    public LActWriteObj(String id, String uniqueId, String parentId, String type, String tracingType,
                        String tracingObject, String voiceText, String title, String thumb, String bgColor,
                        String tracingColor, boolean free, boolean isNew) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.parentId = parentId;
        this.type = type;
        this.tracingType = tracingType;
        this.tracingObject = tracingObject;
        this.voiceText = voiceText;
        this.title = title;
        this.thumb = thumb;
        this.bgColor = bgColor;
        this.tracingColor = tracingColor;
        this.free = free;
        this.isNew = isNew;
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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getTracingColor() {
        return tracingColor;
    }

    public boolean getFree() {
        return free;
    }

    /**
     * Read-only: to change the new flag, build a new object.
     */
    public boolean getNew() {
        return isNew;
    }
}
