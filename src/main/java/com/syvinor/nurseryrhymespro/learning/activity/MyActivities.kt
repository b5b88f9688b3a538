/*
 * Shows saved activity screenshots in a horizontal list, built from database records that a view
 * model streams in through an observer. Each emission rebuilds the list. Records older than the
 * configured duration are deleted in the background, and records whose screenshot file is missing
 * are skipped. The adapter is then refreshed and the empty-state views are toggled. A share tap
 * stores the item's position in mSharePos and opens dialog 1806, while the delete button resets
 * mSharePos to -1, so the one result in onActivityResult either shares that item or clears every
 * record.
 */
package com.syvinor.nurseryrhymespro.learning.activity

import decoration.ItemSpacingDecoration
import listener.ItemClickListener
import logging.Logger
import state.AppState
import notification.LocalNotificationHelper
import app.layout.AnalyticsTracker
import app.layout.LayoutHelper
import app.layout.NavigationManager
import app.layout.PlistManager
import app.layout.SubscriptionManager
import app.resources.ViewIds
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CircledBgLayout
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.StateListImageView
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.adapter.MyActivitiesAdapter
import com.syvinor.nurseryrhymespro.learning.model.MyActivitiesItems
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.learning.util.ProgressReportUtils
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.roomdb.AppDatabase
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.MyActivity
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.MyActivityViewModel
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.utility.AppLauncher
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.TimestampHelper
import listener.DialogButtonListener
import org.jetbrains.anko.doAsync
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Locale

class MyActivities : AppBaseActivity(), View.OnClickListener, ItemClickListener<MyActivitiesItems>, DialogButtonListener {
    /**
     * The adapter is built on this same list object, so it is filled in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val activityItems: ArrayList<MyActivitiesItems> = ArrayList()
    /**
     * Adapter positions whose image has already been saved to storage since the list was last loaded.
     */
    private val savedImageArray = ArrayList<Int>()

    private var mAdapter: MyActivitiesAdapter? = null
    /**
     * Adapter position of the item picked for sharing or saving. -1 means no item is picked, and
     * onActivityResult then takes the delete-all branch.
     */
    private var mSharePos = -1
    private var myActivityVM: MyActivityViewModel? = null
    /**
     * Retention window in hours. onCreate overwrites it from the plist, and it is also formatted
     * into the info dialog text.
     */
    private var mRecordDuration: Int = 48
    /**
     * Shared by onClick and the share branch of onItemClick, so any two taps less than 1000 ms
     * apart are dropped, whichever view they hit.
     */
    private var mLastClickedMillis = 0L

    companion object {
        const val TAG = "MyActivitiesFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_activities)

        mRecordDuration = myActivityRecordDuration()

        init()
    }

    /**
     * Detaches the observer and the adapter so that a late list emission cannot rebuild views for
     * a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        activityItems.clear()
        myActivityVM?.myActivityList?.removeObservers(this)
        myActivityVM = null
        findViewById<RecyclerView>(ViewIds.recycler)?.adapter = null
        mAdapter = null
    }

    /**
     * Sizes the views from screen dimensions, then wires the adapter, the observer and the click
     * listeners. For example, a height of 1000 px gives a 760 px list, and a width of 2000 px
     * gives a 300 px item margin below ratio 1.5, or 280 px otherwise.
     */
    private fun init() {
        val recyclerViewHeight = (DeviceConfig.Height * .76).toInt()
        val recyclerViewItemMargin = (DeviceConfig.Width * (if(DeviceConfig.DeviceRatio < 1.5) .15 else .14)).toInt()

        val noDataTextSize = if (DeviceConfig.DeviceRatio < 1.5) (DeviceConfig.Height * .05f) else (DeviceConfig.Height * .065f)
        val titleTextSize = if (DeviceConfig.DeviceRatio < 1.5) DeviceConfig.Height * 0.055f else DeviceConfig.Height * 0.075f

        findViewById<CircledBgLayout>(ViewIds.bg)
                ?.drawDefaultBg(
                        ContextCompat.getColor(this, R.color.common_bg_color),
                        ContextCompat.getColor(this, R.color.common_stroke_color),
                        ContextCompat.getColor(this, R.color.common_shadow_color))

        val iconSize = LayoutHelper.iconSize()
        LayoutHelper.backBtnStandaloneParams(findViewById<ImageView>(ViewIds.back_btn))
        LayoutHelper.backBtnParams(findViewById<ImageView>(ViewIds.delete_btn))
        LayoutHelper.backBtnParams(findViewById<ImageView>(ViewIds.info_btn))
        LayoutHelper.initParams(findViewById<LinearLayout>(ViewIds.icon_layout), 0, 0, 0, 0, (iconSize * .12f).toInt())
        LayoutHelper.initParams(findViewById<RecyclerView>(ViewIds.recycler), 0, recyclerViewHeight)
        LayoutHelper.padding(findViewById<RecyclerView>(ViewIds.recycler), recyclerViewItemMargin, 0, 0)
        LayoutHelper.initParams(findViewById<CustomTextView>(ViewIds.title1), 0, 0, 0, (titleTextSize * .1f).toInt())
        LayoutHelper.initParams(findViewById<CustomTextView>(ViewIds.title2), 0, 0, 0, (titleTextSize * .05f).toInt())

        findViewById<CustomTextView>(ViewIds.no_data_txt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, noDataTextSize)
        findViewById<CustomTextView>(ViewIds.title1)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
        findViewById<CustomTextView>(ViewIds.title2)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
        findViewById<CustomTextView>(ViewIds.title3)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)

        findViewById<RecyclerView>(ViewIds.recycler)?.let {
            // The adapter receives this activity as its ItemClickListener, which routes share taps
            // to onItemClick.
            mAdapter = MyActivitiesAdapter(this, activityItems, this).also { adapter -> adapter.setSize(recyclerViewHeight) }
            // Turning off clipping lets the first item draw inside the left padding set above,
            // which is scrolled away with the content.
            it.setClipToPadding(false)
            val llm = LinearLayoutManager(
                    this, RecyclerView.HORIZONTAL, false
            )
            it.layoutManager = llm
            val itemDecoration = ItemSpacingDecoration(0, 0, recyclerViewItemMargin, 0)
            it.addItemDecoration(itemDecoration)
            it.setHasFixedSize(true)
            it.adapter = mAdapter
        }
        findViewById<CustomTextView>(ViewIds.no_data_txt)?.text = getString(R.string.my_activity_no_data)
        findViewById<CustomTextView>(ViewIds.no_data_txt)?.setOnClickListener(this)
        // Observing starts here, so the first emission can arrive only after the adapter exists
        // and updateActivities can notify it.
        myActivityVM = ViewModelProvider(this).get(MyActivityViewModel::class.java)
        myActivityVM?.myActivityList?.observe(this, activityObserver)
        findViewById<ImageView>(ViewIds.back_btn)?.setOnClickListener(this)
        findViewById<ImageView>(ViewIds.delete_btn)?.setOnClickListener(this)
        findViewById<ImageView>(ViewIds.info_btn)?.setOnClickListener(this)

    }

    /**
     * Reads the retention hours from plist data through toString().toInt(), so a non-numeric value
     * throws NumberFormatException. When the key is absent, the field's current value is kept,
     * falling back to 48 if it is zero or negative.
     */
    private fun myActivityRecordDuration(): Int {
        val plistResult = AppDataStore.getInstance().plistData
        if (plistResult != null && plistResult.containsKey("MyActivityRecordDuration")) {
            return (plistResult["MyActivityRecordDuration"]).toString().toInt()
        }
        if (mRecordDuration <= 0)
            mRecordDuration = 48
        return mRecordDuration
    }

    @SuppressLint("NotifyDataSetChanged")
    private val activityObserver = Observer<List<MyActivity>> { myActivities ->
        updateActivities(myActivities)
    }

    /**
     * A null list leaves the screen untouched. Otherwise, both the items and the saved-position
     * set are rebuilt, because saved positions refer to the old ordering.
     */
    private fun updateActivities(myActivities: List<MyActivity>?) {
        myActivities?.let {
            activityItems.clear()
            savedImageArray.clear()

            val currentTimeStamp = System.currentTimeMillis()
            for (activity in myActivities) {

                val diff = currentTimeStamp - activity.tracingTimeStamp
                // The divisor is the window in milliseconds, so the quotient counts whole windows
                // elapsed. With 48 hours the divisor is 172,800,000. A record 50 hours old gives
                // 180,000,000 / 172,800,000 = 1 and is dropped, while a record 47 hours old gives
                // 0 and is kept.
                val diffHrs: Long = diff / (mRecordDuration * 60 * 60 * 1000)

                // Records older than the configured duration are removed from the database
                if (diffHrs > 0) {
                    // The delete runs off the main thread and is not awaited. The record is left
                    // out of the list at once, and the database change may emit the list again
                    // later.
                    doAsync {
                        AppDatabase.getDatabase()
                                .daoProgress()
                                .deleteMyActivity(activity)
                    }
                    continue
                }

                // The screenshot path is the app root, then the screenshot folder, then the record
                // id with a .jpg suffix. Only records with an existing file on disk become list
                // items.
                val path = (PlistManager.getInstance().getAppRootPath(AppController.getInstance()) +
                        PlistManager.getInstance().MY_Activity_ScreenShot + activity.id.toString() + ".jpg")

                val timeVal = TimestampHelper.getInstance().convertTimeStampToDate(activity.tracingTimeStamp, 5)
                val isFileExists = PlistManager.getInstance().IsFileExists(path)
                if (isFileExists) {
                    activityItems.add(MyActivitiesItems(
                                    activity.activityId,
                                    activity.packId,
                                    activity.name,
                                    timeVal,
                                    path,
                                    activity.rating))
                }
            }
            // updateUI runs before the notify so the empty-state text and the list visibility
            // match the new contents.
            updateUI()
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The position is kept so that a later dialog button or activity result can find the same
     * item. It stays valid only until the list is rebuilt.
     */
    override fun onItemClick(viewId: Int, position: Int, activitiesItem: MyActivitiesItems) {
        when (viewId) {
            R.id.share -> {
                if (SystemClock.elapsedRealtime() - mLastClickedMillis < 1000) return
                mLastClickedMillis = SystemClock.elapsedRealtime()
                SoundService.playSound(applicationContext, R.raw.common_button_click)
                mSharePos = position
                // Dialog 1806 reports back to this activity: the confirm button goes to
                // onDialogDownloadBtnClickListener and the cancel button goes to
                // onCancelBtnClickListener.
                SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(this, getString(R.string.save_to_gallery), "", getString(R.string.save_to_gallery_info), "YES", "NO", this, 1806)
            }
        }
    }

    /**
     * Registers an existing file with MediaStore. On API 29 and above, the path is stored as
     * relative_path; below that, it is stored as the _data column. It then broadcasts a media scan
     * for the same path and shows a confirmation snackbar.
     */
    private fun addImageToGallery(filePath: String, context: Context) {
        val values = ContentValues()
        values.put("datetaken", System.currentTimeMillis())
        values.put("mime_type", "image/jpeg")
        values.put(if (Build.VERSION.SDK_INT >= 29) "relative_path" else "_data", filePath)
        context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        addMediaToGallery(Uri.parse(filePath))
        showSnackBar(getString(R.string.image_saved_to_gallery), ContextCompat.getColor(this, R.color.soft_green))
    }

    /**
     * A null uri returns immediately. Any failure to send the broadcast is caught, so the caller
     * continues either way.
     */
    private fun addMediaToGallery(uri: Uri?) {
        if (uri == null) return
        try {
            val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
            intent.data = uri
            AppController.getInstance().applicationContext.sendBroadcast(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * Decodes the file and re-encodes it as a JPEG at quality 100 under Pictures, with the current
     * time in milliseconds as its name. From API 29, the write goes through a MediaStore row;
     * below that, it goes straight to the public directory. Any exception ends the method without
     * reporting.
     */
    private fun saveImageToStorage(filePath: String) {
        try {
            val bitmap = BitmapFactory.decodeFile(filePath, BitmapFactory.Options())
            val stream: OutputStream?
            if (Build.VERSION.SDK_INT >= 29) {
                val values = ContentValues()
                values.put("_display_name", "${System.currentTimeMillis()}.jpg")
                values.put("mime_type", "image/jpeg")
                values.put("relative_path", Environment.DIRECTORY_PICTURES)
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                stream = contentResolver.openOutputStream(uri!!)
            } else {
                val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                val file = File(picturesDir, "${System.currentTimeMillis()}.jpg")
                stream = FileOutputStream(file)
            }
            if (stream != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            }
            stream?.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Captures the visible item view as a bitmap and hands a temporary JPEG of it to the share
     * sheet. If the item at that position is not laid out, there is no holder and nothing happens.
     */
    private fun share(position: Int, headerName: String) {
        findViewById<RecyclerView>(ViewIds.recycler)?.let {
            val holder = it.findViewHolderForAdapterPosition(position)
            val view: View? = holder?.itemView
            if (view != null) {
                Logger.info(TAG, "doAsync")
                // The share icon is hidden before the capture so it does not appear in the image,
                // and the finally block shows it again.
                view.findViewById<StateListImageView>(ViewIds.share)?.visibility = View.INVISIBLE

                //Get the view's drawing cache
                view.isDrawingCacheEnabled = true

                view.buildDrawingCache(true)

                // Copying the cache bitmap keeps the image usable after the cache is disabled on
                // the next line.
                val bitmap = Bitmap.createBitmap(view.drawingCache)

                view.isDrawingCacheEnabled = false

                var fOut: FileOutputStream? = null
                try {
                    // createTempFile adds a unique part to the name, so repeated shares do not
                    // overwrite one another in cacheDir.
                    val tempFile = File.createTempFile("_temp_my_activity_share", ".jpg", cacheDir)

                    Logger.info(TAG, "path " + tempFile.absolutePath)
                    fOut = FileOutputStream(tempFile)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                    NavigationManager.getInstance().shareFile(this, tempFile, headerName, "Share with...", AppLauncher.getPlayStoreUrl(this))
                    fOut.flush()
                } catch (ex: Exception) {
                    Logger.error(TAG, ex.localizedMessage)
                } finally {
                    view.findViewById<StateListImageView>(ViewIds.share)?.visibility = View.VISIBLE
                    bitmap.recycle()
                    fOut?.close()
                }

            }
        }
    }

    /**
     * The no-data text is shown only for an empty list, and the delete button and the list are
     * shown only for a non-empty one.
     */
    private fun updateUI() {
        val l = activityItems
        ViewVisibilityUtils.showHideView(findViewById<CustomTextView>(ViewIds.no_data_txt), l.isNullOrEmpty())
        ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.delete_btn), !activityItems.isEmpty())
        ViewVisibilityUtils.showHideView(findViewById<RecyclerView>(ViewIds.recycler), !activityItems.isEmpty())
    }

    /**
     * Acts only when resultCode is 1802 and requestCode is 20192. The value of mSharePos, set by
     * the delete button or a share tap, decides which branch runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.info(TAG, "onActivityResult:: requestCode -> $requestCode")
        Logger.info(TAG, "onActivityResult:: resultCode -> $resultCode")
        if (resultCode == 1802 && requestCode == 20192) {
            if (mSharePos == -1) {
                AnalyticsTracker.getInstance()
                        .setEventName("Learning_UI_Action")
                        .setId("My Activity Delete")
                        .setCategory("My Activity")
                        .startTracking()
                onDataCleared()
            } else {
                // Indexes by the stored position, so the list must not have been rebuilt to a
                // shorter size since the tap.
                val item = activityItems[mSharePos]
                share(mSharePos, item.name.toString())
                AnalyticsTracker.getInstance()
                        .setEventName("Learning_UI_Action")
                        .setId(item.activityId)
                        .setCategory("My Activity Share")
                        .setVariant(item.packId)
                        .startTracking()
                // Resetting to -1 makes the next matching result take the delete branch unless
                // another share tap sets a position first.
                mSharePos = -1
            }
        }
    }

    override fun onBackPressed() {
        SoundService.playSound(this, R.raw.common_back_click)
        super.onBackPressed()
    }

    /**
     * Only dialog 1806, the share dialog, forwards its cancel button to setParentalActivity with
     * 1802. Other dialog ids are only logged.
     */
    override fun onCancelBtnClickListener(dialogId: Int) {
        Logger.info(TAG, "onActivityResult:: OnCancelBtnClickListener -> $dialogId")
        if (dialogId == 1806) NavigationManager.getInstance().setParentalActivity(this, false, 1802)
    }

    @SuppressLint("DefaultLocale")
    override fun onClick(v: View?) {
        if (SystemClock.elapsedRealtime() - mLastClickedMillis < 1000) return
        mLastClickedMillis = SystemClock.elapsedRealtime()

        // Each branch compares the clicked view with a freshly looked-up view, so a view missing
        // from the layout never matches.
        when (v) {
            findViewById<ImageView>(ViewIds.back_btn) -> onBackPressed()

            findViewById<CircledBgLayout>(ViewIds.bg) -> if (activityItems.isEmpty()) onBackPressed()

            findViewById<CustomTextView>(ViewIds.no_data_txt) -> if (activityItems.isEmpty()) onBackPressed()

            findViewById<ImageView>(ViewIds.delete_btn) -> {

                SoundService.playSound(this, R.raw.common_button_click)
                // Clears any pending share so that the result returned after confirming deletion
                // goes to onDataCleared.
                mSharePos = -1

                SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(this, getString(R.string.al_delete_confirmation).uppercase(Locale.getDefault()), "", getString(R.string.clear_data_info),
                        getString(R.string.pack_ok), getString(R.string.pack_no),
                        object : DialogButtonListener {
                            override fun onCancelBtnClickListener(dialogId: Int) {
                                NavigationManager.getInstance().setParentalActivity(this@MyActivities, false, 1802)
                            }

                            override fun onDialogDownloadBtnClickListener(dialogId: Int) {

                            }
                        }, 1032)
            }

            findViewById<ImageView>(ViewIds.info_btn) -> {
                SoundService.playSound(this, R.raw.common_button_click)
                // The retention hours are formatted into the info message, so the text follows the
                // plist value.
                SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(this, getString(R.string.parent_dialog_info), "", String.format(getString(R.string.my_activities_info_msg), mRecordDuration), getString(R.string.dialog_alert_ok), "",
                        null, 1029)
            }
        }
    }

    /**
     * Empties the screen first, then asks ProgressReportUtils to delete every stored record.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun onDataCleared() {
        ViewVisibilityUtils.showHideView(findViewById<CustomTextView>(ViewIds.no_data_txt), true)
        activityItems.clear()
        savedImageArray.clear()

        mAdapter?.notifyDataSetChanged()
        updateUI()

        ProgressReportUtils.deleteAllMyActivities()
    }

    /**
     * Saves the picked item's screenshot through PackUtil once per position. A repeat request for
     * a position already in savedImageArray shows the already-saved snackbar and keeps mSharePos
     * unchanged.
     */
    override fun onDialogDownloadBtnClickListener(dialogId: Int) {
        Logger.info(TAG, "onActivityResult:: OnDialogDownloadBtnClickListener -> $dialogId")
        if (dialogId == 1806) {
            if (savedImageArray.contains(mSharePos)) {
                showSnackBar(getString(R.string.image_already_saved), ContextCompat.getColor(this, R.color.soft_green))
            } else {
                savedImageArray.add(mSharePos)
                val myActivitiesItems = activityItems[mSharePos]
                Logger.info(TAG, "onActivityResult:: OnDialogDownloadBtnClickListener -> ${myActivitiesItems.imgPath}")
                PackUtil.saveMediaToStorage(this, myActivitiesItems.imgPath)
                showSnackBar(getString(R.string.image_saved), ContextCompat.getColor(this, R.color.soft_green))
                mSharePos = -1
            }
        }
    }

    override fun onResume() {
        super.onResume()
        runOnUiThread {
            Logger.debug(TAG,"Home Screen OnResume ConstantData.isAppLaunching1 ")
            // A pending notification video id is consumed once: it is cleared before playback
            // starts, so a later resume does not play it again.
            if(!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                Logger.debug(TAG, "Home Screen OnResume ConstantData.isAppLaunching2 ")

                val mLocalNotifyVideoId = AppState.LocalNotificationVideoId
                AppState.LocalNotificationVideoId = null

                LocalNotificationHelper.getInstance().LocalVideoNotifyPlayVideo(mLocalNotifyVideoId, false)
            }
        }
    }
}
