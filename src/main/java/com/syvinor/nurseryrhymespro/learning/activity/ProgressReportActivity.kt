/*
 * Shows a progress report for learning packs, one pack at a time. The pack list is read from a
 * stored plist, and the user pages through it with the next/prev buttons or with swipes. For each
 * pack the screen animates the theme colours, loads the thumbnail, fills the activity grid and
 * shows how many activities are completed out of the total. Completion comes from progress reports
 * loaded from the Room database on a background thread. Once they arrive, the current pack is
 * drawn and the total progress over all packs is computed. mActPos, mActObjs (shared with the
 * adapter) and packCompletedList are the state that every refresh reads.
 */
package com.syvinor.nurseryrhymespro.learning.activity

import decoration.ItemSpacingDecoration
import gestures.RecyclerSwipeListener
import gestures.SwipeListener
import logging.Logger
import common.RuntimeFlags
import common.ShapeDrawableFactory
import state.AppState
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity
import com.syvinor.nurseryrhymespro.animation.ColorAnimator
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.adapter.ProgressAdapter
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj
import com.syvinor.nurseryrhymespro.learning.model.LConfigObj
import com.syvinor.nurseryrhymespro.learning.model.LNewPackObj
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj
import com.syvinor.nurseryrhymespro.learning.model.PlistObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.learning.viewmodel.LearningPackViewModel
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.roomdb.AppDatabase
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReport
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.CornerRadiusHelper
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import app.layout.LayoutHelper
import app.layout.PlistManager
import notification.LocalNotificationHelper
import com.google.gson.Gson

class ProgressReportActivity : AppBaseActivity(), View.OnClickListener, SwipeListener.OnSwipeListener {

    /**
     * Filled on the background thread by initNewPacks from the newActivities of the stored config.
     */
    private val newActivityIds = ArrayList<LNewPackObj>()
    /**
     * Packs in sorted order. mActPos indexes into this list, and refreshTheme ignores any position
     * outside it.
     */
    private var mPackObjs: ArrayList<LearnPackObj> = ArrayList()
    /**
     * Backing list handed to ProgressAdapter in init. refreshTheme clears and refills this same
     * instance, so the adapter sees each new pack after notifyDataSetChanged.
     */
    private val mActObjs = ArrayList<Any?>()
    /**
     * Index of the pack on screen. Next wraps from the last index to 0, while prev stops at 0.
     */
    internal var mActPos: Int = 0
    /**
     * Time of the last accepted next/prev click, used for the 300 ms guard in onClick.
     */
    private var mLastClickedMillis: Long = 0
    private var mSwipeListener: SwipeListener? = null
    private var mRecyclerSwipeListener: RecyclerSwipeListener? = null
    /**
     * Stays null until the background database read finishes. Both progress counts treat null as
     * no completed activities.
     */
    internal var packCompletedList: List<ProgressReport>? = null
    internal var mAdapter: ProgressAdapter? = null
    /**
     * Each animator is created in initAnimators with the first pack's colour and is retargeted by
     * refreshTheme on every pack change.
     */
    private var cloudBgAnimator: ColorAnimator? = null
    private var rootBgAnimator: ColorAnimator? = null
    private var actTitleBgAnimator: ColorAnimator? = null
    private var contentBgAnimator: ColorAnimator? = null
    private var thumbBgAnimator: ColorAnimator? = null
    private var totalProgLyr1Animator: ColorAnimator? = null
    private var actProgLyr1Animator: ColorAnimator? = null
    private var actCountBgAnimator: ColorAnimator? = null
    /**
     * Base learning URL captured in init. onSaveInstanceState stores it so that a recreated
     * activity can put it back into AppDataStore before init reads it again.
     */
    private var _mTmpLearnBaseUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_progress)

        // Must run before init, because init and getActivities read the base learning URL from
        // AppDataStore.
        initSavedState(savedInstanceState)
        init()
    }

    private fun initSavedState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            return
        }

        if (savedInstanceState.containsKey("com.syvinor.nurseryrhymespro.constant.key.string_id")) {
            val baseUrl = savedInstanceState.getString("com.syvinor.nurseryrhymespro.constant.key.string_id")
            AppDataStore.getInstance().setmBaseLearningUrl(baseUrl)
        }
    }

    private fun init() {
        _mTmpLearnBaseUrl = AppDataStore.getInstance().getmBaseLearningUrl()
        // Loads the packs first, because initAnimators and refreshTheme both read mPackObjs.
        initPackObjs()

        LayoutHelper.backBtnParams(findViewById(R.id.back_btn))

        // Example: an icon size of 100 gives buttons of 175x175 and paddingVal = 175 - 76 = 99.
        // Each side is then padded by 49, which leaves an icon area of about 77 px.
        val commonHeight = LayoutHelper.iconSize()
        val commonWidth = (commonHeight * 1.75f).toInt()
        val paddingVal = (commonWidth - commonHeight * 0.76f).toInt()

        LayoutHelper.initParams(
            findViewById(R.id.next_btn),
            commonWidth,
            commonWidth
        )
        LayoutHelper.padding(findViewById(R.id.next_btn), paddingVal / 2)

        LayoutHelper.initParams(
            findViewById(R.id.prev_btn),
            commonWidth,
            commonWidth
        )
        LayoutHelper.padding(findViewById(R.id.prev_btn), paddingVal / 2)

        LayoutHelper.initParams(
            findViewById(R.id.progress_title),
            0,
            (commonHeight * 0.65).toInt()
        )
        LayoutHelper.initParams(
            findViewById(R.id.total_progress),
            0,
            (commonHeight * 0.25).toInt(),
            0,
            (commonHeight * 0.1).toInt()
        )

        // Text sizes are in pixels, as a fraction of the screen height, and smaller when
        // DeviceRatio is below 1.5. At a height of 1080 the title is 45.36 px on such screens and
        // 54 px otherwise.
        findViewById<CustomTextView>(R.id.progress_title)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            DeviceConfig.Height * if (DeviceConfig.DeviceRatio < 1.5) 0.042f else 0.05f
        )
        findViewById<CustomTextView>(R.id.activity_title)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            DeviceConfig.Height * if (DeviceConfig.DeviceRatio < 1.5) 0.04f else 0.045f
        )
        findViewById<CustomTextView>(R.id.pack_progress_txt)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            DeviceConfig.Height * if (DeviceConfig.DeviceRatio < 1.5) 0.025f else 0.03f
        )

        findViewById<GlideImageView>(R.id.pack_thumb)?.setCornerRadius(
            (DeviceConfig.Width * 0.007).toInt(),
            CornerRadiusHelper.Corner.TOP
        )

        // The adapter keeps the mActObjs reference, which is still empty here, so the grid stays
        // blank until refreshTheme fills it.
        mAdapter = ProgressAdapter(this, mActObjs)
        findViewById<RecyclerView>(R.id.recycler)?.addItemDecoration(
            ItemSpacingDecoration(
                resources.getDimensionPixelSize(R.dimen.space_6dp),
                0,
                resources.getDimensionPixelSize(R.dimen.space_6dp),
                resources.getDimensionPixelSize(R.dimen.space_6dp)
            )
        )
        findViewById<RecyclerView>(R.id.recycler)?.adapter = mAdapter

        // Uses the first pack's colours, or whatever PackUtil returns for null when there are no
        // packs, so that later animations start from a defined colour.
        initAnimators(mPackObjs.firstOrNull())

        // The stored config and the progress reports are read off the main thread. The UI block
        // then hands the reports to the adapter before drawing the pack and the total, so that
        // both counts include the completed activities.
        doAsync(null) {
            initNewPacks()

            val db = AppDatabase.getDatabase()
            packCompletedList = db?.daoProgress()?.getAllProgressReport()
            Logger.log(TAG, "packCompletedList:: \n" + Gson().toJson(packCompletedList))

            uiThread {
                mAdapter?.setCompletedPackList(packCompletedList)
                refreshTheme(mActPos)
                updateTotalProgress()
            }
        }

        // Starts hidden because mActPos is 0 and prev cannot go below the first pack.
        ViewVisibilityUtils.showHideView(findViewById(R.id.prev_btn), false)

        findViewById<ImageView>(R.id.next_btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.prev_btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.back_btn).setOnClickListener(this)

        findViewById<ImageView>(R.id.back_btn)?.bringToFront()
        findViewById<ImageView>(R.id.next_btn)?.bringToFront()
        findViewById<ImageView>(R.id.prev_btn)?.bringToFront()

        // Two listeners are needed: one sees touches inside the recycler and the other sees
        // touches on the root layout. Both report back through onSwipeLeft and onSwipeRight.
        mSwipeListener = SwipeListener(this, this)
        mRecyclerSwipeListener = RecyclerSwipeListener(this, this)
        findViewById<RecyclerView>(R.id.recycler)?.addOnItemTouchListener(
            mRecyclerSwipeListener!!
        )
        findViewById<ConstraintLayout>(R.id.root)?.setOnTouchListener(mSwipeListener)
    }

    private fun initAnimators(packObj: LearnPackObj?) {
        // The colour list must hold at least nine entries, since indices up to 8 are read.
        val crad = (DeviceConfig.Width * 0.01).toFloat()
        val color = PackUtil.getProgressThemeColors(this, packObj?.progressReportColors)

        // Only the first four of the eight radius values are non-zero, so this background is
        // rounded on one side only.
        findViewById<CustomTextView>(R.id.activity_title_bg)?.setBackground(
            ShapeDrawableFactory.roundedCorners(
                color[4].toColorInt(), 0, 0,
                floatArrayOf(crad, crad, crad, crad, 0f, 0f, 0f, 0f)
            )
        )
        findViewById<View>(R.id.content_bg)?.setBackground(
            ShapeDrawableFactory.rounded(
                color[5].toColorInt(), 0, 0,
                crad
            )
        )

        findViewById<ConstraintLayout>(R.id.thumb_layout)?.setBackground(
            ShapeDrawableFactory.rounded(
                color[6].toColorInt(), 0, 0,
                (DeviceConfig.Width * 0.01).toFloat()
            )
        )
        // Both progress drawables are cast to LayerDrawable, and layer 0 of each is the part whose
        // colour gets animated.
        val totalProgDraw = findViewById<ProgressBar>(R.id.total_progress)
            ?.progressDrawable as LayerDrawable
        val totalProgLyr1 = totalProgDraw.getDrawable(0)

        val actProgDraw = findViewById<ProgressBar>(R.id.pack_progress)
            ?.progressDrawable as LayerDrawable
        val actProgLyr1 = actProgDraw.getDrawable(0)

        // Each animator is bound to a view or drawable, a start colour and a property name that
        // selects what it recolours, such as a colour filter or the background colour.
        cloudBgAnimator = ColorAnimator.getInstance(
            findViewById<AppCompatImageView>(R.id.cloud_bg),
            color[0].toColorInt(), "colorFilter"
        )
        rootBgAnimator = ColorAnimator.getInstance(
            findViewById<ConstraintLayout>(R.id.root),
            color[1].toColorInt(), "backgroundColor"
        )
        totalProgLyr1Animator = ColorAnimator.getInstance(
            totalProgLyr1,
            color[2].toColorInt(), "drawableColorFilter"
        )
        actTitleBgAnimator = ColorAnimator.getInstance(
            findViewById<CustomTextView>(R.id.activity_title_bg),
            color[4].toColorInt(), "bgColorFilter"
        )
        contentBgAnimator = ColorAnimator.getInstance(
            findViewById<View>(R.id.content_bg),
            color[5].toColorInt(), "bgColorFilter"
        )
        thumbBgAnimator = ColorAnimator.getInstance(
            findViewById<ConstraintLayout>(R.id.thumb_layout),
            color[6].toColorInt(), "bgColorFilter"
        )
        actProgLyr1Animator = ColorAnimator.getInstance(
            actProgLyr1, color[7].toColorInt(),
            "drawableColorFilter"
        )
        actCountBgAnimator = ColorAnimator.getInstance(
            findViewById<CustomTextView>(R.id.pack_progress_txt),
            color[8].toColorInt(), "backgroundColor"
        )
    }

    /**
     * Runs on the background thread from init. If there is no stored "latest_learning" config, it
     * returns and leaves newActivityIds empty.
     */
    private fun initNewPacks() {
        if (!PreferenceData.getInstance().IsKeyContains("latest_learning")) {
            return
        }
        val obj = Gson().fromJson(
            PreferenceData.getInstance().getStringData(
                "latest_learning"
            ),
            LConfigObj::class.java
        )
        obj.newActivities?.let {
            newActivityIds.addAll(it)
        }
        Logger.log("LActivityVM", "initNewPacks:: " + Gson().toJson(newActivityIds))
    }

    /**
     * On the first run the raw learning resource is written to a file and its returned content is
     * used. Later runs read that file instead.
     */
    private fun initPackObjs() {
        val plistMgr = PlistManager.getInstance()
        val data: String
        if (!plistMgr.checkPlistIsAvailable(this, plistMgr.mLearningFileName)) {
            data = plistMgr.writePlistFile(this, R.raw.learning, plistMgr.mLearningFileName)
        } else data = plistMgr.readPlistDataFromFile(this, plistMgr.mLearningFileName)

        val plistObj = Gson().fromJson(data, PlistObj::class.java)
        mPackObjs = LearningPackViewModel.sortPacks(this, plistObj, false)
    }

    @SuppressLint("NotifyDataSetChanged")
    internal fun refreshTheme(pos: Int) {
        // Ignores any position outside the pack list, including every position when the list is
        // empty.
        if (pos < 0 || pos > mPackObjs.size - 1) {
            return
        }
        val packObj = mPackObjs[pos]
        val color = PackUtil.getProgressThemeColors(this, packObj!!.progressReportColors)
        findViewById<CustomTextView>(R.id.activity_title)?.let {
            it.text = packObj.title?.trim()
        }
        mAdapter?.setColors(color)
        mAdapter?.setActType(packObj.type)
        // Sets a new grid layout each time: 3 columns for mixed, shape and word packs, and 7 for
        // all other types.
        findViewById<RecyclerView>(R.id.recycler)?.setLayoutManager(
            GridLayoutManager(
                this,
                if (PackUtil.isMixedPack(packObj.type)
                    || PackUtil.isShapePack(packObj.type)
                    || PackUtil.Companion.isWordPack(packObj.type)
                ) 3 else 7
            )
        )

        // Every animator goes from its current colour to the new pack's colour, using the same
        // colour indices as initAnimators.
        cloudBgAnimator?.setEndColor(color[0].toColorInt())?.start()
        rootBgAnimator?.setEndColor(color[1].toColorInt())?.start()
        totalProgLyr1Animator?.setEndColor(color[2].toColorInt())?.start()
        actTitleBgAnimator?.setEndColor(color[4].toColorInt())?.start()
        contentBgAnimator?.setEndColor(color[5].toColorInt())?.start()
        thumbBgAnimator?.setEndColor(color[6].toColorInt())?.start()
        actProgLyr1Animator?.setEndColor(color[7].toColorInt())?.start()
        actCountBgAnimator?.setEndColor(color[8].toColorInt())?.start()

        findViewById<GlideImageView>(R.id.pack_thumb)?.load(PackUtil.getPackUrl(packObj))
        mActObjs.clear()
        mActObjs.addAll(getActivities(packObj))
        // Passes a copy, so the background count is not affected if the next pack change clears
        // and refills mActObjs.
        updateActProgress(ArrayList(mActObjs), packObj.type)

        mAdapter?.notifyDataSetChanged()

        // The prev button is shown for every pack except the first.
        ViewVisibilityUtils.showHideView(findViewById(R.id.prev_btn), mActPos != 0)
    }

    /**
     * The packId parameter receives the pack's type from refreshTheme, and the Tamil message below
     * branches on that type.
     */
    private fun updateActProgress(activities: ArrayList<Any?>? = null, packId: String?) {
        val totalPacks = if (activities != null) activities.size else 0
        var totalCompletedPacks = 0
        // Captures the position so that a result which finishes after the user has moved to
        // another pack is dropped instead of overwriting that pack's bar.
        val pos = mActPos

        doAsync(null) {
            activities?.forEach {
                var isCompleted = false
                val completedList = packCompletedList
                if (completedList != null) {
                    // An activity counts as completed only when a report matches its activityId,
                    // parentId and uniqueId all at once.
                    isCompleted = completedList.any { item ->
                        item.activityId == PackUtil.getActivityId(it) &&
                                item.parentId == PackUtil.getParentId(it) &&
                                item.uniqueId == PackUtil.getUniqueId(it)
                    }
                }
                Logger.log(
                    TAG, "updateActProgress\n" +
                            "activityId:: " + PackUtil.getActivityId(it) + "\n" +
                            "parentId:: " + PackUtil.getParentId(it) + "\n" +
                            "uniqueId:: " + PackUtil.getUniqueId(it) + "\n" +
                            "isCompleted:: " + isCompleted + "\n"
                )
                if (isCompleted) {
                    totalCompletedPacks += 1
                }
            }
            uiThread {
                if (pos != mActPos) return@uiThread
                updateProgress(
                    findViewById<ProgressBar>(R.id.pack_progress), totalPacks,
                    totalCompletedPacks
                )
                var progMsg: String
                // For the "ta" locale the message is built by hand from fixed phrases chosen by
                // type. ALPHABET uses a different phrase when there is more than one activity.
                if (ActiveUserType.getLocaleLanguage() == "ta") {
                    val actName: String = when (packId) {
                        "NUMBER" -> "எண்களில்"
                        "FUN COLORING" -> "வரைபடத்தாள்களில்"
                        "ALPHABET" -> if (totalPacks > 1) "எழுத்துக்களில்" else "எழுத்தில்"
                        "MIXED" -> "ஆட்டங்களில்"
                        else -> "இல்"
                    }
                    progMsg =
                        totalPacks.toString() + " " + actName + " " + totalCompletedPacks + " முடிந்து விட்டது"
                } else {
                    // Other locales fill the string resource with the completed count first and
                    // the total second, for example 3 and 10.
                    progMsg = String.format(
                        getString(R.string.progress_completed_item_status),
                        totalCompletedPacks,
                        totalPacks
                    )
                }
                findViewById<CustomTextView>(R.id.pack_progress_txt)?.setText(progMsg)
            }
            Logger.log(TAG, "pack progress:: " + totalCompletedPacks + " of " + totalPacks)
        }
    }

    /**
     * The maximum is set before the progress, so the value is judged against the new total. With a
     * total of 0 both become 0.
     */
    internal fun updateProgress(progBar: ProgressBar?, total: Int, progress: Int) {
        progBar?.max = total
        // Animates the bar only when RuntimeFlags allows animations, and otherwise jumps straight
        // to the value.
        if (RuntimeFlags.areAnimationsEnabled()) {
            progBar?.setProgress(progress, true)
        } else {
            progBar?.progress = progress
        }
    }

    /**
     * Counts every activity of every pack, which means running getActivities for each pack on the
     * background thread.
     */
    internal fun updateTotalProgress() {
        if (mPackObjs.isEmpty()) {
            return
        }
        var totalPacks = 0
        var totalCompletedPacks = 0

        doAsync(null) {
            for (packObj in mPackObjs) {
                val activitiesList = getActivities(packObj)
                totalPacks += activitiesList.size

                activitiesList.forEach {
                    val completedList = packCompletedList
                    if (completedList != null) {
                        // The break counts each activity at most once, even when several reports
                        // match it. Example: packs with 10 and 5 activities, of which 3 and 2 are
                        // matched, give 5 of 15.
                        for (packItem in completedList) {
                            if (packItem.activityId == PackUtil.getActivityId(it) &&
                                packItem.parentId == PackUtil.getParentId(it) &&
                                packItem.uniqueId == PackUtil.getUniqueId(it)
                            ) {
                                totalCompletedPacks += 1
                                break
                            }
                        }
                    }
                }
            }

            uiThread {
                updateProgress(
                    findViewById<ProgressBar>(R.id.total_progress), totalPacks,
                    totalCompletedPacks
                )
            }
            Logger.log(TAG, "Total progress:: " + totalCompletedPacks + " of " + totalPacks)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this fixed result code triggers the subscription check.
        if (resultCode == 20184) {
            ActiveUserType.isSubscribedUser()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the URL captured in init, which initSavedState reads back under the same key.
        outState.putString("com.syvinor.nurseryrhymespro.constant.key.string_id", _mTmpLearnBaseUrl)
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        // Plays the click sound before the activity finishes. The back button goes through this
        // same path.
        SoundService.playSound(applicationContext, R.raw.sound_clicked)
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        val viewId: Int? = v?.id

        when (viewId) {
            R.id.next_btn -> {
                // Ignored when there is at most one pack, or when less than 300 ms have passed
                // since the last accepted next/prev click.
                if (mPackObjs.size <= 1 || SystemClock.elapsedRealtime() - mLastClickedMillis < 300) {
                    return
                }
                mLastClickedMillis = SystemClock.elapsedRealtime()
                SoundService.playSound(applicationContext, R.raw.sound_landing)
                // Wraps around at the end. With 4 packs, position 3 goes back to 0.
                mActPos = if (mActPos >= mPackObjs.size - 1) 0 else mActPos + 1
                refreshTheme(mActPos)
            }
            R.id.prev_btn -> {
                // Unlike next, prev does not wrap and does nothing on the first pack.
                if (mActPos == 0 || mPackObjs.size <= 1 || SystemClock.elapsedRealtime() - mLastClickedMillis < 300) {
                    return
                }
                mLastClickedMillis = SystemClock.elapsedRealtime()
                SoundService.playSound(applicationContext, R.raw.sound_landing)
                mActPos = mActPos - 1
                refreshTheme(mActPos)
            }
            R.id.back_btn -> {
                onBackPressed()
            }
        }
    }

    /**
     * Swipes go through performClick, so they get the same guards, debounce and sound as the
     * buttons.
     */
    override fun onSwipeLeft() {
        findViewById<ImageView>(R.id.next_btn)?.performClick()
    }

    override fun onSwipeRight() {
        findViewById<ImageView>(R.id.prev_btn)?.performClick()
    }

    /**
     * Returns an empty list for a null pack and for any type that is not mixed, tracing or
     * write-and-see. Mixed packs use PackUtil's sorted order, and the other two use the pack's own
     * activity list.
     */
    private fun getActivities(packObj: LearnPackObj?): ArrayList<Any?> {
        val actObjs = ArrayList<Any?>()
        val mActs = ArrayList<Any>()
        if (PackUtil.isMixedPack(packObj?.type)) {
            val list = PackUtil.sortAlgorithmForMixedPack(
                this,
                LearnActivityConfig.getLearningDir(this).absolutePath,
                AppDataStore.getInstance().getmBaseLearningUrl(),
                packObj
            )
            mActs.addAll(list)
        } else if (PackUtil.isTracingPack(packObj?.type)) {
            packObj?.activities?.let { mActs.addAll(it) }
        } else if (PackUtil.isWriteAndSeePack(packObj?.type) && packObj != null) {
            packObj.activities?.let { mActs.addAll(it) }
        }

        // Game activities are kept as they are, other learning activities are resolved
        // to their default activity object and anything else is skipped.
        for (andObj in mActs) {
            var actObj: Any? = andObj
            if (andObj is LActGameObj || (andObj is LearnActivityObj && PackUtil.isGameActivity(
                    andObj
                ))
            ) {
                actObjs.add(actObj)
                continue
            }

            if (andObj !is LearnActivityObj) {
                continue
            }
            // Resolves the activity against the local learning directory, the current base URL and
            // the pack's id.
            actObj = PackUtil.getDefActivityObj(
                this, LearnActivityConfig.getLearningDir(this).absolutePath,
                AppDataStore.getInstance().getmBaseLearningUrl(), andObj, packObj?.id
            )
            actObjs.add(actObj)
        }
        return actObjs
    }

    override fun onResume() {
        super.onResume()
        // A pending notification video id is cleared before playback starts, so the video plays
        // only once even if onResume runs again.
        runOnUiThread {
            Logger.debug(TAG, "Home Screen OnResume ConstantData.isAppLaunching1 ")
            if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                Logger.debug(TAG, "Home Screen OnResume ConstantData.isAppLaunching2 ")
                val mLocalNotifyVideoId: String = AppState.LocalNotificationVideoId
                AppState.LocalNotificationVideoId = null
                LocalNotificationHelper.getInstance().LocalVideoNotifyPlayVideo(mLocalNotifyVideoId, false)
            }
        }
    }

    /**
     * Empties the shared lists, detaches the adapter from the recycler, and destroys and releases
     * every animator and swipe listener, so that none of them keeps working against this finished
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mActObjs.clear()
        packCompletedList = null
        mPackObjs.clear()
        findViewById<RecyclerView>(R.id.recycler)?.adapter = null
        mAdapter = null
        cloudBgAnimator?.destroy()
        rootBgAnimator?.destroy()
        actTitleBgAnimator?.destroy()
        contentBgAnimator?.destroy()
        thumbBgAnimator?.destroy()
        totalProgLyr1Animator?.destroy()
        actProgLyr1Animator?.destroy()
        actCountBgAnimator?.destroy()
        cloudBgAnimator = null
        rootBgAnimator = null
        actTitleBgAnimator = null
        contentBgAnimator = null
        thumbBgAnimator = null
        totalProgLyr1Animator = null
        actProgLyr1Animator = null
        actCountBgAnimator = null
        mRecyclerSwipeListener?.release()
        mSwipeListener?.release()
        mRecyclerSwipeListener = null
        mSwipeListener = null
    }

    companion object {
        const val TAG: String = "ProgressReportActivity"
    }
}
