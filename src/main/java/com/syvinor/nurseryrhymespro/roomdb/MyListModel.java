/*
 * Holds one stored list row: a name, the video names it contains, a sub-videos flag, a language
 * and a date. The DAO reads it through the getters, and after construction it sets id directly and
 * language through its setter.
 */
package com.syvinor.nurseryrhymespro.roomdb;

import com.syvinor.nurseryrhymespro.user.ActiveUserType;

import java.util.ArrayList;
import java.util.Date;

public class MyListModel {

    /**
     * Stays 0 until the row is stored, and the insert sends 0 as NULL; readers assign it straight
     * from the id column.
     */
    public int id;
    private String listName;
    private String language;
    private boolean isContainsSubVideos;
    /**
     * Starts empty so the constructor can copy entries into it.
     */
    private ArrayList<String> videoListName = new ArrayList<>();
    private Date date;

    public MyListModel(String listName, ArrayList<String> videoListName, boolean isContainsSubVideos, Date date) {
        this.listName = listName;
        // Language comes from the active user at construction time, not from a parameter; readers
        // replace it afterwards with the stored value.
        this.language = ActiveUserType.getLanguage();
        // Entries are copied, so later changes to the caller's list do not reach this model.
        this.videoListName.addAll(videoListName);
        this.isContainsSubVideos = isContainsSubVideos;
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isContainsSubVideos() {
        return isContainsSubVideos;
    }

    public void setContainsSubVideos(boolean containsSubVideos) {
        isContainsSubVideos = containsSubVideos;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    /**
     * Returns the model's own list, so changes made through it alter the model.
     */
    public ArrayList<String> getVideoListName() {
        return videoListName;
    }

    /**
     * Unlike the constructor, this keeps the passed list itself, so the caller and the model share
     * it.
     */
    public void setVideoListName(ArrayList<String> videoListName) {
        this.videoListName = videoListName;
    }
}
