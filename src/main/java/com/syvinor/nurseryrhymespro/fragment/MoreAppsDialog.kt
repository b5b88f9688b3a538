/*
 * Shows a panel of other apps, read from a bundled JSON list, as a horizontal thumbnail row with a
 * detail area for the selected app. init sizes the views from DeviceConfig, wires clicks and
 * swipes, and attaches the adapter. initData then loads the list off the main thread and fills
 * apps on the UI thread. The selection changes through thumbnail taps, the next/prev buttons, or
 * swipes that click those buttons; each path sets mSelectedApp and calls updateUI. The action
 * button opens the selected app if it is installed, or else starts its download, and logs an
 * analytics event.
 */
package com.syvinor.nurseryrhymespro.fragment

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.adapter.LearnThumbAdapter
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.model.LMoreAppItems
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.utility.AppLauncher
import com.syvinor.nurseryrhymespro.utility.CenterLayoutManager
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.google.gson.Gson
import decoration.ItemSpacingDecoration
import gestures.RecyclerSwipeListener
import gestures.SwipeListener
import app.layout.AnalyticsTracker
import app.layout.LayoutHelper
import app.layout.PlistManager
import app.resources.ViewIds
import listener.ItemClickListener
import logging.Logger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.ui.ResourceManager
import java.util.Locale

/**
 * Acts as its own adapter item listener, click listener and swipe listener, so every selection
 * input ends up in the methods below.
 */
class MoreAppsDialog : BaseFragment2(), ItemClickListener<LMoreAppItems>, View.OnClickListener,
    SwipeListener.OnSwipeListener {


    /**
     * The app shown in the detail panel; it stays null until initData has loaded at least one
     * entry, and the action button does nothing while it is null.
     */
    var mSelectedApp: LMoreAppItems? = null
    var mAdapter: LearnThumbAdapter? = null

    /**
     * Positions in this list are the positions that next, prev and scrollTo use; initData fills it
     * and onDestroyView empties it.
     */
    @JvmField
    val apps = ArrayList<LMoreAppItems>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_more_apps, container, false)
    }

    /**
     * Set on the root and the title and description views, so a swipe over them reaches
     * onSwipeLeft or onSwipeRight; released in onDestroyView.
     */
    private var mSwipeListener: SwipeListener? = null

    /**
     * Added to the recycler as an item touch listener and reports to the same swipe callbacks as
     * mSwipeListener.
     */
    private var mRecyclerSwipeListener: RecyclerSwipeListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }


    /**
     * Empties apps so the next init and initData cycle starts from an empty list, then drops the
     * adapter and releases both swipe listeners before nulling them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        apps.clear()
        mAdapter = null
        view!!.findViewById<RecyclerView>(ViewIds.recycler)?.adapter =null
        mSelectedApp = null
        mSwipeListener?.release()
        mRecyclerSwipeListener?.release()
        mSwipeListener = null
        mRecyclerSwipeListener = null
    }


    private fun init() {
        // Without a context, nothing is sized, wired or loaded.
        if (context == null) return
        // Every size is a fraction of the screen: for a height of 1080, rootHeight is 216 and
        // appsDescHeight is 12; for a width of 1920, rootWidth is 384 and actionBtnHeight is 125.
        val rootHeight = (DeviceConfig.Height * 0.2).toInt()
        val appsDescHeight = (rootHeight * 0.058).toInt()
        val rootWidth = (DeviceConfig.Width * 0.2).toInt()
        val actionBtnHeight = (rootWidth * 0.3265).toInt()

        LayoutHelper.initParams(
            view!!.findViewById<CustomTextView>(ViewIds.id_apps_desc),
            0,
            0,
            0,
            appsDescHeight
        )

        // With an iconSize of 100, ICON_BIG is 175 and extraPadding is 175 - 76 = 99, so each
        // arrow gets 99 / 2 = 49 as padding.
        val ICON_BIG = (LayoutHelper.iconSize() * 1.75f).toInt()
        val extraPadding = (ICON_BIG - (LayoutHelper.iconSize() * 0.76f)).toInt()

        LayoutHelper.backBtnParams(view!!.findViewById<ImageView>(ViewIds.id_close_btn))

        LayoutHelper.initParams(view!!.findViewById<ImageView>(ViewIds.next), ICON_BIG, ICON_BIG)
        LayoutHelper.padding(view!!.findViewById<ImageView>(ViewIds.next), extraPadding / 2)

        LayoutHelper.initParams(view!!.findViewById<ImageView>(ViewIds.prev), ICON_BIG, ICON_BIG)
        LayoutHelper.padding(view!!.findViewById<ImageView>(ViewIds.prev), extraPadding / 2)

        LayoutHelper.initParams(
            view!!.findViewById<CustomTextView>(ViewIds.action_btn),
            rootWidth,
            actionBtnHeight,
            0
        )

        // Text sizes are raw pixels taken from rootHeight: with rootHeight 216, the button text is
        // 43.2 px, the brand and title text 60.48 px, and the description text 38.88 px.
        view!!.findViewById<CustomTextView>(ViewIds.action_btn)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, rootHeight * 0.20f)
        view!!.findViewById<CustomTextView>(ViewIds.id_apps_brand_name)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, rootHeight * 0.28f)
        view!!.findViewById<CustomTextView>(ViewIds.id_apps_title)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, rootHeight * 0.28f)
        view!!.findViewById<CustomTextView>(ViewIds.id_apps_desc)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, rootHeight * 0.18f)
        val customTextView = view!!.findViewById<CustomTextView>(ViewIds.id_apps_desc)
        // Lets a long description scroll inside its fixed height instead of being cut off.
        customTextView?.movementMethod = ScrollingMovementMethod()

        view!!.findViewById<CustomTextView>(ViewIds.action_btn)
            ?.background = ResourceManager.helper.getDrawable(activity, R.drawable.more_apps_action_btn_bg)

        // Links the ProgressWheel to the thumbnail as its loader, which updateUI shows before each
        // icon load.
        view!!.findViewById<GlideImageView>(ViewIds.thumb)?.setLoaderView(view!!.findViewById<ProgressWheel>(ViewIds.download_progress))


        view!!.findViewById<ImageView>(ViewIds.next)?.setOnClickListener(this)
        view!!.findViewById<ImageView>(ViewIds.prev)?.setOnClickListener(this)
        view!!.findViewById<ImageView>(ViewIds.id_close_btn)?.setOnClickListener(this)
        view!!.findViewById<CustomTextView>(ViewIds.action_btn)?.setOnClickListener(this)

        mSwipeListener = SwipeListener(context, this)
        mRecyclerSwipeListener = RecyclerSwipeListener(context, this)
        view!!.findViewById<ConstraintLayout>(ViewIds.root)?.setOnTouchListener(
            mSwipeListener
        )
        view!!.findViewById<CustomTextView>(ViewIds.id_apps_title)
            ?.setOnTouchListener(mSwipeListener)
        view!!.findViewById<CustomTextView>(ViewIds.id_apps_desc)
            ?.setOnTouchListener(mSwipeListener)
        mRecyclerSwipeListener?.let {
            view!!.findViewById<RecyclerView>(ViewIds.recycler)
                ?.addOnItemTouchListener(it)
        }
        // Position 0 is selected at start, so the prev arrow begins hidden.
        updatePrevIconVisibility(0)
        mAdapter = LearnThumbAdapter(context!!, apps, this)

        view!!.findViewById<RecyclerView>(ViewIds.recycler)?.let {
            it.itemAnimator = null
            // Lays the thumbnails out in one horizontal, non-reversed row using
            // CenterLayoutManager.
            it.layoutManager = CenterLayoutManager(activity!!, RecyclerView.HORIZONTAL, false)
            // The left and top spacing share one dimension and the right spacing has its own; the
            // bottom spacing is 0.
            val Left = it.resources.getDimensionPixelSize(R.dimen.more_apps_list_padding)
            val Right = it.resources.getDimensionPixelSize(R.dimen.more_apps_list_padding_right)
            val Top = it.resources.getDimensionPixelSize(R.dimen.more_apps_list_padding)
            it.addItemDecoration(
                ItemSpacingDecoration(
                    Left,
                    Right,
                    Top,
                    0
                )
            )
            it.setHasFixedSize(true)
            it.adapter = mAdapter
        }

        // Called last so the recycler already has its layout manager and adapter when the loaded
        // data arrives.
        initData()

    }


    private fun initData() {

        // Reads and parses the file on a background thread; only the uiThread block below touches
        // views.
        doAsync {
            var moreApps: String? = null
            // On first use, the file is written from the raw resource and the returned text is
            // used; later runs read the stored file and stop if the read gives null.
            if (!PlistManager.getInstance()
                    .checkPlistIsAvailable(context,  PlistManager.getInstance().mMoreAppsFileName)
            ) {
                moreApps = PlistManager.getInstance()
                    .writePlistFile(context, R.raw.more_apps, PlistManager.getInstance().mMoreAppsFileName)!!

            } else {

                moreApps = PlistManager.getInstance()
                    .readPlistDataFromFile(context, PlistManager.getInstance().mMoreAppsFileName)
                if (moreApps == null)
                    return@doAsync
            }


            Logger.log("LChildViewModel", " MoreApp plist:: $moreApps")
            // The text must be a JSON array of LMoreAppItems objects.
            val moreAppItems =
                Gson().fromJson(moreApps, Array<LMoreAppItems>::class.java)
            val result: ArrayList<LMoreAppItems> = ArrayList(moreAppItems.toList())


            // The current app is not listed among the other apps
            result.removeAll {
                it.app_bundle_identifier == context?.packageName

            }


            // Runs on the main thread with the fragment as itt; an empty result leaves the screen
            // as it is, with the next arrow still hidden.
            uiThread { itt ->
                if (result.isEmpty()) return@uiThread
                itt.apps.addAll(result)
                // The first entry becomes the selection, matching the initial prev arrow state and
                // the adapter's starting position.
                itt.mSelectedApp = itt.apps[0]
                mAdapter?.notifyDataSetChanged()

                updateUI(
                    apps.first()
                )

                ViewVisibilityUtils.showHideView(view!!.findViewById<ImageView>(ViewIds.next), true)


                // Posted so the first item view has been laid out and has real heights; the block
                // is then sized to 90 percent of them, for example 180 for an item 200 pixels
                // tall.
                view!!.findViewById<RecyclerView>(ViewIds.recycler)?.post {

                    // Skips the resize if the fragment has lost its activity or is leaving by the
                    // time the post runs.
                    if (activity == null || isRemoving || isDetached) return@post

                    view!!.findViewById<RecyclerView>(ViewIds.recycler)?.let {
                        val viewHolder =
                            it.findViewHolderForAdapterPosition(0)
                        if (viewHolder != null) {
                            val block =
                                view!!.findViewById<View>(ViewIds.id_recyclerview)
                            LayoutHelper.initParams(
                                block,
                                0,
                                (viewHolder.itemView.height * 0.9).toInt(),
                                0,
                                (viewHolder.itemView.findViewById<ImageView?>(
                                    ViewIds.panel_indicator
                                )
                                    ?.getHeight()!! * 0.9).toInt()
                            )
                        }
                    }
                }

            }

        }

    }


    /**
     * Starts the smooth scroll at once but posts the selection update, so the selection, the
     * adapter's selPos, the prev arrow and the detail panel change together after the scroll
     * request.
     */
    private fun scrollTo(position: Int) {

        view!!.findViewById<RecyclerView>(ViewIds.recycler)
            ?.smoothScrollToPosition(position)

        Logger.log(TAG, "scrollTo:: $position ")

        view!!.findViewById<RecyclerView>(ViewIds.recycler)?.post {
            mSelectedApp = apps[position]
            // next and prev read selPos as the current position, so it must follow every move made
            // through scrollTo.
            mAdapter?.selPos = position
            updatePrevIconVisibility(position)
            updateUI(mSelectedApp)
        }

    }

    /**
     * Hides the prev arrow only at position 0; next has no matching check, because it wraps
     * around.
     */
    private fun updatePrevIconVisibility(position: Int) {
        ViewVisibilityUtils.showHideView(
            view!!.findViewById<ImageView>(ViewIds.prev),
            position != 0
        )
    }


    /**
     * Shows the loader, loads the icon, and fills the upper-cased brand and title with the
     * description for the given item; a null item changes nothing.
     */
    fun updateUI(items: LMoreAppItems?) {


        if (items == null) return
        ViewVisibilityUtils.showHideView(
            view!!.findViewById<ProgressWheel>(ViewIds.download_progress),
            true
        )

        ViewVisibilityUtils.showHideView(
           view!!.findViewById<CustomTextView>(ViewIds.action_btn),
            true
        )


        view!!.findViewById<GlideImageView>(ViewIds.thumb)?.load(items.app_icon_url)

        view!!.findViewById<CustomTextView>(ViewIds.id_apps_brand_name)?.setText(items.brand_name.uppercase(Locale.getDefault()))
        view!!.findViewById<CustomTextView>(ViewIds.id_apps_title)?.setText(items.app_name.uppercase(Locale.getDefault()))
        view!!.findViewById<CustomTextView>(ViewIds.id_apps_desc)?.setText(items.app_desc)

        // The button text is chosen per item: the open string when the package is installed, the
        // get string otherwise.
        val appInstalledOrNot = AppLauncher.appInstalledOrNot(
            items.app_bundle_identifier, activity
        )
        view!!.findViewById<CustomTextView>(ViewIds.action_btn)
            ?.setText(
                ResourceManager.helper.getString(
                    context,
                    if (appInstalledOrNot) R.string.more_apps_open else R.string.more_apps_get,
                    null
                )
            )


    }


    /**
     * A swipe clicks the arrow, so the sound, the bounds checks and the wrap-around in onClick
     * apply to swipes as well.
     */
    override fun onSwipeLeft() {
        view!!.findViewById<ImageView>(ViewIds.next)?.performClick()
    }

    override fun onSwipeRight() {
        view!!.findViewById<ImageView>(ViewIds.prev)?.performClick()

    }

    /**
     * A thumbnail tap updates the selection, the prev arrow and the panel directly, without
     * calling scrollTo.
     */
    override fun onItemClick(viewId: Int, position: Int, item: LMoreAppItems) {
        SoundService.playSound(activity?.applicationContext, R.raw.sfx_click)

        mSelectedApp = item

        updatePrevIconVisibility(position)
        updateUI(item)

    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.id_close_btn -> {
                SoundService.playSound(activity?.applicationContext, R.raw.sfx_close)
                activity?.onBackPressed()
            }

            R.id.action_btn -> {
                // Both a missing selection and a missing bundle identifier stop the click before
                // any sound or launch.
                if (mSelectedApp == null) return

                if (mSelectedApp?.app_bundle_identifier == null) return
                SoundService.playSound(activity?.applicationContext, R.raw.sfx_click)
                AppLauncher.openOrDownloadProAppNavigation(
                    activity,
                    mSelectedApp?.app_bundle_identifier
                )

                val taskLaunch = "Open App"
                // The install state is checked again after the launch call to choose the analytics
                // label, Open App or Open Play Store.
                val str = if (AppLauncher.appInstalledOrNot(
                        mSelectedApp?.app_bundle_identifier,
                        activity
                    )
                ) taskLaunch else "Open Play Store"
                fbAnalyticsEventTracking(
                    str,
                    mSelectedApp?.app_name
                )


            }

            R.id.next -> {
                // With zero or one app there is nothing to move to.
                if (apps.size <= 1) return
                SoundService.playSound(activity?.applicationContext, R.raw.sfx_click)
                // Wraps from the last position to the first: with 5 apps, selPos 4 goes to 0 and
                // selPos 2 goes to 3.
                val selPos = if (mAdapter != null && mAdapter?.selPos == (apps.size - 1)) 0
                else mAdapter?.selPos!! + 1
                scrollTo(selPos)
            }

            R.id.prev -> {
                // Acts only when there are at least two apps and selPos is not 0; for example,
                // selPos 3 scrolls to 2.
                if (!(apps.size <= 1 || (mAdapter?.selPos ?: 0) == 0)) {
                    SoundService.playSound(activity?.applicationContext, R.raw.sfx_click)
                    val selPos = if (mAdapter != null && mAdapter?.selPos == 0) {
                        apps.size
                    } else {
                        mAdapter?.selPos!!
                    }
                    scrollTo(selPos - 1)
                }
            }


        }
    }


    companion object {
        const val TAG: String = "MoreAppsDialog"
        fun newInstance(): MoreAppsDialog {
            return MoreAppsDialog()
        }
    }


    /**
     * Sends a MoreApps event with the app name as its id, the action label as its category, and
     * ParentMode as its location.
     */
    private fun fbAnalyticsEventTracking(action: String?, screen: String?) {

        AnalyticsTracker.getInstance().setEventName("MoreApps").setId(screen)
            .setCategory(action).setLocation("ParentMode").startTracking()
    }


}
