/*
 * Tests the parent-side learning packs screen and the download service's handling of a partial
 * file. The first test opens the pack list and taps the first pack. As a subscribed user it
 * presses download all, runs each queued bulk download by hand, checks both activity folders, then
 * deletes one through its confirm dialog. The second test leaves half of an activity's zip on disk
 * and serves the whole zip from a JDK HTTP server that sends no length. It then checks that the
 * service still unpacks the zip's last entry. setUp prepares the stub server, learning URL,
 * storage and install path the pack tests also use, plus the english-us theme and the subscribed
 * flag.
 */
package com.syvinor.nurseryrhymespro.learning.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig;
import com.syvinor.nurseryrhymespro.learning.model.DownloadObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj;
import com.syvinor.nurseryrhymespro.learning.service.FileDownloadService;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** Settings → learning packs: the pack list, a pack's activities, download all (paid user) and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LearnParentActivityTest {
    /**
     * A fresh server per test, stopped in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        AppDataStore.getInstance().setmBaseLearningUrl(server.getBaseUrl() + "/learning/");
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = "/data/app/base.apk";
        // 1,048,576 blocks in all, 262,144 of them free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        // the theme of the language chosen on first run, as the config step sets it
        com.syvinor.nurseryrhymespro.model.LanguageVO.getInstance().initTheme(RuntimeEnvironment.getApplication(), "english-us");
        // a paid user (set here, in the test): only they may download all
        PreferenceData.getInstance().setBooleanData("subscribeUserKey", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search for a TextView whose text equals the given string; it clicks that view,
     * or its parent when the view's own performClick returns false. If neither click is handled,
     * the search goes on with later views, and false means no matching view took a click.
     */
    static boolean clickText(View view, String text) {
        // contentEquals compares characters against any CharSequence, so styled text matches by
        // its letters alone.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view.performClick() || ((View) view.getParent()).performClick();
        }
        // Children are tried in index order, and the first handled click stops the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void parentPacksListDownloadAllAndDelete() throws Exception {
        ActivityController<LearnParentActivity> controller = Robolectric.buildActivity(LearnParentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LearnParentActivity.class)).setup();
        LearnChildDemoActivityTest.run(3);
        LearnParentActivity activity = controller.get();
        RecyclerView groups = activity.findViewById(R.id.recycler);
        // Six pack groups, as on the learning home.
        assertEquals(6, groups.getAdapter().getItemCount());
        // the first pack (Letters A and B) opens its activities
        ((RecyclerView) groups.getChildAt(0).findViewById(R.id.nestedRecyclerView)).getChildAt(0).performClick();
        LearnChildDemoActivityTest.run(3);
        RecyclerView acts = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.recycler);
        assertEquals(2, acts.getAdapter().getItemCount());
        // The download-all button is visible because setUp stored the subscribed flag.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_layout).getVisibility());
        // as the user sees them: back, download all and each activity's download icon, apart
        View back = activity.findViewById(R.id.header).findViewById(R.id.back_btn);
        start.OnScreen.assertShownApart(back, activity.findViewById(R.id.download_layout),
                acts.getChildAt(0).findViewById(R.id.download_icon), acts.getChildAt(1).findViewById(R.id.download_icon));
        activity.findViewById(R.id.download_layout).performClick();
        Intent service;
        // Drains every recorded service start until none is left; only ACTION_ADD_QUEUES intents
        // are run, and any other start is taken off and dropped.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (FileDownloadService.ACTION_ADD_QUEUES.equals(service.getAction())) {
                Robolectric.buildService(FileDownloadService.class, service).create().startCommand(0, 1);
            }
        }
        // Eight seconds of looper time for both downloads and unpacking.
        LearnChildDemoActivityTest.run(8);
        File dir = LearnActivityConfig.Companion.getLearningDir(activity);
        assertTrue(new File(dir, "LA_A").isDirectory());
        assertTrue(new File(dir, "LA_B").isDirectory());
        // After the downloads, each row shows a delete button, and these must lie apart from back.
        start.OnScreen.assertShownApart(back, acts.getChildAt(0).findViewById(R.id.delete_btn), acts.getChildAt(1).findViewById(R.id.delete_btn));
        // delete asks first, then removes the activity's folder
        acts.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        LearnChildDemoActivityTest.run(1);
        // The latest dialog is the confirm dialog opened by the delete tap.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The confirm button is found by its label from R.string.delete_activity_button anywhere
        // in the dialog's decor view.
        assertTrue(clickText(dialog.getWindow().getDecorView(), activity.getString(R.string.delete_activity_button)));
        LearnChildDemoActivityTest.run(3);
        // Only the deleted activity's folder is gone; the other stays.
        assertFalse(new File(dir, "LA_A").exists());
        assertTrue(new File(dir, "LA_B").isDirectory());
    }

    /**
     * A server that gives no length (HEAD says 0, GET is chunked): the half zip left from an
     * earlier try is fetched again and unpacked, not taken for the whole file.
     */
    @Test
    public void withoutALengthALeftoverPartIsFetchedAgain() throws Exception {
        // First activity of pack LP_ABC1; getDefActivityObj gives it a download object under the
        // learning directory and the server's learning URL.
        LearnActivityObj act = LearningPacks.pack(server.getBaseUrl(), "LP_ABC1").getActivities().get(0);
        DownloadObj obj = PackUtil.Companion.getDefActivityObj(RuntimeEnvironment.getApplication(),
                LearnActivityConfig.Companion.getLearningDir(RuntimeEnvironment.getApplication()).getAbsolutePath(),
                server.getBaseUrl() + "/learning/", act, act.getParentId()).getDownloadObj();
        byte[] zip;
        // The whole zip is fetched once from the stub; it is both the body the no-length server
        // sends and the reference for the last entry.
        try (InputStream in = new URL(obj.getUrl()).openStream()) {
            zip = in.readAllBytes();
        }
        String name = obj.getUrl().substring(obj.getUrl().lastIndexOf('/') + 1);
        new File(obj.getFilePath()).mkdirs();
        // Writes the first zip.length / 2 bytes, rounded down for an odd length, as the half file
        // left from an earlier try.
        Files.write(new File(obj.getFilePath(), name).toPath(), Arrays.copyOf(zip, zip.length / 2));
        // Port 0 lets the system pick a free port, read back through getAddress when the URL is
        // built.
        HttpServer noLength = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noLength.createContext("/", exchange -> {
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // In the JDK server, a length of -1 sends no body, used for HEAD; 0 sends a chunked
            // body of any length, used for GET with the whole zip.
            exchange.sendResponseHeaders(200, head ? -1 : 0);
            if (!head) exchange.getResponseBody().write(zip);
            exchange.close();
        });
        noLength.start();
        try {
            // Only host and port change; the file name stays, so the leftover still matches the
            // download.
            obj.setUrl("http://127.0.0.1:" + noLength.getAddress().getPort() + "/" + name);
            // The same bulk action the download-all path uses, with a one-item ArrayList under
            // "download_obj".
            Intent add = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.class)
                    .setAction(FileDownloadService.ACTION_ADD_QUEUES).putExtra("download_obj", new ArrayList<>(List.of(obj)));
            Robolectric.buildService(FileDownloadService.class, add).create().startCommand(0, 1);
            LearnChildDemoActivityTest.run(4);
            // all of it: the zip's last entry too
            String last = null;
            // Walks the in-memory zip to take the name of its last entry; that entry must exist
            // unpacked under the download path.
            try (java.util.zip.ZipInputStream entries = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
                for (java.util.zip.ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
                    last = entry.getName();
                }
            }
            assertTrue(last, new File(obj.getFilePath(), last).exists());
        } finally {
            // stop(0) shuts the server down with no delay, in finally so it also stops when an
            // assertion fails.
            noLength.stop(0);
        }
    }
}
