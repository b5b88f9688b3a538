/*
 * A RecyclerView adapter that shows a strip of thumbnails for a mixed list of learning-activity
 * objects. It picks a view type and holder for each object's class, highlights one selected
 * position and shows a lock on some items for free-forever users. setItemHeight must run before
 * any holder is created, because every holder's init reads the frame, indicator, tag and corner
 * sizes it derives. mSelPos drives the enlarged, highlighted look in initHolder, and setSelPos
 * moves it, refreshes the old and new rows and reports the pick through the listener. A click
 * either opens the subscription screen for a locked item, or plays a sound and then selects or
 * forwards the item.
 */
package com.syvinor.nurseryrhymespro.learning.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.coloringbook.utility.FreeDrawLayout
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.model.LActCBObj
import com.syvinor.nurseryrhymespro.learning.model.LActFindGameObj
import com.syvinor.nurseryrhymespro.learning.model.LActFreeDrawObj
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import logging.Logger
import common.ShapeDrawableFactory
import app.layout.LayoutHelper
import app.layout.NavigationManager
import listener.ItemClickListener
import app.resources.ViewIds.download_progress
import app.resources.ViewIds.id_activityLock
import app.resources.ViewIds.img
import app.resources.ViewIds.new_tag
import app.resources.ViewIds.panel
import app.resources.ViewIds.panel_indicator
import app.resources.ViewIds.txt

/**
 * The list l holds objects of several unrelated classes. listener receives onItemClick(0,
 * position, item), and mScreenType equal to "fn_learning" turns on the per-item lock check.
 */
class LearnThumbAdapter(
    var context: Context,
    private val packType: String?,
    var l: ArrayList<Any>,
    val listener: ItemClickListener<Any>? = null,
    private val mScreenType: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mPanel: Drawable? = null
    /**
     * Border drawables that setItemHeight builds. initHolder sets mSelPanel on the selected item's
     * panel and builds a fresh border for every other item.
     */
    private var mSelPanel: Drawable? = null
    private var mNewTagBg: Drawable? = null
    private var mPanelSelectedColor = -1

    private var mInflater: LayoutInflater? = null
    /**
     * Starts at 0, so the first item draws as selected before anything calls setSelPos.
     */
    private var mSelPos = 0
    /**
     * Derived in setItemHeight and read by every holder's init, so holders created earlier keep
     * sizes of 0.
     */
    var mFrameWidth = 0
    var mFrameHeight = 0
    private var mIndicatorHeight = 0
    private var mNewTagTxtSize = 0f
    private var mNewTagHeight = 0
    private var mCornerRadii = 0
    val selPos: Int
        get() = mSelPos


    init {
        // As an ARGB int, -0x1 is 0xFFFFFFFF, opaque white. It tints the indicator through
        // MULTIPLY and is the stroke color of mSelPanel.
        mPanelSelectedColor = -0x1
        mInflater = LayoutInflater.from(context)
        // getItemId derives ids from each object's hashCode, so an id follows the object rather
        // than its position.
        setHasStableIds(true)
    }

    /**
     * After this call mInflater is null, so onCreateViewHolder would throw on its !!. Call it only
     * once the adapter is no longer bound.
     */
    fun destroy() {
        mInflater = null
        mPanel = null
        mSelPanel = null
        mNewTagBg = null
        recycler = null
    }

    override fun getItemCount(): Int {
        return l.size
    }

    override fun getItemId(i: Int): Long {
        return l.get(i).hashCode().toLong()
    }


    /**
     * The order of the checks matters. An LActCBObj with a non-null thumb fails the TYPE_CB test
     * and ends as TYPE_DEFAULT. An LActFreeDrawObj becomes the "add" tile only at position 0, so a
     * list [freeDraw, freeDraw] yields 104 then 103.
     */
    override fun getItemViewType(position: Int): Int {
        val data = l.get(position)

        return if (data is LActTracingObj) {
            TYPE_TRACING
        } else if (data is LActCBObj && data.thumb == null) {
            TYPE_CB
        } else if (data is LActGameObj) {
            TYPE_GAME
        } else if ( data is LActFreeDrawObj) {
            if (position == 0) {
                TYPE_FREEDRAW_ADD
            } else
                TYPE_FREEDRAW
        } else if (data is LearnActivityObj) {
            TYPE_DEFAULT
        } else
            TYPE_DEFAULT
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so setSelPos can test scrollability and smooth-scroll to the new selection.
        recycler = recyclerView

    }

    private var recycler: RecyclerView? = null

    /**
     * Unlike destroy, this leaves mNewTagBg and recycler in place.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mInflater = null
        mPanel = null
        mSelPanel = null
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            TYPE_CB -> {
                val v = mInflater?.inflate(R.layout.thumb_holder, viewGroup, false)
                viewHolder = CbViewHolder(v!!)
            }

            TYPE_FREEDRAW -> {
                val v = mInflater?.inflate(R.layout.thumb_holder, viewGroup, false)
                viewHolder = FreeDrawViewHolder(v!!)
            }
            TYPE_FREEDRAW_ADD -> {
                val v = mInflater?.inflate(R.layout.thumb_with_tag_holder, viewGroup, false)
                viewHolder = FreeDrawAddViewHolder(v!!)
            }
            else -> {
                val v = mInflater?.inflate(R.layout.thumb_holder, viewGroup, false)
                viewHolder = DefaultViewHolder(v!!)
            }
        }

        return viewHolder!!
    }

    /**
     * Chooses the image source and clickability for each class, then hands everything to
     * initHolder. The first matching branch wins.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {

        val data = l.get(i)

        if(data is LearnActivityObj)
            initHolder(holder, i, data.thumb, true, null, l.get(i))
        else if (data is LActTracingObj)
            initHolder(holder, i, data.thumb, true, null, l.get(i))
        else if (data is LActFindGameObj)
            initHolder(holder, i, data.thumb, true, null, l.get(i))
        else if (data is LActGameObj)
            initHolder(holder, i, data.thumb, true, null, l.get(i))
        else if (data is LActFreeDrawObj && holder is FreeDrawAddViewHolder)
            initHolder(holder, i, null, false, null, l.get(i))
        else if (data is LActFreeDrawObj && holder is FreeDrawViewHolder)
            // The free-draw thumbnail loads cbBlankPath, with lastModified passed as the cache
            // value that initHolder gives to setVersionKey.
            initHolder(holder, i, data.cbBlankPath, true, data.lastModified, l.get(i))
        else if (data is LActCBObj) {
            if (data.thumb == null) {
                // A saved coloring is shown in preference to the blank page.
                val path = if (data.cbSavedPath != null) data.cbSavedPath else data.cbBlankPath
                initHolder(holder, i, path, true, data.lastModified, l.get(i))
            } else {
                initHolder(holder, i, data.thumb, true, null, l.get(i))
            }
        }
    }

    /**
     * path is what the image view loads and may be null to skip loading. clickable decides whether
     * a tap selects the item or only notifies the listener. cache, when set, becomes the image's
     * version key. obj is the item itself, used for the lock, tag and sound choices.
     */
    private fun initHolder(holder: RecyclerView.ViewHolder, i: Int, path: Any?, clickable: Boolean, cache: Any? = null, obj: Any) {
        // The selected item shows its indicator, takes the selected border and is drawn 5% larger.
        // Every other item has its scale reset, because holders are reused.
        if (i == mSelPos) {
            holder.itemView.findViewById<ImageView>(panel_indicator)?.visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(panel)?.setImageDrawable(mSelPanel)
            holder.itemView.scaleX = 1.05f
            holder.itemView.scaleY = 1.05f

        } else {
            holder.itemView.findViewById<ImageView>(panel_indicator)?.visibility = View.INVISIBLE
            // The unselected border uses a white stroke at alpha 150 of 255, one third of the
            // corner radius wide.
            holder.itemView.findViewById<ImageView>(panel)?.setImageDrawable(
                ShapeDrawableFactory.create(
                    Color.TRANSPARENT, mCornerRadii / 3, ColorUtils.setAlphaComponent(-0x1, 150),
                    mCornerRadii.toFloat()
                )
            )
            holder.itemView.scaleX = 1f
            holder.itemView.scaleY = 1f

        }


        // Locked when the user is free-forever and either the item is the free-draw add tile at
        // position 0 of a list longer than 10, or this is the "fn_learning" screen and PackUtil
        // reports the item as not free. The click handler below repeats this test and must stay in
        // step with it.
        if ((ActiveUserType.isFREE_FOR_EVER() && obj is LActFreeDrawObj && itemCount > 10  && i == 0) || (ActiveUserType.isFREE_FOR_EVER() && mScreenType == "fn_learning"
                    && !PackUtil.getFreeActivityFromObj(obj))
        ) {
            ViewVisibilityUtils.showHideView(holder.itemView.findViewById<ImageView>(id_activityLock), true)
        } else {
            ViewVisibilityUtils.showHideView(holder.itemView.findViewById<ImageView>(id_activityLock), false)
        }
        Logger.log(mTag, "LearnThumbAdapter path:: " + path)
        // The version key is applied before load so that the load uses it.
        if (cache != null)
            holder.itemView.findViewById<GlideImageView>(img)?.setVersionKey(cache)
        if (path != null)
            holder.itemView.findViewById<GlideImageView>(img)?.load(path)

        holder.itemView.findViewById<CustomTextView>(new_tag)?.setTextColor(PackUtil.getActivityPrimaryColor(obj))
        ViewVisibilityUtils.showHideView(holder.itemView.findViewById<CustomTextView>(new_tag), PackUtil.isNewActivity(obj))


        // Captures i and obj at bind time. setSelPos refreshes the old and new rows, which rebinds
        // them with current values.
        holder.itemView.setOnClickListener {
            Logger.log(mTag, "itemView click:: " + i)

            Logger.log(mTag, "itemView itemCount:: " + mSelPos)
            // Locked items open the subscription screen instead of being selected. The Context is
            // cast to Activity for this call.
            if ((ActiveUserType.isFREE_FOR_EVER() && mScreenType == "fn_learning"
                        && !PackUtil.getFreeActivityFromObj(obj))
                ||
                (ActiveUserType.isFREE_FOR_EVER() && obj is LActFreeDrawObj && itemCount > 10
                        && i == 0)
            ) {
                NavigationManager.getInstance().setSubscriptionActivity(context as Activity?, true)
            } else {

                // Tapping the item that is already selected does nothing, not even play a sound.
                // The add tile is not clickable, so it always passes this check.
                if (mSelPos == i && clickable) return@setOnClickListener

                // The add tile plays the tap sound. Plain activities and coloring or free-draw
                // packs play the click sound, and everything else plays the select sound.
                when {
                    obj is LActFreeDrawObj && i == 0 -> {
                        SoundService.playSound(context.applicationContext, R.raw.sfx_icon_tap)
                    }
                    obj is LearnActivityObj || PackUtil.isCBPack(packType) || PackUtil.isFreeDrawPack(packType) ->
                        SoundService.playSound(context.applicationContext, R.raw.sfx_click)
                    else -> SoundService.playSound(context.applicationContext, R.raw.sfx_select)
                }

                // Both branches reach the listener with the same arguments. Only the clickable
                // path also moves the highlight and may scroll.
                if (clickable)
                    setSelPos(i)
                else
                    listener?.onItemClick(0, i, obj)
            }

        }
    }

    /**
     * Sizes every child from the adapter's frame values. For mFrameWidth 224, the lock's iconSize
     * is 112 and iconLockSize is 56.
     */
    inner class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        init {
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(panel), mFrameWidth,
                mFrameHeight, 0, 0, 0, (mIndicatorHeight *.85).toInt()
            )
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(panel_indicator), 0, mIndicatorHeight)

            Logger.log(mTag, "mFrameWidthholder   $mFrameWidth h $mFrameHeight")

            LayoutHelper.setRelativeLayoutParams(
                itemView.findViewById<GlideImageView>(img), mFrameWidth, mFrameHeight
            )

            LayoutHelper.initParams(
                itemView.findViewById<ProgressWheel>(download_progress),
                (mFrameHeight * .3).toInt(), (mFrameHeight * .3).toInt(), 0, mFrameHeight / 2
            )
            // The new tag is offset from the corner by half the radius plus 4% of the frame
            // height. Its second offset also adds the indicator height, which clears the indicator
            // strip.
            LayoutHelper.initParams(
                itemView.findViewById<CustomTextView>(new_tag), 0,
                mNewTagHeight,
                (mCornerRadii * 0.5f + mFrameHeight * .04f).toInt(),
                (mIndicatorHeight + mCornerRadii * 0.5f + mFrameHeight * .04f).toInt()
            )
            LayoutHelper.paddingHorz(itemView.findViewById<CustomTextView>(new_tag), (mNewTagHeight * .35f).toInt())

            itemView.findViewById<ImageView>(panel_indicator)?.setColorFilter(mPanelSelectedColor, PorterDuff.Mode.MULTIPLY)

            itemView.findViewById<GlideImageView>(img)?.setCornerRadius(mCornerRadii)
                ?.resize(mFrameWidth, mFrameHeight)

            itemView.findViewById<CustomTextView>(new_tag)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNewTagTxtSize)
            itemView.findViewById<CustomTextView>(new_tag)?.background = mNewTagBg

            itemView.findViewById<ImageView>(id_activityLock).apply {
                val iconSize = (mFrameWidth * .5f).toInt()
                val iconLockSize = (iconSize * .5f).toInt()
                LayoutHelper.initParams(this, iconSize , iconLockSize, 0, (iconLockSize * .225f).toInt(), (iconLockSize * .23f).toInt())
            }
        }
    }

    /**
     * Unlike the default holder, this one gives the panel no bottom offset and does not size the
     * new tag or the lock icon.
     */
    inner class FreeDrawViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(panel), mFrameWidth,
                mFrameHeight)
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(panel_indicator), 0, mIndicatorHeight)

            LayoutHelper.setRelativeLayoutParams(
                itemView.findViewById<GlideImageView>(img), mFrameWidth, mFrameHeight)

            LayoutHelper.initParams(
                itemView.findViewById<ProgressWheel>(download_progress),
                (mFrameHeight * .3).toInt(), (mFrameHeight * .3).toInt(), 0, mFrameHeight / 2
            )

            itemView.findViewById<ImageView>(panel_indicator)?.setColorFilter(mPanelSelectedColor, PorterDuff.Mode.MULTIPLY)
            itemView.findViewById<GlideImageView>(img)?.setCornerRadius(mCornerRadii)
                ?.resize(mFrameWidth, mFrameHeight)

        }
    }

    /**
     * The add tile shows a square image 75% of the frame height, placed below the indicator, with
     * a label starting at 75% of the height.
     */
    inner class FreeDrawAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(panel), mFrameWidth,
                mFrameHeight, 0, 0, 0, (mIndicatorHeight *.85).toInt()

            )
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(panel_indicator), 0, mIndicatorHeight)

            LayoutHelper.setRelativeLayoutParams(
                itemView.findViewById<GlideImageView>(img),
                (mFrameHeight * .75).toInt(), (mFrameHeight * .75).toInt(),  0,  (mIndicatorHeight * 1.2).toInt()
            )

            LayoutHelper.initParams(
                itemView.findViewById<CustomTextView>(txt), 0,
                (mFrameHeight * .36).toInt(), 0,  (mFrameHeight * .75).toInt(), 0,0
            )

            itemView.findViewById<ImageView>(panel_indicator)?.setColorFilter(mPanelSelectedColor, PorterDuff.Mode.MULTIPLY)

            // Devices with DeviceRatio under 1.5 get a smaller label, 12% rather than 14.5% of the
            // frame height.
            val txtSize = if(DeviceConfig.DeviceRatio < 1.5) (mFrameHeight * .12) else (mFrameHeight * .145)
            itemView.findViewById<CustomTextView>(txt)
                ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize.toFloat())

            itemView.findViewById<ImageView>(id_activityLock).apply {
                val iconSize = (mFrameWidth * .5f).toInt()
                val iconLockSize = (iconSize * .5f).toInt()
                LayoutHelper.initParams(this, iconSize , iconLockSize, 0, (iconLockSize * .225f).toInt(), (iconLockSize * .23f).toInt())
            }
        }
    }

    /**
     * Coloring thumbnails are square, with each side equal to the frame height, whatever
     * mFrameWidth is.
     */
    inner class CbViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        init {
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(panel), mFrameWidth,
                mFrameHeight, 0, 0, 0, (mIndicatorHeight * 0.85).toInt()
            )
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(panel_indicator), 0, mIndicatorHeight)

            LayoutHelper.setRelativeLayoutParams(
                itemView.findViewById<GlideImageView>(img),  mFrameHeight, mFrameHeight
            )

            LayoutHelper.initParams(
                itemView.findViewById<ProgressWheel>(download_progress),(mFrameHeight * .3).toInt(), (mFrameHeight * .3).toInt(), 0, mFrameHeight / 2
            )
            LayoutHelper.initParams(
                itemView.findViewById<CustomTextView>(new_tag), 0,
                mNewTagHeight,   (mCornerRadii * 0.5f + mFrameHeight * .04f).toInt(),
                (mIndicatorHeight + mCornerRadii * 0.5f + mFrameHeight * .04f).toInt()
            )

            LayoutHelper.paddingHorz(itemView.findViewById<CustomTextView>(new_tag), (mNewTagHeight * .35f).toInt())

            // The "FUN COLORING" pack gets a rounded white background, and its radius is 1.5 times
            // the image's own corner radius. Other packs get a plain white fill.
            if (packType == "FUN COLORING") {
                itemView.findViewById<GlideImageView>(img)?.setBackground(
                    ShapeDrawableFactory.create(
                        Color.WHITE,
                        0,
                        Color.TRANSPARENT,
                        mCornerRadii * 1.5f
                    )
                )
                itemView.findViewById<GlideImageView>(img)?.setCornerRadius(mCornerRadii)

            } else {
                itemView.findViewById<GlideImageView>(img)?.setBackgroundColor(Color.WHITE)

            }

            itemView.findViewById<ImageView>(panel_indicator)?.setColorFilter(mPanelSelectedColor, PorterDuff.Mode.MULTIPLY)
            itemView.findViewById<GlideImageView>(img)?.resize(mFrameHeight, mFrameHeight)
            // The tag text here is 75% of the tag height on every device, unlike mNewTagTxtSize in
            // the default holder.
            itemView.findViewById<CustomTextView>(new_tag)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNewTagHeight * 0.75f)
            itemView.findViewById<CustomTextView>(new_tag)?.background = mNewTagBg
        }
    }

    /**
     * For height 200: the indicator is 20, the frame height is 200 − 31 = 169, and the width is
     * 224 (169 × 1.33, truncated). For "FUN COLORING" the width becomes 169, so the frame is
     * square.
     */
    fun setItemHeight(height: Int) {
        Logger.log(mTag, "mFrameWidth mFrameHeight height " + height)
        mIndicatorHeight = (height * 0.1).toInt()

        Logger.log(mTag, "mFrameWidth mFrameHeight mIndicatorHeight " + mIndicatorHeight)
        mFrameHeight = (height - 1.55 * mIndicatorHeight).toInt()
        Logger.log(mTag, "mFrameWidth mFrameHeight first " + mFrameHeight)
        mFrameWidth = (mFrameHeight * 1.33).toInt()
        Logger.log(mTag, "mFrameWidth mFrameHeight " + mFrameHeight)
        Logger.log(mTag, "mFrameWidth $mFrameWidth")
        Logger.log(mTag, "mFrameWidth packType $packType")
        when {
            packType == "FUN COLORING" -> mFrameWidth = mFrameHeight
            // The free-draw work-area width is scaled by the ratio of frame height to
            // DeviceConfig.Height, so the thumbnail keeps the drawing area's shape.
            packType == "FREEDRAW" -> mFrameWidth =
                    (mFrameHeight.toFloat() / DeviceConfig.Height * FreeDrawLayout.INSTANCE.freeDrawWorkAreaWidth).toInt()
        }


        // For frame height 169, the tag height is 42, the tag text is 31.5 px (27.3 px when
        // DeviceRatio is under 1.5) and the corner radius is 11.
        mNewTagHeight = (mFrameHeight * .25f).toInt()
        mNewTagTxtSize =  mNewTagHeight *  if(DeviceConfig.DeviceRatio < 1.5) .65f else .75f
        mCornerRadii = (mFrameHeight * .07).toInt()

        Logger.log(mTag, "mFrameWidth $mFrameWidth")

        Logger.log(mTag, "mFrameHeight $mFrameHeight")
        Logger.log(mTag, "mIndicatorHeight $mIndicatorHeight")

        mPanel = ShapeDrawableFactory.create(
            Color.TRANSPARENT, mCornerRadii / 3,
            if (packType == "FUN COLORING") -0x1 else Color.parseColor("#dddddd"),
            mCornerRadii.toFloat()
        )
        mSelPanel = ShapeDrawableFactory.create(
            Color.TRANSPARENT,
            mCornerRadii / 2,
            mPanelSelectedColor,
            mCornerRadii.toFloat()
        )

        // The new-tag pill uses a corner radius equal to its full height, with a near-opaque black
        // stroke on white.
        mNewTagBg = ShapeDrawableFactory.create(Color.WHITE, mCornerRadii / 3, ColorUtils.setAlphaComponent(Color.BLACK, 250), mNewTagHeight.toFloat())

    }

    /**
     * An empty or null list returns with nothing changed. Otherwise the listener is told first,
     * even when the position is already selected. Both the old and new rows are refreshed, and the
     * strip scrolls only when clickable and it can actually scroll.
     */
    fun setSelPos(selPos: Int, clickable: Boolean = true) {

        if (l.isNullOrEmpty())
            return

        listener?.onItemClick(0, selPos, l.get(selPos))

        val prev = mSelPos
        mSelPos = selPos
        // prev can be out of range after the list shrinks, so it is only refreshed when it still
        // points at an item.
        if (prev in 0..(l.size - 1))
            notifyItemChanged(prev)
        if (selPos in 0..(l.size - 1)) {
            notifyItemChanged(selPos)

            if (clickable && ( recycler?.canScrollHorizontally(-1) == true || recycler?.canScrollHorizontally(1) == true))
                recycler?.smoothScrollToPosition(selPos)

            Logger.log(mTag, "itemView click:: setSelPos ${selPos}")
        }

    }

    /**
     * Only records the position. It neither refreshes rows nor calls the listener, so the caller
     * must refresh the list for the highlight to move.
     */
    fun updateSelPos(selPos: Int) {
        mSelPos = selPos
    }

    /**
     * View-type codes returned by getItemViewType. Only TYPE_CB, TYPE_FREEDRAW and
     * TYPE_FREEDRAW_ADD get their own holder.
     */
    companion object {

        const val mTag = "LearnThumbAdapter"

        const val TYPE_TRACING = 100
        const val TYPE_CB = 101
        const val TYPE_GAME = 102
        const val TYPE_FREEDRAW = 103
        const val TYPE_FREEDRAW_ADD = 104
        const val TYPE_DEFAULT = 105
    }
}
