package com.syvinor.nurseryrhymespro.learning.model;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * The tracing json of a character: its strokes as lists of points in the pixel space of its picture, whether
 * they are traced in one flow, the anchor points, and the sprites, label and action of the object.
 */
public class PathTraceObj {

    private ArrayList<ArrayList<PointF>> coordinate;
    private boolean isContinuous;
    private ArrayList<PointF> anchorPoint;
    private ArrayList<String> sprites;
    private String objectLabel;
    private int spriteActionsType;
    private int actionAnimationCount;

    public ArrayList<ArrayList<PointF>> getCoordinate() {
        return coordinate;
    }

    public boolean isContinuous() {
        return isContinuous;
    }

    public ArrayList<PointF> getAnchorPoint() {
        return anchorPoint;
    }

    public ArrayList<String> getSprites() {
        return sprites;
    }

    public String getObjectLabel() {
        return objectLabel;
    }

    public int getSpriteActionsType() {
        return spriteActionsType;
    }

    public int getActionAnimationCount() {
        return actionAnimationCount;
    }
}
