/*
 * Holds one category: its id, display name, thumbnail name, text colour, and a list of per-video
 * maps. It is a plain holder with getters and setters and no logic.
 */
package com.syvinor.nurseryrhymespro.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Category {
    private String mCategoryId;
    private String mCategoryThumbNailName;
    private String mCategoryDisplayName;
    /**
     * The constructor does not set this, so it is 0 until setTextColor is called.
     */
    private int textColor;

    private ArrayList<LinkedHashMap> mVideoList;
    public Category(String categoryId, String categoryDisplayName, String categoryThumbNailName,
                    ArrayList<LinkedHashMap> categoryVideoList) {
        this.mCategoryId = categoryId;
        this.mCategoryDisplayName = categoryDisplayName;
        this.mCategoryThumbNailName = categoryThumbNailName;
        // Stores the given list reference, so changes the caller later makes to that list show
        // through getVideoList.
        this.mVideoList = categoryVideoList;
    }
    public String getCategoryDisplayName() {
        return this.mCategoryDisplayName;
    }
    public String getCategoryId() {
        return this.mCategoryId;
    }

    public int getTextColor() {
        return textColor;
    }

    public ArrayList<LinkedHashMap> getVideoList() {
        return this.mVideoList;
    }

    public String getmCategoryThumbNailName() {
        return this.mCategoryThumbNailName;
    }

    public void setCategoryDisplayName(String value) {
        this.mCategoryDisplayName = value;
    }

    public void setCategoryId(String value) {
        this.mCategoryId = value;
    }

    public void setCategoryThumbNailName(String mPosterName) {
        this.mCategoryThumbNailName = mPosterName;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setVideoList(ArrayList<LinkedHashMap> value) {
        this.mVideoList = value;
    }
}
