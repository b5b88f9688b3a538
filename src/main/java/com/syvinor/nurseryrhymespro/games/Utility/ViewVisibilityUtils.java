/*
 * Null-tolerant helpers that read or change a view's visibility, writing a new state only when the
 * current one differs.
 */
package com.syvinor.nurseryrhymespro.games.Utility;

import android.view.View;

public class ViewVisibilityUtils {

  /**
   * Returns false for a null view as well as for INVISIBLE or GONE.
   */
  public static boolean WidgetVisible(View view) {
    if (view == null) {
      return false;
    }

    return view.getVisibility() == View.VISIBLE;
  }

  public static void showHideView(View v, boolean show) {
    if (v == null) {
      return;
    }
    if (show) {
      if (v.getVisibility() == View.GONE || v.getVisibility() == View.INVISIBLE)
        v.setVisibility(View.VISIBLE);
    } else {
      if (v.getVisibility() == View.VISIBLE) v.setVisibility(View.GONE);
    }
  }

  public static void showInvisibleView(View v, boolean show) {
    if (v == null) {
      return;
    }
    if (show) {
      if (v.getVisibility() == View.GONE || v.getVisibility() == View.INVISIBLE)
        v.setVisibility(View.VISIBLE);
    } else {
      // Unlike showHideView, hiding turns both VISIBLE and GONE into INVISIBLE, so the view keeps
      // its place in the layout.
      if (v.getVisibility() == View.VISIBLE || v.getVisibility() == View.GONE)
        v.setVisibility(View.INVISIBLE);
    }
  }
}
