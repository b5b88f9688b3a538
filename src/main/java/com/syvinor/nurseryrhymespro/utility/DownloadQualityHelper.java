/*
 * Works out and formats download sizes by video quality. getDownloadVideoSize reads the saved
 * quality from preferences, first from the video's own key and then from the global key.
 * checkDownloadVideoFileSize uses that quality to pick one entry from the video's comma-separated
 * size list in AppDataStore. getDownloadTxtStr renders progress against that size, and
 * getVideoQualityStr maps quality codes to display labels.
 */
package com.syvinor.nurseryrhymespro.utility;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.model.AppDataStore;

import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import logging.Logger;

public final class DownloadQualityHelper {

    public static final String log = "FilterDownloadVideoSize";
    public static final DownloadQualityHelper INSTANCE = new DownloadQualityHelper();

    private DownloadQualityHelper() {
    }

    /**
     * Index 0 of the size list is LD, 1 is SD and 2 is HD; for example, sizes "12.5,30,64" with a
     * quality string containing HD give 64.0. Matching is a case-sensitive substring test with HD
     * checked first. If no code matches, parsing the empty string throws NumberFormatException,
     * and a list with too few entries throws IndexOutOfBoundsException.
     */
    private final float checkDownloadVideoFileSize(
            String propString,
            String file_extn) {
        String videoSizeStr = AppDataStore.getInstance()
                .getVideoPropertyList(propString).getVideoSizes();
        // A split limit of 0 drops trailing empty entries, so "12,30," yields only two items.
        List<String> videoSizeList = (new Regex(",").split(videoSizeStr, 0));
        String str;
        if (StringsKt.contains(file_extn, "HD", false)) {
            str = videoSizeList.get(2);
        } else {
            if (StringsKt.contains(file_extn, "SD", false)) {
                str = videoSizeList.get(1);
            } else {
                if (StringsKt.contains(file_extn, "LD", false)) {
                    str = videoSizeList.get(0);
                } else {
                    str = ("");
                }
            }
        }

        return Float.parseFloat(str);
    }

    /**
     * progress is a percentage. For example, total 64 and progress 25 give "prefix | 16.00MB /
     * 64.0MB", where MB stands for the megabytes string resource. The downloaded part is fixed to
     * two decimals, while the total uses float's default text. A zero total gives an empty string.
     */
    public final String getDownloadTxtStr(float totalSize, int progress, String prefixTxt) {
        Logger.log(log, "getDownloadTxtStr " + totalSize + ", " + progress + ", " + prefixTxt);
        if (totalSize == 0.0F) {
            return "";
        }
        String downloadedSize = String.format(Locale.ENGLISH, "%.2f", progress / 100.0F * totalSize);

        StringBuilder builder = new StringBuilder();
        builder.append(prefixTxt);
        builder.append(" | ");
        builder.append(downloadedSize);
        builder.append(AppController.getInstance().getString(R.string.megabytes));
        builder.append(" / ");
        builder.append(totalSize);
        builder.append(AppController.getInstance().getString(R.string.megabytes));
        return builder.toString();
    }

    /**
     * The per-video key wins over the global one. If neither exists the result is 0, which
     * getDownloadTxtStr turns into empty text.
     */
    public final float getDownloadVideoSize(String mVideoId) {
        float downloadVideoTotFileSize = 0.0f;
        if (PreferenceData.getInstance().IsKeyContains(mVideoId + "@selected_video_quality")) {
            String mDownloadQualityUrl = PreferenceData.getInstance().getStringData(mVideoId + "@selected_video_quality");
            Logger.log(log, "mVideoId " + mVideoId);
            Logger.log(log, "mDownloadQualityUrl " + mDownloadQualityUrl);
            downloadVideoTotFileSize = checkDownloadVideoFileSize(mVideoId, mDownloadQualityUrl);
            Logger.log(log, "mDownloadVideoTotFileSize " + downloadVideoTotFileSize);

        } else if (PreferenceData.getInstance().IsKeyContains("@selected_video_quality")) {

            String videoQuality = PreferenceData.getInstance()
                    .getStringData(
                            "@selected_video_quality");
            downloadVideoTotFileSize = checkDownloadVideoFileSize(
                    mVideoId, videoQuality);
        }
        return downloadVideoTotFileSize;
    }

    public final String getVideoQualityStr(String value) {
        // Only exact "HD" and "SD" get their own labels; any other value, including null, maps to
        // "NORMAL".
        return Intrinsics.areEqual(value, "HD") ? "BEST" : (Intrinsics.areEqual(value, "SD") ? "GOOD" : "NORMAL");
    }
}
