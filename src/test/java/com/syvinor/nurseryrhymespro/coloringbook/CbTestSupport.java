package com.syvinor.nurseryrhymespro.coloringbook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.async.ColorPackDownloadTask;
import com.syvinor.nurseryrhymespro.learning.model.LActCBObj;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.utility.PlistDataParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.StubServer;

/** Test support: the bundled plist as the app parses it, and the server's base URLs as ConfigDataActivity sets them. */
public final class CbTestSupport {
    private CbTestSupport() {
    }

    public static void loadPlist(StubServer server) throws Exception {
        // sounds play as on a device: Robolectric's media player knows no file unless told
        // installed on internal storage with 1 GB free, as on a device
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = "/data/app/base.apk";
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1 << 18, 1 << 18, 1 << 18);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.config_config)) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            AppDataStore.getInstance().setPlistData(new PlistDataParser().getData(json));
            app.layout.PlistManager.getInstance().writePlistFile(RuntimeEnvironment.getApplication(), json,
                    app.layout.PlistManager.getInstance().mPlistFileName);
        }
        if (server != null) {
            AppDataStore.getInstance().setmBaseActivityCBUrl(server.getBaseUrl() + "/activities/");
        }
    }

    /** The animals pack, downloaded by the app's own task as the pack list does (after loadPlist), and its first page. */
    public static LActCBObj animalsPage() throws Exception {
        ColorPackDownloadTask task = ColorPackDownloadTask.getInstance();
        task.setPackId("Animals");
        task.setUrl(AppDataStore.getInstance().getmBaseActivityCBUrl() + "coloringbook/packs/animals/animals_HIGH_1x.zip");
        task.setFileDir(app.layout.PlistManager.getInstance().getColorPackDir(RuntimeEnvironment.getApplication()));
        task.setFileName("animals");
        coloring.ColoringDownloadState.mOriginalPackDownloadProgressMap.put("Animals-%-pack_key", 0);
        task.execute();
        // read once a step: the download may replace the pack's folder between two reads
        if (!runUntil(() -> {
            java.util.List<?> pages = PackUtil.Companion.getStandaloneCBObjs(RuntimeEnvironment.getApplication(), "animals");
            return pages != null && !pages.isEmpty();
        }, 20)) {
            throw new AssertionError("the animals pack did not download");
        }
        return (LActCBObj) PackUtil.Companion.getStandaloneCBObjs(RuntimeEnvironment.getApplication(), "animals").get(0);
    }

    /** Runs the main looper and lets the app's background threads work, until {@code done} holds or the time runs out. */
    public static boolean runUntil(java.util.function.BooleanSupplier done, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    /** The first shown view under root whose tag is tag. */
    public static android.view.View findByTag(android.view.View root, Object tag) {
        if (tag.equals(root.getTag()) && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findByTag(group.getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
