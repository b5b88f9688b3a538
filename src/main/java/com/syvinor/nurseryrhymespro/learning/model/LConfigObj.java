package com.syvinor.nurseryrhymespro.learning.model;

import java.util.ArrayList;

/**
 * The server's "latest_learning" object, kept in the preferences under that key: the new packs and the new
 * activities.
 */
public class LConfigObj {

    private ArrayList<LNewPackObj> newPacks;
    private ArrayList<LNewPackObj> newActivities;

    public ArrayList<LNewPackObj> getNewPacks() {
        return newPacks;
    }

    public ArrayList<LNewPackObj> getNewActivities() {
        return newActivities;
    }

    public boolean isPacksEmpty() {
        return newPacks == null || newPacks.isEmpty();
    }
}
