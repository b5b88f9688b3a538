/*
 * Robolectric tests of the video download. Each test sets up storage through ShadowStatFs, runs
 * DownloadVideoTask against a local StubServer and records the names of the DownloadListener
 * methods it calls. The first test checks what lands on disk (the encrypted video, its subtitle
 * and the downloaded list) and then plays the video offline. The second checks the callbacks for a
 * missing file and for a full device.
 */
package com.syvinor.nurseryrhymespro.AsyncTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.VideoPlayerActivity;
import com.syvinor.nurseryrhymespro.fragment.PlayerScreen;
import com.syvinor.nurseryrhymespro.fragment.VideoPlayerFragments;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.PlaybackState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.layout.PlistManager;
import listener.DownloadListener;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DownloadVideoTaskTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aDownloadIsStoredEncryptedWithItsSubtitleAndPlaysOffline() throws Exception {
        PlayerScreen.load(true);
        Context context = RuntimeEnvironment.getApplication();
        // installed on internal storage with 1 GB free, as on a device
        context.getApplicationInfo().sourceDir = "/data/app/base.apk";
        // ShadowStatFs counts 4096-byte blocks: 1 << 20 blocks is 4 GiB in total, and 1 << 18 free
        // and available blocks is 1 GiB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        String videoUrl = AppDataStore.getInstance().getVideoPropertyList("NR_US_01").getmVideoUrl();
        List<String> calls = download("NR_US_01", AppDataStore.getInstance().getmBaseMobileVideoUrl() + videoUrl);
        // The list of calls is the failure message, showing which callback came instead.
        assertTrue(calls.toString(), calls.contains("onDownloaded"));

        // The bytes to compare against, read from the server's data folder relative to the working
        // directory.
        byte[] original = Files.readAllBytes(Paths.get("stubs/server/data/media/NR_US_01.mp4"));
        File stored = new File(PlistManager.getInstance().getOriginalVideoDir(context), videoUrl);
        byte[] encrypted = Files.readAllBytes(stored.toPath());
        assertFalse(java.util.Arrays.equals(original, encrypted));
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        // AES in CTR mode with no padding, using the bytes of VIDEO_KEY as both key and IV. CTR
        // keeps the length, so decrypting the whole stored file must give back the original
        // exactly.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PlistManager.VIDEO_KEY.getBytes(), "AES"),
                new IvParameterSpec(PlistManager.VIDEO_KEY.getBytes()));
        assertArrayEquals(original, cipher.doFinal(encrypted));
        assertFalse(new File(PlistManager.getInstance().getOriginalVideoTempDir(context), videoUrl).exists());
        assertTrue(new File(PlistManager.getInstance().getOriginalVideoDir(context), "NR_US_01.srt").exists());
        assertTrue(AppDataStore.getInstance().getDownloadedVideoList().contains("NR_US_01"));

        // offline, the player plays the stored copy, decrypted on this machine
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi report disconnected, so the player cannot fall back to streaming.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        ActivityController<VideoPlayerActivity> player = PlayerScreen.open("NR_US_01", "NR_US_01", "NR_US_02");
        VideoPlayerFragments fragment = PlayerScreen.fragment(player);
        assertFalse(PlaybackState.getInstance().isStreamingUrl());
        assertFalse(player.get().findViewById(R.id.video_black_layer).isShown());
        String source = fragment.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
        // The source is an HTTP address on the loopback interface. Reading it must return the
        // unencrypted bytes, so the stored file is decrypted on the way out.
        assertTrue(source, source.startsWith("http://127.0.0.1:"));
        try (InputStream in = new URL(source).openStream()) {
            assertArrayEquals(original, in.readAllBytes());
        }
        player.pause().stop().destroy();
    }

    @Test
    public void aMissingVideoOrAFullDeviceEndsTheDownloadWithTheirCallbacks() throws Exception {
        PlayerScreen.load(true);
        Context context = RuntimeEnvironment.getApplication();
        context.getApplicationInfo().sourceDir = "/data/app/base.apk";
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        String base = AppDataStore.getInstance().getmBaseMobileVideoUrl();
        // The file name is still NR_US_02's own, but the URL points at a video the server lacks,
        // which ends in onFileNotFound.
        assertTrue(download("NR_US_02", base + "NR_XX_99.mp4").contains("onFileNotFound"));
        // With zero free and zero available blocks, the same download now fails for lack of space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 0, 0);
        assertTrue(download("NR_US_02", base + "NR_US_02.mp4").contains("onNoSpaceException"));
        // Neither failed attempt adds the video to the downloaded list.
        assertFalse(AppDataStore.getInstance().getDownloadedVideoList().contains("NR_US_02"));
    }

    /** The task set up as CategoryFragment.setDownloadInitiate does it; the listener calls it got. */
    private List<String> download(String videoId, String url) {
        Context context = RuntimeEnvironment.getApplication();
        // A copy-on-write list, so the loop below can read it while the listener appends to it.
        List<String> calls = new CopyOnWriteArrayList<>();
        DownloadVideoTask task = DownloadVideoTask.getInstance();
        // A dynamic proxy implements DownloadListener by recording the name of each called method.
        // The handler's return value is discarded because every method of the interface returns
        // void.
        task.setListener((DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DownloadListener.class}, (proxy, method, args) -> calls.add(method.getName())));
        task.setUrl(url);
        task.setFileDir(PlistManager.getInstance().getOriginalVideoDir(context));
        task.setFileName(AppDataStore.getInstance().getVideoPropertyList(videoId).getmVideoUrl());
        task.setVideoId(videoId);
        task.execute();
        // until a call other than the start and the progress
        for (int i = 0; i < 100 && calls.stream().allMatch(c -> c.equals("onDownloadingStart") || c.equals("OnUpdatingProgressBar")); i++) {
            PlayerScreen.idle(100);
        }
        // If the rounds run out first, the list holds only start and progress calls, and the
        // callers' assertions fail.
        return calls;
    }
}
