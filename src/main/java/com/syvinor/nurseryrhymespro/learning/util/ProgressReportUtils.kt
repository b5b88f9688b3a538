package com.syvinor.nurseryrhymespro.learning.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import app.layout.PlistManager
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.roomdb.AppDatabase
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.MyActivity
import org.jetbrains.anko.doAsync
import java.io.File
import java.io.FileOutputStream

/**
 * My Activities: the screenshot of a finished activity is stored as <app root>/MyActivities/<id>.jpg,
 * where id is the time it was first taken, and its record goes into the MyActivity table under the
 * same id.
 */
class ProgressReportUtils {
    companion object {

        private fun screenshotDir() = File(
            PlistManager.getInstance().getAppRootPath(AppController.getInstance()) +
                    PlistManager.getInstance().MY_Activity_ScreenShot
        )

        /**
         * The database is written off the main thread.
         */
        fun addToDataBase(myActivity: MyActivity) {
            doAsync { AppDatabase.getDatabase().daoProgress().addMyActivity(myActivity) }
        }

        /**
         * The view as drawn now; null when there is no view or it has no size yet.
         */
        fun takescreenshot(view: View?): Bitmap? {
            if (view == null || view.width == 0 || view.height == 0) return null
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap
        }

        /**
         * Id 0 takes a new id (the current time); another id overwrites that screenshot. Returns the id,
         * or the given id unchanged when there is no bitmap.
         */
        fun storeScreenshot(bitmap: Bitmap?, id: Long): Long {
            if (bitmap == null) return id
            val mId = if (id == 0L) System.currentTimeMillis() else id
            val dir = screenshotDir()
            dir.mkdirs()
            FileOutputStream(File(dir, "$mId.jpg")).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return mId
        }

        fun deleteAllMyActivities() {
            doAsync {
                AppDatabase.getDatabase().daoProgress().deleteMyActivityAll()
                screenshotDir().deleteRecursively()
            }
        }
    }
}
