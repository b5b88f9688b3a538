package com.syvinor.nurseryrhymespro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syvinor.nurseryrhymespro.activity.ConfigDataActivity;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import start.AppRunner;

/**
 * Runs ConfigDataActivity as HomeActivity opens it, against the stub server the caller started,
 * until it hands back its result: the plist, the catalogue and the user's subscription state are
 * then loaded as at every start of the app.
 */
public final class ConfigLoad {

    private ConfigLoad() {
    }

    public static void run() throws Exception {
        freshPreferences();
        load();
    }

    /** The same, over the preferences and files that the test set up. */
    public static void load() throws Exception {
        new start.AppRunner(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigDataActivity.class);
        ActivityController<ConfigDataActivity> controller = Robolectric.buildActivity(ConfigDataActivity.class, intent).setup();
        ConfigDataActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        idleUntil(activity::isFinishing, 30);
        controller.pause().stop().destroy();
    }

    /**
     * Robolectric keeps the app's static fields from test to test, where each start of the app on
     * a device begins with new ones: PreferenceData would keep serving the preferences of the
     * test before. Dropping it makes it open this test's own (empty) preferences.
     */
    public static void freshPreferences() throws Exception {
        java.lang.reflect.Field instance = PreferenceData.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper and lets the app's threads work until the condition holds. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, int seconds) throws Exception {
        for (int step = 0; step < seconds * 10; step++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }
}
