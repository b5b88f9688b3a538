package start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

/** What a user sees of a screen's controls: each one shown, on the screen, and none over another. */
public final class OnScreen {
    private OnScreen() {
    }

    /** Each view is shown with a size, lies within its window, and no two of them overlap. */
    public static void assertShownApart(View... views) {
        Rect[] rects = new Rect[views.length];
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            String name = name(view);
            View root = view.getRootView();
            int[] at = new int[2];
            view.getLocationInWindow(at);
            rects[i] = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            assertTrue(name + " is not shown", view.isShown());
            assertFalse(name + " has no size: " + rects[i], rects[i].isEmpty());
            assertTrue(name + " lies off the screen: " + rects[i],
                    new Rect(0, 0, root.getWidth(), root.getHeight()).contains(rects[i]));
            for (int j = 0; j < i; j++) {
                assertFalse(name + " " + rects[i] + " lies over " + name(views[j]) + " " + rects[j], Rect.intersects(rects[i], rects[j]));
            }
        }
    }

    /** The view's id name, or what it is when the code made it without a resource id (a game's cards). */
    private static String name(View view) {
        return view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
    }
}
