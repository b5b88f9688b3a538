/*
 * Holds the fixed details of one colouring page: its ids, parent, type, title, colours, thumbnail,
 * the three picture paths, a timestamp and its root folder. The short constructor passes to the
 * full one with free and isNew both false. Only thumb, cbSavedPath, lastModified and isNew have
 * setters, so the remaining fields stay as constructed. Because File is serializable, the whole
 * object can be written out with its mRooDir.
 */
package com.syvinor.nurseryrhymespro.learning.model;

import java.io.File;
import java.io.Serializable;

/**
 * One page of a colouring activity or pack whose files are unpacked: levelId is the page's file name,
 * cbBlankPath / cbHintPath its blank and hint pictures, cbSavedPath the saved colouring (or null) in mRooDir.
 */
public class LActCBObj implements Serializable {

    private String id;
    private String uniqueId;
    private String levelId;
    private String parentId;
    private String type;
    private String title;
    private String bgColor;
    private String thumb;
    private String cbBlankPath;
    private String cbHintPath;
    private String cbSavedPath;
    private long lastModified;
    /**
     * mRooDir keeps this spelling, and getMRooDir follows it, so any caller has to use the same
     * name.
     */
    private File mRooDir;
    private boolean free;
    private boolean isNew;

    /**
     * Leaves free and isNew false, so a page built this way counts as neither free nor new until
     * setNew is called.
     */
    public LActCBObj(String id, String uniqueId, String levelId, String parentId, String type, String title,
                     String bgColor, String thumb, String cbBlankPath, String cbHintPath, String cbSavedPath,
                     long lastModified, File mRooDir) {
        this(id, uniqueId, levelId, parentId, type, title, bgColor, thumb, cbBlankPath, cbHintPath, cbSavedPath,
                lastModified, mRooDir, false, false);
    }

    /**
     * Arguments are stored in the order given; several adjacent ones are Strings, so swapping two
     * still compiles and silently mixes the fields.
     */
    public LActCBObj(String id, String uniqueId, String levelId, String parentId, String type, String title,
                     String bgColor, String thumb, String cbBlankPath, String cbHintPath, String cbSavedPath,
                     long lastModified, File mRooDir, boolean free, boolean isNew) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.levelId = levelId;
        this.parentId = parentId;
        this.type = type;
        this.title = title;
        this.bgColor = bgColor;
        this.thumb = thumb;
        this.cbBlankPath = cbBlankPath;
        this.cbHintPath = cbHintPath;
        this.cbSavedPath = cbSavedPath;
        this.lastModified = lastModified;
        this.mRooDir = mRooDir;
        this.free = free;
        this.isNew = isNew;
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

    public String getType() {
        return type;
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

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCbBlankPath() {
        return cbBlankPath;
    }

    public String getCbHintPath() {
        return cbHintPath;
    }

    public String getCbSavedPath() {
        return cbSavedPath;
    }

    /**
     * The saved path is replaceable, so a page object can be updated to point at a new saved
     * colouring.
     */
    public void setCbSavedPath(String cbSavedPath) {
        this.cbSavedPath = cbSavedPath;
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * Only changes the stored value; nothing here ties it to the file's real modification time.
     */
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public File getMRooDir() {
        return mRooDir;
    }

    /**
     * Free is fixed at construction; there is no setter, so changing it needs a new object.
     */
    public boolean getFree() {
        return free;
    }

    /**
     * Read through getNew and setNew rather than an is-prefixed name.
     */
    public boolean getNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
