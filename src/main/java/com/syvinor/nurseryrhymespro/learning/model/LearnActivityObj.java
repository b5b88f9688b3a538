/*
 * Holds one activity of a learning pack, either read from the plist by Gson or built on the device
 * through the constructor, and then changed through its setters. Gson fills each field from the
 * json key spelled like it, so the field names are part of the data format. Because it is
 * Serializable, it needs LActGameLevelObj and AssetObj, which it holds, to be Serializable as
 * well, and they are.
 */
package com.syvinor.nurseryrhymespro.learning.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An activity of a learning pack as the learning plist lists it. free is "YES" or "NO"; assetObj names the
 * asset zip of each density; gameLevels are the levels of a GAME activity. downloadObj is set on the device
 * (PackUtil.getDefActivityObj) while the activity's assets are not unpacked.
 */
public class LearnActivityObj implements Serializable {

    private String id;
    private String uniqueId;
    private String parentId;
    private String title;
    private String thumb;
    private String tracingType;
    private String tracingObject;
    private String voiceText;
    private String type;
    /**
     * Spelled with a lower-case t, unlike gameType elsewhere; Gson matches this name to the key,
     * so renaming the field stops it being filled.
     */
    private String gametype;
    private String bgColor;
    private String tracingColor;
    private String free;
    /**
     * new is a Java keyword, so the json key "new" is mapped onto isNew here.
     */
    @SerializedName("new")
    private boolean isNew;
    private ArrayList<LActGameLevelObj> gameLevels;
    private AssetObj assetObj;
    private DownloadObj downloadObj;

    /**
     * Seventeen parameters, thirteen of them Strings in a row; swapped arguments compile without
     * complaint, so keep every call in this order.
     */
    public LearnActivityObj(String id, String uniqueId, String parentId, String title, String thumb,
                            String tracingType, String tracingObject, String voiceText, String type,
                            String gametype, String bgColor, String tracingColor, String free, boolean isNew,
                            ArrayList<LActGameLevelObj> gameLevels, AssetObj assetObj, DownloadObj downloadObj) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.parentId = parentId;
        this.title = title;
        this.thumb = thumb;
        this.tracingType = tracingType;
        this.tracingObject = tracingObject;
        this.voiceText = voiceText;
        this.type = type;
        this.gametype = gametype;
        this.bgColor = bgColor;
        this.tracingColor = tracingColor;
        this.free = free;
        this.isNew = isNew;
        this.gameLevels = gameLevels;
        this.assetObj = assetObj;
        this.downloadObj = downloadObj;
    }

    public String getId() {
        return id;
    }

    /**
     * Only id, uniqueId, parentId, title, thumb, bgColor, free, the new flag and downloadObj have
     * setters; the other fields keep the values they were parsed or built with.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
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

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTracingType() {
        return tracingType;
    }

    public String getTracingObject() {
        return tracingObject;
    }

    public String getVoiceText() {
        return voiceText;
    }

    public String getType() {
        return type;
    }

    public String getGametype() {
        return gametype;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTracingColor() {
        return tracingColor;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public boolean getNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Gson leaves a field null when its key is missing, so an activity listed without gameLevels
     * returns null here; check before iterating.
     */
    public ArrayList<LActGameLevelObj> getGameLevels() {
        return gameLevels;
    }

    public AssetObj getAssetObj() {
        return assetObj;
    }

    public DownloadObj getDownloadObj() {
        return downloadObj;
    }

    public void setDownloadObj(DownloadObj downloadObj) {
        this.downloadObj = downloadObj;
    }

    /**
     * The asset zip names of an activity, one per density variant (see PackUtil.getAssetName).
     */
    public static class AssetObj implements Serializable {

        /**
         * A Java name cannot start with a digit, hence the leading underscore; Gson fills this
         * field only from a key spelled exactly _1x.
         */
        private String _1x;
        private String _2x;
        private String low_1x;
        private String low_2x;
        private String high_1x;

        public String get_1x() {
            return _1x;
        }

        public String get_2x() {
            return _2x;
        }

        public String getLow_1x() {
            return low_1x;
        }

        public String getLow_2x() {
            return low_2x;
        }

        public String getHigh_1x() {
            return high_1x;
        }
    }
}
