/*
 * Holds a playlist's name and whether it is a default list; both are set once in the constructor
 * and only read afterwards.
 */
package com.syvinor.nurseryrhymespro.model;

public class PlaylistInfo {
    private String mListName;
    private boolean isDefaultList;

    public PlaylistInfo(String mListName, boolean isDefaultList) {
        this.mListName = mListName;
        this.isDefaultList = isDefaultList;
    }

    public String getmListName() {
        return mListName;
    }

    public boolean isDefaultList() {
        return isDefaultList;
    }
}
