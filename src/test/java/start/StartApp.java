package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import server.StubServer;

/**
 * The start command (README "Start"), not a test: surefire leaves it out unless it is named
 * (`mvn -B test -Dtest=StartApp`). It starts the stub server, points the app at it, launches the
 * manifest's launcher activity with the real AppController, and lets the app run its own chain
 * (AppRunner): it prints each screen's activity and visible texts and saves a PNG of the last screen.
 * Options (system properties): start.uri — a deep link to launch with; start.taps — after the chain
 * settles, views to tap one after the other, each an id name ("id/button_access"), a visible text
 * ("text:Explore Free Trial") or a point of the screen ("at:790x290"); start.seconds — the clock time to run after each step (default 30);
 * start.log=true — print the app's log; start.png — where to save the last screen (target/start.png);
 * start.apps — packages installed beside the app (e.g. com.spotify.music). The device has free storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        System.out.println("stub server: " + server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        long seconds = Long.parseLong(System.getProperty("start.seconds", "30"));
        // internal storage with free space, as on a phone (Robolectric reports none)
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = "/data/app/base.apk";
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        for (String name : System.getProperty("start.apps", "").split(",")) {
            if (!name.trim().isEmpty()) {
                PackageInfo installed = new PackageInfo();
                installed.packageName = name.trim();
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
            }
        }
        Intent launch = AppRunner.launcher();
        String uri = System.getProperty("start.uri", "");
        if (!uri.isEmpty()) {
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        AppRunner app = new AppRunner(true).open(launch).run(seconds);
        String taps = System.getProperty("start.taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            if (app.tap(tap.trim())) {
                app.run(seconds);
            }
        }
        app.save(new File(System.getProperty("start.png", "target/start.png")));
    }
}
