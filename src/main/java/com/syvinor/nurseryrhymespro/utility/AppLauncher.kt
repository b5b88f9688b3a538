/*
 * Launches other apps or their store pages and opens web links from any Context. Each public entry
 * point returns quietly on a null context or argument. Launches go through start, which adds
 * FLAG_ACTIVITY_NEW_TASK so a non-Activity context can start them, and which logs instead of
 * throwing when no activity answers.
 */
package com.syvinor.nurseryrhymespro.utility

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import logging.Logger

/**
 * Opens other apps, their store pages and web links.
 */
object AppLauncher {
    private const val TAG = "AppLauncher"

    fun appInstalledOrNot(packageName: String?, context: Context?): Boolean {
        if (packageName == null || context == null) return false
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun openBrowser(context: Context?, url: String?) {
        if (context == null || url == null) return
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Launches the app when it is installed, otherwise opens its page in the store.
     */
    fun openOrDownloadOtherAppNavigation(context: Context?, packageName: String?) {
        if (context == null || packageName == null) return
        // getLaunchIntentForPackage can return null, for instance for an app with no launcher
        // activity, so that case also falls through to the store page.
        val launch = if (appInstalledOrNot(packageName, context))
            context.packageManager.getLaunchIntentForPackage(packageName) else null
        if (launch != null) {
            start(context, launch)
            return
        }
        try {
            // Called directly rather than through start, so a missing store app raises
            // ActivityNotFoundException here and the web page is tried next; start would swallow
            // it.
            context.startActivity(storeIntent("market://details?id=$packageName"))
        } catch (e: ActivityNotFoundException) {
            start(context, storeIntent("https://play.google.com/store/apps/details?id=$packageName"))
        }
    }

    fun openOrDownloadProAppNavigation(context: Context?, packageName: String?) =
        openOrDownloadOtherAppNavigation(context, packageName)

    /**
     * The store page of this app, for sharing.
     */
    fun getPlayStoreUrl(context: Context): String =
        "https://play.google.com/store/apps/details?id=" + context.packageName

    private fun storeIntent(url: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    private fun start(context: Context, intent: Intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Logger.debug(TAG, "no activity for $intent")
        }
    }
}
