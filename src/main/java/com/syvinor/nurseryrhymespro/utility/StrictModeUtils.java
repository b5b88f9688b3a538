/*
 * Allows every operation under StrictMode for the calling thread, so no thread-policy violation
 * there is flagged or penalised.
 */
package com.syvinor.nurseryrhymespro.utility;

import android.os.StrictMode;

public class StrictModeUtils {

    public static void setStrictModeThreadPolicy() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

}
