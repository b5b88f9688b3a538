/*
 * Checks that when the stub server's config names a newer current app version, starting the app
 * ends on the force-update screen. The server that StartChainTest's setup started serves the
 * unedited data, so the test copies the stub data folder to a temporary folder, raises the version
 * in the copy's plist.json and starts a new server on that copy. It then taps through the welcome
 * screen and the first visit's language choice, and checks the update screen's views.
 */
package com.syvinor.nurseryrhymespro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import server.StubServer;
import start.AppRunner;
import start.OnScreen;

/** From the start. */
public class UpdateCheckTest extends StartChainTest {

    @Test
    public void newerAppVersionOpensTheUpdateScreen() throws Exception {
        // The field is reassigned below, so the base class's @After stops the new server rather
        // than this one.
        server.stop();
        Path data = Files.createTempDirectory("stub-data");
        try (Stream<Path> files = Files.walk(Paths.get("stubs", "server", "data"))) {
            // Files.walk gives each folder before what it holds, so every folder exists before a
            // file is copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(Paths.get("stubs", "server", "data").relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        Path plist = data.resolve("plist.json");
        // The replacement is literal: it changes plist.json only if the key, its spacing and the
        // quoted 1 match exactly.
        Files.writeString(plist, Files.readString(plist).replace("\"CurrentAppVersion\": \"1\"", "\"CurrentAppVersion\": \"2\""));
        server = StubServer.start(0, data);
        // The app takes the base URL from this property, so it must name the new server before the
        // app starts.
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        AppRunner app = start(AppRunner.launcher());
        assertTrue(app.tap("text:Start Watching"));
        app.run(30);
        // the update check follows the first visit's language choice
        assertTrue(app.tap("text:OK"));
        app.run(30);
        assertEquals(ForceUpdateActivity.class, app.top().getClass());
        // the header picture, the title, the message's box and both buttons show apart
        assertNotNull(((android.widget.ImageView) app.find("id/forceupdate_topheadertext")).getDrawable());
        OnScreen.assertShownApart(app.find("id/forceupdate_topheadertext"), app.find("id/forceupdate_titleText"),
                app.find("id/forceupdate_textlayout"), app.find("id/forceupdate_lite"), app.find("id/forceupdate_premium"));
    }
}
