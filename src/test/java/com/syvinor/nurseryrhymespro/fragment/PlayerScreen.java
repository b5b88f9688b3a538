package com.syvinor.nurseryrhymespro.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.HomeActivity;
import com.syvinor.nurseryrhymespro.activity.VideoPlayerActivity;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.LanguageDataHelper;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.PlistDataParser;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.volley.BaseUrlUpdater;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.layout.NavigationManager;

/**
 * Test fixture: the shipped config parsed as ConfigDataActivity does, the quality bases asked from
 * the stub server by the app's BaseUrlUpdater, and the player opened with the intent that
 * NavigationManager builds for CategoryFragment.
 */
public final class PlayerScreen {
    public static final String LANGUAGE = "english-us";

    private PlayerScreen() {
    }

    /** The catalogue and the stub server's quality bases; a paid user or a free one. */
    public static void load(boolean paid) throws Exception {
        ActiveUserType.setLanguage(LANGUAGE);
        // the device id ConfigDataActivity stores at the start
        PreferenceData.getInstance().setStringData("androidId", "robolectric-device");
        PreferenceData.getInstance().setBooleanData("subscribeUserKey", paid);
        PreferenceData.getInstance().setBooleanData("freeUserKey", !paid);
        String plist = new String(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.config_config).readAllBytes());
        AppDataStore.getInstance().setPlistData(new PlistDataParser().getData(plist));
        LanguageDataHelper.getInstance().ResetCategories(LANGUAGE);
        boolean[] updated = {false};
        new BaseUrlUpdater(RuntimeEnvironment.getApplication(), () -> updated[0] = true);
        for (int i = 0; i < 100 && !updated[0]; i++) {
            idle(100);
        }
        if (!updated[0]) {
            throw new AssertionError("no quality bases from the stub server");
        }
    }

    /** The player on the given list, from its video, as CategoryFragment opens it. */
    public static ActivityController<VideoPlayerActivity> open(String videoId, String... list) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("myPlaylist", list.length == 0 ? null : new ArrayList<>(Arrays.asList(list)));
        bundle.putString("videoId", videoId);
        bundle.putString("playingFromKey", "Playing from Rhymes");
        bundle.putBoolean("isRecommendedList", list.length == 0);
        bundle.putString("player_language", LANGUAGE);
        Activity caller = Robolectric.buildActivity(HomeActivity.class).get();
        NavigationManager.getInstance().setVideoPlayerActivity(caller, bundle);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        idle(500);
        return player;
    }

    public static VideoPlayerFragments fragment(ActivityController<VideoPlayerActivity> player) {
        return player.get().mVideoPlayerFragment;
    }

    /** Runs the main looper for the given time, letting the app's worker threads run meanwhile. */
    public static void idle(long millis) {
        for (long done = 0; done < millis; done += 50) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
