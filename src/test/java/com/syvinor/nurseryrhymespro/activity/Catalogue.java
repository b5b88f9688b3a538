/*
 * Loads the bundled config into the app's static singletons and opens the video catalogue through
 * the same intent the home screen builds. It also provides helpers that advance the main looper
 * and read displayed text. Callers run load before open. The two methods share no fields of their
 * own, only the static app state that load writes.
 */
package com.syvinor.nurseryrhymespro.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.model.AppDataStore;
import com.syvinor.nurseryrhymespro.model.LanguageDataHelper;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;
import com.syvinor.nurseryrhymespro.utility.RecommendedVideo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.layout.NavigationManager;
import com.syvinor.nurseryrhymespro.utility.PlistDataParser;
import state.AppState;

/** Test fixture: the shipped config parsed as ConfigDataActivity.ParsePlistData does, and the video screen opened as home opens it. */
public final class Catalogue {
    private Catalogue() {
    }

    /**
     * Sets the language and both first-visit flags, then stores the parsed config in AppDataStore.
     * After that it resets the categories for the language and merges the recommended-video ranks.
     */
    public static void load(String language, boolean firstVisit) throws Exception {
        ActiveUserType.setLanguage(language);
        PreferenceData.getInstance().setBooleanData("CategoryFirstTime", firstVisit);
        PreferenceData.getInstance().setBooleanData("CategoryVideoFirstTime", firstVisit);
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.config_config);
        String plist = new String(in.readAllBytes());
        AppDataStore.getInstance().setPlistData(new PlistDataParser().getData(plist));
        LanguageDataHelper.getInstance().ResetCategories(language);
        RecommendedVideo.INSTANCE.mergeGlobalAndLocalRank();
        // Makes the screen start on the first category, position 0, instead of whatever position
        // an earlier caller left in static state.
        AppState.catSelectPos = 0;
    }

    /** The intent NavigationManager.setCategoryActivity builds, from the home screen. */
    public static ActivityController<CategoryActivity> open() {
        // Built without setup, so the home screen runs no lifecycle. It only acts as the caller
        // whose started intents Robolectric records.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class);
        Activity caller = home.get();
        NavigationManager.getInstance().setCategoryActivity(caller, false);
        // Takes the intent that setCategoryActivity started. The catalogue is built from it and
        // taken through setup, which covers create, start, resume and visible.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<CategoryActivity> screen = Robolectric.buildActivity(CategoryActivity.class, intent).setup();
        idle(2);
        return screen;
    }

    public static void idle(int seconds) {
        // Advances the main looper in 250 ms steps and runs whatever comes due in each step. For
        // example, idle(2) makes 8 steps, 2000 ms in all, and a value of zero or less makes no
        // step.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** The text of view id in each row of the list, each row bound as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<String> rows(androidx.recyclerview.widget.RecyclerView list, int id) {
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a fresh holder for each position using that position's view type,
            // so rows that were never laid out are read too. A row whose id view is missing or is
            // not a TextView adds nothing, so the list can be shorter than the item count.
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View view = holder.itemView.findViewById(id);
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
        }
        return out;
    }

    /** The texts under view with the given id (-2: every text). */
    public static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        collect(view, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        // && binds before ||, so -2 takes every TextView, shown or not, while a specific id must
        // also be shown. Children are searched depth-first even after their parent matched.
        if ((id == -2 || view.getId() == id && view.isShown()) && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }
}
