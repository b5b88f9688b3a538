package com.syvinor.nurseryrhymespro.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.activity.Catalogue;
import com.syvinor.nurseryrhymespro.activity.ManageSettingsActivity;
import com.syvinor.nurseryrhymespro.learning.customview.ZoomPlayerView;
import com.syvinor.nurseryrhymespro.service.AppTimerService;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.resources.ViewIds;
import start.OnScreen;

/** The app timer (parent section → 1009), driven by Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppTimerTest {
    private Application app;
    private AppTimerService service;
    private final List<Intent> sounds = new ArrayList<>();
    private final List<Intent> ticks = new ArrayList<>();
    private ActivityController<ManageSettingsActivity> settings;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Catalogue.load("english-us", false);
        PreferenceData.getInstance().setBooleanData("Game_sound_key", true);
        // the service the app binds to and starts, as Android would create it
        service = Robolectric.buildService(AppTimerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppTimerService.class), service.onBind(null));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ticks.add(intent);
            }
        }, new IntentFilter(AppTimerService.ACTION_TIMER_TICK));
        settings = Robolectric.buildActivity(ManageSettingsActivity.class).setup();
    }

    @Test
    public void setChangeAndStopTheTimeLimit() {
        // set: 30 minutes by default, one more with the plus button
        ActivityController<AppTimerActivity> timer = openTimer();
        // as the parent sees it: back and title in the header, the panel's heading, the minutes,
        // the minus and plus buttons either side of the slider, and Start, apart on the screen
        OnScreen.assertShownApart(timer.get().findViewById(ViewIds.back_btn), timer.get().findViewById(ViewIds.title),
                timer.get().findViewById(ViewIds.timer_panel_header_txt), timer.get().findViewById(ViewIds.timer_txt),
                timer.get().findViewById(ViewIds.timer_minutes_txt), timer.get().findViewById(ViewIds.minus_btn),
                timer.get().findViewById(ViewIds.timer_seekbar), timer.get().findViewById(ViewIds.plus_btn),
                timer.get().findViewById(ViewIds.start_btn));
        timer.get().findViewById(ViewIds.plus_btn).performClick();
        tap(timer.get().findViewById(ViewIds.start_btn));
        Intent result = finish(timer, AppTimerService.ACTION_START_TIMER);
        assertEquals(31, result.getIntExtra(AppTimerService.PARAM_TIME_MINUTES, 0));
        assertEquals(31, PreferenceData.getInstance().getData("com.syvinor.app_last_timer_set"));
        assertTrue(service.isAppTimerRunning());
        assertEquals("Timer Started: 31 mins".toLowerCase(), snackBarText().toLowerCase());
        advance(60_000);
        Intent tick = ticks.get(ticks.size() - 1);
        assertEquals(31, tick.getIntExtra(AppTimerService.PARAM_TIME_START_MINUTES, 0));
        assertEquals(30, tick.getIntExtra(AppTimerService.PARAM_TIME_MINUTES, 0));

        // change: the screen opens on the running time; change, one less, continue
        timer = openTimer();
        assertEquals("30", ((TextView) timer.get().findViewById(ViewIds.timer_txt)).getText().toString());
        tap(timer.get().findViewById(ViewIds.start_btn));
        timer.get().findViewById(ViewIds.minus_btn).performClick();
        tap(timer.get().findViewById(ViewIds.start_btn));
        assertEquals(29, finish(timer, AppTimerService.ACTION_CHANGE_TIMER).getIntExtra(AppTimerService.PARAM_TIME_MINUTES, 0));
        assertEquals(29, service.getStartMillis());
        assertEquals(29, PreferenceData.getInstance().getData("com.syvinor.app_last_timer_set"));

        // stop
        timer = openTimer();
        tap(timer.get().findViewById(ViewIds.stop__btn));
        finish(timer, AppTimerService.ACTION_STOP_TIMER);
        assertFalse(service.isAppTimerRunning());
        int count = ticks.size();
        advance(120_000);
        assertEquals(count, ticks.size());
    }

    @Test
    public void twoMinutesBeforeTheEndTheAppWarnsWithItsSound() {
        AppTimerService.Companion.startTimer(settings.get(), 3);
        deliverToServices();
        advance(30_000);
        advance(30_000);
        idle(1_000);
        assertTrue(settings.get().isSnackBarShowing());
        assertEquals(app.getString(R.string.txt_timer_duration) + ": 2 " + app.getString(R.string.txt_mins), snackBarText());
        assertTrue(sounds.stream().anyMatch(i -> i.getIntExtra("resId", 0) == R.raw.last_5_mins));
    }

    @Test
    public void atTheEndTheTimesUpLockTakesOverAndOnlyTheParentsCodeLeavesIt() {
        ActiveUserType.setParentSavedPinNumber("2468");
        AppTimerService.Companion.startTimer(settings.get(), 3);
        deliverToServices();
        advance(3 * 60_000 + 2_000);

        // the screen in front gives way to the times-up screen with its video
        ShadowActivity.IntentForResult lock = shadowOf(settings.get()).getNextStartedActivityForResult();
        assertEquals(TimesUpActivity.class.getName(), lock.intent.getComponent().getClassName());
        ActivityController<TimesUpActivity> timesUp = Robolectric.buildActivity(TimesUpActivity.class, lock.intent).setup();
        idle(1_000);
        ZoomPlayerView player = timesUp.get().findViewById(ViewIds.player_view);
        assertEquals("assets:///timesup_1200_540.mp4",
                player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        timesUp.get().onBackPressed();
        assertFalse(timesUp.get().isFinishing());

        // the lock asks for the parent's code; a wrong code keeps the lock
        ActivityController<ParentalControlActivity> gate = parentGate(timesUp, lock);
        type(gate.get(), "1357");
        assertFalse(gate.get().isFinishing());
        gate.get().onBackPressed();
        assertEquals(1804, shadowOf(gate.get()).getResultCode());
        shadowOf(settings.get()).receiveResult(
                shadowOf(settings.get()).getNextStartedActivityForResult().intent, 1804, shadowOf(gate.get()).getResultIntent());
        lock = shadowOf(settings.get()).getNextStartedActivityForResult();
        assertEquals(TimesUpActivity.class.getName(), lock.intent.getComponent().getClassName());

        // the right code opens the timer, to extend or stop it
        timesUp = Robolectric.buildActivity(TimesUpActivity.class, lock.intent).setup();
        gate = parentGate(timesUp, lock);
        type(gate.get(), "2468");
        assertTrue(gate.get().isFinishing());
        assertEquals(1803, shadowOf(gate.get()).getResultCode());
        shadowOf(settings.get()).receiveResult(
                shadowOf(settings.get()).getNextStartedActivityForResult().intent, 1803, shadowOf(gate.get()).getResultIntent());
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(AppTimerActivity.class.getName(), next.getComponent().getClassName());
    }

    private ActivityController<ParentalControlActivity> parentGate(ActivityController<TimesUpActivity> timesUp,
                                                                   ShadowActivity.IntentForResult lock) {
        timesUp.get().findViewById(ViewIds.id_times_up_lock_btn).performClick();
        assertTrue(timesUp.get().isFinishing());
        assertEquals(1802, shadowOf(timesUp.get()).getResultCode());
        shadowOf(settings.get()).receiveResult(lock.intent, 1802, shadowOf(timesUp.get()).getResultIntent());
        ShadowActivity.IntentForResult gate = shadowOf(settings.get()).peekNextStartedActivityForResult();
        assertEquals(ParentalControlActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals(20192, gate.requestCode);
        return Robolectric.buildActivity(ParentalControlActivity.class, gate.intent).setup();
    }

    static void type(Activity gate, String digits) {
        type(gate.findViewById(ViewIds.id_total_digits_inner_llyt), digits);
    }

    /** Taps the keypad's digit buttons (each tagged with its digit). */
    static void type(View keypad, String digits) {
        for (char c : digits.toCharArray()) {
            findTagged(keypad, String.valueOf(c)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View findTagged(View view, String tag) {
        if (tag.equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen the app opens from parent section item 1009, bound to the service. */
    private ActivityController<AppTimerActivity> openTimer() {
        idle(600);
        settings.get().onItemClick(1009, 0, new Object());
        ShadowActivity.IntentForResult started = shadowOf(settings.get()).getNextStartedActivityForResult();
        assertEquals(905, started.requestCode);
        ActivityController<AppTimerActivity> timer = Robolectric.buildActivity(AppTimerActivity.class, started.intent).setup();
        idle(100);
        return timer;
    }

    /** The screen finishes with its result, which goes back to the parent section as Android hands it. */
    private Intent finish(ActivityController<AppTimerActivity> timer, String action) {
        assertTrue(timer.get().isFinishing());
        Intent result = shadowOf(timer.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(timer.get()).getResultCode());
        assertEquals(action, result.getAction());
        timer.pause().stop().destroy();
        shadowOf(settings.get()).receiveResult(new Intent(app, AppTimerActivity.class), Activity.RESULT_OK, result);
        deliverToServices();
        idle(100);
        return result;
    }

    private String snackBarText() {
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        List<String> texts = new ArrayList<>();
        collectTexts(content, texts);
        return String.join(" ", texts);
    }

    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void tap(View button) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Hands each started service intent to its service, as Android would. */
    private void deliverToServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (AppTimerService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            } else {
                sounds.add(intent);
            }
        }
        idle(0);
    }

    /** Moves the clock second by second, letting the timer's thread and the main thread run. */
    private void advance(long millis) {
        for (long t = 0; t < millis; t += 5000) {
            idle(5000);
        }
    }

    private void idle(long millis) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).peekNextStartedService()) != null
                && !AppTimerService.class.getName().equals(intent.getComponent().getClassName())) {
            sounds.add(shadowOf(app).getNextStartedService());
        }
    }
}
