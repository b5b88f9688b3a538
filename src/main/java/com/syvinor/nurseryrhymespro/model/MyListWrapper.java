/*
 * Pairs a stored list model with a flag marking whether it is the default list; both are set once
 * in the constructor and only read afterwards.
 */
package com.syvinor.nurseryrhymespro.model;

import com.syvinor.nurseryrhymespro.roomdb.MyListModel;

public class MyListWrapper {
    private MyListModel myListModel;
    private boolean isDefaultList;

    public MyListWrapper(MyListModel myListModel, boolean isDefaultList) {
        this.myListModel = myListModel;
        this.isDefaultList = isDefaultList;
    }

    public MyListModel getMyListModel() {
        return myListModel;
    }

    public boolean isDefaultList() {
        return isDefaultList;
    }
}
