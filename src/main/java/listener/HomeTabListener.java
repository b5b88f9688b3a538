package listener;

import android.view.View;

/**
 * Taps on the tab header of the video screen (CustomHomeTabHeader).
 */
public interface HomeTabListener {
    void onHeaderTabClick(View tabItem);

    void onLanguageClick(int position);
}
