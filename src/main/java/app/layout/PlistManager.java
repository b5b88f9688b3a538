package app.layout;

import android.content.Context;

import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.coloringbook.model.PackRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import crypto.FileEncryptor;
import logging.Logger;

/**
 * The app's files under its private storage root: the plist files (kept encoded the way
 * ZipExtractor writes a downloaded plist), the video id lists, the subscription time-stamp
 * records, the downloaded videos and the pack, colouring and drawing folders.
 */
public class PlistManager {

    private static final String TAG = "PlistManager";
    /** The key ZipExtractor encodes a downloaded plist with. */
    private static final String PLIST_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    /** Key and IV of the downloaded videos, as DownloadVideoTask encrypts them. */
    public static final String VIDEO_KEY = "PLACEHOLDER_KEY_";

    private static PlistManager mInstance;

    // File names inside the plist folder.
    public final String mPlistFileName = "config.plist";
    public final String mPlistAPIFileName = "config_api.plist";
    public final String mTrendingPopularIdList = "trending_popular.plist";
    public final String mMoreAppsFileName = "more_apps.plist";
    public final String mLearningFileName = "learning.plist";
    public final String mInAppEventFilePath = "inapp_event.plist";
    public final String mGlobalRankList = "global_rank.plist";
    public final String mDownloadVideoIdList = "downloaded_videos";
    public final String mFavVideoIdList = "favourite_videos";
    public final String mLockedVideoFile = "locked_videos";
    public final String mPopularIdList = "popular_videos";
    public final String mRecentIdList = "recent_videos";
    private final String mSubscriptionTSFileName = "subscription_ts";
    private final String mVideoQualityFileName = "video_quality";

    // Folders under the storage root. Those starting with "/" are appended to the root path
    // as they are.
    public final String mPlistFileDir = "/Plist";
    public final String CB_AssetsPath = "/CBAssets/";
    public final String MY_Activity_ScreenShot = "/MyActivities/";
    public final String mColorPackDir = "ColorPacks";
    public final String mGameDir = "GamePacks";
    public final String CB_SavedColoring = "SavedColoring";
    public final String CB_SavedDrawing = "SavedDrawing";
    public final String CB_SaveToGallery = "Gallery";
    public final String WriteAndSee = "WriteAndSee";
    private final String mOriginalVideoDir = "Videos";
    private final String mOriginalVideoTempDir = "VideosTemp";

    public static synchronized PlistManager getInstance() {
        if (mInstance == null) {
            mInstance = new PlistManager();
        }
        return mInstance;
    }

    // ---- paths

    public String getAppRootPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public String getAppRootPath(Context context, String folder) {
        return getAppRootPath(context) + File.separator + folder;
    }

    public String getAppRootPath(Context context, String folder, String subFolder) {
        return getAppRootPath(context, folder) + File.separator + subFolder;
    }

    /** The same root as getAppRootPath, for callers without a context. */
    public String getExtStoragePath() {
        return getAppRootPath(AppController.getInstance());
    }

    private File dir(File dir) {
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    private File plistDir(Context context) {
        return dir(new File(getAppRootPath(context) + mPlistFileDir));
    }

    public File getOriginalVideoDir(Context context) {
        return dir(new File(getAppRootPath(context, mOriginalVideoDir)));
    }

    public File getOriginalVideoTempDir(Context context) {
        return dir(new File(getAppRootPath(context, mOriginalVideoTempDir)));
    }

    public String getOrgVideoFilePath(Context context, String videoFileName) {
        return new File(getOriginalVideoDir(context), videoFileName).getAbsolutePath();
    }

    public File getColorPackDir(Context context) {
        return dir(new File(getAppRootPath(context, mColorPackDir)));
    }

    public File getGameDir(Context context) {
        return dir(new File(getAppRootPath(context, mGameDir)));
    }

    /** The colouring-book asset folder of the screen density that PackRegistry holds. */
    public File getAssetsPackDir(Context context) {
        dir(new File(getAppRootPath(context) + CB_AssetsPath));
        return new File(getAppRootPath(context) + CB_AssetsPath
                + PackRegistry.getInstance().getResourceFolder());
    }

    public File getSavedColoringRootDirectory(Context context) {
        return dir(new File(getAppRootPath(context, CB_SavedColoring)));
    }

    /** name is appended to the saved-colouring root, e.g. "/pack1". */
    public File getCurrentColoringRootDirectory(Context context, String name) {
        return new File(getSavedColoringRootDirectory(context), name);
    }

    public File getSavedDrawingDir(Context context) {
        return dir(new File(getAppRootPath(context, CB_SavedDrawing)));
    }

    // ---- plist files, kept encoded

    public boolean checkPlistIsAvailable(Context context, String fileName) {
        return new File(plistDir(context), fileName).exists();
    }

    /** The decoded text of the plist file, or null when it is missing or unreadable. */
    public String readPlistDataFromFile(Context context, String fileName) {
        byte[] data = read(new File(plistDir(context), fileName));
        if (data == null) {
            return null;
        }
        return new String(new FileEncryptor().decodeFile(PLIST_KEY, data), StandardCharsets.UTF_8);
    }

    public void writePlistFile(Context context, String data, String fileName) {
        write(new File(plistDir(context), fileName),
                new FileEncryptor().encodeFile(PLIST_KEY, data.getBytes(StandardCharsets.UTF_8)));
    }

    /** Stores the bundled raw resource as the plist file and returns its text. */
    public String writePlistFile(Context context, int rawRes, String fileName) {
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            String data = new String(readAll(in), StandardCharsets.UTF_8);
            writePlistFile(context, data, fileName);
            return data;
        } catch (IOException e) {
            Logger.error(TAG, "writePlistFile " + fileName, e);
            return null;
        }
    }

    public void deletePlistFile(Context context) {
        new File(plistDir(context), mPlistFileName).delete();
    }

    // ---- video id lists

    /** idList is a list's text, "[a, b]" from a List or ["a","b"] from a JSONArray. */
    public void writeVideoIdArrayFile(Context context, String idList, String fileName) {
        write(new File(plistDir(context), fileName), idList.getBytes(StandardCharsets.UTF_8));
    }

    /** The ids stored under fileName, or null when there is no such file. */
    public ArrayList<String> readVideoIdArrayFile(Context context, String fileName) {
        byte[] data = read(new File(plistDir(context), fileName));
        if (data == null) {
            return null;
        }
        String text = new String(data, StandardCharsets.UTF_8).trim();
        if (text.startsWith("[")) {
            text = text.substring(1);
        }
        if (text.endsWith("]")) {
            text = text.substring(0, text.length() - 1);
        }
        ArrayList<String> ids = new ArrayList<>();
        for (String id : text.split(",")) {
            id = id.trim();
            if (id.length() >= 2 && id.startsWith("\"") && id.endsWith("\"")) {
                id = id.substring(1, id.length() - 1);
            }
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    public void DeleteVideoIdArrayFile(Context context, String fileName) {
        new File(plistDir(context), fileName).delete();
    }

    // ---- subscription time-stamp records and the per-video quality choices

    public String readSubscriptionTSFile(Context context) {
        byte[] data = read(new File(plistDir(context), mSubscriptionTSFileName));
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public void writeSubscriptionTSFile(Context context, String records) {
        write(new File(plistDir(context), mSubscriptionTSFileName), records.getBytes(StandardCharsets.UTF_8));
    }

    public void deleteSubscriptionTSFile(Context context) {
        new File(plistDir(context), mSubscriptionTSFileName).delete();
    }

    public String readFile(Context context) {
        byte[] data = read(new File(plistDir(context), mVideoQualityFileName));
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public void writeFile(Context context, String data) {
        write(new File(plistDir(context), mVideoQualityFileName), data.getBytes(StandardCharsets.UTF_8));
    }

    // ---- downloaded videos

    /** Whether the downloaded video of this file name is stored. */
    public boolean IsFileExist(Context context, String videoFileName) {
        return new File(getOriginalVideoDir(context), videoFileName).exists();
    }

    /** Deletes the downloaded video of this file name; false when there was none. */
    public boolean IsFileExistOnDeleteOrgVideo(Context context, String videoFileName) {
        File file = new File(getOriginalVideoDir(context), videoFileName);
        return file.exists() && file.delete();
    }

    /**
     * Encrypts a finished download into the video folder with the cipher DownloadVideoTask uses,
     * and deletes the plain file when deletePlainFile is set.
     */
    public void fileEncrypt(File plainFile, File encryptedFile, boolean deletePlainFile) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(VIDEO_KEY.getBytes(), "AES"),
                    new IvParameterSpec(VIDEO_KEY.getBytes()));
            try (InputStream in = new FileInputStream(plainFile);
                 OutputStream out = new CipherOutputStream(new FileOutputStream(encryptedFile), cipher)) {
                byte[] buf = new byte[50 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            if (deletePlainFile) {
                plainFile.delete();
            }
        } catch (Exception e) {
            Logger.error(TAG, "fileEncrypt " + plainFile, e);
            if (plainFile.exists())
                encryptedFile.delete();
        }
    }

    // ---- files and folders

    public boolean IsFileExists(String path) {
        return new File(path).exists();
    }

    public boolean IsZipFileExist(Context context, String path) {
        return new File(path).exists();
    }

    /**
     * The path of the file that has the base name of path with whatever extension it is stored
     * under (a hint page may be .png or .jpg); path itself when it exists or nothing matches.
     */
    public String getFileExtension(String path) {
        File file = new File(path);
        File[] siblings = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (file.exists() || siblings == null) {
            return path;
        }
        String baseName = baseName(file.getName());
        for (File sibling : siblings) {
            if (baseName(sibling.getName()).equals(baseName)) {
                return sibling.getAbsolutePath();
            }
        }
        return path;
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public void deleteFile(File file) {
        file.delete();
    }

    public void deleteRecursive(File fileOrDirectory) {
        removeDirectory(fileOrDirectory);
    }

    public static void removeDirectory(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                removeDirectory(child);
            }
        }
        fileOrDirectory.delete();
    }

    public void copyDirectory(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot create " + target);
            }
            String[] children = source.list();
            if (children != null) {
                for (String child : children) {
                    copyDirectory(new File(source, child), new File(target, child));
                }
            }
        } else {
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8 * 1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] read(File file) {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            Logger.error(TAG, "read " + file, e);
            return null;
        }
    }

    private static void write(File file, byte[] data) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Logger.error(TAG, "write " + file, e);
        }
    }
}
