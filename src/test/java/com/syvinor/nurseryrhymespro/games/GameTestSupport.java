/*
 * Gives the game tests one level as the learning screens would get it. The named activity is
 * looked up in the stub server's learning.json and mapped by Gson onto a LearnActivityObj. Its
 * high_1x archive is then downloaded from the running StubServer into the learning directory,
 * unpacked in place, and handed to PackUtil, which builds the levels. level picks one of those
 * levels by game-type class, and intent wraps it the way the games are launched. cards finds
 * memory cards by walking a view tree.
 */
package com.syvinor.nurseryrhymespro.games;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvinor.nurseryrhymespro.games.Utility.ZipExtractor;
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig;
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Test support: a game activity of the stub server's learning packs, downloaded and read as the learning screens do. */
public final class GameTestSupport {
    private GameTestSupport() {
    }

    /** The levels (LActGameObj) of the server's game activity id of pack packId. */
    public static List<Object> levels(StubServer server, String packId, String id) throws Exception {
        com.syvinor.nurseryrhymespro.coloringbook.CbTestSupport.loadPlist(null);
        Context context = RuntimeEnvironment.getApplication();
        JsonObject learning = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data/learning.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("learning");
        // Stays null when no activity carries the id; the URL built below then fails with a
        // NullPointerException.
        JsonObject activity = null;
        for (java.util.Map.Entry<String, JsonElement> group : learning.entrySet()) {
            for (JsonElement pack : group.getValue().getAsJsonArray()) {
                for (JsonElement act : pack.getAsJsonObject().getAsJsonArray("activities")) {
                    // Every group and pack is searched without stopping, so when an id appears
                    // twice the last one wins.
                    if (act.getAsJsonObject().get("id").getAsString().equals(id)) {
                        activity = act.getAsJsonObject();
                    }
                }
            }
        }
        LearnActivityObj obj = new Gson().fromJson(activity, LearnActivityObj.class);
        File dir = LearnActivityConfig.getLearningDir(context);
        // The mkdirs result is ignored, so a directory that already exists is fine.
        dir.mkdirs();
        File zip = new File(dir, id + ".zip");
        // For pack LP_MIX1 and activity LM_GAME1 this fetches base/learning/LP_MIX1/LM_GAME1/
        // followed by the high_1x file name; REPLACE_EXISTING lets repeated calls overwrite an
        // earlier download.
        try (InputStream in = new URL(server.getBaseUrl() + "/learning/" + packId + "/" + id + "/"
                + activity.getAsJsonObject("assetObj").get("high_1x").getAsString()).openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ZipExtractor extractor = new ZipExtractor(zip.getPath());
        extractor.setFileDir(dir.getPath());
        // The archive must unpack into a folder named after the id, because the levels are read
        // from dir/id.
        extractor.unzip();
        return PackUtil.Companion.getLActGameObjs(context, new File(dir, id), "", "", obj);
    }

    /** The level of that game activity whose game type (LMemoryGameObj, LMatchingGameObj) is the given one. */
    public static LActGameObj level(StubServer server, String packId, String id, Class<?> gameType) throws Exception {
        // Each call downloads and unpacks the pack again.
        for (Object level : levels(server, packId, id)) {
            // isInstance also accepts subclasses, and the first matching level in PackUtil's order
            // is returned.
            if (gameType.isInstance(((LActGameObj) level).getGameType())) {
                return (LActGameObj) level;
            }
        }
        throw new AssertionError("no " + gameType.getSimpleName() + " level in " + id);
    }

    /** The intent NavigationManager.setMemoryGameActivity / setMatchingGameActivity builds. */
    public static Intent intent(Class<?> type, LActGameObj level) {
        // Both picture lists start empty.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("learn_activity_obj", level)
                .putExtra("ImageList", new ArrayList<String>()).putExtra("UsedList", new ArrayList<String>());
    }

    /** The memory cards on the screen: clickable layouts holding an image tagged with its picture's name. */
    public static List<ViewGroup> cards(View root) {
        List<ViewGroup> cards = new ArrayList<>();
        collect(root, cards);
        return cards;
    }

    /**
     * A depth-first walk: once a group counts as a card its children are skipped, so a card is
     * never counted twice and cards come out in view-tree order.
     */
    private static void collect(View view, List<ViewGroup> cards) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A card needs all three: an ImageView as its first child, a String tag on that image
            // (the picture's name, which the tests compare to find pairs), and a click listener on
            // the group itself.
            if (group.getChildCount() > 0 && group.getChildAt(0) instanceof ImageView && group.getChildAt(0).getTag() instanceof String
                    && group.hasOnClickListeners()) {
                cards.add(group);
                return;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), cards);
            }
        }
    }
}
