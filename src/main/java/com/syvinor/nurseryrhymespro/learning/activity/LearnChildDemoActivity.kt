/*
 * Runs the demo screen for one learning pack. A thumbnail strip (PackListFragment) lists the
 * pack's items, and the centre shows a demo fragment chosen by the selected item's type. An
 * overlay (ActivityProgressFragment) shows download progress. Items arrive through the LiveData of
 * LearnActivityViewModel and are fed into the thumbnail fragment. Picking an item by tap, arrow or
 * activity result leads to resetDemo, which swaps the demo fragment, tints the side title and
 * queues downloads. Pressing play either launches a child screen (request code 901) or zooms the
 * preview image with zoomAnim. onActivityResult writes the returned item back into the strip,
 * reverses the zoom and re-enables touch. Local download broadcasts update progress, and a
 * completed download can auto-launch the selected item while the overlay is visible, so the
 * overlay's visibility, the adapter's selPos and the flags resetActWhenResume and
 * singleActivityAutoCall are the shared state most methods read.
 */
package com.syvinor.nurseryrhymespro.learning.activity

import listener.ItemClickListener
import common.BitmapLoader
import logging.Logger
import state.AppState
import app.layout.AnalyticsTracker
import app.layout.LayoutHelper
import app.layout.NavigationManager
import notification.LocalNotificationHelper

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity
import com.syvinor.nurseryrhymespro.coloringbook.utility.FreeDrawLayout
import com.syvinor.nurseryrhymespro.customview.CircledBgLayout
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.BackgroundGameStore
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.customview.CCircularLoaderView
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.fragment.ActivityProgressFragment
import com.syvinor.nurseryrhymespro.learning.fragment.PackListFragment
import com.syvinor.nurseryrhymespro.learning.fragment.demo.DemoCBFragment
import com.syvinor.nurseryrhymespro.learning.fragment.demo.DemoFreeDrawFragment
import com.syvinor.nurseryrhymespro.learning.fragment.demo.DemoGameFragment
import com.syvinor.nurseryrhymespro.learning.fragment.demo.DemoMixedGameFragment
import com.syvinor.nurseryrhymespro.learning.fragment.demo.DemoTracingFragment
import com.syvinor.nurseryrhymespro.learning.fragment.demo.DemoTracingFragment2
import com.syvinor.nurseryrhymespro.learning.fragment.demo.LearnDemoFragment
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig
import com.syvinor.nurseryrhymespro.learning.model.DownloadObj
import com.syvinor.nurseryrhymespro.learning.model.LActCBObj
import com.syvinor.nurseryrhymespro.learning.model.LActFindGameObj
import com.syvinor.nurseryrhymespro.learning.model.LActFreeDrawObj
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj
import com.syvinor.nurseryrhymespro.learning.model.LActWriteObj
import com.syvinor.nurseryrhymespro.learning.model.LMatchingGameObj
import com.syvinor.nurseryrhymespro.learning.model.LMemoryGameObj
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj
import com.syvinor.nurseryrhymespro.learning.service.FileDownloadService
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.learning.util.TileBitmapHelper
import com.syvinor.nurseryrhymespro.learning.viewmodel.LearnActivityViewModel
import com.syvinor.nurseryrhymespro.learning.viewmodel.PackWatcherViewModel
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.nativejnibridge.JniBitmapHolder
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReportScheduler
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.RegexValidator

import java.io.File
import java.io.Serializable
import java.util.Locale
import kotlin.random.Random

class LearnChildDemoActivity : AppBaseActivity(),
    ItemClickListener<Any>, View.OnClickListener,
    LearnDemoFragment.DemoPlayCallback {
    private val mTag = "LearningChildActivity"
    /**
     * Pack passed in the "learn_pack_obj" extra. Its type string ("FREEDRAW", CB or other) picks
     * the branch in nearly every handler. It is cleared to null in onStop once the activity is
     * finishing.
     */
    internal var mPackObj: LearnPackObj? = null
    /**
     * Assigned in init(), so onSaveInstanceState and every click, result and observer callback
     * that reads it must run after onCreate. Its thumbAdapter.selPos is the current position used
     * throughout.
     */
    private lateinit var mThumbFragment: PackListFragment
    /**
     * Mirrors the fragment resetDemo placed in demo_container. It is set to null by
     * removeDemoFragment and in onStop, so callers use safe calls on it.
     */
    internal var mDemoFragment: LearnDemoFragment? = null
    /**
     * A single overlay instance created with the activity. init places it in download_container,
     * showLoadingFragment feeds it a pack, and hideLoadingFragment clears it.
     */
    private val mPackDownloadFrag: ActivityProgressFragment =
        ActivityProgressFragment.getInstance()
    private var mPackWatchVM: PackWatcherViewModel? = null
    private var mActVM: LearnActivityViewModel? = null
    /**
     * Defaults to "fn_learning" and is overwritten by the "screenType" extra. The free-user
     * subscription check on the prev/next arrows only applies while it equals "fn_learning".
     */
    private var mScreenType = "fn_learning"
    /**
     * Set when an update arrives while the app is in the background, or after request 905 returns.
     * onResume consumes it by rebuilding the demo and possibly auto-launching.
     */
    private var resetActWhenResume = false
    /**
     * Set by resetDemo for packs with at most one activity of type FINDGAME, WRITEANDSEE or
     * SNOWGAME. When set, tracing and find-game launches finish this screen instead of waiting for
     * a result, and back exits even while the overlay is shown.
     */
    private var singleActivityAutoCall = false
    /**
     * The zoom that is currently running; zoomAnim cancels it before building the next one, so at
     * most one zoom is active.
     */
    private var zoomAnimSet: AnimatorSet? = null
    /**
     * Restored from the instance state bundle; only logged here, while the URL itself is pushed
     * into AppDataStore.
     */
    private var _mSavedInstBaseUrl: String? = null
    /**
     * Position saved before recreation. addData reselects it when the rebuilt list grows to
     * include that index.
     */
    private var _mSavedInstCurrPos: Int = 0

    /**
     * While true, onDemoPlayBtnClicked ignores taps. zoomAnim resets it at its start, and the end
     * of the reverse zoom resets it again.
     */
    internal var isZoomAnimating: Boolean = false
    /**
     * Set when onItemClick paints a flat colour for a non-game item. updateActivity then swaps in
     * setBackgroundView once and clears the flag.
     */
    var defaultColorApplied: Boolean = false

    /**
     * Snapshot of the free-forever status, taken at construction and again in onPause. Result code
     * 20184 refreshes the thumbnails only when the current status differs from it.
     */
    private var subscribePreviousMode: Boolean = ActiveUserType.isFREE_FOR_EVER()


    /**
     * Used only by applyPattern to carry a screen-sized bitmap into the tiled background.
     */
    private val jniBitmapHolder = JniBitmapHolder()
    /**
     * Builds a full-screen ARGB_8888 bitmap (4 bytes per pixel, so 1920x1080 is about 8.3 MB) and
     * hands it to the holder. It recycles the Java bitmap and never uses bounds again. tiles2
     * receives the holder's bitmapAndFree instead, so storeBitmap must run before the recycle. If
     * the bg view is absent, no background is applied.
     */
    private fun applyPattern(tileSize: Int, tileBgColor: Int, tileBgImg: Int) {
        val bounds = Bitmap.createBitmap(
            DeviceConfig.Width, DeviceConfig.Height,
            Bitmap.Config.ARGB_8888)
        jniBitmapHolder.storeBitmap(bounds)
        bounds.recycle()
        val bg: CircledBgLayout? = findViewById(R.id.bg)
        if (bg != null) {
            bg.background = TileBitmapHelper.tiles2(
                tileSize, this, tileBgColor,
                jniBitmapHolder.bitmapAndFree, tileBgImg)
        }
    }

    /**
     * setContentView must come first because initSavedState and init look up views and fragment
     * containers. Free-draw packs start on index 1, since index 0 is the create-new tile, so
     * passing 1 or 0 hides the prev arrow at the first selectable item.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_child_demo)
        initSavedState(savedInstanceState)
        init()
        disablePreviousIcon(if (mPackObj?.type == "FREEDRAW") 1 else 0)
    }

    /**
     * Restores the base learning URL into AppDataStore before init, so mActVM.init reads the
     * restored value. Any demo fragment re-attached by the framework is removed, because resetDemo
     * builds a fresh one once the items load again.
     */
    private fun initSavedState(bundle: Bundle?) {
        if (bundle == null) return
        if (bundle.containsKey("com.syvinor.nurseryrhymespro.constant.key.string_id")) {
            AppDataStore.getInstance()
                .setmBaseLearningUrl(bundle.getString("com.syvinor.nurseryrhymespro.constant.key.string_id"))
            _mSavedInstBaseUrl = AppDataStore.getInstance().getmBaseLearningUrl()
        }
        if (bundle.containsKey("position")) {
            _mSavedInstCurrPos = bundle.getInt("position", _mSavedInstCurrPos)
        }
        removeDemoFragment()
        Logger.d(TAG, "initSavedState _mSavedInstCurrPos:: ${_mSavedInstCurrPos}")
        Logger.d(TAG, "initSavedState _mSavedInstBaseUrl:: ${_mSavedInstBaseUrl}")
    }

    /**
     * Stores the URL and the thumbnail position under the same keys initSavedState reads.
     * mThumbFragment is lateinit, so this relies on onCreate having run.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("com.syvinor.nurseryrhymespro.constant.key.string_id",
            AppDataStore.getInstance().getmBaseLearningUrl())
        outState.putInt("position", mThumbFragment.currentPosition)
        super.onSaveInstanceState(outState)
    }

    override fun onItemClick(index: Int, position: Int, data: Any) {
        // Drops every pending runnable on mHandler, such as a delayed auto-launch from
        // updateActivity, so an action queued for the previous selection cannot fire after the new
        // tap.
        mHandler.removeCallbacksAndMessages(null)
        // Index 0 of a free-draw list is the create-new tile. Tapping it skips the demo and zooms
        // straight away, with thumbnails and arrows disabled until the result returns.
        if (data is LActFreeDrawObj && position == 0) {
            Logger.d(TAG, "onItemClick:: LActFreeDrawObj Create New")
            toggleViewsTouchable(false)
            zoomAnim(true, data, 0)
            AnalyticsTracker.getInstance().setEventName("Fun_Coloring")
                .setId("Free Draw").setCategory("Create New").setLocation("KidMode").startTracking()
            return
        } else if (PackUtil.isCBPack(mPackObj?.type) || PackUtil.isFreeDrawPack(mPackObj?.type)) {
            Logger.d(TAG, "onItemClick:: isCBPack or isFreeDrawPack")
            val tileSize: Int
            val tileBgImg: Int
            if (PackUtil.isCBPack(mPackObj?.type)) {
                tileSize = 65
                tileBgImg = R.drawable.cb_tile_bg
            } else {
                tileSize = 102
                tileBgImg = R.drawable.learn_tile_bg
            }
            // Cycles freeDrawClickPos through 0..9 before reading the colour, so every tap shows
            // the next of the ten colours. For example, 3 becomes 4 and 9 wraps to 0.
            if (freeDrawClickPos >= 9) freeDrawClickPos = 0
            else freeDrawClickPos++
            applyPattern(tileSize, Color.parseColor(freeDrawColorBg[freeDrawClickPos]), tileBgImg)
            resetDemo(data)
        } else {
            Logger.d(TAG, "onItemClick:: learning")
            Logger.d("tetsdfdslfdjsl", "getFreeActivity demo screen ")
            // Game items load a difficulty-specific image background. Other learning items get a
            // flat colour and the header back button, and they set defaultColorApplied so a later
            // update can switch to the image background.
            if (data is LActGameObj) {
                setBackgroundView(data)
                resetDemo(data)
            } else {
                run {
                    findViewById<ImageView?>(R.id.back_btn)?.setImageResource(R.drawable.header_back_btn)
                    findViewById<CircledBgLayout?>(R.id.bg)
                        ?.setBackgroundColor(PackUtil.getActivityBgColor(this, data))
                    defaultColorApplied = true
                }
                resetDemo(data)
                AnalyticsTracker.getInstance().setEventName("Learning_Activities")
                    .setId(PackUtil.getActivityId(data)).setCategory("Activity Selection")
                    .setVariant(mPackObj?.id).startTracking()
            }
        }
        // Hides the prev arrow when the tapped position is the first selectable one.
        disablePreviousIcon(position)
    }

    override fun onDemoPlayBtnClicked(data: Any?, bounceAnim: Boolean) {
        // Taps during a zoom are ignored, which stops a second launch or zoom from starting
        // mid-animation.
        if (isZoomAnimating) return
        // Only non-null data that is not a LearnActivityObj locks the thumbnails and arrows.
        // onActivityResult, or the game branch below, unlocks them.
        if (data != null && data !is LearnActivityObj) toggleViewsTouchable(false)
        // Sound depends on the item: LearnActivityObj plays sfx_click, CB or free-draw packs play
        // sfx_icon_tap, and everything else plays sfx_select.
        if (data !is LearnActivityObj) {
            if (!PackUtil.isCBPack(mPackObj?.type) && !PackUtil.isFreeDrawPack(mPackObj?.type)) {
                SoundService.playSound(
                    this,
                    R.raw.sfx_select
                )
            } else SoundManager.playSound(R.raw.sfx_icon_tap)
        } else {
            SoundService.playSound(
                this,
                R.raw.sfx_click
            )
        }
        if (data is LearnActivityObj) {
            Logger.d(TAG, "onDemoPlayBtnClicked -> LearnActivityObj")
            // A LearnActivityObj is not launched here. Only the overlay opens, and updateActivity
            // starts it later once its download update arrives while the overlay is still visible.
            showLoadingFragment(data)
        } else if (data is LActTracingObj) {
            Logger.d(TAG, "onDemoPlayBtnClicked -> LActTracingObj " + mThumbFragment.packs.size)
            // The tracing screen gets the selected position, the item, the whole item list, and
            // the pack type and id. REORDER_TO_FRONT brings an existing tracing instance forward
            // instead of stacking a new one. In single-activity mode this screen finishes, so no
            // 901 result comes back.
            val intent = Intent(this, TracingViewActivity::class.java)
            intent.putExtra("position", mThumbFragment.thumbAdapter?.selPos ?: 0)
            intent.putExtra("learn_activity_obj", data as Serializable?)
            intent.putExtra("learn_activity_objs", mThumbFragment.packs as ArrayList<out Serializable>)
            intent.putExtra("learn_pack_type", mPackObj?.type)
            intent.putExtra("learn_pack_id", mPackObj?.id)
            intent.putExtra("bounce_animation", bounceAnim)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            if (singleActivityAutoCall) {
                startActivity(intent)
                finish()
            } else {
                startActivityForResult(intent, 901)
            }
        } else if (data is LActGameObj) {
            Logger.d(TAG, "onDemoPlayBtnClicked -> LActGameObj")
            // Passes the demo fragment's random and used image lists into the game, so the game
            // shows the images the demo picked. If the centre fragment is not a DemoGameFragment,
            // nothing launches and touch is re-enabled at once.
            if (mDemoFragment != null && (mDemoFragment
                        is DemoGameFragment)) {
                val randImages =
                    (mDemoFragment as DemoGameFragment?)!!.randImages
                val usedImages =
                    (mDemoFragment as DemoGameFragment?)!!.usedImages
                val obj = data
                // Only memory and matching game types navigate. Any other game type leaves the
                // views locked until a later toggle.
                if (obj.gameType is LMemoryGameObj) {
                    NavigationManager.getInstance()
                        .setMemoryGameActivity(this, obj, randImages, usedImages)
                } else if (obj.gameType is LMatchingGameObj) {
                    NavigationManager.getInstance()
                        .setMatchingGameActivity(this, obj, randImages, usedImages)
                }
            } else toggleViewsTouchable(true)
        } else if (data is LActFindGameObj) {
            Logger.d(TAG, "onDemoPlayBtnClicked -> LActTracingObj " + mThumbFragment.packs.size)
            // Same extras, flags and single-activity rule as the tracing launch, but for the
            // find-game screen under request 901.
            val intent = Intent(this, FindGameActivity::class.java)
            intent.putExtra("position", mThumbFragment.thumbAdapter?.selPos ?: 0)
            intent.putExtra("learn_activity_obj", data as Serializable?)
            intent.putExtra("learn_activity_objs", mThumbFragment.packs as ArrayList<out Serializable>)
            intent.putExtra("learn_pack_type", mPackObj?.type)
            intent.putExtra("learn_pack_id", mPackObj?.id)
            intent.putExtra("bounce_animation", bounceAnim)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            if (singleActivityAutoCall) {
                startActivity(intent)
                finish()
            } else {
                startActivityForResult(intent, 901)
            }
        } else if (data is LActCBObj) {
            Logger.d(TAG, "onDemoPlayBtnClicked -> LActCBObj")
            // A coloring item zooms its preview first. The analytics and progress-report entries
            // are sent only when the coloring item sits inside a non-CB pack.
            zoomAnim(true, data, 0)
            if (!PackUtil.isCBPack(mPackObj?.type)) {
                AnalyticsTracker.getInstance().setEventName("Learning_Activities")
                    .setId(data.id).setCategory("Activity FloodFill Initiated")
                    .setVariant(mPackObj?.id).startTracking()
                ProgressReportScheduler.updateProgressReport(
                    this, data.parentId,
                    data.id, data.uniqueId, "Activity FloodFill Initiated"
                )
            }
        } else if (data is LActFreeDrawObj) {
            Logger.d(TAG, "onDemoPlayBtnClicked -> LActFreeDrawObj")
            // The free-draw item zooms with the same forward animation as coloring.
            zoomAnim(true, data, 0)
        }
    }

    /**
     * Besides toggling the thumbnails and arrows, this stamps mBackDelayMillis, so onBackPressed
     * ignores back for 500 ms after any lock or unlock.
     */
    private fun toggleViewsTouchable(touchable: Boolean) {
        mThumbFragment.isThumbsDisabled = !touchable
        mBackDelayMillis = SystemClock.elapsedRealtime()
        val prev: ImageView? = findViewById(R.id.prev)
        prev?.isEnabled = touchable
        val next: ImageView? = findViewById(R.id.next)
        next?.isEnabled = touchable
    }

    /**
     * Re-enters onDemoPlayBtnClicked 100 ms later with bounceAnim true, skipping the call if the
     * activity has been destroyed in the meantime. Null data is ignored.
     */
    private fun autoNavigateToNextActivity(data: Any?) {
        if (data == null) return
        mHandler.postDelayed({
            if (isDestroyed) return@postDelayed
            onDemoPlayBtnClicked(data, true)
        }, 100)
    }

    /**
     * The order matters: re-watch the items, close the overlay for 901 to 904, and unlock touch
     * before any branch can return early. Result codes 20184 and 5 are checked before the request
     * code, so they win for any request.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int,
        intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Re-subscribes file watching for the whole list, because the child screen may have
        // changed files.
        mPackWatchVM?.watch(mThumbFragment.packs)
        when (requestCode) {
            903, 902, 901, 904 -> hideLoadingFragment()
        }
        toggleViewsTouchable(true)
        Logger.d("onActivityResult", "main requestCode:: $requestCode\tresultCode:: $resultCode")
        if (resultCode == 20184) {
            // Notifies the adapter only when the free-forever status changed since onPause, so
            // items locked or unlocked by a subscription redraw.
            if (subscribePreviousMode != ActiveUserType.isFREE_FOR_EVER()) mThumbFragment.thumbAdapter?.notifyDataSetChanged()
            return
        }
        // Result 5 closes this screen whatever the request code was.
        if (resultCode == 5) {
            Logger.d("FILE_DELETE_RESULT_CODE", "onFileDeletedObserver")
            finish()
            return
        }
        // Request 905 only defers the demo reset to onResume.
        if (requestCode == 905) {
            resetActWhenResume = true
            return
        }
        if (requestCode == 902) {
            // A cancelled coloring or free-draw session shrinks the current item's preview back
            // from its current frame (duration 0). For a coloring item in a non-CB pack, it
            // records a partial completion.
            if (resultCode != RESULT_OK) {
                val data = mThumbFragment.currPack
                zoomAnim(false, data, 0)
                if (!PackUtil.isCBPack(mPackObj?.type)) {
                    if (data is LActCBObj) {
                        AnalyticsTracker.getInstance().setEventName("Learning_Activities")
                            .setId(data.id).setCategory("Activity FloodFill Partially Completed")
                            .setVariant(mPackObj?.id).startTracking()
                    }
                }
            } else {
                // A success without the "learn_activity_obj" extra returns here, leaving the
                // preview unreversed but touch already unlocked.
                val `object` = intent?.getSerializableExtra("learn_activity_obj") ?: return
                if (`object` is LActCBObj) {
                    val selPos = mThumbFragment.thumbAdapter?.selPos ?: -1
                    if (mThumbFragment.getPack(selPos) == null) return
                    val data = `object`
                    // The saved file is preferred over the blank. Its modification time becomes
                    // the version key zoomAnim passes to GlideImageView, and File.lastModified
                    // yields 0 for a missing file.
                    data.lastModified = File(data.cbSavedPath ?: data.cbBlankPath).lastModified()
                    mThumbFragment.updatePack(selPos, `object`)
                    mDemoFragment?.refresh(`object`)
                    // Duration -1 snaps the preview to its enlarged end frame, then animates it
                    // back down to the demo size.
                    zoomAnim(false, `object`, -1)
                    if (!PackUtil.isCBPack(mPackObj?.type)) {
                        AnalyticsTracker.getInstance().setEventName("Learning_Activities")
                            .setId(data.id).setCategory("Activity FloodFill Completed")
                            .setVariant(mPackObj?.id).startTracking()
                        ProgressReportScheduler.updateProgressReport(
                            this, data.parentId,
                            data.id, data.uniqueId, "Activity FloodFill Completed"
                        )
                    }
                } else if (`object` is LActFreeDrawObj) {
                    // Moves the edited drawing to index 1, right after the create-new tile, so the
                    // newest work comes first. For example, [new, A, B, C] with C selected at 3
                    // becomes [new, C, A, B], selection moves to 1, and items 1..3 are redrawn.
                    if (mThumbFragment.packs.isEmpty()) return
                    val data = `object`
                    data.lastModified = File(data.cbBlankPath ?: "").lastModified()
                    mThumbFragment.recycler?.scrollToPosition(0)
                    mThumbFragment.packs.removeAt(mThumbFragment.thumbAdapter?.selPos ?: 0)
                    mThumbFragment.packs.add(1, `object`)
                    mThumbFragment.thumbAdapter?.updateSelPos(1)
                    mDemoFragment?.refresh(`object`)
                    mThumbFragment.thumbAdapter?.notifyItemRangeChanged(1, mThumbFragment.packs.size - 1)
                    zoomAnim(false, `object`, -1)
                }
            }
        } else if (requestCode == 903) {
            // A cancelled create-new session reverses the zoom using the last item in the list.
            if (resultCode != RESULT_OK) {
                val data = mThumbFragment.packs.lastOrNull() ?: return
                zoomAnim(false, data, 0)
            } else {
                if (intent == null) return
                val `object` = intent.getSerializableExtra("learn_activity_obj") ?: return
                // A newly saved drawing is inserted at index 1. Going from [new, A] to [new, D, A]
                // makes the size 3, which crosses refreshArrows' free-draw threshold of 2, so the
                // next arrow appears.
                if (`object` is LActFreeDrawObj) {
                    if (mThumbFragment.packs.isEmpty()) return
                    val data = `object`
                    data.lastModified = File(data.cbBlankPath ?: "").lastModified()
                    mThumbFragment.addPack(1, `object`)
                    if (mThumbFragment.packs.size == 3) refreshArrows()
                    mThumbFragment.thumbAdapter?.updateSelPos(1)
                    mThumbFragment.recycler?.scrollToPosition(0)
                    mDemoFragment?.refresh(`object`)
                    zoomAnim(false, `object`, -1)
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 901) {
            // The child reports where it ended up in "position", which defaults to the current
            // selection. Free-forever users landing on a non-free item are sent to the
            // subscription screen instead of selecting it.
            val pos = intent?.extras
                ?.getInt("position", mThumbFragment.thumbAdapter?.selPos ?: 0) ?: 0
            val obj = mThumbFragment.getPack(pos)
            if (ActiveUserType.isFREE_FOR_EVER()) {
                if (!PackUtil.getFreeActivityFromObj(obj)) {
                    NavigationManager.getInstance().setSubscriptionActivity(this, true)
                    return
                }
            }
            if (mThumbFragment.getPack(pos) == null) return
            // Drops the old demo before moving the selection to the returned position.
            removeDemoFragment()
            if (mThumbFragment.thumbAdapter == null) return
            mThumbFragment.thumbAdapter!!.setSelPos(pos)
        } else if (resultCode == RESULT_OK && requestCode == 904) {
            // Advances one item and wraps from the last to 0. With 5 items, selPos 4 goes to 0 and
            // selPos 2 goes to 3.
            val pos: Int
            if (mThumbFragment.thumbAdapter != null && mThumbFragment.thumbAdapter!!.selPos == mThumbFragment.packs.size - 1) pos = 0
            else pos = mThumbFragment.thumbAdapter!!.selPos + 1
            val obj = mThumbFragment.getPack(pos)
            if (ActiveUserType.isFREE_FOR_EVER()) {
                if (!PackUtil.getFreeActivityFromObj(obj)) {
                    NavigationManager.getInstance().setSubscriptionActivity(this, true)
                    return
                }
            }
            val `object` = mThumbFragment.getPack(pos)
            // A LearnActivityObj reopens the download overlay so it can auto-launch when ready,
            // except in mixed packs.
            if (`object` is LearnActivityObj) if (!PackUtil.isMixedPack(mPackObj?.type)) showLoadingFragment(
                mThumbFragment.getPack(pos))
            removeDemoFragment()
            if (mThumbFragment.thumbAdapter == null) return
            mThumbFragment.thumbAdapter!!.setSelPos(pos)
        } else if (resultCode == RESULT_CANCELED && requestCode == 904) {
            // On a cancelled 904 the current item's demo is rebuilt, but only if the selection is
            // still inside the list.
            val pos = mThumbFragment.thumbAdapter?.selPos ?: 0
            if (mThumbFragment.packs.size > pos) {
                resetDemo(mThumbFragment.getPack(pos))
            }
        }
    }

    /**
     * Only a LearnActivityObj opens the overlay. Its visibility then serves as the "waiting to
     * launch" flag read by isFullScreenVisible, updateActivity and onResume.
     */
    private fun showLoadingFragment(obj: Any?) {
        if (obj == null) return
        if (obj !is LearnActivityObj) return
        Logger.d(TAG, "showLoadingFragment")
        val download_container: FrameLayout? = findViewById(R.id.download_container)
        download_container?.visibility = View.VISIBLE
        mPackDownloadFrag.refreshPack(obj)
    }

    /**
     * Clears the overlay's pack before hiding it, so the next showLoadingFragment starts from an
     * empty state.
     */
    private fun hideLoadingFragment() {
        mPackDownloadFrag.clearPack()
        val download_container: FrameLayout? = findViewById(R.id.download_container)
        if (download_container != null) download_container.visibility = View.GONE
    }

    /**
     * Clears the field even when no fragment was attached, keeping mDemoFragment in line with
     * demo_container.
     */
    private fun removeDemoFragment() {
        val fragment = supportFragmentManager.findFragmentById(R.id.demo_container)
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
        mDemoFragment = null
    }

    private fun init() {
        // Extras without "learn_pack_obj" throw at once. With no extras at all, mPackObj stays
        // null and the type checks fall through to their default branches.
        if (intent != null && intent.extras != null) {
            if (!intent.extras!!.containsKey("learn_pack_obj")) throw NullPointerException(
                "Should pass LearnPackObj")
        }
        mPackObj = intent?.extras
            ?.getSerializable("learn_pack_obj") as LearnPackObj?
        if (intent != null && intent.extras != null) {
            if (intent.extras!!.containsKey("screenType")) {
                mScreenType = intent.getStringExtra("screenType").toString()
            }
        }

        // The thumbnail and overlay fragments are committed allowing state loss, so the commit
        // does not throw if state has already been saved.
        mThumbFragment = PackListFragment.getInstance(mPackObj?.type, 0, null,
            mPackObj?.totalActSize ?: 0, mScreenType)
        supportFragmentManager
            .beginTransaction().replace(R.id.thumb_container, mThumbFragment).commitAllowingStateLoss()
        supportFragmentManager
            .beginTransaction().replace(R.id.download_container, mPackDownloadFrag).commitAllowingStateLoss()
        initBg()
        // ViewModelProviders.of(this) returns the same view model instances across configuration
        // changes. All four LiveData streams use this activity as lifecycle owner, so they deliver
        // only while it is started.
        mActVM = ViewModelProviders.of(this).get(
            LearnActivityViewModel::class.java)
        mPackWatchVM = ViewModelProviders.of(this).get(
            PackWatcherViewModel::class.java)
        mActVM?.init(
            mPackObj,
            LearnActivityConfig.getLearningDir(this).absolutePath,
            AppDataStore.getInstance().getmBaseLearningUrl())
        mActVM?.addData?.observe(this, addDataObserver)
        mActVM?.addDatas?.observe(this, addDatasObserver)
        mActVM?.updateData?.observe(this, onUpdateObserver)
        mActVM?.updateDatas?.observe(this, onUpdatesObserver)
        val size = LayoutHelper.iconSize()
        // Arrow sizing. margin is twice the icon size, and padding is margin minus 0.76 of it,
        // split in half per side. For an icon size of 60, margin is 120, padding is 74 (from
        // 74.4), and 37 goes on each side.
        val margin: Int = (size * 2.0f).toInt()
        val padding: Int = (margin - size * 0.76f).toInt()
        // Title top is 35% of the height minus margin/3.5. With height 1080 and margin 120, that
        // is 378 − 34.3 ≈ 343 px.
        val titleTop: Int = (DeviceConfig.Height * 0.35f - margin / 3.5).toInt()
        val sTitleWidth: Int
        // Phones, and a missing resources object, use 19% of the width on screens taller than a
        // 2.0 ratio and 20% otherwise. Tablets use 16% below a 1.5 ratio and 17% otherwise. For
        // example, width 2340 at ratio 2.17 gives 444 px.
        if (resources?.getBoolean(R.bool.is_mobile) ?: true) {
            sTitleWidth = (if (DeviceConfig.DeviceRatio > 2.0) DeviceConfig.Width * 0.19f
            else DeviceConfig.Width * 0.2f).toInt()
        } else {
            sTitleWidth = (if (DeviceConfig.DeviceRatio < 1.5) DeviceConfig.Width * 0.16f
            else DeviceConfig.Width * 0.17f).toInt()
        }
        // Title text size in pixels is 3.8% of the height at ratios up to 1.5 and 5% above. With
        // height 1080 that is 41.04 px or 54 px.
        var sTitleSize: Float = (DeviceConfig.Height *
                (if (DeviceConfig.DeviceRatio <= 1.5) 0.038 else 0.05)).toFloat()
        val back_btn = R.id.back_btn
        val next = R.id.next
        val prev = R.id.prev
        val side_title = R.id.side_title
        LayoutHelper.backBtnParams(findViewById<ImageView>(back_btn))
        LayoutHelper.initParams(findViewById<ImageView>(next), margin, margin)
        LayoutHelper.padding(findViewById<ImageView>(next), padding / 2)
        LayoutHelper.initParams(findViewById<ImageView>(prev), margin, margin)
        LayoutHelper.padding(findViewById<ImageView>(prev), padding / 2)
        findViewById<CustomTextView?>(side_title)?.setMaxLines(7)
        // Each space becomes a line break and the text is uppercased in the default locale.
        val title: String? = mPackObj?.title?.replace(" ", "\n")
            ?.uppercase(Locale.getDefault())?.trim()
        if (title != null) {
            // Each word of the title is on its own line
            if (title.lines().size > 4) {
                // Titles longer than four words get the computed width and top, and 65% of the
                // size. For example, 54 px becomes 35.1 px. Shorter titles keep their layout and
                // full size.
                LayoutHelper.initParams(findViewById<CustomTextView>(side_title), sTitleWidth, titleTop)
                val sideTitle: CustomTextView? = findViewById(side_title)
                if (sideTitle != null) {
                    sTitleSize = sTitleSize * 0.65f
                    sideTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTitleSize)
                }
            } else {
                findViewById<CustomTextView?>(side_title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    sTitleSize)
            }
            findViewById<CustomTextView?>(side_title)?.setText(title)
        }
        // Unregistered in onStop when finishing and at destroy, so progress keeps arriving while a
        // child activity is on top.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mDownloadReceiver,
            IntentFilter("action_download"))
        // The same four click listeners are attached again at the end of the reverse zoom.
        findViewById<ImageView?>(next)?.setOnClickListener(this)
        findViewById<ImageView?>(prev)?.setOnClickListener(this)
        findViewById<View?>(R.id.invisibleView)?.setOnClickListener(this)
        findViewById<ImageView?>(back_btn)?.setOnClickListener(this)
    }

    private fun initBg() {
        // Free-draw packs start with the tiled pattern at the current colour index. CB packs use a
        // flat colour from index 0. Others use the colour int from the intent extra, which falls
        // back to 0 when absent.
        if (PackUtil.isFreeDrawPack(mPackObj?.type)) {
            applyPattern(
                102, Color
                    .parseColor(freeDrawColorBg[freeDrawClickPos]), R.drawable.learn_tile_bg)
        } else if (PackUtil.isCBPack(mPackObj?.type)) {
            val bg: CircledBgLayout? = findViewById(R.id.bg)
            bg?.setBackgroundColor(Color.parseColor(freeDrawColorBg[0]))
        } else if (intent != null) {
            val color: Int = intent.getIntExtra(
                "com.syvinor.nurseryrhymespro.constant.key.integer_id", 0)
            try {
                val bg: CircledBgLayout? = findViewById(R.id.bg)
                bg?.setBackgroundColor(color)
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The checks run in order, so a free-draw pack always wins, then a CB pack or any coloring
     * item. Tracing colours that returnValidColor rejects fall back to red.
     */
    private fun updateSideTitleShadow(data: Any?) {
        val color: Int
        if (PackUtil.isFreeDrawPack(mPackObj?.type)) color = Color.parseColor("#2da4ee")
        else if (PackUtil.isCBPack(mPackObj?.type) || data is LActCBObj) color = Color.parseColor("#de27c4")
        else if (data is LearnActivityObj && PackUtil.isCbActivity(data)) {
            color = Color.parseColor("#de27c4")
        } else if (data is LActTracingObj) {
            color = RegexValidator.INSTANCE.returnValidColor(data.tracingColor, Color.RED)
        } else if (data !is LearnActivityObj) {
            color = Color.RED
        } else {
            color = RegexValidator.INSTANCE.returnValidColor(data.tracingColor, Color.RED)
        }
        findViewById<CustomTextView?>(R.id.side_title)?.setShadow(color)
    }

    override fun onResume() {
        // Set before super.onResume so the base class sees the music flag during its own resume.
        AppState.IsStartBgMusic = true
        super.onResume()
        this@LearnChildDemoActivity.runOnUiThread(Runnable {
            Logger.i("LearnThumbAdapter", this@LearnChildDemoActivity.javaClass.toString()
                        + " OnResume ConstantData.isAppLaunching1 ");
            // A pending notification video id is cleared before it is played, so a later resume
            // does not start the same video again.
            if (!AppUtils.isNullOrEmpty(AppState.LocalNotificationVideoId)) {
                Logger.i("LearnThumbAdapter", LearnChildDemoActivity::class.java.toString()
                            + " OnResume ConstantData.isAppLaunching2 ");
                val id: String = AppState.LocalNotificationVideoId
                AppState.LocalNotificationVideoId = null;
                LocalNotificationHelper.getInstance().LocalVideoNotifyPlayVideo(id, false);
            }
        })
        // Rebuilds the demo deferred from the background. If the overlay is still up, it
        // auto-launches 100 ms later through autoNavigateToNextActivity.
        if (resetActWhenResume) {
            val data = mThumbFragment.currPack
            resetDemo(data);
            resetActWhenResume = false;
            if (isFullScreenVisible()) autoNavigateToNextActivity(data);
        }
    }

    override fun onStop() {
        super.onStop()
        // Teardown only runs when the activity is really finishing. A plain stop, such as when a
        // child screen opens, keeps the receiver, observers and handler work alive so progress
        // still arrives.
        if (isFinishing) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadReceiver)
            mActVM?.updateData?.removeObservers(this)
            mActVM?.updateDatas?.removeObservers(this)
            mActVM?.addData?.removeObservers(this)
            mActVM?.addDatas?.removeObservers(this)
            mHandler.removeCallbacksAndMessages(null)
            mPackObj = null
            mDemoFragment = null
            mPackWatchVM?.mFileData?.removeObservers(this)
            mPackWatchVM?.stop()
            mPackWatchVM = null
            mActVM = null
            val bg: CircledBgLayout? = findViewById(R.id.bg)
            // Removing the background drops the reference to the tiled or image drawable.
            if (bg != null) bg.background = null
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadReceiver)
        super.onDestroy()
    }

    override fun onTimerFinished() {
        // When the base timer fires, an open overlay is closed. The base handling is skipped while
        // the thumbnails are locked by a zoom or launch.
        if (isFullScreenVisible()) hideLoadingFragment()
        if (mThumbFragment.isThumbsDisabled) return
        super.onTimerFinished()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_btn -> onBackPressed()
            R.id.prev -> {
                // Prev needs at least two items. In free-draw packs it needs three and stops at
                // index 1, so the create-new tile is never reached this way: selPos 3 goes to 2,
                // and selPos 1 does nothing.
                if (mThumbFragment.packs.size <= 1) return
                // Clears any game backgrounds held by BackgroundGameStore before the selection
                // changes.
                BackgroundGameStore.destroy()//if any prev image backgrounds so that it will be destroyed
                val position: Int
                Logger.d(TAG, "onClick:: prev")
                if (mPackObj?.type == "FREEDRAW") {
                    if (mThumbFragment.packs.size <= 2) return
                    position = mThumbFragment.thumbAdapter!!.selPos
                    if (position <= 1) return
                } else {
                    if (mThumbFragment.thumbAdapter != null && mThumbFragment.thumbAdapter!!.selPos == 0) return
                    position = mThumbFragment.thumbAdapter!!.selPos
                }
                val pos = position - 1
                val obj = mThumbFragment.getPack(pos)
                // The sound follows the target item's type, using the same rules as
                // onDemoPlayBtnClicked.
                if (obj is LearnActivityObj) {
                    SoundService.playSound(applicationContext, R.raw.sfx_click)
                } else if (!PackUtil.isCBPack(mPackObj?.type)) {
                    if (!PackUtil.isFreeDrawPack(mPackObj?.type)) {
                        SoundService.playSound(
                            applicationContext,
                            R.raw.sfx_select
                        )
                    } else SoundService.playSound(applicationContext, R.raw.sfx_click)
                } else SoundService.playSound(applicationContext, R.raw.sfx_click)
                // In fn_learning mode, free-forever users are sent to the subscription screen
                // instead of moving onto a non-free item.
                if (ActiveUserType.isFREE_FOR_EVER()) {
                    if (mScreenType == "fn_learning" && !PackUtil.getFreeActivityFromObj(
                            obj)
                    ) {
                        NavigationManager.getInstance().setSubscriptionActivity(this, true)
                        return
                    }
                }
                mThumbFragment.thumbAdapter?.setSelPos(pos)
                disablePreviousIcon(pos)
            }

            R.id.next -> {
                Logger.d(TAG, "onClick:: next")
                BackgroundGameStore.destroy()//if any prev image backgrounds so that it will be destroyed
                val mThumbAdapter = mThumbFragment.thumbAdapter
                val position: Int
                // Free-draw lists wrap from the last item to 1, skipping the create-new tile.
                // Other lists wrap to 0. With 4 items and selPos 3, next goes to 1 or 0
                // respectively.
                if (mPackObj?.type == "FREEDRAW") {
                    if (mThumbFragment.packs.size <= 2) return
                    position = if (mThumbAdapter != null && mThumbAdapter.selPos == mThumbFragment.packs
                            .size - 1
                    ) 1 else mThumbFragment.thumbAdapter!!.selPos + 1
                } else {
                    if (mThumbFragment.packs.size <= 1) return
                    position = if (mThumbAdapter != null && mThumbAdapter.selPos == mThumbFragment.packs
                            .size - 1
                    ) 0 else mThumbFragment.thumbAdapter!!.selPos + 1
                }
                val obj = mThumbFragment.getPack(position)
                if (obj is LearnActivityObj) {
                    SoundService.playSound(applicationContext, R.raw.sfx_click)
                } else if (!PackUtil.isCBPack(mPackObj?.type)) {
                    if (!PackUtil.isFreeDrawPack(mPackObj?.type)) {
                        SoundService.playSound(
                            applicationContext,
                            R.raw.sfx_select
                        )
                    } else SoundService.playSound(applicationContext, R.raw.sfx_click)
                } else SoundService.playSound(applicationContext, R.raw.sfx_click)
                Logger.d(TAG, "btn clicked next:: pos -> $position")
                if (ActiveUserType.isFREE_FOR_EVER()) {
                    if (mScreenType == "fn_learning" && !PackUtil.getFreeActivityFromObj(
                            obj)
                    ) {
                        NavigationManager.getInstance().setSubscriptionActivity(this, true)
                        return
                    }
                }
                mThumbFragment.thumbAdapter?.setSelPos(position)
                disablePreviousIcon(position)
            }

            R.id.invisibleView -> {
                // A tap outside the thumbnails is forwarded to the demo fragment and then treated
                // as a play press on the current item.
                mDemoFragment?.onClickedFromOutside()
                if (mThumbFragment.packs.isNotEmpty()) onDemoPlayBtnClicked(mThumbFragment.currPack, false)
            }
        }
    }

    override fun onBackPressed() {
        // Back is ignored within 500 ms of the last touch toggle or overlay dismissal, which
        // absorbs repeated presses.
        if (SystemClock.elapsedRealtime() - mBackDelayMillis <= 500) return
        SoundService.playSound(applicationContext, R.raw.sfx_close)
        val download_container: FrameLayout? = findViewById(R.id.download_container)
        // While the overlay is visible, the first back only closes it and restarts the 500 ms
        // window. In single-activity mode the same press also exits.
        if (download_container != null && download_container
                .visibility == View.VISIBLE
        ) {
            mBackDelayMillis = SystemClock.elapsedRealtime()
            hideLoadingFragment()
            if (!singleActivityAutoCall) return
        }
        // Pending handler work is dropped and downloads are stopped before finishing, so neither
        // outlives the screen.
        mHandler.removeCallbacksAndMessages(null)
        FileDownloadService.stop(this)
        finish()
    }

    /**
     * Passes false exactly when pos is the first selectable index (1 for FREEDRAW, 0 otherwise),
     * so the prev arrow is hidden only there.
     */
    private fun disablePreviousIcon(pos: Int) {
        ViewVisibilityUtils.showHideView(
            findViewById<ImageView>(R.id.prev),
            pos != (if (mPackObj?.type == "FREEDRAW") 1 else 0)
        )
    }

    private fun setBackgroundView(data: Any?) {
        if (data !is LActGameObj) return
        // Builds <learningDir>/<id>/Assets/Android/<DIFFICULTY>/. An unknown difficulty adds no
        // folder. Matching games have no EXTREME folder, so an EXTREME matching game uses the
        // Android folder itself.
        var imgPath: String = LearnActivityConfig.getLearningDir(this).toString() + File.separator +
                data.id + "/Assets/Android/"
        val bgPath: String
        if (data
                .gameType is LMemoryGameObj
        ) {
            val level: String = (data
                .gameType as LMemoryGameObj).difficulty
            when (level) {
                "MEDIUM" -> imgPath = imgPath + "MEDIUM/"
                "EXTREME" -> imgPath = imgPath + "EXTREME/"
                "EASY" -> imgPath = imgPath + "EASY/"
                "HARD" -> imgPath = imgPath + "HARD/"
            }
            bgPath = imgPath + "MemoryBg2.png"
            // For id "abc" on MEDIUM, the image is .../abc/Assets/Android/MEDIUM/MemoryBg2.png. If
            // the file is missing, the code falls through to the bundled learn_demo_bg drawable.
            if (File(bgPath).exists()) {
                findViewById<CircledBgLayout>(R.id.bg).background = Drawable.createFromPath(bgPath)
                return
            }
        } else {
            // Game types other than memory and matching leave the background unchanged.
            if (data.gameType !is LMatchingGameObj) return
            val level: String = (data
                .gameType as LMatchingGameObj).difficulty
            when (level) {
                "HARD" -> imgPath = imgPath + "HARD/"
                "EASY" -> imgPath = imgPath + "EASY/"
                "MEDIUM" -> imgPath = imgPath + "MEDIUM/"
            }
            bgPath = imgPath + "MatchingBg2.png"
            if (File(bgPath).exists()) {
                findViewById<CircledBgLayout>(R.id.bg).background = Drawable.createFromPath(bgPath)
                return
            }
        }
        findViewById<CircledBgLayout>(R.id.bg).background =
            ContextCompat.getDrawable(this, R.drawable.learn_demo_bg)
    }

    /**
     * Any running download is stopped first, so only the newly shown item can start one again.
     */
    private fun resetDemo(data: Any?) {
        Logger.d(TAG, "showLoadingFragment resetDemo000 " + mPackObj?.totalActSize)
        if (data == null) return
        FileDownloadService.stop(this)
        Logger.d(TAG, "showLoadingFragment resetDemo " + mPackObj?.totalActSize)
        // When the centre already holds the matching coloring or free-draw fragment, it is
        // refreshed in place instead of replaced, and only the title shadow changes.
        if ((supportFragmentManager
                .findFragmentById(R.id.demo_container) is DemoCBFragment) && (mDemoFragment != null) && (data
                    is LActCBObj)
        ) {
            mDemoFragment?.refresh(data)
            updateSideTitleShadow(data)
            return
        } else if ((supportFragmentManager
                .findFragmentById(R.id.demo_container) is DemoFreeDrawFragment) && (mDemoFragment != null) && (data
                    is LActFreeDrawObj)
        ) {
            mDemoFragment?.refresh(data)
            updateSideTitleShadow(data)
            return
        } else if (data is LActWriteObj) {
            if (data.tracingType == "SNOWGAME") NavigationManager.getInstance()
                .setSnowActivity(this, data, 0, 20195)
            else NavigationManager.getInstance().setWriteActivity(this, mPackObj, 0, 20195)
            finish()
            return
        }
        // One fragment type per item class. A LearnActivityObj also queues its download before its
        // tracing demo is shown. Unmatched data leaves demo_container unchanged, but mDemoFragment
        // is set to null.
        var demoFragment: LearnDemoFragment? = null
        if (data is LActCBObj) {
            demoFragment = DemoCBFragment.getInstance(data, mPackObj?.type ?: "")
        } else if (data is LActGameObj) {
            demoFragment = DemoGameFragment.getInstance(data)
        } else if (data is LActTracingObj) {
            demoFragment = DemoTracingFragment2.getInstance(data)
        } else if (data is LActFreeDrawObj) {
            demoFragment = DemoFreeDrawFragment.getInstance(data)
        } else if (data is LActFindGameObj) {
            demoFragment = DemoMixedGameFragment.getInstance(data)
        } else if (data is LearnActivityObj) {
            downloadPack(data)
            demoFragment = DemoTracingFragment.getInstance(data)
        }
        mDemoFragment = demoFragment
        if (demoFragment != null) supportFragmentManager
            .beginTransaction().replace(R.id.demo_container, demoFragment).commitAllowingStateLoss()
        Logger.d(TAG, "showLoadingFragment mPackObj?.totalActSize " + mPackObj?.totalActSize)
        // Requires mPackObj to be set. Packs with at most one activity of the listed kinds go
        // straight into auto-launch mode and open the overlay.
        if (mPackObj!!.totalActSize <= 1 && data is LearnActivityObj) {
            if (data.tracingType == "FINDGAME"
                || data.type == "WRITEANDSEE" || data.tracingType == "SNOWGAME"
            ) {
                singleActivityAutoCall = true
                showLoadingFragment(data)
            }
        }
        updateSideTitleShadow(data)
    }

    private fun downloadPack(data: LearnActivityObj) {
        // The item is queued every time it is shown. The "Download Initiated" event is sent only
        // while PreferenceData holds no key for the item's id.
        FileDownloadService.addToQueue(this, data.downloadObj)
        if (!PreferenceData.getInstance().IsKeyContains(data.id)) {
            AnalyticsTracker.getInstance().setEventName("Learning_Download")
                .setId(data.id).setCategory("Download Initiated").setVariant(mPackObj?.id)
                .setLocation("KidMode").startTracking()
        }
    }

    /**
     * Receives progress on the local "action_download" broadcast. Only a DownloadObj whose id
     * matches the current item's downloadObj is stored back on that item. It is shown in the
     * overlay if visible and in the demo fragment.
     */
    private val mDownloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            when (intent.action) {
                "action_download" -> {
                    val download: DownloadObj =
                        intent.getSerializableExtra("download_obj") as DownloadObj? ?: return
                    val currPack: Any? = mThumbFragment.currPack
                    if (currPack is LearnActivityObj && currPack.downloadObj?.id == download.id) {
                        currPack.downloadObj = download
                        if (isFullScreenVisible()) mPackDownloadFrag.updateProgress(download)
                        (mDemoFragment as DemoTracingFragment?)?.updateProgress(download)
                    }
                    // State 104 is logged as "Download Completed" and makes the view model re-scan
                    // the list for that id. State 105 is logged as "Download Failed" together with
                    // its error message.
                    when (download.state) {
                        104 -> {
                            mActVM?.refreshActivity(mThumbFragment.packs, download.id)
                            AnalyticsTracker.getInstance().setEventName("Learning_Download")
                                .setId(download.id).setCategory("Download Completed")
                                .setVariant(mPackObj?.id)
                                .setLocation("KidMode").startTracking()
                        }

                        105 -> AnalyticsTracker.getInstance().setEventName("Learning_Download")
                            .setId(download.id).setItemName(
                                download
                                    .errorMessage)
                            .setCategory("Download Failed").setVariant(mPackObj?.id)
                            .setLocation("KidMode").startTracking()
                    }
                }
            }
        }
    }

    /**
     * Downloads stop when the network drops. On reconnect only the current LearnActivityObj is
     * queued again. Nothing happens until the list has items.
     */
    override fun OnNetworkChanged(isConnected: Boolean) {
        super.OnNetworkChanged(isConnected)
        Logger.d(TAG, "OnNetworkChanged:: $isConnected")
        if (mThumbFragment.packs.isEmpty()) return
        if (!isConnected) FileDownloadService.stop(this)
        else run {
            val obj: Any? = mThumbFragment.currPack
            if (obj is LearnActivityObj) downloadPack(obj)
        }
    }

    /**
     * Observers are kept as fields so each stream gets one stable instance. onStop removes them by
     * owner.
     */
    private val addDatasObserver: Observer<ArrayList<Any>> =
        Observer { data -> addDatas(data) }
    private val addDataObserver: Observer<Any> = Observer { data -> addData(data) }
    private val onUpdateObserver: Observer<Pair<Int, Any>> =
        Observer { dataPair -> updateActivity(dataPair) }
    private val onUpdatesObserver: Observer<ArrayList<Pair<Int, Any>>> =
        Observer { dataPairs -> updateActivities(dataPairs) }
    private val onFileDeletedObserver: Observer<String> =
        Observer { data -> onFileDeleted(data) }

    /**
     * A deletion reported by the pack watcher ends the screen after dropping its own observation.
     */
    private fun onFileDeleted(data: String?) {
        Logger.d(TAG, "onFileDeletedObserver")
        mPackWatchVM?.mFileData?.removeObservers(this)
        finish()
    }

    /**
     * Bulk load. In free-draw packs a single item (just the create-new tile) is shown directly.
     * Otherwise index 1, the newest drawing, is shown and selected. Other packs select index 0.
     */
    private fun addDatas(data: ArrayList<Any>?) {
        if (data == null || data.isEmpty()) return
        mThumbFragment.addPacks(data, true)
        if (PackUtil.isFreeDrawPack(mPackObj?.type)) {
            if (data.size == 1) resetDemo(mThumbFragment.getPack(0))
            else {
                resetDemo(mThumbFragment.getPack(1))
                mThumbFragment.thumbAdapter?.updateSelPos(1)
                mThumbFragment.thumbAdapter?.notifyItemChanged(1)
            }
        } else {
            mThumbFragment.thumbAdapter?.setSelPos(0, false)
        }
        refreshArrows()
        // Jumps to the start at once, then repeats with a smooth scroll after the list has laid
        // out, unless the activity is gone by then.
        mThumbFragment.recycler?.scrollToPosition(0)
        mThumbFragment.recycler?.post(Runnable {
            if (isFinishing || isDestroyed) return@Runnable
            mThumbFragment.recycler?.smoothScrollToPosition(0)
        })
    }

    private fun addData(data: Any?) {
        if (data == null) return
        // Duplicates, judged by list contains, and updates after destruction are dropped.
        if (mThumbFragment.packs.contains(data) || isDestroyed) return
        Logger.d(TAG, "addDataObserver:: $data")
        mThumbFragment.addPack(data)
        // Restores the saved selection when the item at that index arrives. For example, a saved
        // position of 3 is selected when the fourth item is added.
        if (mThumbFragment.packs.size - 1 == _mSavedInstCurrPos) {
            mThumbFragment.thumbAdapter?.setSelPos(_mSavedInstCurrPos)
        }
        mThumbFragment.thumbAdapter?.notifyItemChanged(mThumbFragment.packs.size - 1)
        refreshArrows()
        // Only non-LearnActivityObj items are watched for file deletion.
        if (data is LearnActivityObj) return
        mPackWatchVM?.watch(data)?.observe(this, onFileDeletedObserver)
    }

    private fun updateActivity(nullableDataPair: Pair<Int, Any>?) {
        if (nullableDataPair == null) return
        val pos = nullableDataPair.first
        // Updates for positions outside the list are dropped.
        if (mThumbFragment.getPack(pos) == null) return
        val data: Any = nullableDataPair.second
        val id = PackUtil.getActivityId(data)
        mPackWatchVM?.watch(data)?.observe(this, onFileDeletedObserver)
        Logger.d(TAG, "onUpdateObserver:: $pos")
        mThumbFragment.updatePack(pos, data)
        if (mThumbFragment.thumbAdapter == null) return
        // The rest only applies when the update is for the selected item.
        if (mThumbFragment.thumbAdapter!!.selPos != pos) return
        Logger.d(TAG, "onUpdateObserver activityId:: $id")
        Logger.d(TAG, "onUpdateObserver isFullScreenVisible:: " + isFullScreenVisible())
        // With the overlay open, the launch waits 1000 ms. It then re-checks the activity, adapter
        // and selection before rebuilding the demo, then proceeds only if the overlay is still up
        // and the app is in the foreground.
        if (isFullScreenVisible()) {
            mHandler.postDelayed(Runnable {
                if (isDestroyed || isFinishing) return@Runnable
                if (mThumbFragment.thumbAdapter == null) return@Runnable
                if (mThumbFragment.thumbAdapter!!.selPos != pos) return@Runnable
                if (defaultColorApplied) {
                    defaultColorApplied = false
                    setBackgroundView(data)
                }
                resetDemo(data)
                if (!isFullScreenVisible()) return@Runnable
                if (!AppState.IsAppInForeground) {
                    resetActWhenResume = true
                    return@Runnable
                }
                // Requires the overlay fragment's view to exist. The circle is filled to 100 just
                // before the auto-launch.
                val progress_circular_thumb: CCircularLoaderView? =
                    mPackDownloadFrag.view!!.findViewById(R.id.progress)
                progress_circular_thumb?.setProgress(100)
                onDemoPlayBtnClicked(data, true)
            }, 1000)
        } else {
            // In the background, the rebuild is deferred to onResume.
            if (!AppState.IsAppInForeground) {
                resetActWhenResume = true
                return
            }
            SoundService.playSound(applicationContext,
                R.raw.sfx_select)
            if (defaultColorApplied) {
                defaultColorApplied = false
                setBackgroundView(data)
            }
            resetDemo(data)
        }
    }

    private fun updateActivities(dataPairs: ArrayList<Pair<Int, Any>>?) {
        if (dataPairs == null) return
        // Updates are applied one by one in list order through updateActivity.
        for (dataPair: Pair<Int, Any>? in dataPairs) {
            updateActivity(dataPair)
        }
    }

    private fun refreshArrows() {
        Logger.d(TAG, "onItemClick:: onAnimationEnddfs " + mPackObj?.type)
        Logger.d(TAG, "onItemClick:: onAnimationEnddfs " + mThumbFragment.packs.size)
        // Free-draw lists always hold the create-new tile, so next needs more than 2 items there
        // and more than 1 elsewhere. For example, a free-draw list of 2 hides it and a list of 3
        // shows it.
        val hasOnlyTwoPacks: Boolean = (mPackObj?.type == "FREEDRAW")
        val next: ImageView? = findViewById(R.id.next)
        if (next == null) return
        next.visibility = if (mThumbFragment.packs.size <=
            (if (hasOnlyTwoPacks) 2 else 1)
        ) View.GONE else View.VISIBLE
    }

    /**
     * Each run clicks next, counts, and schedules itself again, until the activity is finishing or
     * destroyed.
     */
    val runnable: Runnable = object : Runnable {
        override fun run() {
            if (isFinishing || isDestroyed) return
            val next: ImageView? = findViewById(R.id.next)
            next?.callOnClick()
            count++
            Logger.d(TAG, "automation count:: $count")
            automation()
        }
    }

    private fun automation() {
        // Random.nextLong(10L) gives a delay from 0 to 9 ms.
        mHandler.postDelayed(runnable, Random.nextLong(10L))
    }

    var count: Int = 0

    /**
     * Ten background colours indexed by freeDrawClickPos (0..9). CB packs always use index 0.
     */
    internal val freeDrawColorBg: List<String> = listOf("#072e7c",
        "#3a30a5", "#ad4186", "#7530a1", "#20559c", "#008471", "#05a3e4", "#009966", "#8186e8",
        "#2f70a5")

    // duration == -1 places the image at its enlarged end frame before animating back.
    private fun zoomAnim(bounce: Boolean, data: Any?, duration: Int) {
        // Stops the previous zoom before reloading the image. Coloring items show their saved file
        // or else the blank, free-draw items show their blank, and both are loaded at device size
        // on white.
        zoomAnimSet?.cancel()
        isZoomAnimating = false
        val expanded_image = R.id.expanded_image
        findViewById<GlideImageView?>(expanded_image)?.setImageBitmap(null)
        if (data is LActCBObj) {
            findViewById<GlideImageView>(expanded_image).setVersionKey(data.lastModified)
            findViewById<GlideImageView?>(expanded_image)?.setImageBitmap(
                BitmapLoader.load(data.cbSavedPath ?: data.cbBlankPath, DeviceConfig.Width,
                    DeviceConfig.Height))
            findViewById<GlideImageView>(expanded_image).setBackgroundColor(Color.WHITE)
        } else if (data is LActFreeDrawObj) {
            findViewById<GlideImageView>(expanded_image).setVersionKey(data.lastModified)
            findViewById<GlideImageView?>(expanded_image)?.setImageBitmap(
                BitmapLoader.load(data.cbBlankPath, DeviceConfig.Width, DeviceConfig.Height))
            findViewById<GlideImageView>(expanded_image).setBackgroundColor(Color.WHITE)
        }
        // Start frame is a square of 0.70H minus two 2.5% margins. With a 1920x1080 screen, margin
        // is 27 and the side is 702, giving startX 609 and bottom 729. The end frame is a 1080
        // square starting at x 420.
        val margin: Float = DeviceConfig.Height * 0.025f
        val mSqRatio: Float =
            FreeDrawLayout.INSTANCE.getFreeDrawWorkAreaWidth().toFloat() / DeviceConfig.Height
        var startWidth: Float = DeviceConfig.Height * 0.70f - margin * 2
        var endBottom: Float = DeviceConfig.Height.toFloat()
        var startX: Float = (DeviceConfig.Width - startWidth) * 0.5f
        var startRight: Float = startX + startWidth
        var startBottom: Float = margin + startWidth
        var endX: Float = (DeviceConfig.Width - endBottom) / 2
        var endRight: Float = endX + endBottom
        val startY: Float
        var endWidth: Float
        val startHeight: Float
        // Free-draw previews use the work area's aspect ratio (mSqRatio) and are 1.2% shorter.
        // Height 702 loses 8.4 to 693.6, and startY becomes 27 + 4.2.
        if (data is LActFreeDrawObj) {
            val fullHeight: Float = DeviceConfig.Height * 0.70f - DeviceConfig.Height * 0.025f * 2
            val extra: Float = fullHeight * 0.012f
            startHeight = fullHeight - extra
            startWidth = startHeight * mSqRatio
            startX = (DeviceConfig.Width - startWidth) * 0.5f
            startY = extra * 0.5f + margin
            endWidth = endBottom * mSqRatio
            endX = (DeviceConfig.Width - endWidth) / 2
            endRight = endX + endWidth
            startRight = startX + startWidth
            startBottom = margin + startHeight
        } else {
            startY = margin
            endWidth = endBottom
            startHeight = startWidth
        }
        // Scale maps start to end size. For a 702 square growing to 1080, that is about 1.538.
        var scaleX: Float = endWidth / startWidth
        var scaleY: Float = endBottom / startHeight
        findViewById<GlideImageView?>(expanded_image)?.pivotX = 0.5f
        findViewById<GlideImageView?>(expanded_image)?.pivotY = 0.5f
        val endY: Float
        val endHeight: Float
        // Duration is only compared with -1; the animator length stays 300 ms. With -1, the view
        // is placed at an end frame 0.75H/1.1 tall, about 736 px at H 1080, with top H/28.98 ≈ 37.
        // The reverse animation then starts from that frame.
        if (duration == -1) {
            endHeight = (DeviceConfig.Height * 0.75 / 1.1f).toFloat()
            endWidth = if (data is LActFreeDrawObj) mSqRatio * endHeight else endHeight
            endY = DeviceConfig.Height / 28.98f
            scaleX = endWidth / startWidth
            scaleY = endHeight / startHeight
            endX = (DeviceConfig.Width - endWidth) / 2
            endRight = endX + endWidth
            endBottom = endY + endHeight
            findViewById<GlideImageView>(expanded_image).x = endX
            findViewById<GlideImageView>(expanded_image).y = endY
            findViewById<GlideImageView>(expanded_image).scaleX = scaleX
            findViewById<GlideImageView>(expanded_image).scaleY = scaleY
        } else {
            // Otherwise the view is sized to the start frame, and its y is set to startY only for
            // the forward zoom. The end frame fills the height from the top.
            LayoutHelper.initParams(findViewById<GlideImageView>(expanded_image),
                startWidth.toInt(),
                startHeight.toInt())
            if (bounce) findViewById<GlideImageView>(expanded_image).y = startY
            endHeight = endBottom
            endY = 0f
        }
        val startRect = RectF(startX, startY, startRight, startBottom)
        val finalRect = RectF(endX, endY, endRight, endBottom)
        Logger.d(
            TAG,
            "zoomAnim deviceWidth:: " + DeviceConfig.Width)
        Logger.d(
            TAG,
            "zoomAnim deviceHeight:: " + DeviceConfig.Height)
        Logger.d(
            TAG,
            "zoomAnim startWidth:: $startWidth")
        Logger.d(
            TAG,
            "zoomAnim startHeight:: $startHeight")
        Logger.d(TAG, "zoomAnim finalWidth:: $endWidth")
        Logger.d(TAG, "zoomAnim finalHeight:: $endHeight")
        Logger.d(TAG, "zoomAnim finalScaleX:: $scaleX")
        Logger.d(TAG, "zoomAnim finalScaleY:: $scaleY")
        Logger.d(TAG, "zoomAnim startRect:: $startRect")
        Logger.d(
            TAG,
            "zoomAnim finalRect:: $finalRect"
        )
        zoomAnimSet = AnimatorSet()
        // Every child animator also lasts 300 ms, and the whole set starts after 100 ms.
        zoomAnimSet!!.duration = 300
        zoomAnimSet?.startDelay = 100
        // Forward: fade out the header, arrows and title, slide the thumbnails down by the full
        // height, and move and scale the image into the final frame. AnimationListener receives
        // the item when the set ends.
        if (bounce) {
            zoomAnimSet?.play(ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.back_btn), View.ALPHA, 0f)
                ?.setDuration(300))
                ?.with(ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.thumb_container), View.TRANSLATION_Y,
                    DeviceConfig.Height.toFloat())?.setDuration(300))
                ?.with(ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.prev), View.ALPHA, 0f)?.setDuration(300))
                ?.with(ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.next), View.ALPHA, 0f)?.setDuration(300))
                ?.with(ObjectAnimator.ofFloat(findViewById<CustomTextView>(R.id.side_title), View.ALPHA, 0f)
                    ?.setDuration(300))
                ?.with(
                    ObjectAnimator.ofFloat(
                        findViewById<GlideImageView>(expanded_image),
                        View.X, startRect.left, finalRect.left))
                ?.with(
                    ObjectAnimator.ofFloat(
                        findViewById<GlideImageView>(expanded_image),
                        View.Y, startRect.top, finalRect.top))
                ?.with(
                    ObjectAnimator.ofFloat(
                        findViewById<GlideImageView>(expanded_image),
                        View.SCALE_X, 1f, scaleX))
                ?.with(
                    ObjectAnimator.ofFloat(
                        findViewById<GlideImageView>(expanded_image),
                        View.SCALE_Y, 1f, scaleX))
            zoomAnimSet?.addListener(
                AnimationListener(data, this))
        } else {
            // Reverse: move the image from the final frame back to the start, scale to 1, and fade
            // the header, arrows and title back while the thumbnails slide up.
            zoomAnimSet?.play(
                ObjectAnimator.ofFloat(
                    findViewById<GlideImageView>(expanded_image),
                    View.X, finalRect.left, startRect.left))?.with(
                ObjectAnimator.ofFloat(
                    findViewById<GlideImageView>(expanded_image),
                    View.Y, finalRect.top,
                    startRect.top))?.with(
                ObjectAnimator.ofFloat(
                    findViewById<GlideImageView>(expanded_image),
                    View.SCALE_X, 1f))?.with(
                ObjectAnimator.ofFloat(
                    findViewById<GlideImageView>(expanded_image),
                    View.SCALE_Y, 1f))?.with(
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.back_btn), View.ALPHA, 1f).setDuration(
                    300))?.with(
                ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.thumb_container), View.TRANSLATION_Y,
                    0f).setDuration(300))?.with(
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.next), View.ALPHA, 1f).setDuration(300))?.with(
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.prev), View.ALPHA, 1f).setDuration(300))?.with(
                ObjectAnimator.ofFloat(findViewById<CustomTextView>(R.id.side_title), View.ALPHA, 1f)
                    .setDuration(300))
            zoomAnimSet?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    ViewVisibilityUtils
                        .showInvisibleView(
                            findViewById<GlideImageView>(R.id.expanded_image), true)
                }

                // At the end, the demo fragment becomes visible and zooms in, the overlay image
                // hides with its alpha reset, taps are accepted again, and the click listeners are
                // re-attached.
                override fun onAnimationEnd(animation: Animator) {
                    ViewVisibilityUtils.showInvisibleView(
                        mDemoFragment?.view, true)
                    mDemoFragment?.zoomIn()
                    ViewVisibilityUtils.showInvisibleView(
                        findViewById<GlideImageView>(expanded_image), false)
                    findViewById<GlideImageView>(expanded_image).alpha = 1f
                    isZoomAnimating = false
                    findViewById<View?>(R.id.invisibleView)?.setOnClickListener(this@LearnChildDemoActivity)
                    findViewById<ImageView?>(R.id.back_btn)?.setOnClickListener(this@LearnChildDemoActivity)
                    findViewById<ImageView?>(R.id.prev)?.setOnClickListener(this@LearnChildDemoActivity)
                    findViewById<ImageView?>(R.id.next)?.setOnClickListener(this@LearnChildDemoActivity)
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        // One interpolator governs all child animators in the set.
        zoomAnimSet?.interpolator = AccelerateDecelerateInterpolator()
        zoomAnimSet?.start()
    }

    /**
     * The overlay's visibility doubles as the flag that the selected item is waiting to
     * auto-launch.
     */
    private fun isFullScreenVisible(): Boolean {
        val download_container =
            findViewById<FrameLayout?>(R.id.download_container)
        return download_container != null && download_container
            .visibility == View.VISIBLE
    }

    /**
     * Index into freeDrawColorBg, advanced on each CB or free-draw tap.
     */
    var freeDrawClickPos: Int = 0

    /**
     * SystemClock.elapsedRealtime stamp of the last touch toggle or overlay dismissal, used for
     * the 500 ms back debounce.
     */
    private var mBackDelayMillis: Long = 0

    override fun onPause() {
        super.onPause()
        // The snapshot taken here lets the next onActivityResult detect a subscription change made
        // in a child screen.
        subscribePreviousMode = ActiveUserType.isFREE_FOR_EVER()
    }

    companion object {
        const val TAG = "LearnChildActivity111"
    }
}
