/*
 * Feeds push messages to FcmService the way FCM hands them over, as a RemoteMessage built from a
 * Bundle. It then inspects what the service posts to the notification manager and writes to the
 * catalogue. Each test starts a stub server over a data folder, loads the app config from it with
 * ConfigLoad, then delivers one push. The tests cover a plain notification with a picture and a
 * tap intent, a push whose aps payload adds a new video to the plist, and a push for a video
 * missing from the loaded catalogue, which must be fetched from the server before the notification
 * is posted.
 */
package com.syvinor.nurseryrhymespro.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvinor.nurseryrhymespro.ConfigLoad;
import com.syvinor.nurseryrhymespro.activity.SplashActivity;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.utility.CategoryRepository;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import app.layout.PlistManager;
import server.StubServer;

/** Pushes delivered as Android delivers them: FcmService gets the RemoteMessage of the payload. */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {
    /**
     * Set by startServer and stopped after each test; a test that restarts the server replaces the
     * value here.
     */
    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Android has no image content handlers: URLConnection.getContent() hands back the stream of
     * an image, where the JDK under Robolectric would build an AWT image source.
     */
    @BeforeClass
    public static void streamContentAsOnAndroid() {
        try {
            // Only image types get a handler; returning null for the rest leaves the JDK's default
            // content handling in place.
            URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            } : null);
        } catch (Error alreadySet) {
            // one factory per JVM: set by an earlier test class
        }
    }

    private void startServer(Path dataDir) throws Exception {
        server = StubServer.start(0, dataDir);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
    }

    /** The data extras of a push, plus its notification part under FCM's own keys. */
    private static RemoteMessage push(String title, String body, String imageUrl, String... data) {
        Bundle bundle = new Bundle();
        // data holds key and value in turn, so an odd count would read past the end at data[i +
        // 1].
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        // These gcm.n.* keys form the notification part that RemoteMessage exposes through
        // getNotification, while the pairs above stay plain data.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        bundle.putString("gcm.n.image", imageUrl);
        return new RemoteMessage(bundle);
    }

    private static void deliver(RemoteMessage message) {
        // create() runs the service's onCreate, and then the message is handed over directly on
        // the test thread.
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(message);
    }

    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Lists every notification posted so far, as the shadow recorded them; Robolectric starts
        // each test with none.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void pushWithTitleBodyAndImageBecomesANotification() throws Exception {
        startServer(Paths.get("stubs", "server", "data"));
        // Loads the catalogue from the server just started, before the push arrives.
        ConfigLoad.run();

        deliver(push("Bedtime", "Sing along tonight", server.getBaseUrl() + "/media/thumbs/NR_US_01.png",
                "videoid", "NR_US_01", "popuptitle", "Rhyme Time"));

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Bedtime", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sing along tonight", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // The content intent's saved intent shows where a tap leads and which data extras it
        // carries over.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("NR_US_01", tap.getStringExtra("videoid"));
        assertEquals("Rhyme Time", tap.getStringExtra("popuptitle"));
    }

    @Test
    public void pushWithNewVideoDetailsAddsThemToThePlist() throws Exception {
        startServer(Paths.get("stubs", "server", "data"));
        ConfigLoad.run();
        String aps = "{\"alert\":{\"title\":\"A new rhyme\",\"body\":\"Watch it now\",\"newvideodetails\":[{\"VideoId\":\"NR_US_07\","
                + "\"DisplayName\":\"Old MacDonald\",\"ThumbnailName\":\"NR_US_07.png\",\"VideoCategoryName\":\"Animals\","
                + "\"CategoriesId\":\"Animals\",\"SearchTags\":\"farm\",\"VideoSizes\":\"1.0,2.0,4.0\",\"SubtitleUrl\":\"NR_US_07.srt\","
                + "\"VideoLanguage\":\"english-us\"}]}}";

        deliver(push("A new rhyme", "Watch it now", "", "videoid", "NR_US_07", "popuptitle", "Rhyme Time", "aps", aps));

        // The plist update lands in the background, so the video's key is polled until it is
        // valid.
        assertTrue(ConfigLoad.idleUntil(() -> AppDataStore.getInstance().getVideoPropertyKeyValid("NR_US_07"), 10));
        assertEquals("Old MacDonald", AppDataStore.getInstance().getVideoPropertyList("NR_US_07").getmDisplayName());
        assertTrue(CategoryRepository.INSTANCE.getVideoWithCategory("english-us", "Animals").contains("NR_US_07"));
        String plist = PlistManager.getInstance().readPlistDataFromFile(RuntimeEnvironment.getApplication(), PlistManager.getInstance().mPlistFileName);
        assertTrue(plist.contains("NR_US_07"));
        assertEquals("A new rhyme", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushForAVideoTheCatalogueLacksAsksTheServerThenNotifies() throws Exception {
        // The device's catalogue was loaded before the server gained NR_US_06.
        Path older = Files.createTempDirectory("older-data");
        for (String name : new String[]{"server.json", "learning.json", "spotify.json"}) {
            Files.copy(Paths.get("stubs", "server", "data", name), older.resolve(name));
        }
        // The stored plist.json is read whole and NR_US_06 is removed from each category's
        // english-us listing; categories without that listing are skipped.
        JsonObject plist = JsonParser.parseString(Files.readString(Paths.get("stubs", "server", "data", "plist.json"))).getAsJsonObject();
        for (JsonElement category : plist.getAsJsonArray("CategoriesVideos")) {
            JsonArray videos = category.getAsJsonObject().getAsJsonArray("VideoListing-english-us");
            if (videos != null) {
                // Gson's asList is a view backed by the array, so removeIf edits plist itself.
                videos.asList().removeIf(video -> video.getAsJsonObject().get("VideoId").getAsString().equals("NR_US_06"));
            }
        }
        Files.writeString(older.resolve("plist.json"), plist.toString());
        startServer(older);
        ConfigLoad.run();
        // Stopping this server and starting one over the full data leaves the loaded catalogue
        // without NR_US_06, while the server now has it.
        server.stop();
        startServer(Paths.get("stubs", "server", "data"));
        assertFalse(AppDataStore.getInstance().getVideoPropertyKeyValid("NR_US_06"));

        // The push title New is expected to give way to Counting to Ten in the notification, the
        // name the assertions below look for once the video is fetched.
        deliver(push("New", "", server.getBaseUrl() + "/media/thumbs/NR_US_06.png", "videoid", "NR_US_06", "popuptitle", "Rhyme Time"));

        // The notification may come after deliver returns, so the list is polled.
        assertTrue(ConfigLoad.idleUntil(() -> !posted().isEmpty(), 20));
        assertTrue(AppDataStore.getInstance().getVideoPropertyKeyValid("NR_US_06"));
        Notification notification = posted().get(0);
        assertEquals("Counting to Ten", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("NR_US_06", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("videoid"));
    }
}
