package com.syvinor.nurseryrhymespro.learning.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A learning pack of the learning plist: its id, type, title, thumb name and free flag ("YES"/"NO"),
 * with its activities. totalActSize is set on the device, from the activities the pack can show.
 */
public class LearnPackObj implements Serializable {

    private String id;
    private String type;
    private String title;
    private String thumb;
    private String free;
    private String bgColor;
    private String progressReportColors;
    private ArrayList<LearnActivityObj> activities;
    @SerializedName("new")
    private boolean isNew;
    private int totalActSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getThumb() {
        return thumb;
    }

    public String getFree() {
        return free;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getProgressReportColors() {
        return progressReportColors;
    }

    public ArrayList<LearnActivityObj> getActivities() {
        return activities;
    }

    public boolean getNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getTotalActSize() {
        return totalActSize;
    }

    public void setTotalActSize(int totalActSize) {
        this.totalActSize = totalActSize;
    }
}
