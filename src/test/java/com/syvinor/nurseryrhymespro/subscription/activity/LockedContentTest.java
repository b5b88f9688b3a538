package com.syvinor.nurseryrhymespro.subscription.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.learning.activity.LearnChildActivity2;
import com.syvinor.nurseryrhymespro.learning.activity.LearnChildDemoActivity;
import com.syvinor.nurseryrhymespro.learning.activity.LearningPacks;
import com.syvinor.nurseryrhymespro.learning.fragment.PackListFragment;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import server.StubServer;

/**
 * The content gates of an unpaid user that other tests leave out (the catalogue's,
 * the player's, the push dialog's, the colouring packs' and the games' gates are tested with their
 * screens): the learning home's packs and a pack's activity tiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LockedContentTest {
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static void assertSubscriptionOpens(Activity from, View tapped) throws InterruptedException {
        tapped.performClick();
        run(1); // a pack's tile bounces (AnimatedRelativeLayout) before its click runs
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void learningPacksAndActivitiesNotFreeSendAnUnpaidUserToTheSubscription() throws Exception {
        // the server's learning index, with its first pack no longer free
        Path data = Files.createTempDirectory("locked-data");
        for (String name : new String[]{"server.json", "plist.json", "spotify.json"}) {
            Files.copy(Paths.get("stubs", "server", "data", name), data.resolve(name));
        }
        Files.writeString(data.resolve("learning.json"), Files.readString(Paths.get("stubs", "server", "data", "learning.json"))
                .replaceFirst("\"thumb\": \"LP_ABC1.png\", \"free\": \"YES\"", "\"thumb\": \"LP_ABC1.png\", \"free\": \"NO\""));
        server = StubServer.start(0, data);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        AppDataStore.getInstance().setmBaseLearningUrl(server.getBaseUrl() + "/learning/");
        AppDataStore.getInstance().setmLearningZipInfoUrl(server.getBaseUrl() + "/kidsong/plist/learning/Pro_Android_Learning.zip");
        PreferenceData.getInstance().setBooleanData("learning_zip_info_avail", true);
        new java.io.File(app.layout.PlistManager.getInstance().getAppRootPath(RuntimeEnvironment.getApplication()) + "/Plist").mkdirs();
        ActiveUserType.isFunLearningAnimNeedToShow = false;

        // the learning home: the pack's tile is locked and opens the subscription
        LearnChildActivity2 home = Robolectric.buildActivity(LearnChildActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), LearnChildActivity2.class)).setup().get();
        run(10);
        RecyclerView packs = ((RecyclerView) home.findViewById(R.id.mainRecycler)).getChildAt(0).findViewById(R.id.nestedRecyclerView);
        assertEquals(View.VISIBLE, packs.getChildAt(0).findViewById(R.id.id_activityLock).getVisibility());
        assertSubscriptionOpens(home, packs.getChildAt(0));

        // in a free pack, the tile of an activity that is not free (Find the Letter) opens the subscription
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnChildDemoActivity.class)
                .putExtra("learn_pack_obj", LearningPacks.pack(server.getBaseUrl(), "LP_ABC2")).putExtra("screenType", "fn_learning");
        LearnChildDemoActivity pack = Robolectric.buildActivity(LearnChildDemoActivity.class, intent).setup().get();
        run(5);
        PackListFragment list = (PackListFragment) pack.getSupportFragmentManager().findFragmentById(R.id.thumb_container);
        RecyclerView tiles = list.getView().findViewById(R.id.recycler);
        assertEquals("LA_FIND", ((com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj) list.getPacks().get(1)).getId());
        // its lock shows its picture at the tile's top right, over the thumbnail
        android.widget.ImageView lock = tiles.getChildAt(1).findViewById(R.id.id_activityLock);
        org.junit.Assert.assertNotNull(lock.getDrawable());
        org.junit.Assert.assertTrue(lock.isShown() && lock.getLeft() >= ((View) lock.getParent()).getWidth() / 2);
        assertSubscriptionOpens(pack, tiles.getChildAt(1));
    }
}
