package com.syvinor.nurseryrhymespro.learning.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One character (or object) of a tracing activity: the paths of its points json and its picture, and what
 * its PathTraceObj says about sprites and the action animation. alignmentType is the crop key of
 * LearnActivityConfig.getAlignmentType; isTraced tells whether the character has been traced.
 */
public class LActTracingCharObj implements Serializable {

    private String tracingColor;
    private String tracingPointsPath;
    private String tracingDrawablePath;
    private ArrayList<String> sprites;
    private String objectLabel;
    private int spriteActionsType;
    private int actionAnimationCount;
    private String alignmentType;
    private boolean isTraced;

    public LActTracingCharObj(String tracingColor, String tracingPointsPath, String tracingDrawablePath,
                              ArrayList<String> sprites, String objectLabel, int spriteActionsType,
                              int actionAnimationCount, String alignmentType, boolean isTraced) {
        this.tracingColor = tracingColor;
        this.tracingPointsPath = tracingPointsPath;
        this.tracingDrawablePath = tracingDrawablePath;
        this.sprites = sprites;
        this.objectLabel = objectLabel;
        this.spriteActionsType = spriteActionsType;
        this.actionAnimationCount = actionAnimationCount;
        this.alignmentType = alignmentType;
        this.isTraced = isTraced;
    }

    public String getTracingColor() {
        return tracingColor;
    }

    public String getTracingPointsPath() {
        return tracingPointsPath;
    }

    public String getTracingDrawablePath() {
        return tracingDrawablePath;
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

    public String getAlignmentType() {
        return alignmentType;
    }
}
