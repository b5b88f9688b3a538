package com.syvinor.nurseryrhymespro.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.LanguageDataHelper;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.CustomAd;
import com.syvinor.nurseryrhymespro.utility.CustomAdHolder;
import com.syvinor.nurseryrhymespro.utility.InAppEventHolder;
import com.syvinor.nurseryrhymespro.utility.PlistDataParser;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.SpotifyDataHolder;
import com.syvinor.nurseryrhymespro.utility.SpotifyMusic;
import com.syvinor.nurseryrhymespro.volley.ServerConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import config.AppConfig;
import server.StubServer;
import state.AppState;

/**
 * Test fixture: what the start chain (splash, config screen, intro video) leaves for the home screen on a
 * later launch, from the bundled plist and the stub server, and the home screen opened as the chain opens it.
 */
public final class HomeScreen {
    private HomeScreen() {
    }

    /** The plist parsed as ConfigDataActivity.ParsePlistData does, with its Spotify entry and first custom ad. */
    public static JSONObject prepare(StubServer server) throws Exception {
        // this test's own preferences, and no state left by an earlier test
        ReflectionHelpers.setStaticField(PreferenceData.class, "mInstance", null);
        AppConfig.PaidSubscriptionIsAvailable = false;
        // the server time that the chain reads from the time server
        try (InputStream in = new java.net.URL(server.getBaseUrl() + "/timeserver.example/kidsong/date.php?type=2").openStream()) {
            AppConfig.mCurrentTimeStamp = Long.parseLong(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
        }
        AppState.DeepLinkInAppEventNeedToShow = false;
        ServerConfig.getInstance().getLatest_Video().clear();
        InAppEventHolder.INSTANCE.setInAppEventDetails(null);
        CustomAdHolder.INSTANCE.setCustomadDetails(null);
        PreferenceData prefs = PreferenceData.getInstance();
        prefs.setData("AppFirstOpened", 1);
        prefs.setData("parental_control", 1);
        prefs.setBooleanData("app_launch_first_time", true);
        prefs.setBooleanData("choose_video_lag_home", true);
        prefs.setBooleanData("WhatsNewVideoShown", true);
        prefs.setBooleanData("HomeFirstTime", false);
        ActiveUserType.setLanguage("english-us");

        String plist;
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.config_config)) {
            plist = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        AppDataStore.getInstance().setPlistData(new PlistDataParser().getData(plist));
        AppDataStore.getInstance().setmBaseThumbnailUrl(server.getBaseUrl() + "/media/thumbs/");
        AppDataStore.getInstance().setmBaseLearningUrl(server.getBaseUrl() + "/learning/");
        LanguageDataHelper.getInstance().ResetCategories(ActiveUserType.getLanguage());
        JSONObject json = new JSONObject(plist);
        SpotifyDataHolder.INSTANCE.setSpotifyData(
                new Gson().fromJson(json.getJSONArray("SpotifyMusic-Android").get(0).toString(), SpotifyMusic.class));
        JSONArray ads = json.getJSONArray("CustomAdsPopup-Android");
        CustomAd ad = new Gson().fromJson(ads.get(0).toString(), CustomAd.class);
        ad.setImageName(AppDataStore.getInstance().getmBaseThumbnailUrl() + ad.getImageName());
        CustomAdHolder.INSTANCE.setCustomadDetails(ad);
        return json;
    }

    /** The stub server's config answer (reqId 33) to an app that has seen no what's-new yet. */
    public static JSONObject configAnswer(StubServer server) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
                server.getBaseUrl() + "/kidsapi.example/kidsong/apirequest.php").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write("reqId=33&type=2&learningnewversion=1&newvideoversion=1&version=1".getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** What ConfigDataActivity stores of that answer for the what's-new dialogs. */
    public static void applyConfig(JSONObject answer) {
        PreferenceData prefs = PreferenceData.getInstance();
        prefs.setStringData("latest_learning", answer.optJSONObject("latest_learning").toString());
        if (answer.optJSONObject("latest_learning").optInt("flag") == 1) {
            prefs.setBooleanData("latest_learning_need_to_show", true);
        }
        prefs.setStringData("latest_video_id", answer.optJSONArray("latest_video_id").toString());
        LanguageDataHelper.getInstance().ResetCategories(ActiveUserType.getLanguage());
    }

    /** HomeActivity as the splash opens it; the config screen [20181] and the intro video [20182] hand back their results. */
    public static ActivityController<HomeActivity> open() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = home.get();
        activity.onWindowFocusChanged(true);
        for (int step = 0; step < 2; step++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
        }
        runUntil(() -> false, 2);
        return home;
    }

    /** Runs the main looper and lets the app's threads (Volley, Glide) work until done holds or the time is up. */
    public static boolean runUntil(BooleanSupplier done, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }
}
