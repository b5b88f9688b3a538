package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import server.StubServer;

/**
 * The start command (README "Start"), not a test: surefire leaves it out unless it is named
 * (`mvn -B test -Dtest=StartApp`). It starts the stub server, points the app at it, launches the
 * manifest's launcher activity with the real AppController, and lets the app run its own chain:
 * each activity it starts is started in turn and each result is handed back. It prints each
 * screen's activity and visible texts and saves a PNG of the last screen as target/start.png.
 * Options (system properties): start.uri — a deep link to launch with; start.taps — after the chain
 * settles, views to tap one after the other, each an id name ("id/button_access") or a visible
 * text ("text:Videos"); start.seconds — the clock time to run after each step (default 30);
 * start.log=true — print the app's log; start.png — where to save the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private StubServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<String> shown = new LinkedHashSet<>();
    private ShadowActivity.PermissionsRequest answered;

    @Before
    public void startServer() throws Exception {
        if (Boolean.getBoolean("start.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        server = StubServer.start(0);
        System.setProperty(StubServer.SETTING, server.getBaseUrl());
        System.out.println("stub server: " + server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Creates each content provider that the manifest declares, as Android does when the process
     * starts (Robolectric leaves them out): Firebase initialises itself this way.
     */
    public static void installProviders() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS);
        for (android.content.pm.ProviderInfo provider : info.providers) {
            @SuppressWarnings("unchecked")
            Class<? extends android.content.ContentProvider> type =
                    (Class<? extends android.content.ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(type).create(provider);
        }
    }

    @Test
    public void start() throws Exception {
        installProviders();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        String uri = System.getProperty("start.uri", "");
        if (!uri.isEmpty()) {
            launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        }
        open(launch);
        run();
        String taps = System.getProperty("start.taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            Activity top = top();
            View view = find(top.getWindow().getDecorView().getRootView(), tap.trim());
            System.out.println("tap " + tap + (view == null ? ": not on the screen" : ""));
            if (view != null) {
                view.performClick();
                run();
            }
        }
        save(top());
    }

    /** Runs the clock and the app's threads until no new activity starts. */
    private void run() throws Exception {
        long seconds = Long.parseLong(System.getProperty("start.seconds", "30"));
        for (int step = 0; step < seconds * 2; step++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Activity top = top();
            ShadowActivity shadow = shadowOf(top);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                // the user grants what the app asks for
                answered = request;
                System.out.println("grant " + String.join(", ", request.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
                step = 0;
                continue;
            }
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                print(top);
                open(next);
                step = 0;
            } else if (top.isFinishing() && stack.size() > 1) {
                print(top);
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                Activity caller = top();
                shadowOf(caller).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                done.pause().stop().destroy();
                caller.onWindowFocusChanged(true);
                step = 0;
            }
        }
        print(top());
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            Activity caller = top();
            if (caller.isFinishing()) {
                ActivityController<? extends Activity> old = stack.remove(stack.size() - 1);
                old.pause().stop().destroy();
            } else {
                stack.get(stack.size() - 1).pause().stop();
            }
        }
        System.out.println("== start " + type.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controller.get().onWindowFocusChanged(true);
        stack.add(controller);
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Prints the activity and every visible text on it and on the dialogs over it, once per change. */
    private void print(Activity activity) {
        StringBuilder out = new StringBuilder("screen " + activity.getClass().getName() + ":");
        for (View root : roots(activity)) {
            texts(root, out);
        }
        if (shown.add(out.toString())) {
            System.out.println(out);
        }
    }

    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            @SuppressWarnings("unchecked")
            List<View> views = (List<View>) global.getClass().getMethod("getWindowViews").invoke(global);
            roots.addAll(views);
        } catch (ReflectiveOperationException e) {
            roots.add(activity.getWindow().getDecorView());
        }
        return roots;
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String tap) {
        if (!view.isShown()) {
            return null;
        }
        if (tap.startsWith("text:") && view instanceof TextView
                && ((TextView) view).getText().toString().equals(tap.substring(5))) {
            return view;
        }
        if (tap.startsWith("id/") && view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f
                && view.getResources().getResourceEntryName(view.getId()).equals(tap.substring(3))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), tap);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.png", "target/start.png"));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("last screen saved: " + file.getAbsolutePath());
    }
}
