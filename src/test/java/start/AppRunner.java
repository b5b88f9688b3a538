package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays Android's part for the start command and the tests that go through the app's chain: it
 * creates the manifest's content providers, lets MediaPlayer open the app's media, starts each
 * activity and service that the app starts, hands each result back to the caller, grants the
 * permissions that the app asks for, and runs the clock while the app's own threads work.
 */
public class AppRunner {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<String> screens = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<String> bound = new HashSet<>();
    private int startId;
    private ShadowActivity.PermissionsRequest answered;
    private boolean print;
    private static Context providersInstalled;

    public AppRunner(boolean print) throws Exception {
        this.print = print;
        // Android names the main process after the package; Robolectric leaves it null, and
        // WorkManager would then take the app for a secondary process and run no work
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        // every device has an id of its own; Robolectric's has none
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5e7a1c0ffee0d00d");
        installProviders();
        installMedia();
        installServices();
    }

    /**
     * Lets the app bind its own services, as Android does: a bind reaches the one instance of the
     * service, which a start reaches too (Robolectric hands a bound connection no service).
     */
    private void installServices() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (!info.name.startsWith(app.getPackageName() + ".")) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
            ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
            IBinder binder = controller.get().onBind(new Intent(app, type));
            if (binder == null) {
                controller.destroy();
            } else {
                services.put(info.name, controller);
                bound.add(info.name);
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent(app, type), new ComponentName(app, type), binder);
            }
        }
    }

    /**
     * Creates each content provider that the manifest declares, as Android does when the process
     * starts (Robolectric leaves them out): Firebase initialises itself this way.
     */
    public static void installProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (providersInstalled == app) {
            return;
        }
        providersInstalled = app;
        // a new process starts ML Kit anew; its context stays in a static from an earlier test of this JVM
        for (java.lang.reflect.Field field : com.google.mlkit.common.sdkinternal.MlKitContext.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                    && field.getType() == com.google.mlkit.common.sdkinternal.MlKitContext.class) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(type).create(provider);
        }
    }

    /** Lets MediaPlayer open the app's sounds, as a device does (Robolectric knows no media by default). */
    public static void installMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /** The manifest's launcher intent, as the home screen sends it. */
    public static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        return launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /** Starts the activity of the intent over the current one. */
    public AppRunner open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        log("== start " + type.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
            if (caller.get().isFinishing()) {
                stack.remove(stack.size() - 1);
                caller.stop().destroy();
            } else {
                caller.stop();
                // a stopped activity's window is hidden, as Android's ActivityThread hides it
                caller.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
            }
        }
        stack.add(controller);
        return this;
    }

    /** Runs the clock and the app's threads until, for the given clock time, no new activity starts. */
    public AppRunner run(long seconds) throws Exception {
        for (int step = 0; step < seconds * 2; step++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Activity top = top();
            ShadowActivity shadow = shadowOf(top);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answered) {
                // the user grants what the app asks for
                answered = request;
                log("grant " + String.join(", ", request.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
                step = 0;
                continue;
            }
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // the app's own services run as Android runs them: one instance each, a command per start
                if (service.getComponent() != null && service.getComponent().getPackageName().equals(top.getPackageName())) {
                    ServiceController<? extends Service> running = services.get(service.getComponent().getClassName());
                    if (running == null) {
                        @SuppressWarnings("unchecked")
                        Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                        running = Robolectric.buildService(type, service).create();
                        services.put(service.getComponent().getClassName(), running);
                    }
                    running.withIntent(service).startCommand(0, ++startId);
                }
            }
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
                // a service that clients bind stays while they are bound
                ServiceController<? extends Service> stopped = service.getComponent() == null
                        || bound.contains(service.getComponent().getClassName()) ? null
                        : services.remove(service.getComponent().getClassName());
                if (stopped != null) {
                    stopped.destroy();
                }
            }
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(top.getPackageName())) {
                screen(top);
                open(next);
                step = 0;
            } else if (top.isFinishing() && stack.size() > 1) {
                screen(top);
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
                done.pause();
                caller.restart();
                caller.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
                shadowOf(caller.get()).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                caller.resume().postResume().windowFocusChanged(true);
                done.stop().destroy();
                step = 0;
            }
        }
        screen(top());
        return this;
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The activity class names of the screens shown so far, in order. */
    public List<String> screens() {
        return screens;
    }

    /**
     * Taps the first shown view with the id name ("id/name") or the visible text ("text:Label"), or puts a finger
     * down and up at a point of the screen ("at:XxY", e.g. "at:790x290"), where the topmost window there takes it
     * as Android's hit-testing hands it on; false if nothing is there.
     */
    public boolean tap(String tap) throws Exception {
        if (tap.startsWith("at:")) {
            String[] xy = tap.substring(3).split("x");
            return touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), tap);
        }
        View view = find(tap);
        if (view != null) {
            log("tap " + tap);
            if (!view.performClick()) {
                // a view that reacts to touches only gets a finger's down and up: the first view
                // up from the one found that takes the down takes the up too, as Android's
                // hit-testing hands it on
                long now = android.os.SystemClock.uptimeMillis();
                for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
                    float x = target.getWidth() / 2f;
                    float y = target.getHeight() / 2f;
                    if (target.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0))) {
                        target.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                        break;
                    }
                }
            }
            return true;
        }
        log("tap " + tap + ": not on the screen");
        return false;
    }

    private boolean touch(float x, float y, String tap) {
        List<View> windows = roots();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            if (window.isShown() && x >= at[0] && y >= at[1] && x < at[0] + window.getWidth() && y < at[1] + window.getHeight()
                    && (((android.view.WindowManager.LayoutParams) window.getLayoutParams()).flags
                    & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
                log("tap " + tap);
                long now = android.os.SystemClock.uptimeMillis();
                window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x - at[0], y - at[1], 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, x - at[0], y - at[1], 0));
                return true;
            }
        }
        log("tap " + tap + ": not on the screen");
        return false;
    }

    /** The first shown view with the id name ("id/name") or the visible text ("text:Label"), on the screen or a dialog over it; null if none. */
    public View find(String tap) {
        for (View root : roots()) {
            View view = find(root, tap);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Every text shown on the top activity and the dialogs over it. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) {
            texts(root, out);
        }
        return out.toString();
    }

    private void screen(Activity activity) {
        String name = activity.getClass().getName();
        String line = "screen " + name + ":" + texts();
        if (screens.isEmpty() || !screens.get(screens.size() - 1).equals(name)) {
            screens.add(name);
        }
        log(line);
    }

    private void log(String line) {
        if (print) {
            System.out.println(line);
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            @SuppressWarnings("unchecked")
            List<View> views = (List<View>) global.getClass().getMethod("getWindowViews").invoke(global);
            roots.addAll(views);
        } catch (ReflectiveOperationException e) {
            roots.add(top().getWindow().getDecorView());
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

    /** Saves the top screen as a PNG, with the dialogs and pop-ups shown over it. */
    public void save(File file) throws Exception {
        View root = top().getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (View window : roots()) {
            if (window.isShown() && window.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).type
                    != android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                int[] at = new int[2];
                window.getLocationOnScreen(at);
                canvas.save();
                canvas.translate(at[0], at[1]);
                window.draw(canvas);
                canvas.restore();
            }
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        log("last screen saved: " + file.getAbsolutePath());
    }
}
