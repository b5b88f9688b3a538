/*
 * Holds a game id and a list of strings; addGameList keeps that list free of repeats.
 */
package com.syvinor.nurseryrhymespro.roomdb.progressreportdb;

import java.util.ArrayList;

public class GameList {

    private String gameId;
    

    private ArrayList<String> mGameList;

    // empty constructor
    public GameList() {
        mGameList = new ArrayList<>();
    }


    // constructor with id and initial list
    public GameList(String gameId, ArrayList<String> g) {
        this.gameId = gameId;
        mGameList = new ArrayList<>();
        // Copies g into a new list, so later changes to g do not reach this object.
        this.mGameList.addAll(g);
    }


    //getter:
    String getGameId() {
        return gameId;
    }


    public ArrayList<String> getGameList() {
        return mGameList;
    }

    //setter:
    void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameList(ArrayList<String> mGameList) {
        this.mGameList = mGameList;
    }


    // add game if not already present
    public void addGameList(String item) {
        // contains compares with equals, so an equal string already in the list is skipped.
        if (!mGameList.contains(item))
            mGameList.add(item);
    }
}
