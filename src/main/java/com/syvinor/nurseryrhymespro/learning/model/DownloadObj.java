/*
 * Carries one download's id, source url, target folder, density variant, progress and state code,
 * and can be stored as JSON in the preferences. The copyInstance overloads build a new object that
 * keeps the id and the other fields and changes only progress, state or error. Neither the
 * original nor any copy is changed by making a new one. Error details travel in the nested
 * ErrorObj, which only its static factories can create, each with a fixed type. A caller reads
 * isPaused to decide whether a download may be queued.
 */
package com.syvinor.nurseryrhymespro.learning.model;

import com.google.gson.Gson;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import java.io.Serializable;

/**
 * The download of an activity's asset zip: url to fetch, filePath the folder it is unzipped in, assetName the
 * density variant. state: 101 paused or not started, 102 downloading, 103 unzipping, 104 complete, 105 error
 * (errorObj tells which). FileDownloadService broadcasts copies; the last state is kept in the preferences
 * under the activity id.
 */
public class DownloadObj implements Serializable {

    private String id;
    private String url;
    private String filePath;
    private String assetName;
    private int progress;
    /**
     * A new object starts at 101, so isPaused reports true before anything else sets the state.
     */
    private int state = 101;
    private ErrorObj errorObj;

    public DownloadObj(String id) {
        this.id = id;
    }

    /**
     * Gson writes the non-transient fields, including the nested errorObj, and obj.id is the
     * preference key.
     */
    public static void saveToPrefs(DownloadObj obj) {
        PreferenceData.getInstance().setStringData(obj.id, new Gson().toJson(obj));
    }

    /**
     * Keeps the current progress and replaces only the state, for example a copy at 40 percent
     * moving to 103.
     */
    public DownloadObj copyInstance(int state) {
        return copyInstance(progress, state);
    }

    /**
     * The copy shares this object's ErrorObj instance, not a duplicate, so a change made through
     * setErrorCode on one shows in the other.
     */
    public DownloadObj copyInstance(int progress, int state) {
        DownloadObj obj = new DownloadObj(id);
        obj.url = url;
        obj.filePath = filePath;
        obj.assetName = assetName;
        obj.progress = progress;
        obj.state = state;
        obj.errorObj = errorObj;
        return obj;
    }

    /**
     * Builds on the two-argument copy and then replaces the error; passing null gives a copy with
     * no error attached.
     */
    public DownloadObj copyInstance(int state, ErrorObj errorObj) {
        DownloadObj obj = copyInstance(progress, state);
        obj.errorObj = errorObj;
        return obj;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Not downloading and not done: not started, paused or failed, so it can be (re)queued.
     */
    public boolean isPaused() {
        // Returns false for 102, 103 and 104, so a running, unzipping or finished download is
        // never reported as paused.
        return state == 101 || state == 105;
    }

    public ErrorObj getErrorObj() {
        return errorObj;
    }

    public void setErrorObj(ErrorObj errorObj) {
        this.errorObj = errorObj;
    }

    /**
     * Returns null when no error is set; otherwise returns the ErrorObj text, for example "Not
     * enough space: 50 MB free" when spaceNeeded is 50.
     */
    public String getErrorMessage() {
        return errorObj == null ? null : errorObj.toString();
    }

    /**
     * Why a download failed. errorType: 1 no internet, 2 not enough space (spaceNeeded: free MiB),
     * 3 corrupted zip, 4 other (errorCode: the HTTP status).
     */
    public static class ErrorObj implements Serializable {

        private int errorType;
        private int errorCode;
        private int spaceNeeded;

        /**
         * The constructor is private, so an ErrorObj can only come from the factories below, and
         * each factory fixes its own type.
         */
        private ErrorObj(int errorType) {
            this.errorType = errorType;
        }

        public static ErrorObj getInternetErrorObj() {
            return new ErrorObj(1);
        }

        public static ErrorObj getSpaceErrorObj(int spaceNeeded) {
            ErrorObj obj = new ErrorObj(2);
            obj.spaceNeeded = spaceNeeded;
            return obj;
        }

        public static ErrorObj getCorruptedErrorObj() {
            return new ErrorObj(3);
        }

        public static ErrorObj getOtherErrorObj(Integer errorCode) {
            ErrorObj obj = new ErrorObj(4);
            // A null code is stored as 0 so unboxing cannot throw, and toString then gives
            // "Download error: 0".
            obj.errorCode = errorCode == null ? 0 : errorCode;
            return obj;
        }

        public int getErrorType() {
            return errorType;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getSpaceNeeded() {
            return spaceNeeded;
        }

        @Override
        public String toString() {
            // Type 4, and any other type outside 1 to 3, falls to the default text built from
            // errorCode.
            switch (errorType) {
                case 1:
                    return "No internet connection";
                case 2:
                    return "Not enough space: " + spaceNeeded + " MB free";
                case 3:
                    return "Corrupted file";
                default:
                    return "Download error: " + errorCode;
            }
        }
    }
}
