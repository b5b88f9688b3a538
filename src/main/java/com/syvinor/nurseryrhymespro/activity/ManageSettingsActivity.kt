/*
 * Runs the parent settings screen: a grid of setting sections and, for the chosen section, a
 * scrolling list of its preferences. Tapping a grid cell either opens another activity or swaps
 * the grid for that list. Taps in the list arrive in onItemClick, which mostly places a fragment
 * in the container and records it in currentCatFragment. onBackPressCall branches on that field's
 * type and on the back-stack depth to restore the header, the list or the grid, and from the grid
 * it leaves parent mode. secObjs and secObjPos let the open section be rebuilt after a language
 * change, and mCBPlist is filled by a background read. onCreate must find plist data before any
 * layout is built, and the download receiver is registered in onResume and removed in onPause.
 */
package com.syvinor.nurseryrhymespro.activity

import listener.ItemClickListener
import notification.LocalNotificationHelper
import logging.Logger
import decoration.ItemSpacingDecoration
import org.jetbrains.anko.doAsync
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui.ShapeDrawables
import app.ui.ResourceManager
import coloring.ColoringDownloadState
import state.AppState
import grid.GridClickListener
import listener.DialogActionListener
import listener.DialogButtonListener
import listener.PublishListener
import app.layout.AnalyticsTracker
import app.layout.LayoutHelper
import app.layout.LocaleHelper
import app.layout.NavigationManager
import app.layout.PlistManager
import app.layout.SubscriptionManager
import com.google.gson.Gson

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.res.TypedArray
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.coloringbook.fragment.ColorPackFragment
import com.syvinor.nurseryrhymespro.coloringbook.model.CBReference
import com.syvinor.nurseryrhymespro.constant.ConstantKey
import com.syvinor.nurseryrhymespro.customview.CircledBgLayout
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.fragment.AboutFragment
import com.syvinor.nurseryrhymespro.fragment.AddToPlaylistFragment
import com.syvinor.nurseryrhymespro.fragment.CategoryFragment
import com.syvinor.nurseryrhymespro.fragment.CreatePlaylistFragment
import com.syvinor.nurseryrhymespro.fragment.DownloadQualityFragment
import com.syvinor.nurseryrhymespro.fragment.HelpScreenFragment
import com.syvinor.nurseryrhymespro.fragment.LanguageFragment
import com.syvinor.nurseryrhymespro.fragment.ManageVideoFragment
import com.syvinor.nurseryrhymespro.fragment.MoreAppsDialog
import com.syvinor.nurseryrhymespro.fragment.MyPlaylistFragment
import com.syvinor.nurseryrhymespro.fragment.PlaylistFragment
import com.syvinor.nurseryrhymespro.fragment.VideoLanguageFragment
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.model.AppConfig
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.roomdb.MyListModel
import com.syvinor.nurseryrhymespro.service.DownloadNotifyReceiver
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.settings.adapter.SectionAdapter
import com.syvinor.nurseryrhymespro.settings.obj.SectionObj
import com.syvinor.nurseryrhymespro.settings.obj.SwitchPrefObj
import com.syvinor.nurseryrhymespro.settings.view.SettingsSectionView
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.MusicPlayerManager
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.ShareHelper

/**
 * Implements many callback interfaces so the grid adapter, the section view, dialogs, fragments
 * and the download receiver all report back to this one activity rather than to separate
 * listeners.
 */
class ManageSettingsActivity : AppBaseActivity(), ItemClickListener<Any>, DialogActionListener,
    DialogButtonListener, GridClickListener, CategoryFragment.CategoryFragmentListener,
    PublishListener, View.OnClickListener, DownloadNotifyReceiver.RequestReceiverListener {

    companion object {
        /**
         * Handled in onButtonClicked as a button id that pops the whole back stack; onItemClick
         * also has an item id of 1000, but that is a separate dispatch path, so the two never
         * meet.
         */
        const val CLOSE = 1000
        const val TAG = "ManageSettingsActivity"
    }

    /**
     * Assigned only when item 1001 opens the downloads list; onAddToPlaylistCallback and
     * onCategoryFragmentViewCreated check isInitialized first, because either can run before that
     * item was ever chosen.
     */
    private lateinit var categoryFragment: CategoryFragment
    /**
     * The fragment the activity treats as on screen; null means the grid or section list is
     * showing. After leaving a playlist editor it is set to a new, unattached PlaylistFragment,
     * which serves only so the next back press takes the playlist branch.
     */
    private var currentCatFragment: Fragment? = null
    private var mHomeImgBtn: ImageButton? = null
    /**
     * Time of the last accepted onItemClick in elapsedRealtime milliseconds; taps less than 500 ms
     * later are dropped.
     */
    var mLastClickMillis: Long = 0
    /**
     * Time of the last accepted header click; onClick drops taps less than 600 ms after it.
     */
    private var mLastClickTime: Long = 0
    /**
     * Snapshot of the show-download-dialog preference taken when item 1004 opens, compared on back
     * to decide whether to send quality analytics.
     */
    private var mShowDownloadQuality = false
    /**
     * Volatile because generateViews writes it from a doAsync background thread while item 1007
     * reads it on the main thread.
     */
    @Volatile
    private var mCBPlist: String? = null
    /**
     * Read from the "refercode" intent extra, 0 when absent; the value 20190 makes the screen open
     * straight on the video manager and finish on the first back press.
     */
    private var ReferCode = -1
    /**
     * Locale code seen at the last language check; onBackPressCall compares it with the current
     * locale to detect an app language change and log it once.
     */
    private var currentAppLangCode = ActiveUserType.getLocaleLanguage()
    /**
     * Set by items 1023 (true) and 1010 (false) so the language branch of onBackPressCall knows
     * which kind of language screen is closing.
     */
    var isVideoLanguage: Boolean? = false
    /**
     * Section list built by setLayoutParams; generateViews indexes it by grid position when no
     * language change is involved.
     */
    private var secObjs: ArrayList<SectionObj>? = null
    /**
     * Grid position last opened, so the same section can be rebuilt in the new language after a
     * language or quality screen closes.
     */
    private var secObjPos = 0
    var mAdapter: SectionAdapter? = null
    /**
     * Refreshed in onPause; onActivityResult compares it with the current mode to see whether the
     * user's plan changed while another activity was on top.
     */
    private var subscribePreviousMode = ActiveUserType.isFREE_FOR_EVER()
    /**
     * Registered with the local broadcast manager in onResume and unregistered in onPause, so
     * download messages reach OnRequestReceiver only while this screen is in front.
     */
    private val mRequestReceiver = DownloadNotifyReceiver()
    /**
     * Quality preference captured when item 1004 opens, compared on back with the value then
     * stored.
     */
    private var mSelectedQuality: String? = null
    private var mSelectedNotification: String? = null

    /**
     * Builds the header and then either the video manager alone or the section grid; it runs from
     * onCreate and again after a language screen closes, so each step has to tolerate being
     * repeated.
     */
    fun setLayoutParams() {
        setHeaders()

        ReferCode = intent.getIntExtra("refercode", 0)

        // Referral 20190 skips the grid entirely and the section list stays unloaded, which is why
        // onBackPressCall checks ReferCode first and finishes before any branch uses secObjs.
        if (ReferCode == 20190) {
            showManageVideoFragment()
        } else {
            // Loaded fresh on each call so section titles follow the locale in effect at that
            // moment.
            secObjs =
                SectionObj.loadSettings(this@ManageSettingsActivity)
            // secObjs was assigned on the line above, so the non-null assertion holds here.
            generateGridViews(secObjs!!)
        }
    }

    /**
     * Sizes every header element from LayoutHelper.headerHeight and iconSize, so the header scales
     * with the device rather than using fixed layout dimensions.
     */
    private fun setHeaders() {
        val param = findViewById<RelativeLayout>(R.id.header)
        LayoutHelper.initParams(param, 0, LayoutHelper.headerHeight())

        val backBtn = findViewById<ImageView>(R.id.back_btn)
        LayoutHelper.backBtnParams(backBtn)

        // With a header height of 100 px: vertical padding 10, horizontal padding 20, right margin
        // 25 and logout row height 70.
        val mLayoutPad = (LayoutHelper.headerHeight() * 0.1f).toInt()
        val mLayoutHPad = (LayoutHelper.headerHeight() * 0.2f).toInt()
        val settingBtn = findViewById<CustomTextView>(R.id.id_logout_txt)
        LayoutHelper.padding(settingBtn, mLayoutHPad, mLayoutPad, mLayoutHPad, mLayoutPad)

        val logoutBtn = findViewById<RelativeLayout>(R.id.id_logout_lyt)
        val margin = (LayoutHelper.headerHeight() * 0.25f).toInt()
        val logoutBtnheight = (LayoutHelper.headerHeight() * 0.70f).toInt()
        LayoutHelper.initParams(logoutBtn, ViewGroup.LayoutParams.WRAP_CONTENT, logoutBtnheight, rightMargin = margin)

        // Height -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the button fills the 70%-high
        // logout row.
        LayoutHelper.initParams(settingBtn, ViewGroup.LayoutParams.WRAP_CONTENT, -1, rightMargin = margin)

        val logoutImg = findViewById<ImageView>(R.id.id_logout_btn)
        val logoutImgMR = (LayoutHelper.iconSize() * 0.25f).toInt()
        LayoutHelper.initParams(logoutImg, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, rightMargin = logoutImgMR)

        // The user icon is scaled to 70% of iconSize and placed on the button's left side.
        val mIconSize = (LayoutHelper.iconSize() * 0.7).toInt()
        val mDrawable = ResourceManager.helper
            .getDrawableScaled(this, R.drawable.user, mIconSize, mIconSize)
        ResourceManager.helper.setCompoundDrawables(
            settingBtn,
            mDrawable,
            null,
            null,
            null
        )
        // White rounded background whose corner radius reuses the secondary text size, so the
        // corner rounding grows with the text.
        settingBtn.background = ShapeDrawables.factory.createRounded(
            ContextCompat.getColor(
                this@ManageSettingsActivity,
                R.color.white
            ), LayoutHelper.secondaryTxtSize(), ShapeDrawables.ShapeFactory.CornerType.ALL
        )
        settingBtn.compoundDrawablePadding = margin
        settingBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutHelper.secondaryTxtSize().toFloat())

        val headerTitle = findViewById<CustomTextView>(R.id.header_title)
        headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutHelper.headerTxtSize().toFloat())

        headerTitle.text = getString(R.string.settings_title)
        settingBtn.text = getString(R.string.manage_parents)

        // All three views route through onClick, which debounces and then hands the view id to
        // onButtonClicked.
        backBtn.setOnClickListener(this)
        settingBtn.setOnClickListener(this)
        logoutImg.setOnClickListener(this)
    }

    /**
     * Shows one section's preference list in place of the grid; with isLanguageChanged the
     * sections are reloaded so titles use the new locale, but the reloaded list is not stored back
     * into secObjs.
     */
    private fun generateViews(position: Int, isLanguageChanged: Boolean = false) {
        val sectionObj = if (isLanguageChanged)
            SectionObj.loadSettings(this@ManageSettingsActivity)[position]
        else
            secObjs!![position]
        Logger.debug("sectionObj", "::count->$sectionObj")
        Logger.debug("`", sectionObj.toString())


        when (sectionObj.settId) {
            // Section 1100 opens the subscription activity and leaves the grid as it is.
            1100 ->
                NavigationManager.getInstance().setSubscriptionActivity(this, true)
            else -> {
                // updateHeader(true) hides the scroll view, so the scroll view must be made
                // visible again below, after this call, or the list would not show.
                updateHeader(true)
                // change view
                findViewById<RelativeLayout>(R.id.gridHolder).setVisibility(View.GONE)
                findViewById<ScrollView>(R.id.scrollView).setVisibility(View.VISIBLE)

                // set padding to keep the circled background in the middle
                val section = findViewById<LinearLayout>(R.id.sectionLayout)
                section?.setClipToPadding(true)
                // Side padding is 8% of the screen width and bottom padding 4% of the height; on a
                // 1080 x 1920 screen that is 86 px on each side and 76 px at the bottom.
                LayoutHelper.padding(
                    findViewById<LinearLayout>(R.id.sectionLayout),
                    (DeviceConfig.Width * 0.08).toInt(), 0,
                    (DeviceConfig.Width * 0.08).toInt(), (DeviceConfig.Height * 0.04).toInt()
                )

                // remove view
                findViewById<LinearLayout>(R.id.sectionLayout).removeAllViews()

                // The header shows the section's own title rather than a fixed string.
                findViewById<CustomTextView>(R.id.header_title).text = sectionObj.title

                // The section view calls back into this activity, so its rows and switches arrive
                // in onItemClick.
                val section_view = SettingsSectionView(this)
                section_view.callback = this
                // Remove the daily timer entry for all free-for-ever users
                if (sectionObj.settId == 1101 && ActiveUserType.isFREE_FOR_EVER()) {
                    // Removes the fourth entry only while the list holds exactly five; secObjs
                    // keeps the shortened object, so a second visit finds four entries and removes
                    // nothing more.
                    if (sectionObj.prefs.size == 5) {
                        sectionObj.prefs.removeAt(3)
                    }
                }
                // Binds the possibly shortened section to the view, so the removal above must
                // happen first.
                section_view.refreshObj(sectionObj)

                findViewById<LinearLayout>(R.id.sectionLayout)?.addView(section_view)
                // mCBPlist is filled off the main thread. Item 1007 parses it, and reads the file
                // itself if this read has not completed yet.
                if (sectionObj.settId == 1103) {
                    // Only section 1103 starts the read; if item 1007 runs before the read
                    // finishes, that item reads the file itself on the main thread.
                    doAsync {
                        mCBPlist = PlistManager.getInstance().readPlistDataFromFile(
                            this@ManageSettingsActivity,
                            PlistManager.getInstance().mPlistFileName
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds the three-column grid of sections; it can run several times in one session, so it
     * clears earlier views and spacing before adding new ones.
     */
    private fun generateGridViews(sectionObjs: ArrayList<SectionObj>) {
        val gridCount = 3

        findViewById<RecyclerView>(R.id.grid_recycler).removeAllViews()

        val dvHeight = DeviceConfig.DeviceRatio
        // Taller screens (ratio 1.5 or more) get 42% of the height per cell, others 36%.
        val mHeightF = if (dvHeight < 1.5)
            0.36f
        else
            0.42f

        val mGridHeight = (DeviceConfig.Height * mHeightF).toInt()
        // With a height of 1000 px and ratio 1.4: cell 360 px, space (1000 - 720) / 6 = 46 px.
        val space = (DeviceConfig.Height - 2 * mGridHeight) / 6

        // Sized for three rows of cells plus six spaces; with the numbers above, 3 * 360 + 6 * 46
        // = 1356 px, so the holder can exceed the screen height.
        LayoutHelper.initParams(
            findViewById<RelativeLayout>(R.id.gridHolder),
            3 * mGridHeight + 6 * space
        )

        findViewById<RecyclerView>(R.id.grid_recycler)?.layoutManager =
            GridLayoutManager(this, gridCount)
        // Removes the earlier spacing decoration so repeated calls do not add the spacing again;
        // only the decoration at index 0 is removed.
        if ((findViewById<RecyclerView>(R.id.grid_recycler)?.itemDecorationCount ?: 0) > 0)
            findViewById<RecyclerView>(R.id.grid_recycler)?.getItemDecorationAt(0)
                ?.let { findViewById<RecyclerView>(R.id.grid_recycler).removeItemDecoration(it) }
        findViewById<RecyclerView>(R.id.grid_recycler)?.addItemDecoration(
            ItemSpacingDecoration(
                space,
                0,
                space,
                0
            )
        )

        // The adapter gets this activity as its listener, so grid taps arrive in onGridClick.
        mAdapter = SectionAdapter(this@ManageSettingsActivity, sectionObjs, this)
        mAdapter!!.setItemHeight(mGridHeight)
        findViewById<RecyclerView>(R.id.grid_recycler)?.adapter = mAdapter
    }

    /**
     * Handles header buttons and CLOSE; while a ColorPackFragment has its delete icon active,
     * every button is ignored and no click sound plays.
     */
    override fun onButtonClicked(id: Int) {

        Logger.debug(" onButtonClicked", " viewId=$id")

        if (currentCatFragment != null) {
            when (currentCatFragment) {
                is ColorPackFragment -> if ((currentCatFragment as ColorPackFragment).isDeleteIconClicked)
                    return
            }
        }
        SoundManager.playSound(R.raw.click)
        when (id) {

            R.id.back_btn -> {
                Logger.info("BackPress", "BackPress -> back_btn")
                onBackPressCall()
            }

            // The logout text and the logout image perform the same logout.
            R.id.id_logout_txt, R.id.id_logout_btn -> logoutParent()

            R.id.id_home_img_btn -> {
                Logger.info("BackPress", "BackPress -> id_home_img_btn")
                onBackPressCall()
            }
            // POP_BACK_STACK_INCLUSIVE with a null name removes every entry on the back stack.
            CLOSE -> {
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }

        }
    }

    /**
     * Handles taps on section rows; each id either updates a setting, opens another activity or
     * intent, or places a fragment in the container and records it in currentCatFragment for
     * onBackPressCall.
     */
    @SuppressLint("CommitTransaction")
    override fun onItemClick(id: Int, pos: Int, t: Any) {

        Logger.debug("onItemClick", "id->$id, pos ->$pos, t ->$t")
        // Taps within 500 ms of the last accepted one are dropped: an accepted tap at 10000 ms
        // blocks one at 10300 ms. A dropped tap does not move the timestamp.
        if (SystemClock.elapsedRealtime() - mLastClickMillis < 500) {
            return
        }
        mLastClickMillis = SystemClock.elapsedRealtime()

        // The effects switch is applied before the click sound below plays; a payload that is not
        // a SwitchPrefObj returns before any sound.
        if (id == 1013) {
            if (t !is SwitchPrefObj)
                return

            SoundService.toggleEffects(this@ManageSettingsActivity, t.defValue)
        }
        SoundService.playSound(this, R.raw.click2)
        when (id) {
            // Stores the switch value in AppState.IsStartBgMusic and resumes or pauses the music
            // player to match it.
            1012 -> {
                if (t !is SwitchPrefObj)
                    return
                AppState.IsStartBgMusic = t.defValue
                if (t.defValue)
                    MusicPlayerManager.getInstance().resumeMusic(this)
                else
                    MusicPlayerManager.getInstance().pauseMusic()
            }
            // Offline, checkInternet shows its dialog and nothing else happens; online, the mail
            // subject carries the installed versionName.
            1106 ->
                if (checkInternet()) {

                    val pInfo =
                        packageManager.getPackageInfo(
                            packageName,
                            0
                        )
                    val v = pInfo.versionName
                    val link = "Feedback - " + getString(R.string.Manage_Parents_Tman_parents) + ": Android - V" + v
                    with(ShareHelper.Companion) { sendMail(
                        this@ManageSettingsActivity,
                        link,
                        getString(R.string.manage_parents_feedback),
                        null,
                        arrayOf("support@app.example")
                    ) }
                }
            1000 ->
                NavigationManager.getInstance().setSubscriptionActivity(this, true)
            // Opens the video manager through the same steps as showManageVideoFragment, but stays
            // inside the settings flow instead of finishing on back.
            1003 -> {
                updateHeader(true)
                findViewById<RelativeLayout>(R.id.header)
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.ap_title_selection_color))

                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("MANAGE VIDEOS").setCategory("MANAGE VIDEOS").startTracking()
                mHomeImgBtn?.setBackgroundResource(R.drawable.back_icon)
                findViewById<CustomTextView>(R.id.header_title).text =
                    getString(R.string.settings_manage_videos)

                val manageVideoFragment = ManageVideoFragment()
                currentCatFragment = manageVideoFragment
                // Forwards the category key from the launching intent, if present, as the
                // fragment's only argument.
                if (intent.extras != null && intent.extras!!["manage_selected_key_from_category"] != null) {
                    val args = intent.extras
                    val manageIndexValue =
                        args!!["manage_selected_key_from_category"] as String
                    val bundle = Bundle()
                    bundle.putString("manage_selected_key_from_category", manageIndexValue)
                    manageVideoFragment.arguments = bundle
                }
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, currentCatFragment as ManageVideoFragment)
                    .addToBackStack(null).commit()
            }
            // Opens the downloads list; the fragment is kept in categoryFragment as well, so the
            // playlist callback and receiver can reach it.
            1001 -> {
                updateHeader(true)
                findViewById<RelativeLayout>(R.id.header)
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.ap_title_selection_color))
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("MANAGE DOWNLOADS").setCategory("MANAGE VIDEOS").startTracking()

                Logger.debug(
                    "LocaleBaseActivity",
                    "manage_video_downloads_title called after " + getString(R.string.localeLang) + " --Lan-- " + ActiveUserType.getLocaleLanguage()
                )
                findViewById<CustomTextView>(R.id.header_title).setText(R.string.manage_video_downloads_title)
                categoryFragment = CategoryFragment()
                currentCatFragment = categoryFragment
                // The commit runs later, so setMyDownloadSelected below is called on the fragment
                // before its view has been created.
                supportFragmentManager.beginTransaction().addToBackStack("MyDownloads")
                    .replace(R.id.container, categoryFragment, "MyDownloads").commitAllowingStateLoss()
                categoryFragment.setMyDownloadSelected(false)
            }
            1002 -> {
                updateHeader(true)
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("MANAGE PLAYLIST").setCategory("MANAGE VIDEOS").startTracking()
                // The "MyPlaylists" back-stack entry is popped with the rest by the playlist
                // branch of onBackPressCall.
                currentCatFragment = PlaylistFragment()
                findViewById<CustomTextView>(R.id.header_title).text =
                    getString(R.string.manage_playlist_title)
                supportFragmentManager.beginTransaction().addToBackStack("MyPlaylists")
                    .replace(R.id.container, currentCatFragment as PlaylistFragment).commitAllowingStateLoss()
            }
            1004 -> {
                updateHeader(true)
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("DOWNLOAD QUALITY").setCategory("MANAGE VIDEOS").startTracking()
                findViewById<CustomTextView>(R.id.header_title).setText(R.string.settings_download_quality)
                // The stored quality and dialog preference are captured before the fragment can
                // change them; the DownloadQualityFragment branch of onBackPressCall compares
                // against these values.
                mSelectedQuality = PreferenceData.getInstance().getStringData("@selected_video_quality")
                mShowDownloadQuality = PreferenceData.getInstance()
                    .getBooleanData("show_download_dialog_preference_key")

                val downloadQualityFragment = DownloadQualityFragment()
                val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.replace(R.id.container, downloadQualityFragment)
                fragmentTransaction.commit()
                currentCatFragment = downloadQualityFragment
            }
            1005 -> {
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("MANAGE LEARNING PACKS").setCategory("MANAGE FUN LEARNING").startTracking()
                NavigationManager.getInstance().setLParentActivity(this)
            }
            1006 -> {
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("PROGRESS REPORT").setCategory("MANAGE FUN LEARNING").startTracking()
                NavigationManager.getInstance().setProgressActivity(this)
            }
            // Sets isLocaleCBAndLearning, which the pack-list exit path and pauseDownloadWhileQuit
            // reset to false.
            1007 -> {
                updateHeader(true)
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("MANAGE DESIGN PACKS").setCategory("MANAGE FUN COLORING").startTracking()
                AppState.isLocaleCBAndLearning = true
                currentCatFragment = ColorPackFragment()
                findViewById<CustomTextView>(R.id.header_title).setText(R.string.cb_packs)
                val colorPackFragment = currentCatFragment as ColorPackFragment
                val bundle = Bundle()
                bundle.putBoolean("isCBPack", true)
                // Uses mCBPlist if the background read has finished; otherwise it reads the file
                // now and caches the result through also, then Gson parses it into a CBReference
                // passed as a Serializable.
                bundle.putSerializable(
                    "mCBRefData", Gson().fromJson(
                        mCBPlist ?: PlistManager.getInstance().readPlistDataFromFile(
                            this@ManageSettingsActivity,
                            PlistManager.getInstance().mPlistFileName
                        ).also { mCBPlist = it },
                        CBReference::class.java
                    )
                )

                colorPackFragment.setArguments(bundle)
                supportFragmentManager.beginTransaction().addToBackStack("cb_design_pack_list")
                    .replace(R.id.container, colorPackFragment).commitAllowingStateLoss()
            }
            // Free-draw list: same fragment class as 1007, but isCBPack is false, no plist data is
            // passed, the header turns transparent and initBg(true) paints the coloring
            // background.
            1008 -> {
                updateHeader(true)
                AppState.isLocaleCBAndLearning = true
                currentCatFragment = ColorPackFragment()
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("MANAGE FREE DRAW").setCategory("MANAGE FUN COLORING").startTracking()

                findViewById<CustomTextView>(R.id.header_title).setText(R.string.cb_free_draws)
                findViewById<RelativeLayout>(R.id.header).setBackgroundColor(Color.TRANSPARENT)

                initBg(true)
                val colorPackFragment = currentCatFragment as ColorPackFragment
                val bundle = Bundle()
                bundle.putBoolean("isCBPack", false)
                colorPackFragment.setArguments(bundle)
                supportFragmentManager.beginTransaction().addToBackStack("cb_design_pack_list")
                    .replace(R.id.container, colorPackFragment).commitAllowingStateLoss()
            }
            1009 -> {
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("APP TIMER").setCategory("APP SETTINGS").startTracking()
                NavigationManager.getInstance().setTimerActivity(this)
            }

            // Passes two parallel lists, display names and language ids, with Is_video_language
            // set to true.
            1023 -> {
                findViewById<CustomTextView>(R.id.header_title).text =
                    getString(R.string.settings_video_language)
                updateHeader(true)
                val languageListFile = ArrayList<String>()
                val languageIdListFile = ArrayList<String>()
                languageListFile.addAll(LanguageVO.languageSettingNames)
                languageIdListFile.addAll(LanguageVO.getInstance().languageIdsList)
                val videoBundle = Bundle()
                videoBundle.putBoolean("Is_video_language", true)
                videoBundle.putStringArrayList("languageScreen", languageListFile)
                videoBundle.putStringArrayList("languageIdScreen", languageIdListFile)
                // Tells onBackPressCall to take the video-language branch when this screen closes.
                isVideoLanguage = true // video language

                val videoLanguageFragment = VideoLanguageFragment()

                videoLanguageFragment.arguments = videoBundle
                val fragmentManager = supportFragmentManager.beginTransaction()
                fragmentManager.addToBackStack(null)

                fragmentManager.replace(R.id.container, videoLanguageFragment)
                fragmentManager.commit()
                currentCatFragment = videoLanguageFragment
            }

            // App language screen: only display names are passed, and isVideoLanguage is false so
            // the back branch refreshes the app locale.
            1010 -> {
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("LANGUAGE").setCategory("APP SETTINGS").startTracking()
                findViewById<CustomTextView>(R.id.header_title).text =
                    getString(R.string.language_screen_title)
                updateHeader(true)
                val languageListFile = ArrayList<String>()
                languageListFile.addAll(LanguageVO.languageSettingNamesApp)
                isVideoLanguage = false // app language
                val localeBundle = Bundle()
                localeBundle.putBoolean("Is_video_language", false)
                localeBundle.putStringArrayList("languageScreen", languageListFile)

                val languageFragment = LanguageFragment()

                languageFragment.arguments = localeBundle
                val fragmentManager = supportFragmentManager.beginTransaction()
                fragmentManager.addToBackStack(null)

                fragmentManager.replace(R.id.container, languageFragment)
                fragmentManager.commit()
                currentCatFragment = languageFragment

            }
            // The help screen goes into containerHelp rather than the main container, and its
            // close button reports back through this activity.
            1022 -> {
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("APP FEATURES").setCategory("GENERAL").startTracking()
                val arr: TypedArray = resources.obtainTypedArray(R.array.fetchLanguages)
                val mHelpDialogFragment = HelpScreenFragment.getInstance(arr)
                mHelpDialogFragment.setCloseButtonClickedListener(this)
                val fm = supportFragmentManager
                val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.replace(R.id.containerHelp, mHelpDialogFragment)
                fragmentTransaction.commit()
                currentCatFragment = mHelpDialogFragment
            }
            1018 -> {
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("PRIVACY").setCategory("GENERAL").startTracking()
                // Opens the privacy address from AppConfig in whatever app handles ACTION_VIEW.
                val i1 = Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance().getPrivacyUrl()))
                startActivity(i1)
            }
            1016 -> {
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("SUPPORT").setCategory("GENERAL").startTracking()
                // The support mail is sent only when checkInternet passes.
                if (checkInternet()) {
                    with(ShareHelper.Companion) { sendSupportMail(this@ManageSettingsActivity) }
                }
            }
            1017 -> {
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("RATE US").setCategory("GENERAL").startTracking()
                showRateThisDialog()
            }
            // Shares a plain-text store listing link built from packageName through the system
            // chooser.
            1015 -> {
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("SHARE").setCategory("GENERAL").startTracking()
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent
                    .putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=$packageName"
                    )
                sendIntent.type = "text/plain"
                val share = Intent.createChooser(sendIntent, getString(R.string.share_title))
                startActivity(share)
            }
            // About screen; the MoreAppsDialog/AboutFragment branch of onBackPressCall restores
            // the header when it closes.
            1019 -> {
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("ABOUT").setCategory("GENERAL").startTracking()
                updateHeader(true)
                findViewById<CustomTextView>(R.id.header_title).text =
                    getString(R.string.about_title)
                val aboutFragment = AboutFragment()
                val fm = supportFragmentManager
                val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
                fragmentTransaction.addToBackStack(null)

                fragmentTransaction.replace(R.id.container, aboutFragment)
                fragmentTransaction.commit()
                currentCatFragment = aboutFragment
            }
            1020 -> {
                AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("MORE APPS").setCategory("GENERAL").startTracking()
                // Offline, the header and title are left untouched and no fragment opens.
                if (checkInternet()) {

                    findViewById<CustomTextView>(R.id.header_title).text =
                        getString(R.string.more_apps_title)
                    updateHeader(true)

                    val moreAppsDialog = MoreAppsDialog()
                    val fm = supportFragmentManager
                    val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.replace(R.id.container, moreAppsDialog)
                    fragmentTransaction.commit()
                    currentCatFragment = moreAppsDialog
                }
            }
        }
    }

    /**
     * Runs when the exit prompt for a running pack download (id 10006) is confirmed: cancels every
     * pack task, clears the shared download state, saves progress, restores the locale and returns
     * to the section list.
     */
    private fun pauseDownloadWhileQuit() {
        for ((_, value) in ColoringDownloadState.mDownloadPackTaskAsyn) {
            value.cancel(true)
        }
        // Both maps and the current pack name are reset, so the download state describes no
        // running work afterward.
        ColoringDownloadState.mDownloadPackTaskAsyn.clear()
        ColoringDownloadState.mCircularProgressPack.clear()
        ColoringDownloadState.mCurrentlyDownLoadingPack = ""
        // Progress is saved after the tasks are cancelled, so the preferences hold the values
        // reached at cancellation.
        saveConstantPackData2Preference()
        AppState.isLocaleCBAndLearning = false
        LocaleHelper.refreshLocale(this@ManageSettingsActivity, ActiveUserType.getLocaleLanguage())
        currentCatFragment = null
        updateHeader(false, getString(R.string.settings_title))
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Writes each pack's progress entry to preferences under the map's own key.
     */
    private fun saveConstantPackData2Preference() {
        ColoringDownloadState.mOriginalPackDownloadProgressMap.forEach { entry ->
            PreferenceData.getInstance()
                .setData(entry.key, entry.value)
        }
    }

    /**
     * The system back key plays the click sound, then follows the same path as the header back
     * button.
     */
    override fun onBackPressed() {
        Logger.info("BackPress", "BackPress -> onBackPressed")
        SoundManager.playSound(R.raw.click)
        onBackPressCall()
    }

    /**
     * Decides what back means from currentCatFragment and the back-stack depth; the when branches
     * are checked in order, so a playlist editor or language screen is handled before the generic
     * back-stack branch.
     */
    private fun onBackPressCall() {

        Logger.debug(
            "BackPress",
            "popstack count: " + supportFragmentManager.backStackEntryCount + ", currFrag -> " + currentCatFragment?.tag
        )

        // Referral 20190: pops the video manager, returns RESULT_OK and finishes this activity.
        if (ReferCode == 20190) {
            supportFragmentManager.popBackStackImmediate()
            setResult(RESULT_OK)
            finishScreen()
            return
        }

        when {
            currentCatFragment != null && currentCatFragment is CreatePlaylistFragment -> {
                // Back is ignored while the playlist name field is animating.
                if (AppState.isPlayListEditTextAnimated)
                    return
                if ((currentCatFragment as CreatePlaylistFragment).isPlaylistChanged) {
                    // Unsaved playlist changes open the discard prompt with id 201814, whose
                    // confirm action in onDialogDownloadBtnClickListener does the pop.
                    SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
                        this@ManageSettingsActivity, getString(R.string.discard_changes), "", getString(R.string.cancel), getString(R.string.no), getString(
                            R.string.discard), this@ManageSettingsActivity, 201814
                    )
                } else {
                    supportFragmentManager.popBackStackImmediate()
                    currentCatFragment = PlaylistFragment()
                    updateHeader(true)
                }
            }
            currentCatFragment != null && currentCatFragment is MyPlaylistFragment -> {
                (currentCatFragment as MyPlaylistFragment).updateMyPlayListDb()
                supportFragmentManager.popBackStackImmediate()

                currentCatFragment = PlaylistFragment()
                updateHeader(true)
            }
            currentCatFragment != null && (currentCatFragment is VideoLanguageFragment || currentCatFragment is LanguageFragment) -> {
                supportFragmentManager.popBackStackImmediate()

                val mainSettings = findViewById<ScrollView>(R.id.scrollView)
                mainSettings?.visibility = View.VISIBLE

                // Video-language branch: keeps the user's language consistent with the set of
                // chosen download languages.
                if (isVideoLanguage == true) {
                    // setting for different language for downloads
                    findViewById<CustomTextView>(R.id.header_title).text =
                        getString(R.string.settings_manage_videos)
                    val langList = LanguageVO.getInstance().languageIdsList
                    val langIndex = langList.indexOf(ActiveUserType.getLanguage())
                    val videoLang = PreferenceData.getInstance()
                        .getStringSet("choosed_video_lag", HashSet())


                    // The set holds list indices as strings. With ids [a, b, c], current language
                    // b (index 1) and chosen {"0", "2"}, "1" is missing, so the language becomes
                    // the id at the set's first index in iteration order.
                    if (videoLang.isNotEmpty() && !videoLang.contains(langIndex.toString())) { // set video language to the first chosen language

                        Logger.info(
                            "ivanyaaro",
                            ">>" + LanguageVO.getInstance().languageIdsList[videoLang.first().toInt()]
                        )
                        ActiveUserType.setLanguage(
                            LanguageVO.getInstance().languageIdsList[videoLang.first().toInt()]
                        )
                    }
                } else {
                    findViewById<CustomTextView>(R.id.header_title).text =
                        getString(R.string.manage_app_settings)
                    // App-language branch: reapplies the stored locale so strings reloaded below
                    // use it.
                    LocaleHelper.refreshLocale(this@ManageSettingsActivity, ActiveUserType.getLocaleLanguage())

                }

                // setting changes for view
                generateViews(secObjPos, true)
                // Rebuilds the header and grid so grid titles use the new language as well.
                setLayoutParams()
                findViewById<CustomTextView>(R.id.id_logout_txt).text =
                    getString(R.string.manage_parents)
                currentCatFragment = null
                // Sends the language event once per change: the new locale code is found in
                // LocalizationCode and that position selects the id from languageIdsList.
                if (currentAppLangCode != ActiveUserType.getLocaleLanguage()) {
                    currentAppLangCode = ActiveUserType.getLocaleLanguage()
                    val locCodes = LanguageVO.getInstance().LocalizationCode
                    val index: Int = locCodes.indexOf(currentAppLangCode)
                    val currLangCode = LanguageVO.getInstance().languageIdsList[index]

                    AnalyticsTracker.getInstance().setEventName("AppLanguage").setId(currLangCode).setVariant("Parent Section").startTracking()
                }
            }
            // Video management screens: the whole back stack is popped and touch input is
            // restored, in case FLAG_NOT_TOUCHABLE was set on the window.
            currentCatFragment is PlaylistFragment || currentCatFragment is CategoryFragment || currentCatFragment is ManageVideoFragment -> {
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                updateHeader(false, getString(R.string.settings_manage_videos))
                currentCatFragment = null
            }
            // Generic case: per-screen cleanup runs only when exactly one entry remains, then the
            // whole stack is popped.
            supportFragmentManager.backStackEntryCount > 0 -> {
                if (supportFragmentManager.backStackEntryCount == 1) {
                    if (currentCatFragment != null && currentCatFragment is ColorPackFragment) {

                        // leaving the pack list while a pack download is running asks for confirmation
                        if (ColoringDownloadState.mDownloadPackTaskAsyn.size > 0) {
                            // Id 10006 routes the confirm button to pauseDownloadWhileQuit, and
                            // the return keeps the pack list open until the user answers.
                            SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
                                this@ManageSettingsActivity, getString(R.string.exit_download_pack), "", getString(R.string.exit_prompt), getString(R.string.exit_download_no), getString(
                                    R.string.yes
                                ), this@ManageSettingsActivity, 10006
                            )
                            return
                        }
                        findViewById<RelativeLayout>(R.id.header)
                            .setBackgroundColor(
                                ContextCompat.getColor(
                                    this@ManageSettingsActivity,
                                    R.color.ap_title_selection_color
                                )
                            )
                        // Restores the settings background replaced by initBg(true) when the
                        // free-draw list opened.
                        initBg(false)
                        AppState.isLocaleCBAndLearning = false
                        LocaleHelper.refreshLocale(this@ManageSettingsActivity, ActiveUserType.getLocaleLanguage())
                        updateHeader(false, getString(R.string.manage_fun_coloring))
                    }
                    if (currentCatFragment != null && currentCatFragment is DownloadQualityFragment) {
                        LocaleHelper.refreshLocale(this@ManageSettingsActivity, ActiveUserType.getLocaleLanguage())
                        // Rebuilds the open section so its labels follow the current locale after
                        // the quality screen.
                        generateViews(secObjPos, true)
                        findViewById<CustomTextView>(R.id.header_title).text =
                            getString(R.string.settings_manage_videos)
                        findViewById<CustomTextView>(R.id.id_logout_txt).text =
                            getString(R.string.manage_parents)

                        val currVideoQuality =
                            PreferenceData.getInstance().getStringData("@selected_video_quality")
                        val showDownloadQualityDialogSelected =
                            PreferenceData.getInstance()
                                .getBooleanData("show_download_dialog_preference_key")


                        // Analytics fire only when the dialog preference is now off and either it
                        // just changed or the quality changed: true then false fires; false then
                        // false with SD changed to HD fires; if it is now on, nothing is sent.
                        if (showDownloadQualityDialogSelected != mShowDownloadQuality && !showDownloadQualityDialogSelected
                            || currVideoQuality != mSelectedQuality && !showDownloadQualityDialogSelected
                        ) {
                            setDownloadQualityAnalytics(currVideoQuality)
                        }

                        Logger.debug(
                            "BackPress",
                            "SettingsDownloadQualityFragment currVideoQuality: $currVideoQuality, mShowDownloadQualitySelected -> $showDownloadQualityDialogSelected"
                        )
                    }
                    if (currentCatFragment != null && (currentCatFragment is MoreAppsDialog || currentCatFragment is AboutFragment)) {
                        // The locale is refreshed only when the loaded resources disagree with the
                        // stored locale code.
                        if (getString(R.string.localeLang) != ActiveUserType.getLocaleLanguage()) {
                            LocaleHelper.refreshLocale(this@ManageSettingsActivity, ActiveUserType.getLocaleLanguage())
                        }
                        updateHeader(false, getString(R.string.settings_general_title))
                    }
                    currentCatFragment = null
                }
                supportFragmentManager.popBackStack(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
                // On API 24 and above the locale is reapplied after every pop in this branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    LocaleHelper.refreshLocale(this@ManageSettingsActivity, ActiveUserType.getLocaleLanguage())
            }
            else -> {

                // if the section list is visible, go back to the grid; else log out
                if (findViewById<ScrollView>(R.id.scrollView).visibility == View.VISIBLE) {

                    Logger.debug("Scrollview", "::" + findViewById<ScrollView>(R.id.scrollView).visibility)
                    // Section list visible and no fragments: updateHeader(false) sees the list
                    // visible, so it hides the list, shows logout and the title, and together with
                    // the grid made visible here the grid returns.
                    findViewById<RelativeLayout>(R.id.gridHolder).setVisibility(View.VISIBLE)
                    updateHeader(false, getString(R.string.settings_title))
                    findViewById<ImageView>(R.id.back_btn).visibility = View.GONE
                } else {
                    Logger.debug("Scrollviewelse", "::" + findViewById<ScrollView>(R.id.scrollView).visibility)
                    // From the grid, back leaves parent mode instead of finishing directly.
                    logoutParent()
                }
            }
        }
    }

    /**
     * Sets AppState.mAppBgUnPause before finishing.
     */
    private fun finishScreen() {
        AppState.mAppBgUnPause = true
        finish()
    }

    /**
     * Maps stored quality codes to analytics names (HD to BEST, SD to GOOD, LD to NORMAL); any
     * other value, null included, returns without sending.
     */
    private fun setDownloadQualityAnalytics(selectedQuality: String?) {
        var quality = ""
        when (selectedQuality) {
            "HD" -> quality = "BEST"
            "LD" -> quality = "NORMAL"
            "SD" -> quality = "GOOD"
            else -> return
        }
        AnalyticsTracker.getInstance().setEventName("DefaultDownloadQuality").setId(quality).setCategory("Video").setLocation("ParentMode").startTracking()
    }

    /**
     * Leaves parent mode: resets the theme for the user's language, clears parent mode and hands
     * result code 20194 with a NextScreen extra to NavigationManager.
     */
    private fun logoutParent() {
        LanguageVO.getInstance().initTheme(this, ActiveUserType.getLanguage())
        ActiveUserType.setParentMode(false)
        val localIntent = Intent()
        localIntent.putExtra("NextScreen", 20194)
        NavigationManager.getInstance().setActivityResult(this, 20194, localIntent)
    }

    /**
     * Asks for confirmation with dialog id 201816; its confirm handler in
     * onDialogDownloadBtnClickListener repeats the steps of logoutParent.
     */
    private fun logoutUser() {
        SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
            this, baseContext.getString(R.string.manage_parents_logout_title), "",
            baseContext.getString(R.string.manage_parent_logout_msg), baseContext.getString(R.string.no),
            baseContext.getString(R.string.manage_parents), this, 201816
        )
    }

    /**
     * Referral entry: hides the grid, list and logout row and shows only the video manager with a
     * back button.
     */
    @SuppressLint("CommitTransaction")
    private fun showManageVideoFragment() {
        findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.gridHolder).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.id_logout_lyt).visibility = View.GONE
        findViewById<ImageView>(R.id.back_btn).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.header)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.ap_title_selection_color))

        AnalyticsTracker.getInstance().setEventName("Parent_UI_Action").setId("MANAGE VIDEOS").setCategory("MANAGE VIDEOS").startTracking()
        mHomeImgBtn?.setBackgroundResource(R.drawable.back_icon)
        findViewById<CustomTextView>(R.id.header_title).text =
            getString(R.string.settings_manage_videos)

        val manageVideoFragment = ManageVideoFragment()
        currentCatFragment = manageVideoFragment
        if (intent.extras != null && intent.extras!!["manage_selected_key_from_category"] != null) {
            val args = intent.extras
            val manageIndexValue =
                args!!["manage_selected_key_from_category"] as String
            val bundle = Bundle()
            bundle.putString("manage_selected_key_from_category", manageIndexValue)
            manageVideoFragment.arguments = bundle
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, currentCatFragment as ManageVideoFragment)
            .addToBackStack(null).commit()
    }

    /**
     * AppState.IsStartBgMusic is set before super.onResume, and without plist data the screen
     * redirects to the splash activity before registering the receiver.
     */
    override fun onResume() {
        AppState.IsStartBgMusic = true
        super.onResume()

        if (AppDataStore.getInstance().plistData == null) {
            NavigationManager.getInstance().reDirectSplashActivity(this, "")
            return
        }
        mRequestReceiver.SetReceiverListener(this)
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(
            mRequestReceiver,
            IntentFilter(ConstantKey.BROAD_CAST_RECEIVER_ACTION_CODE)
        )
        Logger.debug(
            "LocaleBaseActivity",
            "ManageSettingsActivity onResume " + getString(R.string.localeLang) + " --Lan-- " + ActiveUserType.getLocaleLanguage()
        )
        // A pending notification video id is consumed once: it is cleared before playback starts,
        // so a later resume does not play it again.
        runOnUiThread {
            Logger.debug("ManageSettingsActivity", "Home Screen OnResume ConstantData.isAppLaunching1 ")
            if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                Logger.debug(
                    "ManageSettingsActivity",
                    "Home Screen OnResume ConstantData.isAppLaunching2 "
                )
                val mLocalNotifyVideoId =
                    AppState.LocalNotificationVideoId
                AppState.LocalNotificationVideoId = null
                LocalNotificationHelper.getInstance().LocalVideoNotifyPlayVideo(
                    mLocalNotifyVideoId,
                    false
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Records the plan mode before another activity, such as the subscription screen, can
        // change it; onActivityResult compares against this value.
        subscribePreviousMode = ActiveUserType.isFREE_FOR_EVER()
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(
                this
            )
        localBroadcastManager.unregisterReceiver(mRequestReceiver)
    }

    /**
     * Opens the add-to-playlist panel over the downloads list; it is ignored unless the downloads
     * list was opened through item 1001.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onAddToPlaylistCallback(videoId: String, videoName: String) {
        if (!::categoryFragment.isInitialized) return

        Logger.debug(
            "AddToPlaylistFragment",
            ":: args ->$videoId, videoname->$videoName"
        )

        val bundle = Bundle()
        bundle.putString("videoId", videoId)
        bundle.putString("videoTitle", videoName)

        // The container consumes every touch, so taps do not reach the views beneath the panel.
        findViewById<FrameLayout>(R.id.dialogContainer).setOnTouchListener { _, _ -> true }

        val addToPlaylistFragment = AddToPlaylistFragment()
        addToPlaylistFragment.arguments = bundle
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack("AddToPlaylistFragment")
        fragmentTransaction.replace(R.id.dialogContainer, addToPlaylistFragment, "AddToPlaylistFragment")
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Remembers the grid position for later rebuilds, then opens that section through
     * generateViews.
     */
    override fun onGridClick(obj: SectionObj, pos: Int, gridColor: Int) {

        Logger.debug("onGridClick2", "::$obj, pos ->$pos")
        SoundService.playSound(this@ManageSettingsActivity, R.raw.click1)

        AnalyticsTracker.getInstance()
            .setEventName("Parent_UI_Action")
            .setId(obj.fbGridKeyVal)
            .setCategory("Main Module")
            .startTracking()
        secObjPos = pos

        Logger.debug("LocaleBaseActivity", "onGridClick:: " + getString(R.string.localeLang) + " --Lan-- " + ActiveUserType.getLocaleLanguage())
        generateViews(pos)
        Logger.debug("LocaleBaseActivity", "onGridClick after:: " + getString(R.string.localeLang) + " --Lan-- " + ActiveUserType.getLocaleLanguage())
    }

    /**
     * Called by the downloads fragment once its view exists, so its adapter is set up only after
     * that point.
     */
    override fun onCategoryFragmentViewCreated() {
        if (::categoryFragment.isInitialized) {
            categoryFragment.setMyAdapter()
        }
    }

    override fun onClick(v: View?) {
        // Header taps within 600 ms of the last accepted one are dropped before the id is
        // dispatched.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 600) {
            return
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        onButtonClicked(v!!.id)
    }

    /**
     * Receives the confirm button of dialogs opened with an id; each id corresponds to a prompt
     * shown elsewhere in this activity.
     */
    override fun onDialogDownloadBtnClickListener(aId: Int) {
        when (aId) {

            // Discard confirmed: the changed flag is cleared, the editor popped and the playlist
            // branch armed for the next back press.
            201810, 201814 -> {
                (currentCatFragment as CreatePlaylistFragment).isPlaylistChanged = false
                supportFragmentManager.popBackStackImmediate()
                currentCatFragment = PlaylistFragment()
                updateHeader(true)
            }
            211 -> NavigationManager.getInstance().rateIntentForUrl(this, false)
            10006 -> pauseDownloadWhileQuit()
            // Opens the subscription screen from whichever activity AppController reports as
            // current.
            1030 ->
                NavigationManager.getInstance().setSubscriptionActivity(AppController.getInstance().currentActivity, true)
            201816 ->
            {
                LanguageVO.getInstance().initTheme(this, ActiveUserType.getLanguage())
                ActiveUserType.setParentMode(false)
                val localIntent = Intent()
                localIntent.putExtra("NextScreen", 20194)
                NavigationManager.getInstance().setActivityResult(this, 20194, localIntent)
            }
        }
    }

    /**
     * true paints the coloring colors (background, inner and shadow) on the circled background;
     * false restores the default settings background.
     */
    private fun initBg(isColorPanel: Boolean) {
        if (isColorPanel) findViewById<CircledBgLayout>(R.id.id_bg_view1).drawDefaultBg(
            ContextCompat.getColor(
                this@ManageSettingsActivity,
                R.color.cp_bg_color
            ), ContextCompat.getColor(
                this@ManageSettingsActivity,
                R.color.cp_bg_inner_color
            ),
            ContextCompat.getColor(this@ManageSettingsActivity, R.color.cp_bg_shadow_color)
        )
        else findViewById<CircledBgLayout>(R.id.id_bg_view1).settingDefaultBg(this)
    }

    /**
     * Forwards connectivity changes to the pack list, if it is the current fragment, after the
     * base class has handled them.
     */
    override fun OnNetworkChanged(isConnected: Boolean) {
        super.OnNetworkChanged(isConnected)
        if (currentCatFragment != null && currentCatFragment is ColorPackFragment) {
            (currentCatFragment as ColorPackFragment).OnNetworkChanged(isConnected)
        }
    }

    /**
     * Each download message resets the downloaded-video counter, shows a snackbar in the language
     * color and refreshes the downloads list only when that list shows downloads, the app is in
     * front and the fragment reports data available.
     */
    override fun OnRequestReceiver(aMessage: String?) {
        AppState.mDownloadedVideoCount = 0
        showSnackBar(
            aMessage,
            ContextCompat.getColor(this, LanguageVO.getInstance().mLangGradientColor)
        )
        val currentFragment: Fragment? = currentCatFragment
        if (currentFragment is CategoryFragment) {
            if (currentFragment.myDownloadSelected) {
                if (AppState.IsAppInForeground && currentFragment.ValueIsAvailable()) {
                    currentFragment.RefreshListFromBottomPop(aMessage)
                }
            }
        }
    }

    override fun PublishDialog(aMessage: String?, aId: Int) {
        // Broadcast dialogs are shown through NavigationManager with this activity as host.
        NavigationManager.getInstance().setBroadcastDialog(this, aMessage, aId)
    }

    /**
     * Cancel buttons need no action here; the dialog closing is enough.
     */
    override fun onCancelBtnClickListener(aId: Int) {

    }


    /**
     * Opens a fragment in the container with its current arguments plus the list model serialized
     * to JSON under "MyListModel"; a null model is serialized as it is.
     */
    fun callFragment(myFragment: Fragment, listModel: MyListModel?) {
        currentCatFragment = myFragment

        val extras = Bundle()
        if (currentCatFragment != null
            && currentCatFragment!!.arguments != null
            && !currentCatFragment!!.arguments!!.isEmpty
        )
            if (currentCatFragment != null
                && currentCatFragment!!.arguments != null
            ) {
                extras.putAll(currentCatFragment!!.arguments)
            }
        extras.putString("MyListModel", AppUtils.getGsonParser().toJson(listModel))

        // A fragment being removed gets the extras merged into its existing bundle; otherwise the
        // bundle is replaced.
        if (myFragment.isRemoving)
            myFragment.arguments?.putAll(extras)
        else
            myFragment.arguments = extras
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, myFragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commitAllowingStateLoss()

    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 20184 is handled, and the lists refresh only when the plan mode differs
        // from the value saved in onPause.
        if (20184 == resultCode) {
            if (subscribePreviousMode != ActiveUserType.isFREE_FOR_EVER()) {
                // refresh the lists when the user mode has changed
                if (currentCatFragment != null && currentCatFragment is ColorPackFragment) {
                    (currentCatFragment as ColorPackFragment).refreshAdapter()
                }
                if (currentCatFragment != null && currentCatFragment is PlaylistFragment) {
                    (currentCatFragment as PlaylistFragment).refreshAdapter()
                }
            }
        }
    }

    /**
     * Without plist data the activity redirects before setContentView, so no view lookups run in
     * that case.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (AppDataStore.getInstance().plistData == null) {
            NavigationManager.getInstance().reDirectSplashActivity(
                    this, ""
            ) // redirect to splash / error page
            return
        }
        setContentView(R.layout.manage_language_layout)

        // The theme starts from the first language id in the list rather than the user's language.
        LanguageVO.getInstance().initTheme(
            this@ManageSettingsActivity,
            LanguageVO.getInstance().languageIdsList[0]
        )

        // The settings background is drawn before the grid is built.
        findViewById<CircledBgLayout>(R.id.id_bg_view1).settingDefaultBg(this)
        setLayoutParams()

    }

    /**
     * Shows or hides the whole header through ViewVisibilityUtils.
     */
    private fun toggleHeader(show: Boolean) {
        ViewVisibilityUtils.showHideView(findViewById<RelativeLayout>(R.id.header), show)
    }

    /**
     * hideView true shows back and hides logout and the list; otherwise it toggles: a hidden list
     * is shown with the title, a visible list is hidden and logout shown. The grid's own
     * visibility is never changed here.
     */
    private fun updateHeader(hideView: Boolean, aTitle: String = getString(R.string.settings_title)) {
        findViewById<ImageView>(R.id.back_btn).visibility = View.VISIBLE
        if (hideView) {
            findViewById<RelativeLayout>(R.id.id_logout_lyt).visibility = View.GONE
            findViewById<ScrollView>(R.id.scrollView)?.visibility = View.GONE
            return
        }
        if (findViewById<ScrollView>(R.id.scrollView).visibility != View.VISIBLE) {
            findViewById<RelativeLayout>(R.id.id_logout_lyt).visibility = View.GONE
            findViewById<CustomTextView>(R.id.header_title).text = aTitle
            findViewById<ScrollView>(R.id.scrollView)?.visibility = View.VISIBLE
        } else {
            findViewById<CustomTextView>(R.id.header_title).text = aTitle
            findViewById<RelativeLayout>(R.id.id_logout_lyt).visibility = View.VISIBLE
            findViewById<ScrollView>(R.id.scrollView)?.visibility = View.GONE
        }
    }

    /**
     * checks internet connection and shows the no-connection dialog when offline
     */
    private fun checkInternet(): Boolean {
        // Offline, it shows the connection dialog with id 1029 and a null listener, so dismissing
        // it triggers no action in this activity.
        return if (!NetworkInfoHelper.getInstance().checkInternetConnection(this)) {
            SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
                    this, getString(R.string.internetconnection_error), "", getString(R.string.ok), getString(R.string.internetconnection), "", null,
                    1029
            )
            false
        } else {
            true
        }
    }


    /**
     * Opens the rating page through the same call that dialog id 211 uses, without any prompt
     * first.
     */
    private fun showRateThisDialog() {

        NavigationManager.getInstance().rateIntentForUrl(this, false)
    }
}
