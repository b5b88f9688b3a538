package migration;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.CbTestSupport;
import com.syvinor.nurseryrhymespro.learning.activity.LearnChildDemoActivity;
import com.syvinor.nurseryrhymespro.learning.activity.LearningPacks;
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig;
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj;
import com.syvinor.nurseryrhymespro.learning.fragment.PackListFragment;
import com.syvinor.nurseryrhymespro.model.AppDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import app.layout.PlistManager;
import server.StubServer;

/** An install from before the learning packs: its card games, stored in the old layout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PackMigrationLoaderTest {

    @Test
    public void packMigrationLoaderMovesAnOldGamePackWhereItsLearningPackFindsIt() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        try {
            Context app = RuntimeEnvironment.getApplication();
            app.getApplicationInfo().sourceDir = "/data/app/base.apk";
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
            AppDataStore.getInstance().setmBaseLearningUrl(server.getBaseUrl() + "/learning/");
            // the old install: its config plist (Game → GamePacks → "memorycards") and the pack's files in GamePacks/memorycards
            CbTestSupport.loadPlist(server);
            LearnPackObj mixed = LearningPacks.pack(server.getBaseUrl(), "LP_MIX1");
            LearnActivityObj cards = mixed.getActivities().get(1);
            LearningPacks.download(app, server.getBaseUrl(), cards);
            File old = new File(PlistManager.getInstance().getGameDir(app), "memorycards");
            assertTrue(LearningPacks.folder(app, cards).renameTo(old));

            // as the learning home's loader 200 runs it (the test runs it alone: the home's pack sizing deletes a game folder it finds half copied)
            new PackMigrationLoader(app).loadInBackground();
            assertTrue(new File(LearnActivityConfig.getLearningDir(app), "LM_GAME1/Images").isDirectory() && !old.getParentFile().exists());
            // the mixed pack's screen lists the card games' levels ready to play, not a download
            Intent intent = new Intent(app, LearnChildDemoActivity.class).putExtra("learn_pack_obj", mixed).putExtra("screenType", "fn_learning");
            LearnChildDemoActivity screen = Robolectric.buildActivity(LearnChildDemoActivity.class, intent).setup().get();
            CbTestSupport.runUntil(() -> false, 5);
            PackListFragment list = (PackListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.thumb_container);
            assertTrue(list.getPacks().stream().anyMatch(o -> o instanceof LActGameObj));
        } finally {
            server.stop();
        }
    }
}
