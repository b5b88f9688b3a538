/*
 * Hosts a two-level learning-pack screen in one fragment container. init places a
 * LearnPackFragment, a pack click replaces it with a LearnParentFragment on the back stack, and
 * back navigation pops that entry again. The header title and width change with each level. The
 * header's download button is shown, enabled and dimmed from the LearnParentFragment's download
 * callback, and clicking it asks that fragment to queue its items. State carried between calls
 * includes the last accepted back-press time, the base learning URL captured in init for saving,
 * and the free-for-ever flag recorded in onPause so onActivityResult can refresh the visible list
 * when it changed.
 */
package com.syvinor.nurseryrhymespro.learning.activity

import listener.ItemClickListener
import notification.LocalNotificationHelper
import app.resources.ViewIds
import app.layout.LayoutHelper
import app.layout.NavigationManager
import app.layout.SubscriptionManager
import logging.Logger
import common.ShapeDrawableFactory
import state.AppState
import listener.DialogButtonListener

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity
import com.syvinor.nurseryrhymespro.customview.CircledBgLayout
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.customview.LearningHeaderView
import com.syvinor.nurseryrhymespro.learning.fragment.LearnPackFragment
import com.syvinor.nurseryrhymespro.learning.fragment.LearnParentFragment
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

import java.util.Locale

/**
 * Acts as the header's back listener, the pack list's click listener, the detail fragment's
 * download callback and the download button's click listener.
 */
class LearnParentActivity : AppBaseActivity(), LearningHeaderView.BackButtonListener,
    ItemClickListener<LearnPackObj>,
    LearnParentFragment.OnPackDownloadCallback,
    View.OnClickListener {
    /**
     * elapsedRealtime of the last accepted back press; starting at 0 lets the first press through
     * unless the device has been up for under 500 ms.
     */
    private var mLastBackClickMillis: Long = 0

    // To store current base learning url.
    private var _mTmpLearnBaseUrl: String? = null
    /**
     * Free-for-ever flag as last seen at construction or onPause, compared in onActivityResult to
     * detect a subscription change.
     */
    private var subscribePreviousMode: Boolean = ActiveUserType.isFREE_FOR_EVER()

    /**
     * Free-for-ever users picking a pack that PackUtil.getFreeActivity rejects are sent to the
     * subscription screen and nothing else changes; a null free field is treated as "NO".
     */
    override fun onItemClick(event: Int, position: Int, obj: LearnPackObj) {
        if (ActiveUserType.isFREE_FOR_EVER()
            && !PackUtil.getFreeActivity(obj.free ?: "NO")) {
            NavigationManager.getInstance().setSubscriptionActivity(this, true)
            return
        }

        // Update header text.
        val headerView: LearningHeaderView? = findViewById(ViewIds.header)
        val headerTextView: CustomTextView? = headerView?.findViewById(ViewIds.title)
        if (headerTextView != null) {
            // Narrows the title while the detail level is open, e.g. Width 1080 gives 540 px at
            // ratio 1.33 and 594 px at ratio 2.0; popActFragment undoes this.
            headerTextView.maxWidth =
                (DeviceConfig.Width * if (DeviceConfig.DeviceRatio < 1.5) .50f else .55f).toInt()
        }
        val headerView1: LearningHeaderView? = findViewById(ViewIds.header)
        headerView1?.setTitle(obj.title?.trim())

        // Open LearnParentFragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, LearnParentFragment.getInstance(obj))
            .addToBackStack(null).commitAllowingStateLoss()
    }

    /**
     * A null bundle means a fresh start and nothing is restored; the key must match the one
     * written in onSaveInstanceState.
     */
    private fun initSavedState(savedInstanceState: Bundle?) {
        savedInstanceState ?: return
        if (savedInstanceState.containsKey("com.syvinor.nurseryrhymespro.constant.key.string_id")) {
            AppDataStore.getInstance().setmBaseLearningUrl(
                savedInstanceState.getString("com.syvinor.nurseryrhymespro.constant.key.string_id")
            )
        }
    }

    /**
     * Leaves the detail level and restores the list-level header and button state.
     */
    private fun popActFragment(learnParentFragment: LearnParentFragment?) {
        // External callback cleared.
        learnParentFragment?.callback = null

        ViewVisibilityUtils.showHideView(findViewById(ViewIds.download_layout), false)
        // Pops synchronously, so the list fragment is back in the container before the header is
        // reset.
        supportFragmentManager.popBackStackImmediate()

        // Update header text.
        val headerView: LearningHeaderView? = findViewById(ViewIds.header)
        val headerTextView: CustomTextView? = headerView?.findViewById(ViewIds.title)
        // Removes the limit set in onItemClick so the full list title fits.
        headerTextView?.maxWidth = Int.MAX_VALUE
        val headerView1: LearningHeaderView? = findViewById(ViewIds.header)
        headerView1?.setTitle(
            getString(R.string.manage_learning_packs_title).uppercase(Locale.getDefault())
        )
    }

    /**
     * Must run after setContentView, since every step looks up views from the inflated layout.
     */
    fun init() {
        // Keep current base url.
        _mTmpLearnBaseUrl = AppDataStore.getInstance().getmBaseLearningUrl()

        // Background.
        findViewById<CircledBgLayout>(ViewIds.bg).drawDefaultBg(
            -1, -1,
            ColorUtils.setAlphaComponent(
                ContextCompat.getColor(this, LanguageVO.getInstance().mLangPrimaryColor), 15
            )
        )

        // Header.
        val headerView: LearningHeaderView? = findViewById(ViewIds.header)
        headerView?.init(this)
        val headerView1: LearningHeaderView? = findViewById(ViewIds.header)
        headerView1?.setTitle(
            getString(R.string.manage_learning_packs_title).uppercase(Locale.getDefault())
        )
        val headerView2: LearningHeaderView? = findViewById(ViewIds.header)
        headerView2?.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))

        // Download button.
        val headerHeight = LayoutHelper.headerHeight()
        // All sizes scale with the header; with headerHeight 100 this passes 0 and 70 with right
        // margin 25, and the padding below is 20, 10, 20, 10 px.
        LayoutHelper.initParams(
            findViewById(ViewIds.download_layout), 0, (headerHeight * 0.70f).toInt(),
            rightMargin = (headerHeight * 0.25f).toInt()
        )
        LayoutHelper.padding(
            findViewById(ViewIds.download_layout), (headerHeight * 0.2f).toInt(),
            (headerHeight * 0.1f).toInt(), (headerHeight * 0.2f).toInt(),
            (headerHeight * 0.1f).toInt()
        )
        LayoutHelper.padding(
            findViewById(ViewIds.download_txt),
            (LayoutHelper.headerHeight() * 0.1f).toInt(), 0, 0, 0
        )
        (findViewById(ViewIds.download_txt) as CustomTextView?)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            LayoutHelper.secondaryTxtSize()
        )
        (findViewById(ViewIds.download_layout) as LinearLayout?)?.background =
            ShapeDrawableFactory.create(
                ContextCompat.getColor(this, R.color.color_red),
                LayoutHelper.secondaryTxtSize().toInt()
            )
        // Starts hidden; only onDownloadStateChanged shows it, once a LearnParentFragment reports
        // state.
        ViewVisibilityUtils.showHideView(findViewById(ViewIds.download_layout), false)

        // Download button is disabled for free users.
        if (ActiveUserType.isFREE_FOR_EVER()) {
            (findViewById(ViewIds.download_layout) as LinearLayout?)?.isEnabled = false;
            (findViewById(ViewIds.download_layout) as LinearLayout?)?.alpha = 0.5f
        } else {
            (findViewById(ViewIds.download_layout) as LinearLayout?)?.setOnClickListener(this)
        }

        // Initial fragment.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, LearnPackFragment.Companion.getInstance()).commit()
        }
    }

    /**
     * Refreshes only when the result code is 20184 and the flag differs from the one captured in
     * onPause, which runs before the other screen opens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Refresh the current list when the subscription state has changed.
        if (resultCode == 20184) {
            if (subscribePreviousMode != ActiveUserType.isFREE_FOR_EVER()) {
                val packFragment: Fragment? =
                    supportFragmentManager.findFragmentById(R.id.fragment_container)
                // A null fragment passes both checks, but the safe calls then do nothing; at most
                // one refreshAdapter runs.
                if (packFragment == null || packFragment is LearnPackFragment) {
                    val learnPackFragment = packFragment as LearnPackFragment?
                    learnPackFragment?.refreshAdapter()
                }
                if (packFragment == null || packFragment is LearnParentFragment) {
                    val learnParentFragment = packFragment as LearnParentFragment?
                    learnParentFragment?.refreshAdapter()
                }
            }
        }
    }

    override fun onBackButtonClicked() {
        onBackPressed()
    }

    /**
     * Presses within 500 ms of the last accepted one are dropped, e.g. accepted at 1000 ms, then
     * 1400 ms is ignored and 1600 ms is accepted.
     */
    override fun onBackPressed() {
        // Blocking double clicks (debouncing).
        val currentClickMillis = SystemClock.elapsedRealtime()
        val elapseTimeMillis: Long = currentClickMillis - mLastBackClickMillis
        if (elapseTimeMillis <= 500) return
        SoundService.playSound(
            applicationContext,
            R.raw.back_btn
        )
        mLastBackClickMillis = SystemClock.elapsedRealtime()
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        // An empty back stack means the list level is showing, so back closes the screen.
        if (backStackEntryCount == 0) {
            finish()
            return
        }
        val learnParentFragment: Fragment? =
            supportFragmentManager.findFragmentById(R.id.fragment_container)
        // Any other fragment on top also closes the screen; a null fragment with a non-empty stack
        // falls through.
        if (learnParentFragment != null && learnParentFragment !is LearnParentFragment) {
            finish()
            return
        }

        // Now we are on LearnParentFragment.
        learnParentFragment as LearnParentFragment?
        if (learnParentFragment?.isPacksDownloading == true) {
            SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
                this, getString(R.string.UNKNOWN_TXT), "",
                this.getString(R.string.Cancel_Text),
                this.getString(R.string.RETRY_TXT),
                this.getString(R.string.download),
                object : DialogButtonListener {
                    override fun onCancelBtnClickListener(cat: Int) {}

                    override fun onDialogDownloadBtnClickListener(cat: Int) {
                        popActFragment(learnParentFragment)
                    }
                }, 0x96
            )
        } else {
            val downloadListDialogFragment: DialogFragment? =
                supportFragmentManager.findFragmentByTag("Dialog") as DialogFragment?
            val mDialog: Dialog? = downloadListDialogFragment?.dialog
            // A dialog fragment tagged "Dialog" that is showing or being removed swallows the back
            // press so the level underneath is not popped beneath it.
            val downloadListVisible =
                downloadListDialogFragment != null && mDialog != null && mDialog.isShowing
            if (downloadListVisible || (downloadListDialogFragment != null && downloadListDialogFragment.isRemoving)) {
                // Ignore clicks
            } else {
                popActFragment(learnParentFragment)
            }
        }
    }

    /**
     * Does nothing for free-for-ever users or when the list level is showing; click sound plays
     * only when a LearnParentFragment is present.
     */
    override fun onClick(view: View?) {
        if (ActiveUserType.isFREE_FOR_EVER()) return
        val learnParentFragment: LearnParentFragment =
            supportFragmentManager.findFragmentById(R.id.fragment_container) as? LearnParentFragment
                ?: return
        SoundService.playSound(this, R.raw.click_sound)

        // Queue all items for download.
        learnParentFragment.queueAll()
    }

    // Life cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)

        // A saved state.
        initSavedState(savedInstanceState)

        // Init.
        init()
    }

    override fun onDestroy() {
        // The header is released before super.onDestroy, while the view hierarchy can still be
        // searched.
        val headerView: LearningHeaderView? = findViewById(ViewIds.header)
        headerView?.destroy()
        super.onDestroy()
    }

    /**
     * Free-for-ever users keep the disabled, dimmed state set in init; otherwise the button is
     * dimmed and disabled while downloading and hidden once the pack is already downloaded.
     */
    override fun onDownloadStateChanged(isDownloading: Boolean, isAlreadyDownloaded: Boolean) {
        if (!ActiveUserType.isFREE_FOR_EVER()) {
            (findViewById(ViewIds.download_layout) as LinearLayout?)?.isEnabled = !isDownloading;
            (findViewById(ViewIds.download_layout) as LinearLayout?)?.alpha =
                if (isDownloading) 0.5f else 1f

            // Show/Hide download button.
            ViewVisibilityUtils.showHideView(
                findViewById(ViewIds.download_layout),
                !isAlreadyDownloaded
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // onActivityResult is delivered before onResume, so this saved value is what a returning
        // subscription screen is compared with.
        subscribePreviousMode = ActiveUserType.isFREE_FOR_EVER()
    }

    override fun onResume() {
        super.onResume()

        // Called from the main thread, so the block runs right away rather than being posted.
        runOnUiThread {
            Logger.log(
                TAG,
                this@LearnParentActivity.javaClass.toString() + " OnResume ConstantData.isAppLaunching1 "
            )
            if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                Logger.log(
                    TAG,
                    LearnParentActivity::class.java.toString() + " OnResume ConstantData.isAppLaunching2 "
                )
                // The id is cleared before playing, so a pending notification video is started
                // once even if the activity resumes again.
                val mLocalNotifyVideoId: String = AppState.LocalNotificationVideoId!!
                AppState.LocalNotificationVideoId = null
                LocalNotificationHelper.getInstance()
                    .LocalVideoNotifyPlayVideo(mLocalNotifyVideoId, false)
            }
        }
    }

    /**
     * The saved URL is read back by initSavedState before init runs on the recreated activity.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(
            "com.syvinor.nurseryrhymespro.constant.key.string_id",
            _mTmpLearnBaseUrl
        )

        super.onSaveInstanceState(outState)
    }

    companion object {
        // Fields (Public)
        const val TAG: String = "LearnParentActivity111"
    }
}
