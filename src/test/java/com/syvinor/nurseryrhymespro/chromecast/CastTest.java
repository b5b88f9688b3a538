package com.syvinor.nurseryrhymespro.chromecast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.syvinor.nurseryrhymespro.AsyncTask.StartEncryption;
import com.syvinor.nurseryrhymespro.fragment.PlayerScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import app.layout.PlistManager;

/**
 * No Chromecast device runs here: casting reaches the code's own boundary, the options the
 * manifest registers and LocalHTTPServer, which serves a stored video decrypted to the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @Test
    public void castOptionsAreRegisteredAndTheStoredVideoIsServedDecrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String provider = info.metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        assertEquals(CastOptionsProvider.class.getName(), provider);
        assertEquals("CC1AD845", new CastOptionsProvider().getCastOptions(context).getReceiverApplicationId());

        // a stored video, encrypted by StartEncryption as the app does after a download
        byte[] original = Files.readAllBytes(Paths.get("stubs/server/data/media/NR_US_02.mp4"));
        File plain = new File(PlistManager.getInstance().getOriginalVideoTempDir(context), "NR_US_02.mp4");
        Files.write(plain.toPath(), original);
        File stored = new File(PlistManager.getInstance().getOriginalVideoDir(context), "NR_US_02.mp4");
        new StartEncryption(plain, stored).execute();
        for (int i = 0; i < 50 && plain.exists(); i++) {
            PlayerScreen.idle(100);
        }
        assertEquals(original.length, stored.length());

        // the receiver fetches it from this machine's address, as VideoPlayerFragments hands it over
        LocalHTTPServer server = new LocalHTTPServer("0.0.0.0");
        server.start();
        try {
            String url = server.getUrl(stored.getAbsolutePath(), PlistManager.VIDEO_KEY, PlistManager.VIDEO_KEY);
            try (InputStream in = new URL(url).openStream()) {
                assertArrayEquals(original, in.readAllBytes());
            }
            // a receiver resuming part way asks for a range
            HttpURLConnection range = (HttpURLConnection) new URL(url).openConnection();
            range.setRequestProperty("Range", "bytes=1000-");
            assertEquals(206, range.getResponseCode());
            try (InputStream in = range.getInputStream()) {
                assertArrayEquals(Arrays.copyOfRange(original, 1000, original.length), in.readAllBytes());
            }
            // any other file of the app, by its own path or through the videos folder, is refused
            File other = new File(context.getFilesDir(), "other.mp4");
            Files.write(other.toPath(), original);
            for (String path : new String[]{other.getAbsolutePath(), stored.getParent() + "/../other.mp4"}) {
                try (InputStream in = new URL(server.getUrl(path, PlistManager.VIDEO_KEY, PlistManager.VIDEO_KEY)).openStream()) {
                    fail("served " + path + ": " + in.readAllBytes().length + " bytes");
                } catch (IOException refused) {
                    // the connection closes without an answer
                }
            }
        } finally {
            server.stop();
        }
    }
}
