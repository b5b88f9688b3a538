/*
 * Fetches the config answer from StubServer over HTTP and decrypts its fields with EncryptDecrypt,
 * using a different key for each host path. fetch posts a form when one is given and otherwise
 * sends a GET, then returns the whole body. config posts reqId 33 under the host's path and parses
 * the answer as JSON. The test then follows the decrypted zip link back to the same server and
 * reads the zip's first entry as JSON.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import crypto.EncryptDecrypt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The config answer (reqId 33) is encrypted with each asking host's key rule: ConfigDataActivity
 * asks kidsapi.example and decrypts with data + "YOUR_KEY_SUFFIX", BaseUrlUpdater asks api.example
 * and decrypts with data + "YOUR_SECRET_KEY_SUFFIX"; the decrypted zip URL yields the plist.
 */
public class ConfigCipherTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server on a free port, which tearDown stops.
        mServer = StubServer.start(0);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private byte[] fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as its body; with a null
        // form the request stays a GET.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private JsonObject config(String host) throws Exception {
        // The host name is only a path segment on the local server, so both answers come from the
        // same StubServer.
        return JsonParser.parseString(new String(fetch(mServer.getBaseUrl() + "/" + host + "/kidsong/apirequest.php?",
                "reqId=33&version=1.0&newvideoversion=1.0&learningnewversion=1.0"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void configUrlsDecryptWithTheKeyRuleOfTheAskingCode() throws Exception {
        JsonObject baseUrlUpdaterAnswer = config("api.example");
        EncryptDecrypt cipher = new EncryptDecrypt();
        // The key is the answer's "data" string with the suffix appended; a different suffix would
        // not yield the expected URL.
        cipher.SetSecretKey(baseUrlUpdaterAnswer.get("data").getAsString() + "YOUR_SECRET_KEY_SUFFIX");
        // thumb_url must decrypt to the server's own /media/thumbs/ path.
        assertEquals(mServer.getBaseUrl() + "/media/thumbs/", new String(cipher.decrypt(
                baseUrlUpdaterAnswer.getAsJsonObject("information").get("thumb_url").getAsString())));

        JsonObject configAnswer = config("kidsapi.example");
        cipher.SetSecretKey(configAnswer.get("data").getAsString() + "YOUR_KEY_SUFFIX");
        JsonObject list = configAnswer.getAsJsonObject("information").getAsJsonObject("list");
        // The list must carry flag 1 alongside its encrypted zip_info.
        assertEquals(1, list.get("flag").getAsInt());
        String zipUrl = new String(cipher.decrypt(list.get("zip_info").getAsString()));
        // Only the first zip entry is read, and its bytes must parse as a JSON object with a
        // CategoriesVideos key.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fetch(zipUrl, null)))) {
            zip.getNextEntry();
            ByteArrayOutputStream plist = new ByteArrayOutputStream();
            zip.transferTo(plist);
            assertTrue(JsonParser.parseString(plist.toString(StandardCharsets.UTF_8)).getAsJsonObject().has("CategoriesVideos"));
        }
    }
}
