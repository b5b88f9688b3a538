/*
 * Shows a coloring-book drawing screen. onCreate reads the activity object, pack type and
 * background color from the intent, paints a tiled background, attaches a CBDrawFragment for that
 * object and watches the object through PackWatcherViewModel. When the watcher emits a value, the
 * observer stops observing and reports the pack deletion through NavigationManager. onResume plays
 * any video left pending by a local notification, and onDestroy releases the fragment's resources,
 * the observers and the watcher.
 */
package com.syvinor.nurseryrhymespro.learning.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity
import com.syvinor.nurseryrhymespro.coloringbook.fragment.CBDrawFragment
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.learning.util.TileBitmapHelper.tiles2
import com.syvinor.nurseryrhymespro.learning.viewmodel.PackWatcherViewModel
import com.syvinor.nurseryrhymespro.nativejnibridge.JniBitmapHolder
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import app.layout.NavigationManager
import logging.Logger
import notification.LocalNotificationHelper
import app.resources.ViewIds
import state.AppState

class LearnCBActivity : AppBaseActivity() {

    private val mTag: String = "LearningCBActivity"
    private var mLPackWatcherVM: PackWatcherViewModel? = null // view model
    /**
     * Assigned in onCreate. onDestroy and onBackPressed read it, and they throw
     * UninitializedPropertyAccessException if onCreate did not reach the assignment.
     */
    private lateinit var mColoringFragment: CBDrawFragment
    private var mPackType: String = ""
    private var mColor: String = ""
    private val jniBitmapHolder = JniBitmapHolder()


    /**
     * A coloring-book pack uses 65 tiles of cb_bg_tile, and any other pack uses 102 tiles of
     * home_tile. The screen-sized ARGB_8888 bitmap takes 4 bytes per pixel, so 1920 x 1080 comes
     * to 8,294,400 bytes.
     */
    private fun initBg() {
        val cb: Boolean = PackUtil.Companion.isCBPack(mPackType)
        val tiles = if (cb) 65 else 102
        val resId = if (cb) R.drawable.cb_bg_tile else R.drawable.home_tile
        val bmp = Bitmap.createBitmap(DeviceConfig.Width, DeviceConfig.Height, Bitmap.Config.ARGB_8888)
        // storeBitmap has to run before recycle, because recycle frees the Java bitmap's pixel
        // memory.
        jniBitmapHolder.storeBitmap(bmp)
        bmp.recycle()
        val cbBg: RelativeLayout? = findViewById(ViewIds.id_bg)
        cbBg?.let {
            // Color.parseColor throws IllegalArgumentException unless mColor holds a valid color
            // string.
            val background = tiles2(
                tiles, this, Color.parseColor(mColor),
                    jniBitmapHolder.getBitmapAndFree(), resId
            )
            it.background = background
        }
    }

    /**
     * Runs on any emitted value. Removing the observers first stops a later emission from
     * reporting the deletion again.
     */
    private val onFileDeletedObserver = Observer<String> {
        mLPackWatcherVM?.mFileData?.removeObservers(this@LearnCBActivity)
        NavigationManager.getInstance().setPackDeleteResult(this@LearnCBActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coloring_game)

        val obj = intent?.extras?.getSerializable("learn_activity_obj")
        mPackType = intent?.extras?.getString("learn_pack_type", mPackType) ?: ""
        // The default color applies when the key is missing or its value is null.
        mColor = intent?.extras?.getString("learn_cb_pack_color", "#072e7c") ?: ""

        initBg()
        // ViewModelProvider(this) scopes the view model to this activity, so the same instance
        // survives configuration changes.
        mLPackWatcherVM = ViewModelProvider(this)[PackWatcherViewModel::class.java]
        mColoringFragment = CBDrawFragment.getInstance(mPackType, obj)
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.replace(R.id.cb_container, mColoringFragment).commit()
        mLPackWatcherVM?.watch(obj)?.observe(this, onFileDeletedObserver)
    }

    override fun onResume() {
        super.onResume()
        // Reading and clearing LocalNotificationVideoId before playing means a pending video is
        // played only once.
        runOnUiThread {
            Logger.log(mTag, "Home Screen OnResume ConstantData.isAppLaunching1 ")
            if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                Logger.log(mTag, "Home Screen OnResume ConstantData.isAppLaunching2 ")
                val videoId: String = AppState.LocalNotificationVideoId ?: ""
                AppState.LocalNotificationVideoId = null
                LocalNotificationHelper.getInstance().LocalVideoNotifyPlayVideo(videoId, false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this result code triggers the subscription check, and the request code is not
        // looked at.
        if (20184 == resultCode) {
            ActiveUserType.isSubscribedUser()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mColoringFragment.clearFunction()
        mLPackWatcherVM?.mFileData?.removeObservers(this)
        mLPackWatcherVM?.stop()
        // Clearing the field makes any later mLPackWatcherVM?. call do nothing.
        mLPackWatcherVM = null
    }

    override fun onBackPressed() {
        // super is not called, so whether the screen closes is left to the fragment.
        mColoringFragment.onBackPressed()
    }
}
