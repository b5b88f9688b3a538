/*
 * Holds one free drawing's ids, type, title, file path, timestamp and root folder. Id, title,
 * cbBlankPath and lastModified have setters, while uniqueId, parentId, type and mRootDir stay
 * fixed after construction. Because id "NEW" marks the create-new entry, setId changes which of
 * the two kinds the object represents.
 */
package com.syvinor.nurseryrhymespro.learning.model;

import java.io.File;
import java.io.Serializable;

/**
 * A free drawing of a FREEDRAW pack: id "NEW" is the create-new entry, any other id is the file name of a
 * saved drawing at cbBlankPath in mRootDir.
 */
public class LActFreeDrawObj implements Serializable {

    private String id;
    private String uniqueId;
    private String parentId;
    private String type;
    private String title;
    private String cbBlankPath;
    private long lastModified;
    private File mRootDir;

    /**
     * Stores the eight values as given, with no check on id or on the path.
     */
    public LActFreeDrawObj(String id, String uniqueId, String parentId, String type, String title,
                           String cbBlankPath, long lastModified, File mRootDir) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.parentId = parentId;
        this.type = type;
        this.title = title;
        this.cbBlankPath = cbBlankPath;
        this.lastModified = lastModified;
        this.mRootDir = mRootDir;
    }

    public String getId() {
        return id;
    }

    /**
     * Replacing "NEW" with a file name turns the create-new entry into one that names a saved
     * drawing.
     */
    public void setId(String id) {
        this.id = id;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCbBlankPath() {
        return cbBlankPath;
    }

    public void setCbBlankPath(String cbBlankPath) {
        this.cbBlankPath = cbBlankPath;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Returns the folder given to the constructor; it has no setter.
     */
    public File getMRootDir() {
        return mRootDir;
    }
}
