/*
 * Reports storage space and formats byte counts. The static formatters turn byte totals into text.
 * The instance methods read free or total space with StatFs from either the data partition or
 * primary external storage, choosing by where the app's sourceDir lies. checkForStorageLocation
 * compares that free space with AppState.HALFGBSize.
 */
package com.syvinor.nurseryrhymespro.utility;

import state.AppState;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.StatFs;

import com.syvinor.nurseryrhymespro.application.AppController;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StorageUtils {
    static StorageUtils mInastance;

    public static synchronized StorageUtils getInstance() {
        if (mInastance == null) {
            mInastance = new StorageUtils();
        }
        return mInastance;
    }

    /**
     * Divides by 1024 for each unit step up to GB and keeps two decimals; for example, 1572864
     * bytes becomes 1536 KB, then 1.50, giving "1.50 MB".
     */
    public static String formatSize(long v) {
        String size = null;
        float size1 = 0;
        if (v >= 1024) {
            size = " KB";
            size1 = v / 1024f;
            if (size1 >= 1024) {
                size = " MB";
                size1 /= 1024;
                if (size1 >= 1024) {
                    size = " GB";
                    size1 /= 1024;
                }
            }
        }

        DecimalFormat dec = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

        StringBuilder resultBuffer = new StringBuilder(dec.format(size1));
        if (size != null) {
            resultBuffer.append(size);
        }

        return String.format(resultBuffer.toString(), Locale.ENGLISH);
    }

    /**
     * The unit index is the whole part of log base 1024. For example, 1572864 gives 2.07, so index
     * 2, and 1.5 is shown as "1.5 MB". Zero or negative input returns "0".
     */
    public static String getFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // The block size is widened to long before multiplying, so large partitions do not
        // overflow int.
        return totalBlocks * blockSize;
    }

    @SuppressLint("SdCardPath")
    public boolean checkForStorageLocation(Context mContext) {
        ApplicationInfo app = mContext.getApplicationContext().getApplicationInfo();
        long space_memory_available = 0;
        if (app.sourceDir.startsWith("/data/")) {
            space_memory_available = getAvailableInternalMemorySize();
        } else if (app.sourceDir.startsWith("/mnt/") || app.sourceDir.startsWith("/sdcard/")) {
            space_memory_available = getAvailableExternalMemorySize();
        }
        if (space_memory_available < AppState.HALFGBSize) {
            return true;
        } else return false;
    }

    public boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Available blocks count only space usable by apps, not space reserved for the system.
            return availableBlocks * blockSize;
        } else {
            // Unmounted external storage is reported as 0 bytes rather than throwing.
            return 0;
        }
    }

    public long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    @SuppressLint("SdCardPath")
    public long getAvailableMemory() {
        ApplicationInfo app = AppController.getInstance().getApplicationInfo();
        long space_memory_available = 0;
        if (app.sourceDir.startsWith("/data/")) {
            space_memory_available = getAvailableInternalMemorySize();
        } else if (app.sourceDir.startsWith("/mnt/") || app.sourceDir.startsWith("/sdcard/")) {
            space_memory_available = getAvailableExternalMemorySize();
        }
        return space_memory_available;
    }

    public long getTotalExternalMemorySize() {
        // Gives 0 when external storage is not mounted, the same as the available-space query.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }
}
