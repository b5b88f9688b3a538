package com.syvinor.nurseryrhymespro.learning.fragment.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.layout.NavigationManager;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.learning.activity.LearnChildDemoActivity;
import com.syvinor.nurseryrhymespro.learning.activity.LearningPacks;
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj;
import com.syvinor.nurseryrhymespro.model.AppDataStore;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import server.StubServer;

/** Each activity type's demo, as the pack screen (LearnChildDemoActivity) plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DemoFragmentsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        start.AppRunner.installMedia();
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        AppDataStore.getInstance().setmBaseLearningUrl(server.getBaseUrl() + "/learning/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void demosPlayInThePackScreen() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // not downloaded yet: the placeholder demo while the download runs
        assertEquals(DemoTracingFragment.class, demoOf(home, pack("LP_NUM1"), false));
        assertEquals(DemoTracingFragment2.class, demoOf(home, pack("LP_ABC1"), true));
        assertEquals(DemoFreeDrawFragment.class, demoOf(home,
                new Gson().fromJson("{id: LP_FREE, type: FREEDRAW, title: Free, activities: []}", LearnPackObj.class), false));
        assertEquals(DemoMixedGameFragment.class, demoOf(home, findGamePack(), true));
    }

    private Class<?> demoOf(Activity home, LearnPackObj pack, boolean downloaded) throws Exception {
        if (downloaded) {
            for (LearnActivityObj activity : pack.getActivities()) {
                LearningPacks.download(home, server.getBaseUrl(), activity);
            }
        }
        NavigationManager.getInstance().setLearnChildPacksActivity(home, pack, 0, 20195, "");
        Intent intent = shadowOf(home).getNextStartedActivity();
        LearnChildDemoActivity screen = Robolectric.buildActivity(LearnChildDemoActivity.class, intent).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Fragment demo = screen.getSupportFragmentManager().findFragmentById(R.id.demo_container);
        return demo == null ? null : demo.getClass();
    }

    /** The find game alone, first in its pack. */
    private LearnPackObj findGamePack() throws Exception {
        LearnPackObj pack = pack("LP_NUM2");
        pack.getActivities().remove(0);
        return pack;
    }

    private LearnPackObj pack(String packId) throws Exception {
        return LearningPacks.pack(server.getBaseUrl(), packId);
    }
}
