package com.syvinor.nurseryrhymespro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.Player;
import com.syvinor.nurseryrhymespro.activity.VideoPlayerActivity;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountDatabase;
import com.syvinor.nurseryrhymespro.roomdb.watchCountDb.WatchCountObject;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.WatchCountUpdater;
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import app.layout.PlistManager;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class WatchCountTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        // a new process: Robolectric closes the databases after each test, Room's singleton stays
        Field instance = WatchCountDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPlayIsCountedUploadedAndRanked() throws Exception {
        PlayerScreen.load(true);
        int before = viewCount("NR_US_06");
        ActivityController<VideoPlayerActivity> player = PlayerScreen.open("NR_US_06", "NR_US_05", "NR_US_06");
        VideoPlayerFragments fragment = PlayerScreen.fragment(player);
        // watched for 30 seconds, to the end
        fragment.seekTo(30000);
        VideoPlayerFragmentsTest.playerManager(fragment).onPlayerStateChanged(true, Player.STATE_ENDED);
        for (int i = 0; i < 300 && viewCount("NR_US_06") == before; i++) {
            PlayerScreen.idle(100);
        }
        assertEquals(before + 1, viewCount("NR_US_06"));
        // the play is stored for the upload just after the count (insertData writes the row first): wait for it
        for (int i = 0; i < 300 && !PreferenceData.getInstance().getStringData("LocalStockUpload", "").contains("NR_US_06"); i++) {
            PlayerScreen.idle(100);
        }

        // online, the counts go to the server (reqId 37; AppBaseActivity may already have sent them
        // when the player saw the network); the stored counts are cleared once it takes them
        VolleyRequestManager.getInstance().sendWatchCountToServer();
        for (int i = 0; i < 300 && PreferenceData.getInstance().IsKeyContains("LocalStockUpload"); i++) {
            PlayerScreen.idle(100);
        }
        assertFalse(PreferenceData.getInstance().IsKeyContains("LocalStockUpload"));

        // the next ranking (reqId 38), as ConfigDataActivity asks for it, puts NR_US_06 above NR_US_05 (40 each before)
        VolleyRequestManager.getInstance().StringMostWatchedGetRequest("http://kidsapi.example/kidsong/apirequest.php?", null, 0);
        // an earlier ranking (ConfigDataActivity's, sent while the app loaded) may land first: wait for the new one
        String ranking = null;
        for (int i = 0; i < 300 && !sixAboveFive(ranking); i++) {
            PlayerScreen.idle(100);
            ranking = PlistManager.getInstance().readPlistDataFromFile(RuntimeEnvironment.getApplication(), PlistManager.getInstance().mGlobalRankList);
        }
        assertTrue(ranking, sixAboveFive(ranking));
    }

    /**
     * A play changes only the local part of the video's rank score, its share of all local views:
     * 1 of 4 (25) becomes 2 of 5 (40); the rest (125 here) stays.
     */
    @Test
    public void aPlayChangesOnlyTheLocalPartOfTheRankScore() throws Exception {
        Thread play = new Thread(() -> {
            for (String[] row : new String[][]{{"NR_US_05", "3"}, {"NR_US_06", "1"}}) {
                WatchCountObject count = new WatchCountObject();
                count.setVideoId(row[0]);
                count.setViewCount(Integer.parseInt(row[1]));
                WatchCountDatabase.getINSTANCE().daoWatchCount().insertOnlySingleVideo(count);
            }
            AppDataStore.getInstance().mRankAndLocalWatchCount.put("NR_US_06", 150f);
            WatchCountUpdater.insertData("NR_US_06", 30, 1);
        });
        play.start();
        play.join();
        for (int i = 0; i < 100 && AppDataStore.getInstance().mRankAndLocalWatchCount.get("NR_US_06") == 150f; i++) {
            PlayerScreen.idle(100);
        }
        assertEquals(165f, AppDataStore.getInstance().mRankAndLocalWatchCount.get("NR_US_06"), 0.01f);
    }

    private static boolean sixAboveFive(String ranking) throws Exception {
        if (ranking == null) return false;
        JSONArray ranks = new JSONObject(ranking).getJSONObject("videoWatchDetails").getJSONArray(PlayerScreen.LANGUAGE);
        int rank5 = 0, rank6 = 0;
        for (int i = 0; i < ranks.length(); i++) {
            JSONObject item = ranks.getJSONObject(i);
            if (item.getString("videoId").equals("NR_US_05")) rank5 = item.getInt("rank");
            if (item.getString("videoId").equals("NR_US_06")) rank6 = item.getInt("rank");
        }
        return rank6 < rank5;
    }

    /** Room refuses the main thread, so the count is read on another one. */
    private static int viewCount(String videoId) throws Exception {
        int[] count = {0};
        Thread reader = new Thread(() -> {
            WatchCountObject row = WatchCountDatabase.getINSTANCE().daoWatchCount().fetchVideoById(videoId);
            count[0] = row == null ? 0 : row.getViewCount();
        });
        reader.start();
        reader.join();
        return count[0];
    }
}
