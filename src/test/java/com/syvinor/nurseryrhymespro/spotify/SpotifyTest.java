/*
 * Exercises the Spotify music feature of HomeActivity under Robolectric, against a local
 * StubServer that also answers the token swap and the Spotify Web API paths. prepare() readies
 * HomeScreen with the server, resets the playing track position, installs a package named
 * com.spotify.music and opens home. Tests tap the view tagged MUSIC, which starts
 * SpotifyLoginActivity. They then either walk that screen, the parental gate and the SDK's
 * LoginActivity, or skip them with connect(), which hands home a fixed access code as the
 * sign-in's result. Later checks compare SpotifyFragment's list, follow button and token, and the
 * audio controller's player, against the server's own answers read through webApi.
 */
package com.syvinor.nurseryrhymespro.spotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.spotify.android.appremote.api.PlayerApi;
import com.spotify.sdk.android.auth.LoginActivity;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.HomeActivity;
import com.syvinor.nurseryrhymespro.activity.HomeScreen;
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StubServer;
import start.OnScreen;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SpotifyTest {
    private StubServer server;
    private HomeActivity home;

    @Before
    public void prepare() throws Exception {
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        HomeScreen.prepare(server);
        // The position lives on the fragment's companion, so it is set back to 0 before each test
        // to keep one test's track from carrying into the next.
        SpotifyFragment.Companion.setSPOTIFY_PLAYING_TRACK_URI_POS(0);
        // the Spotify app is on the device
        PackageInfo spotify = new PackageInfo();
        spotify.packageName = "com.spotify.music";
        // A bare PackageInfo is enough for a package-manager lookup to find the app. The
        // store-page test deletes it again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(spotify);
        home = HomeScreen.open().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void connectGoesThroughThePromoTheGateAndTheSignInAndStoresTheTokens() throws Exception {
        home.getWindow().getDecorView().findViewWithTag("MUSIC").performClick();
        // A condition that never holds makes runUntil run for its whole limit of 1, just to let
        // posted work happen.
        HomeScreen.runUntil(() -> false, 1);
        Intent loginIntent = shadowOf(home).getNextStartedActivity();
        // The login screen is built from the very Intent home started, so home can later receive a
        // result against that Intent.
        SpotifyLoginActivity login = Robolectric.buildActivity(SpotifyLoginActivity.class, loginIntent).setup().get();
        HomeScreen.runUntil(() -> false, 1);
        // the connect button's art is a plain shape: its word says what it does
        assertTrue(texts(login.findViewById(R.id.id_app_btn)).contains(login.getString(R.string.spotify_connect_btn)));
        // the promo's close button (with its picture), top art, logo, connect button and bottom strip show apart
        assertNotNull(((android.widget.ImageView) login.findViewById(R.id.id_close_btn)).getDrawable());
        OnScreen.assertShownApart(login.findViewById(R.id.id_close_btn), login.findViewById(R.id.id_spotify_top),
                login.findViewById(R.id.id_center_logo), login.findViewById(R.id.id_app_btn), login.findViewById(R.id.id_spotify_bottom));

        tap(login.findViewById(R.id.id_app_btn));
        HomeScreen.runUntil(() -> false, 1);
        // The gate is found by its tag on the login screen's fragment manager, not on home's.
        ParentalControlDialog2 gate = (ParentalControlDialog2) login.getSupportFragmentManager().findFragmentByTag("ParentalControlFragment");
        assertNotNull(gate);
        // the gate as the parent sees it: heading, question, the three answers and close apart
        View g = gate.requireView();
        OnScreen.assertShownApart(g.findViewById(R.id.question), g.findViewById(R.id.question_text), g.findViewById(R.id.option1),
                g.findViewById(R.id.option2), g.findViewById(R.id.option3));
        OnScreen.assertShownApart(g.findViewById(R.id.close_btn), g.findViewById(R.id.question_text), g.findViewById(R.id.option3));
        // answer clicks the option equal to the gate's sum, which lets the login go on to the SDK
        // sign-in.
        answer(gate);
        Intent signInIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signInIntent.getComponent().getClassName());
        // Only create() runs on the SDK's LoginActivity. Its result code and intent are then
        // handed to login by hand, as the system would on finish.
        Activity signIn = Robolectric.buildActivity(LoginActivity.class, signInIntent).create().get();
        shadowOf(login).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        assertTrue(login.isFinishing());
        // A non-empty accessCode extra shows that login passes the sign-in's code back.
        assertFalse(shadowOf(login).getResultIntent().getStringExtra("accessCode").isEmpty());

        // Home receives login's result against the original loginIntent. A stored refresh token
        // shows that the code was exchanged with the server.
        shadowOf(home).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        String key = home.getString(R.string.spotify_refresh_token_key);
        assertTrue(HomeScreen.runUntil(() -> PreferenceData.getInstance().getStringData(key) != null, 10));
        assertNotNull(ReflectionHelpers.getField(fragment(), "mAccessToken"));
    }

    @Test
    public void withoutTheSpotifyAppTheButtonThatSaysOpenSpotifyOpensItsStorePage() throws Exception {
        // Removing the package installed in prepare makes the Spotify app look absent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.spotify.music");
        home.getWindow().getDecorView().findViewWithTag("MUSIC").performClick();
        HomeScreen.runUntil(() -> false, 1);
        SpotifyLoginActivity login = Robolectric.buildActivity(SpotifyLoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        HomeScreen.runUntil(() -> false, 1);
        tap(login.findViewById(R.id.id_app_btn));
        HomeScreen.runUntil(() -> false, 1);
        answer((ParentalControlDialog2) login.getSupportFragmentManager().findFragmentByTag("ParentalControlFragment"));
        HomeScreen.runUntil(() -> false, 1);
        androidx.fragment.app.DialogFragment ask = (androidx.fragment.app.DialogFragment) login.getSupportFragmentManager().findFragmentByTag("Dialog");
        // The dialog's second button is a group; texts() lists its own texts first, so index 0 is
        // its label.
        ViewGroup open = ask.requireView().findViewById(R.id.txt_activeinternet_connectnow_button2);
        assertEquals(login.getString(R.string.spotify_open_app), texts(open).get(0));
        open.performClick();
        // With no Spotify app, the button starts a market: URL for the Spotify package.
        assertEquals("market://details?id=com.spotify.music", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void thePromosCloseButtonLeavesTheSignIn() throws Exception {
        home.getWindow().getDecorView().findViewWithTag("MUSIC").performClick();
        HomeScreen.runUntil(() -> false, 1);
        SpotifyLoginActivity login = Robolectric.buildActivity(SpotifyLoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        HomeScreen.runUntil(() -> false, 1);
        // The close button finishes login by itself, with no gate shown.
        login.findViewById(R.id.id_close_btn).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void thePlaylistIsListedFromTheWebApiPageByPage() throws Exception {
        connect();
        SpotifyFragment fragment = fragment();
        // Expected values come from the server's own answer, so nothing about the playlist is
        // hard-coded here.
        JSONObject playlist = webApi("/v1/playlists/kidsplaylist01");
        assertTrue(texts(fragment.requireView().findViewById(R.id.album_title)).contains(playlist.getString("name")));
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler);
        JSONArray page = playlist.getJSONObject("tracks").getJSONArray("items");
        // the playlist is longer than its first page: every page is listed and counted
        int total = playlist.getJSONObject("tracks").getInt("total");
        // Guards the point of the test: if the first page held every track, paging would go
        // unchecked.
        assertTrue(total > page.length());
        // The adapter's count can reach total only after every further page has been fetched.
        assertTrue(HomeScreen.runUntil(() -> list.getAdapter().getItemCount() == total, 10));
        // the header, its minimize and close buttons, the first track and the music bar under the list show apart
        HomeScreen.runUntil(() -> false, 1);
        View header = fragment.requireView();
        OnScreen.assertShownApart(header.findViewById(R.id.album_image_view), header.findViewById(R.id.album_title),
                header.findViewById(R.id.album_songs_count), header.findViewById(R.id.btn_follow), header.findViewById(R.id.id_minimize_btn),
                header.findViewById(R.id.id_close_btn), list.getChildAt(0), home.findViewById(R.id.spotify_audio_container));
        // The count line formats the track total, then the follower total, through
        // spotify_songs_followers.
        assertEquals(String.format(home.getString(R.string.spotify_songs_followers), total, playlist.getJSONObject("followers").getInt("total")),
                ((TextView) fragment.requireView().findViewById(R.id.album_songs_count)).getText().toString());
        // The list is measured and laid out by hand at 1280 by 800 pixels, the configured mdpi
        // screen, so rows are bound and their view holders exist.
        list.measure(0, 0);
        list.layout(0, 0, 1280, 800);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals(page.getJSONObject(0).getJSONObject("track").getString("name"), first.getText().toString());
        // the name sits in the title area that the adapter sizes to the row
        assertEquals(R.id.id_title_lyt, ((View) first.getParent()).getId());
        assertNotNull(((android.widget.ImageView) fragment.requireView().findViewById(R.id.album_image_view)).getDrawable());
    }

    @Test
    public void followIsRecordedByTheWebApi() throws Exception {
        connect();
        SpotifyFragment fragment = fragment();
        TextView follow = fragment.requireView().findViewById(R.id.btn_follow);
        assertEquals(home.getString(R.string.spotify_follow), follow.getText().toString());
        follow.performClick();
        // The label turns to Following once the follow request succeeds; the wait's limit is 10.
        assertTrue(HomeScreen.runUntil(() -> follow.getText().toString().equals(home.getString(R.string.spotify_following)), 10));
        String user = webApi("/v1/me").getString("id");
        // The server is asked about the user id from /v1/me, and its one-element array answer is
        // compared as raw text.
        assertEquals("[true]", webApiText("/v1/playlists/kidsplaylist01/followers/contains?ids=" + user));
    }

    @Test
    public void aTrackTapPlaysOnTheSpotifyPlayerAndLeavingPauses() throws Exception {
        connect();
        SpotifyAudioController controller = (SpotifyAudioController) home.getSupportFragmentManager().findFragmentByTag(SpotifyAudioController.Companion.getTAG());
        // The app remote is null until the controller has connected, so the test waits for it.
        assertTrue(HomeScreen.runUntil(() -> controller.getSpotifyAppRemote() != null, 5));
        PlayerApi player = controller.getSpotifyAppRemote().getPlayerApi();
        RecyclerView list = fragment().requireView().findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1280, 800);
        SystemClock.sleep(200);
        // Position 1 is the second row, so the player should get the playlist's context URI and
        // track index 1.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("spotify:playlist:kidsplaylist01", player.getContextUri());
        assertEquals(1, player.getTrackIndex());
        assertTrue(controller.isPlayerStatePlaying());

        // The controller view's first child is taken as the play/pause button; two clicks toggle
        // it off and back on.
        View playPause = ((android.view.ViewGroup) controller.requireView()).getChildAt(0);
        playPause.performClick();
        assertFalse(controller.isPlayerStatePlaying());
        playPause.performClick();
        assertTrue(controller.isPlayerStatePlaying());

        // leaving for the videos asks to pause the music first
        home.getWindow().getDecorView().findViewWithTag("VIDEO").performClick();
        HomeScreen.runUntil(() -> false, 1);
        androidx.fragment.app.DialogFragment ask = (androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Dialog");
        assertTrue(texts(ask.requireView()).contains(home.getString(R.string.pause_spotify_msg)));
        // The music keeps playing while the question is open.
        assertTrue(controller.isPlayerStatePlaying());
        // the button that says Pause pauses and goes on
        ViewGroup pause = ask.requireView().findViewById(R.id.txt_activeinternet_connectnow_button2);
        assertEquals(home.getString(R.string.pause_spotify_positive_cap), texts(pause).get(0));
        // Pausing also goes on to CategoryActivity, compared by class name.
        pause.performClick();
        assertFalse(controller.isPlayerStatePlaying());
        assertEquals("com.syvinor.nurseryrhymespro.activity.CategoryActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reopeningRefreshesTheTokenWithTheStoredRefreshToken() throws Exception {
        connect();
        SpotifyFragment fragment = fragment();
        // The token is read by field name through reflection, as it was in the first test.
        String before = ReflectionHelpers.getField(fragment, "mAccessToken");
        // the playlist is collapsed with the back key, then the music icon is tapped again
        home.onBackPressed();
        home.getWindow().getDecorView().findViewWithTag("MUSIC").performClick();
        // The refresh runs in the background, so the test waits up to 10 for the fragment's access
        // token to change.
        assertTrue(HomeScreen.runUntil(() -> !before.equals(ReflectionHelpers.getField(fragment, "mAccessToken")), 10));
        assertNotEquals(before, ReflectionHelpers.getField(fragment, "mAccessToken"));
    }

    /** The sign-in's answer handed to the home screen, as the login screen returns it. */
    private void connect() throws Exception {
        home.getWindow().getDecorView().findViewWithTag("MUSIC").performClick();
        HomeScreen.runUntil(() -> false, 1);
        Intent loginIntent = shadowOf(home).getNextStartedActivity();
        // The code's value is fixed; home exchanges it with the server exactly as it would a real
        // one.
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, new Intent().putExtra("accessCode", "code-from-sign-in"));
        // connect returns only once the fragment is added, its list has an adapter and the follow
        // button shows text, all within a limit of 10.
        assertTrue(HomeScreen.runUntil(() -> fragment() != null && fragment().isAdded()
                && ((RecyclerView) fragment().requireView().findViewById(R.id.recycler)).getAdapter() != null
                && ((TextView) fragment().requireView().findViewById(R.id.btn_follow)).getText().length() > 0, 10));
    }

    /** Every text shown in the view and its children. */
    private static java.util.List<String> texts(View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Depth-first, with a view's own text before its children's, so index 0 is the first
        // TextView in tree order.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private SpotifyFragment fragment() {
        // Null until home has added the fragment under this tag.
        return (SpotifyFragment) home.getSupportFragmentManager().findFragmentByTag("SpotifyFragment");
    }

    /** A touch on a CustomButtonView, which answers the release. */
    private static void tap(View view) {
        // Both events share one down time. The release comes 50 ms later, at point (1, 1) of the
        // view, inside its bounds.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void answer(ParentalControlDialog2 gate) {
        // totValue holds the expected answer. It is turned into text to match an option's label: 7
        // becomes "7".
        String sum = String.valueOf((int) ReflectionHelpers.getField(gate, "totValue"));
        for (int id : new int[]{R.id.option1, R.id.option2, R.id.option3}) {
            TextView option = gate.requireView().findViewById(id);
            if (option.getText().toString().equals(sum)) {
                option.performClick();
                return;
            }
        }
        // Fails the test when none of the three options shows the sum.
        throw new AssertionError("no option " + sum);
    }

    /** Asks the Web API stand-in, with a token of its own from the token swap. */
    private String webApiText(String path) throws Exception {
        // The swap's JSON answer supplies an access_token, which is sent as a Bearer token on the
        // Web API path.
        String swap = server.getBaseUrl() + "/api.example/kidsong/SpotifyWebAPI/proapicall.php?requestFor=android&code=test";
        String token = new JSONObject(read((HttpURLConnection) new URL(swap).openConnection())).getString("access_token");
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "/spotify-api.example" + path).openConnection();
        http.setRequestProperty("Authorization", "Bearer " + token);
        return read(http);
    }

    private JSONObject webApi(String path) throws Exception {
        return new JSONObject(webApiText(path));
    }

    private static String read(HttpURLConnection http) throws Exception {
        // try-with-resources closes the stream, and the whole body is read and decoded as UTF-8.
        // For an error status, getInputStream throws, which fails the test.
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
