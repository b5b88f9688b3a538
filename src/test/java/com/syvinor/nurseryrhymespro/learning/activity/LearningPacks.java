package com.syvinor.nurseryrhymespro.learning.activity;

import android.content.Context;

import com.google.gson.Gson;
import com.syvinor.nurseryrhymespro.games.Utility.ZipExtractor;
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig;
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj;
import com.syvinor.nurseryrhymespro.learning.model.PlistObj;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The stub server's learning packs as the app reads them: the learning plist (the same
 * learning.json the server zips), and each activity's zip fetched from the server at the URL the
 * app builds and unzipped where FileDownloadService puts it, then turned into the object the pack
 * screen hands to the activity (PackUtil, as LearnActivityViewModel calls it).
 */
public final class LearningPacks {

    private LearningPacks() {
    }

    public static LearnPackObj pack(String baseUrl, String packId) throws Exception {
        try (InputStream in = new URL(baseUrl + "/kidsapi.example/kidsong/plist/learning/Pro_Android_Learning.zip").openStream();
             java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(in)) {
            zip.getNextEntry();
            PlistObj.Learning learning = new Gson().fromJson(new InputStreamReader(zip), PlistObj.class).getLearning();
            List<LearnPackObj> all = new ArrayList<>();
            for (List<LearnPackObj> group : List.of(learning.getPacks(), learning.getNumbers(), learning.getWrite(),
                    learning.getWords(), learning.getShapes(), learning.getDraw())) {
                all.addAll(group);
            }
            for (LearnPackObj pack : all) {
                if (pack.getId().equals(packId)) {
                    return pack;
                }
            }
        }
        throw new AssertionError("no pack " + packId);
    }

    /** Downloads and unzips the activity's assets, as FileDownloadService does. */
    public static void download(Context context, String baseUrl, LearnActivityObj activity) throws Exception {
        File root = LearnActivityConfig.getLearningDir(context);
        LearnActivityObj def = PackUtil.Companion.getDefActivityObj(context, root.getAbsolutePath(),
                baseUrl + "/learning/", activity, activity.getParentId());
        File zipFile = new File(root, def.getDownloadObj().getUrl().substring(def.getDownloadObj().getUrl().lastIndexOf('/') + 1));
        try (InputStream in = new URL(def.getDownloadObj().getUrl()).openStream();
             FileOutputStream out = new FileOutputStream(zipFile)) {
            in.transferTo(out);
        }
        ZipExtractor zip = new ZipExtractor(zipFile.getAbsolutePath());
        zip.setFileDir(root.getAbsolutePath());
        zip.unzip();
    }

    public static File folder(Context context, LearnActivityObj activity) {
        return new File(LearnActivityConfig.getLearningDir(context), activity.getId());
    }
}
