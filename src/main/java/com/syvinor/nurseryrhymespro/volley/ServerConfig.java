/*
 * Holds server config for the whole process in one lazily created instance: version and URL
 * strings, plus a list of latest video keys and a most-searched key list. BaseUrlUpdater fills the
 * URL fields with the values as received and decrypts them into AppDataStore, while the search
 * filters read the latest-video list. Both lists are returned as the live objects, so callers see
 * later changes and any change they make is shared.
 */
package com.syvinor.nurseryrhymespro.volley;

import java.util.ArrayList;

public class ServerConfig {

    /**
     * Created on the first getInstance call and then reused.
     */
    private static ServerConfig mInstance;
    /**
     * Returned directly by getLatest_Video; contains checks and additions elsewhere see and act on
     * this same list.
     */
    private ArrayList<String> latest_video = new ArrayList<String>();
    /**
     * Only appended to via setMostSearchList, duplicates included, and emptied by
     * getMostSearchListClear.
     */
    private ArrayList<String> mMostSearchList = new ArrayList<String>();

    private int status_code;
    /**
     * Used by BaseUrlUpdater as the start of the decryption key.
     */
    private String data;
    private String version;
    /**
     * These URL fields hold the values as the server sent them; BaseUrlUpdater stores the
     * decrypted copies in AppDataStore.
     */
    private String thumbnail;
    private String video_preview;
    private String video_edge_quality;
    private String video_low_quality;
    private String video_phone;
    private String video_tab;
    private String video_tab_pro;
    private String game_url;
    private int flag;
    private String info;
    private String zip_info;
    private String json_info;
    private String hls_url;
    private String notification_version;
    private String activity_cb_url;
    private String learning_url;
    private String learning_Zip_info_url;
    public static ServerConfig getInstance() {
        if (mInstance == null) {
            mInstance = new ServerConfig();
        }
        return mInstance;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideo_preview() {
        return video_preview;
    }

    public void setVideo_preview(String video_preview) {
        this.video_preview = video_preview;
    }

    public String getVideo_edge_quality() {
        return video_edge_quality;
    }

    public void setVideo_edge_quality(String video_edge_quality) {
        this.video_edge_quality = video_edge_quality;
    }

    public String getVideo_low_quality() {
        return video_low_quality;
    }

    public void setVideo_low_quality(String video_low_quality) {
        this.video_low_quality = video_low_quality;
    }

    public String getVideo_phone() {
        return video_phone;
    }

    public void setVideo_phone(String video_phone) {
        this.video_phone = video_phone;
    }

    public String getVideo_tab() {
        return video_tab;
    }

    public void setVideo_tab(String video_tab) {
        this.video_tab = video_tab;
    }

    public String getVideo_tab_pro() {
        return video_tab_pro;
    }

    public void setVideo_tab_pro(String video_tab_pro) {
        this.video_tab_pro = video_tab_pro;
    }

    public String getGame_url() {
        return game_url;
    }

    public void setGame_url(String game_url) {
        this.game_url = game_url;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getZipInfo() {
        return zip_info;
    }

    public void setZipInfo(String zip_info) {
        this.zip_info = zip_info;
    }

    public String getJsonInfo() {
        return json_info;
    }

    public void setJsonInfo(String json_info) {
        this.json_info = json_info;
    }

    public String getHls_url() {
        return hls_url;
    }

    public void setHls_url(String hls_url) {
        this.hls_url = hls_url;
    }

    public String getNotification_version() {
        return notification_version;
    }

    public void setNotification_version(String notification_version) {
        this.notification_version = notification_version;
    }

    public void setActivityCBUrl(String activity_cb_url) {
        this.activity_cb_url=activity_cb_url;
    }

    public String getActivityCBUrl() {
        return activity_cb_url;
    }

    public void setLearning_url(String learning_url) {
        this.learning_url=learning_url;
    }
    public String getLearningUrl() {
        return learning_url;
    }
    public void setLearning_Zip_info_url(String learning_Zip_info_url) {
        this.learning_Zip_info_url=learning_Zip_info_url;
    }
    public String getLearningZipInfoUrl() {
        return learning_Zip_info_url;
    }

    /**
     * Skips a key already present, so single adds keep each key once, in insertion order.
     */
    public void addLatest_Video(String video) {
        if (!latest_video.contains(video))
            latest_video.add(video);
    }

    /**
     * Replaces the whole list with the given keys without a duplicate check, e.g. [a] then [b, b]
     * gives [b, b]; the keys are copied, so later changes to videoArray don't reach this list.
     */
    public void addLatest_Video(ArrayList<String> videoArray) {
        if (latest_video.size() > 0) latest_video.clear();
        latest_video.addAll(videoArray);
    }

    public ArrayList<String> getLatest_Video() {
        return latest_video;
    }

    /**
     * Despite its name this clears the latest-video list and returns nothing.
     */
    public void getLatest_VideoClear() {
        if (latest_video.size() > 0) latest_video.clear();
    }
    public void getMostSearchListClear() {
        if (mMostSearchList.size() > 0) mMostSearchList.clear();
    }

    public ArrayList<String> getMostSearchList() {
        return mMostSearchList;
    }

    /**
     * Despite its name this appends; calling it twice with "x" gives [x, x].
     */
    public void setMostSearchList(String videoKey) {
        mMostSearchList.add(videoKey);
    }
}
