/*
 * Carries watch-count objects keyed by string in insertion order, with a total; the constructor
 * starts the map empty rather than null.
 */
package com.syvinor.nurseryrhymespro.model;

import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountObject;

import java.util.LinkedHashMap;

public class WatchCountResponse {

    public LinkedHashMap<String, WatchCountObject> dataObjects;
    public int totalCount;

    public WatchCountResponse() {
        dataObjects = new LinkedHashMap<>();
    }
}
