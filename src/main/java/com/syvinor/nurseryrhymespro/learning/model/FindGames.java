package com.syvinor.nurseryrhymespro.learning.model;

import java.io.Serializable;

/**
 * The json of a find game (<id>.json in its folder): the game's id and the letter or number to find.
 */
public class FindGames implements Serializable {

    private String id;
    private String tracingObject;

    public String getId() {
        return id;
    }

    public String getTracingObject() {
        return tracingObject;
    }
}
