/*
 * Holds app-wide configuration values in one shared object obtained through getInstance, which
 * callers fill with setters and read back with getters.
 */
package com.syvinor.nurseryrhymespro.model;

import logging.Logger;

public class AppConfig {

    /**
     * Until a setter runs, the int fields read as 0, the URL as null and the flags as false.
     */
    private int FreeRegDownloadLimit;
    private String PrivacyUrl;
    private int DaysForSubscriptionExpiryDateWarning;
    private static AppConfig mInstance;
    private boolean isConfigurationEnable;
    private boolean isVideoAnanlyticsBySession = false;

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call, so values set through one reference are seen through all.
     */
    public static AppConfig getInstance() {
        if (mInstance == null) {
            mInstance = new AppConfig();
        }
        return mInstance;
    }

    public int getDaysForSubscriptionExpiryDateWarning() {
        return DaysForSubscriptionExpiryDateWarning;
    }

    public int getFreeRegDownloadLimit() {
        return FreeRegDownloadLimit;
    }

    public String getPrivacyUrl() {
        return PrivacyUrl;
    }

    public boolean isConfigurationEnable() {
        return isConfigurationEnable;
    }



    public boolean isVideoAnanlyticsBySession() {
        return isVideoAnanlyticsBySession;
    }

    public void setDaysForSubscriptionExpiryDateWarning(int daysForSubscriptionExpiryDateWarning) {
        DaysForSubscriptionExpiryDateWarning = daysForSubscriptionExpiryDateWarning;
    }

    public void setFreeRegDownloadLimit(int freeRegDownloadLimit) {
        FreeRegDownloadLimit = freeRegDownloadLimit;
    }

    public void setIsConfigurationEnable(boolean isConfigurationEnable) {
        this.isConfigurationEnable = isConfigurationEnable;
    }

    public void setPrivacyUrl(String privacyUrl) {
        PrivacyUrl = privacyUrl;
    }



    public void setVideoAnanlyticsBySession(boolean videoAnanlyticsBySession) {
        // Logs the incoming flag before storing it, so each change appears in the log.
        Logger.log("log","videoTimerCount push videoAnanlyticsBySession "+videoAnanlyticsBySession);
        isVideoAnanlyticsBySession = videoAnanlyticsBySession;

    }
}
