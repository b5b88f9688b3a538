/*
 * Binds a list of learning activities to tiles in a RecyclerView, showing each tile's thumbnail,
 * new tag, download controls and lock. setItemSize works out every tile dimension and the new tag
 * background. Each ActivityViewHolder reads those values once, when it is created, so setItemSize
 * has to run before holders exist or their children are sized from zeros. onBindViewHolder loads
 * content and wires clicks, then calls updateHolder, which maps the download state code to icon,
 * progress and delete visibility. notifyUpdates reuses updateHolder to refresh a single on-screen
 * tile in place, and falls back to notifyItemChanged when that tile's view cannot be found.
 */
package com.syvinor.nurseryrhymespro.learning.adapter

import logging.Logger
import common.ShapeDrawableFactory

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.layout.LayoutHelper
import app.resources.ViewIds
import app.ui.ResourceManager

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CircularProgressBar
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.user.ActiveUserType

import listener.ItemClickListener

/**
 * Adapter for activity page
 */

class LearnActivityAdapter(context: Context, private val items: ArrayList<LearnActivityObj>, private val mListener: ItemClickListener<LearnActivityObj>) : RecyclerView.Adapter<LearnActivityAdapter.ActivityViewHolder>() {
    /**
     * Built in setItemSize and applied to the new tag in each holder's init; it stays null until
     * setItemSize runs and is cleared by destroy().
     */
    private var mNewTagBg: Drawable? = null
    private var mNewTagHeight = 0
    /**
     * Set on attach and read by notifyUpdates to find the visible range and the views; only
     * destroy() clears it.
     */
    private var mRecycler: RecyclerView? = null
    var context: Context
    /**
     * Holds 1.4 times the value passed to setItemSize, and every other dimension derives from it.
     */
    private var itemSize = 0
    private var itemSizeWidth = 0
    private var itemSizeHeight = 0
    private var ribbonLeftMargin = 0
    private var ribbonTopMargin = 0
    private var ribbonWidth = 0
    private var downloadIconSize = 0
    private var progressIconSize = 0
    private var imgHeight = 0
    private var imgWidth = 0
    /**
     * Height-to-width ratio of the panel: itemSizeHeight = itemSizeWidth * imgPanelRatio.
     */
    private val imgPanelRatio = 0.5619
    /**
     * Height-to-width ratio of the thumbnail: imgHeight = imgWidth * imgRatio.
     */
    private val imgRatio = 0.5625

    /**
     * A full bind reloads the thumbnail and replaces all click listeners; notifyUpdates avoids
     * this for visible tiles by calling updateHolder directly.
     */
    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        val obj: LearnActivityObj = items.get(position)

        val thumbImg: GlideImageView? =
            holder.itemView.findViewById<View>(ViewIds.thumb_img) as GlideImageView?

        if (thumbImg != null)
            thumbImg.load(obj.getThumb())

        // Set new tag primary color
        val newTag: CustomTextView? =
            holder.itemView.findViewById<View>(ViewIds.new_tag) as CustomTextView?
        if (newTag != null) {
            // The tag text takes the activity's primary colour from PackUtil, while its background
            // is the shared mNewTagBg set at holder creation.
            newTag.setTextColor(PackUtil.getActivityPrimaryColor(obj))
        }
        ViewVisibilityUtils.showInvisibleView(
            holder.itemView.findViewById<CustomTextView>(ViewIds.new_tag),
            obj.getNew()
        )

        // Sets download, delete and lock visibility for this item, overwriting whatever the
        // recycled view showed before.
        updateHolder(obj, holder.itemView)

        val download_icon: ImageView? = holder.itemView.findViewById(ViewIds.download_icon)
        if (download_icon != null) {
            download_icon.setOnClickListener(View.OnClickListener { v: View? ->
                // Taps are ignored once the download is complete (104)
                if (obj.getDownloadObj()?.getState() == 104) return@OnClickListener
                // The listener gets the tapped view's id, so it can tell the download icon apart
                // from the delete button and the whole tile.
                mListener.onItemClick(v!!.getId(), position, obj)
            })
        }

        // The whole tile reports id 0, which keeps it distinct from the child view ids sent by the
        // other listeners.
        holder.itemView.setOnClickListener(View.OnClickListener { v: View? ->
            mListener.onItemClick(
                0,
                position,
                obj
            )
        })

        val delete: ImageView? = holder.itemView.findViewById(ViewIds.delete_btn)
        if (delete != null) {
            delete.setOnClickListener(View.OnClickListener { v: View? ->
                mListener.onItemClick(v!!.getId(), position, obj)
            })
        }
    }

    /**
     * The view is inflated with attachToRoot false because RecyclerView adds it itself; the
     * holder's init then sizes its children from the current dimension fields.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        val view: View? =
            mInflater?.inflate(R.layout.widget_learn_activity_tile, parent, false)
        // mInflater is cleared on detach and in destroy(), so creating a holder after either of
        // those, before the adapter is attached again, throws on this !!.
        return ActivityViewHolder(view!!)
    }

    /**
     * Shared by onBindViewHolder and notifyUpdates. It first sets download visuals from the state
     * code, then the lock. For example, state 102 shows the cancel image and the progress bar and
     * hides delete.
     */
    private fun updateHolder(obj: LearnActivityObj, itemView: View?) {
        if (itemView == null)
            return


        // Any other state matches no branch. The recycled view then keeps the icon, progress and
        // delete visibility from its last bind.
        when (obj.getDownloadObj()?.getState()) {
            // not downloaded
            null -> {
                // Not downloaded: the icon shows the download image, and progress and delete are
                // hidden.
                val bg_icon: ImageView? = itemView.findViewById(ViewIds.download_icon)
                bg_icon?.setImageResource(R.drawable.download_activity_invector)
                bg_icon?.setVisibility(View.VISIBLE)

                val download_progress: CircularProgressBar? =
                    itemView.findViewById(ViewIds.download_progress)
                download_progress?.setVisibility(View.GONE)

                val delete: ImageView? = itemView.findViewById(ViewIds.delete_btn)
                delete?.setVisibility(View.GONE)
            }

            // intermediate (103) or complete (104)
            103, 104 -> {
                // Intermediate or complete: the icon and progress are hidden and only delete is
                // shown.
                val download_icon: ImageView? =
                    itemView.findViewById(ViewIds.download_icon)
                download_icon?.setVisibility(View.GONE)

                val download_progress: CircularProgressBar =
                    itemView.findViewById(ViewIds.download_progress)
                download_progress.setVisibility(View.GONE)

                // Get handle of delete icon and show it
                val delete: ImageView? = itemView.findViewById(ViewIds.delete_btn)
                delete?.setVisibility(View.VISIBLE)
            }

            // in progress
            102 -> {
                // While the download is running, the same download_icon view shows the cancel
                // image. Its click listener from onBindViewHolder still reports download_icon's
                // id.
                val download_icon: ImageView? =
                    itemView.findViewById(ViewIds.download_icon)
                download_icon?.setImageResource(R.drawable.game_cancel_btn)
                download_icon?.setVisibility(View.VISIBLE)

                // Show progress bar
                val download_progress: CircularProgressBar? =
                    itemView.findViewById(ViewIds.download_progress)
                download_progress?.setVisibility(View.VISIBLE)
                // The bar shows the download object's current progress value.
                download_progress?.setProgress(obj.getDownloadObj()?.getProgress()!!)

                val delete: ImageView? = itemView.findViewById(ViewIds.delete_btn)
                delete?.setVisibility(View.GONE)
            }

            // paused (101) or 105
            101, 105 -> {
                // Paused or 105: the download image comes back, and the progress bar stays visible
                // with the partial progress.
                val bg_icon: ImageView? = itemView.findViewById(ViewIds.download_icon)
                bg_icon?.setImageResource(R.drawable.download_activity_invector)
                bg_icon?.setVisibility(View.VISIBLE)

                val download_progress: CircularProgressBar? =
                    itemView.findViewById(ViewIds.download_progress)
                download_progress?.setVisibility(View.VISIBLE)
                download_progress?.setProgress(obj.getDownloadObj()?.getProgress()!!)

                val delete: ImageView? = itemView.findViewById(ViewIds.delete_btn)
                delete?.setVisibility(View.GONE)
            }
        }

        // Lock Activity case for free for ever user...
        if (ActiveUserType.isFREE_FOR_EVER()) {
            // A null free flag counts as "NO", so for a free-forever user an activity PackUtil
            // does not report as free stays locked.
            if (!PackUtil.getFreeActivity(obj.getFree() ?: "NO")) {
                itemView.findViewById<ImageView>(ViewIds.id_activityLock)
                    .setVisibility(View.VISIBLE)

                // After unzipping, download complete state will set, so also need to hide delete
                // icon as user is free for ever
                if (obj.getDownloadObj() != null &&
                    obj.getDownloadObj()?.getState() == 104) {
                    val delete: ImageView? = itemView.findViewById(ViewIds.delete_btn)
                    // If the tile has no delete button, the method returns early; the lock has
                    // already been shown.
                    if (delete == null) return
                    delete.setVisibility(View.GONE)
                }
                // Returning here skips the line below that hides the lock.
                return
            }
        }
        // Reached by users who are not free-forever and by free activities. Hiding the lock
        // explicitly clears a lock left on a recycled view.
        itemView.findViewById<ImageView>(ViewIds.id_activityLock).setVisibility(View.GONE)
    }

    /**
     * After this, onCreateViewHolder cannot inflate until onAttachedToRecyclerView restores the
     * inflater. With mRecycler null, notifyUpdates finds no layout manager and always calls
     * notifyItemChanged.
     */
    fun destroy() {
        mNewTagBg = null
        mInflater = null
        mRecycler = null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Ids are positions, so with stable ids enabled an item's id changes whenever it moves in the
     * list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Function to notify the itemView if it has changes
     *
     * @param position : int
     * @param obj      : parent object
     */
    fun notifyUpdates(position: Int, obj: LearnActivityObj?) {
        // Null check
        if (obj == null) return


        // Store the min & max visible range
        var firstVisibleItem: Int
        var lastVisibleItem: Int

        // Find the layout manager type
        val layoutManager: RecyclerView.LayoutManager? = mRecycler?.getLayoutManager()
        // GridLayoutManager extends LinearLayoutManager, so both branches read the same visible
        // range.
        if (layoutManager is GridLayoutManager) {
            firstVisibleItem = (layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
            lastVisibleItem = (layoutManager as GridLayoutManager).findLastVisibleItemPosition()
        } else if (layoutManager is LinearLayoutManager) {
            firstVisibleItem = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            lastVisibleItem = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        } else {
            // With no layout manager, or an unsupported one, the range is -1..-1. Position 3 then
            // fails the bounds check (3 <= -1 is false) and goes to notifyItemChanged.
            firstVisibleItem = -1
            lastVisibleItem = -1
        }

        Logger.log(TAG, "notifyUpdates:: obj -> " + obj.getId())
        var downloadState: String = "notifyUpdates:: downloadState -> "
        // Used only for logging; state 105 and a missing download object both log "else".
        when (obj.getDownloadObj()?.getState()) {
            104 -> downloadState += "DOWNLOAD_COMPLETE"
            102 -> downloadState += "DOWNLOAD_PROGRESS"
            101 -> downloadState += "DOWNLOAD_PAUSED"
            103 -> downloadState += "DOWNLOAD_INTERMEDIATE"
            else -> downloadState += "else"
        }
        Logger.log(TAG, downloadState)

        Logger.log(TAG, "notifyUpdates:: firstVisibleItem -> " + firstVisibleItem)
        Logger.log(TAG, "notifyUpdates:: lastVisibleItem -> " + lastVisibleItem)

        // Example: first 2, last 7, position 5 is inside the range, so the view is updated
        // directly and no rebind happens.
        if (firstVisibleItem <= position && position <= lastVisibleItem) {
            Logger.log(TAG, "notifyUpdates:: Item inside bounds")

            // Get itemView from the position
            val manager: LinearLayoutManager? = mRecycler?.getLayoutManager() as LinearLayoutManager?
            val itemView: View? = manager?.findViewByPosition(position)

            // Check if the item View is not null (it is inside the bounds)
            if (itemView != null) {
                Logger.log(TAG, "notifyUpdates:: itemView is not null")

                // Update states for view
                updateHolder(obj, itemView)
                // Returns so the tile isn't rebound as well.
                return
            } else {
                // The position is inside the range but has no laid-out view, so the call below
                // rebinds it instead.
                Logger.log(
                    TAG,
                    "notifyUpdates:: itemView is in range but null, so calling notifyItemChanged"
                )
            }
        } else Logger.log(TAG, "notifyUpdates:: itemView is not in range... retrying...")

        // Item view not available, so simply notify the adapter
        notifyItemChanged(position)
    }

    /**
     * Keeps the RecyclerView for notifyUpdates and restores an inflater cleared by a previous
     * detach or destroy().
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecycler = recyclerView
        if (mInflater == null) mInflater = LayoutInflater.from(context)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // The inflater is cleared only here and in destroy(). The adapter cannot create views
        // again until it is attached to a RecyclerView again.
        mInflater = null
    }

    /**
     * Inner, so it reads the adapter's dimension fields. Those are taken once in init, so calling
     * setItemSize later does not resize holders that already exist.
     */
    inner class ActivityViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var drawable: Drawable? = null

        init {
            // Set Layout dimension
            LayoutHelper.initParams(
                itemView.findViewById(ViewIds.panel_img_lyt),
                itemSizeWidth,
                itemSizeHeight,
                ribbonLeftMargin,
                ribbonTopMargin,
                0,
                2 * ribbonTopMargin
            )

            // The thumbnail is sized to imgWidth x imgHeight, for example 640 x 360 when itemSize
            // is 700.
            LayoutHelper.initParams(
                itemView.findViewById(ViewIds.thumb_img),
                imgWidth,
                imgHeight
            )

            // The ribbon height is 85% of its width, for example 210 wide gives 178 high.
            LayoutHelper.initParams(
                itemView.findViewById(ViewIds.id_learn_new_ribbon_abc),
                ribbonWidth,
                (ribbonWidth * .85).toInt()
            )

            // The last two margins are 20% of the icon size, for example 76 gives 15.
            LayoutHelper.initParams(
                itemView.findViewById(ViewIds.download_icon),
                downloadIconSize,
                downloadIconSize,
                0,
                0,
                (downloadIconSize * .2).toInt(),
                (downloadIconSize * .2).toInt()
            )

            LayoutHelper.initParams(itemView.findViewById(ViewIds.delete_btn), downloadIconSize, 0)

            // The lock is 37.5% of the thumbnail width, and its height is 37.5% of that. For
            // example, 640 gives 240 x 90, with offsets of 20 and 2.
            val lockSize = (imgWidth * 0.375f).toInt()
            val lockHeight = (lockSize * 0.375f).toInt()
            LayoutHelper.initParams(
                itemView.findViewById(ViewIds.id_activityLock),
                lockSize, lockHeight, 0,
                (0.230 * lockHeight).toInt(),
                (0.025 * lockHeight).toInt()
            )

            // The progress bar uses the same 20% margins as the download icon, so the two line up.
            LayoutHelper.initParams(
                itemView.findViewById(ViewIds.download_progress),
                progressIconSize,
                progressIconSize,
                0,
                0,
                (progressIconSize * .2).toInt(),
                (progressIconSize * .2).toInt()
            )

            // Layout new tag
            LayoutHelper.initParams(
                itemView.findViewById(ViewIds.new_tag), 0,
                mNewTagHeight,
                (itemSizeHeight * .07f).toInt(),
                (itemSizeHeight * .07f).toInt()
            )

            LayoutHelper.paddingHorz(
                itemView.findViewById(ViewIds.new_tag),
                (mNewTagHeight * .35f).toInt()
            )

            (itemView.findViewById<ProgressWheel>(ViewIds.progressWheel))?.setSize(
                (itemSizeHeight * .3).toInt(),
                (itemSizeHeight * .3).toInt()
            )

            itemView.findViewById<CircularProgressBar>(ViewIds.download_progress)
                ?.getCircularProgressBar()
                ?.setPrimaryColor(
                    ContextCompat.getColor(context, R.color.purple)
                )
            // The ring width scales with the bar, for example 73 px gives 5.11.
            itemView.findViewById<CircularProgressBar>(ViewIds.download_progress)
                ?.getCircularProgressBar()
                ?.setCircleWidth((progressIconSize * .07).toFloat())

            // The thumbnail shows the progress wheel while it loads, is resized to the panel size,
            // and sits on a rounded panel_bg background with radius 10.
            val panelImg: GlideImageView? = itemView.findViewById(ViewIds.thumb_img)
            panelImg?.setLoaderView(itemView.findViewById(ViewIds.progressWheel))
                ?.setCornerRadius(10)
                ?.resize(itemSizeWidth, itemSizeHeight)
                ?.setBackground(
                    ShapeDrawableFactory
                        .createRounded(
                            ResourceManager.helper.getColor(context, R.color.panel_bg),
                            10
                        )
                )

            // Set text size of new tag to 60% of it`s height
            (itemView.findViewById<CustomTextView>(ViewIds.new_tag))?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                .6f * mNewTagHeight
            )

            // This is null if setItemSize has not yet run when the holder is created.
            itemView.findViewById<CustomTextView>(ViewIds.new_tag)
                ?.setBackground(mNewTagBg)
        }
    }

    /**
     * Tag for the notifyUpdates log lines.
     */
    companion object {
        // Log tag
        const val TAG: String = "LParentActivityAdapter"
    }

    /**
     * This is declared above the init block. Kotlin runs initializers in text order, so this null
     * is set first and then replaced by init.
     */
    private var mInflater: LayoutInflater? = null

    init {
        this.context = context
        mInflater = LayoutInflater.from(context)
        // Set in the constructor, before any RecyclerView registers as an observer, since
        // RecyclerView rejects changing it afterwards.
        setHasStableIds(true)
    }

    /**
     * Example with 500: itemSize 700, ribbonLeftMargin 24, itemSizeWidth 652, itemSizeHeight 366,
     * ribbonTopMargin 22, mNewTagHeight 102, imgWidth 640, imgHeight 360, ribbonWidth 210,
     * downloadIconSize 76, progressIconSize 73.
     */
    fun setItemSize(itemSize: Int) {
        this.itemSize = (itemSize * 1.4).toInt()
        Logger.log("itemSizeitemSize", this.itemSize.toString())

        // Init all params for main panel
        ribbonLeftMargin = (0.0349 * this.itemSize.toFloat()).toInt()
        // The margin is taken off both sides, so 700 - 2 * 24 = 652.
        itemSizeWidth = this.itemSize - ribbonLeftMargin * 2
        itemSizeHeight = (itemSizeWidth * imgPanelRatio).toInt()
        ribbonTopMargin = (0.06223 * itemSizeHeight).toInt()

        // Params for thumb and new tag
        mNewTagHeight = (0.28f * itemSizeHeight).toInt()
        imgWidth = (0.982 * itemSizeWidth.toFloat()).toInt()
        imgHeight = (imgWidth * imgRatio).toInt()


        // Params for download icon
        ribbonWidth = (this.itemSize * 0.3).toInt()
        downloadIconSize = (0.21 * itemSizeHeight).toInt()
        progressIconSize = (downloadIconSize * 0.97).toInt()

        Logger.log("itemSizeitemSize", "itemSizeHeight" + " " + itemSizeHeight)
        Logger.log("itemSizeitemSize", "downloadIconSize" + " " + downloadIconSize)
        Logger.log("itemSizeitemSize", "progressIconSize" + " " + progressIconSize)


        // Set shape for new tag bg
        mNewTagBg = ShapeDrawableFactory
            .create(
                Color.WHITE,
                (0.03f * itemSizeHeight).toInt(), ColorUtils.setAlphaComponent(
                    Color.BLACK,
                    130
                ), mNewTagHeight
            )
    }
}
