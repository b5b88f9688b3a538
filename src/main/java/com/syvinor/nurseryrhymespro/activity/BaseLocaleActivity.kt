/*
 * Keeps an activity's resources in the language chosen for the active user. On resume and on
 * configuration change, it compares the resolved locale_language string with ActiveUserType's
 * language and calls LocaleHelper to re-apply the user's language if they differ. When the runtime
 * flag allows, onCreate builds a display listener that onStart registers and onStop removes. Each
 * display change schedules a refresh 200 ms later on the shared main-thread handler, and onStop
 * cancels any still pending.
 */
package com.syvinor.nurseryrhymespro.activity

import logging.Logger
import common.RuntimeFlags
import state.AppState
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.layout.LocaleHelper
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.R

abstract class BaseLocaleActivity : AppCompatActivity() {
    private var displayManager: DisplayManager? = null

    private var mDisplayListener: DisplayManager.DisplayListener? = null

    /**
     * One of the conditions in onCreate for building the display listener; nothing shown here sets
     * it to false.
     */
    private var doWatchOrientationChanges: Boolean = true

    /**
     * Main-looper handler that both delivers display callbacks and runs the delayed refresh;
     * onStop clears every callback queued on it, including any a subclass posts.
     */
    val mHandler: Handler = Handler(Looper.getMainLooper())

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // locale_language resolves against the current configuration, so it names the language the
        // resources are loaded in; a mismatch with the user's chosen language triggers a refresh.
        if (getString(R.string.locale_language) != ActiveUserType.getLocaleLanguage()) {
            Logger.debug(
                "LocaleBaseActivity",
                "locale called " + getString(R.string.locale_language) + " --Lan-- " + ActiveUserType.getLocaleLanguage()
            )
            LocaleHelper.refreshLocale(this, ActiveUserType.getLocaleLanguage())
            Logger.debug(
                "LocaleBaseActivity",
                "locale called after " + getString(R.string.locale_language) + " --Lan-- " + ActiveUserType.getLocaleLanguage()
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If any condition fails, displayManager stays null, so onStart and onStop skip the
        // listener.
        if (RuntimeFlags.instance.shouldWatchDisplayChanges() && doWatchOrientationChanges && !AppState.isLocaleCBAndLearning) {
            displayManager = getSystemService("display") as DisplayManager
            mDisplayListener = object : DisplayManager.DisplayListener {
                override fun onDisplayAdded(displayId: Int) {}

                override fun onDisplayChanged(displayId: Int) {
                    val activity = this@BaseLocaleActivity
                    val handler = mHandler

                    // Re-apply the locale shortly after the display changes, unless the activity is gone
                    handler.postDelayed({
                                // The 200 ms delay can outlast the activity; the isDestroyed check
                                // keeps the refresh off a destroyed activity.
                                if (!activity.isDestroyed) {
                                    LocaleHelper.refreshLocale(
                                        activity,
                                        ActiveUserType.getLocaleLanguage()
                                    )
                                }
                    }, 200)
                }

                override fun onDisplayRemoved(displayId: Int) {}
            }
        }
    }

    override fun onResume() {
        if (getString(R.string.locale_language) != ActiveUserType.getLocaleLanguage()) {
            Logger.debug(
                "LocaleBaseActivity",
                "locale called " + getString(R.string.locale_language) + " --Lan-- " + ActiveUserType.getLocaleLanguage()
            )
            LocaleHelper.refreshLocale(this, ActiveUserType.getLocaleLanguage())
            Logger.debug(
                "LocaleBaseActivity",
                "locale called after " + getString(R.string.locale_language) + " --Lan-- " + ActiveUserType.getLocaleLanguage()
            )
        }
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // displayManager and mDisplayListener are set together in onCreate, so the listener is
        // non-null whenever this call runs.
        this.displayManager?.registerDisplayListener(mDisplayListener, mHandler)
    }

    override fun onStop() {
        super.onStop()
        this.displayManager?.unregisterDisplayListener(mDisplayListener)
        // A null token removes every pending callback, so no delayed refresh fires after the
        // activity stops.
        mHandler.removeCallbacksAndMessages(null)
    }
}
