/*
 * Shows a horizontal-style strip of app icons from a list of items, marking one selected position
 * with an indicator and sizing every cell from 30% of the device height. The sizes are computed
 * once in the constructor and read by each view holder's init, so holders only lay themselves out
 * once. Binding shows or hides the indicator and loads the icon. Tapping an unselected cell moves
 * the selection through the selPos setter, which rebinds the old and new cells, then reports the
 * tap to the optional listener.
 */
package com.syvinor.nurseryrhymespro.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.layout.LayoutHelper
import app.resources.ViewIds
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.model.LMoreAppItems
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import listener.ItemClickListener

class LearnThumbAdapter(
    context: Context,
    private val appList: ArrayList<LMoreAppItems>,
    val listener: ItemClickListener<LMoreAppItems>? = null
) :
    RecyclerView.Adapter<LearnThumbAdapter.LearnThumbViewHolder>() {
    /**
     * Starts at 0, so the first item shows the indicator before any tap.
     */
    private var mSelPos = 0
    private var mFrameWidth = 0
    private var mFrameHeight = 0
    private var mIndicatorHeight = 0
    private val mInflater: LayoutInflater
    init {
        mInflater = LayoutInflater.from(context)
        setItemSize((DeviceConfig.Height * 0.3).toInt())
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: LearnThumbViewHolder, position: Int) {
        val obj = appList[position]
        // INVISIBLE rather than GONE keeps the indicator's space, so selected and unselected cells
        // stay the same size.
        if (position == mSelPos) {
            val selIndicator =
                holder.itemView.findViewById<ImageView>(ViewIds.panel_indicator)
            if (selIndicator != null) {
                selIndicator.visibility = View.VISIBLE
            }
        } else {
            val selIndicator =
                holder.itemView.findViewById<ImageView>(ViewIds.panel_indicator)
            if (selIndicator != null) {
                selIndicator.visibility = View.INVISIBLE
            }
        }

        val imgCover = holder.itemView.findViewById<GlideImageView>(ViewIds.img)
        if (imgCover != null) {
            imgCover.load(obj.app_icon_url)
        }


        val root = holder.itemView.findViewById<RelativeLayout>(ViewIds.root)
        // The listener captures the position from this bind; tapping the already selected cell
        // does nothing and does not notify the listener.
        root?.setOnClickListener { view ->
            if (mSelPos == position) {
                return@setOnClickListener
            }
            selPos = position
            listener?.onItemClick(view.id, position, obj)
        }
    }

    var selPos: Int
        get() = mSelPos
        set(index) {
            val tempPos = mSelPos
            mSelPos = index
            // An out-of-range index such as -1 is still stored, which clears the visible
            // selection, but no rebind is requested for it.
            if (index >= 0 && index <= appList.size - 1) {
                notifyItemChanged(index)
            }
            if (tempPos >= 0 && tempPos <= appList.size - 1) {
                notifyItemChanged(tempPos)
            }
        }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LearnThumbViewHolder {
        val view = mInflater.inflate(R.layout.adapter_learn_app_thumb, viewGroup, false)
        return LearnThumbViewHolder(view)
    }

    inner class LearnThumbViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Reads sizes set by setItemSize in the adapter's init, which has already run before any
         * holder is created.
         */
        init {

            itemView.findViewById<ImageView>(ViewIds.panel_indicator).alpha = 0.1f
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(ViewIds.panel_indicator),
                0,
                mIndicatorHeight
            )

            itemView.findViewById<ImageView>(ViewIds.panel_indicator).setPaddingRelative(
                0, 0, 0,
                (mIndicatorHeight * 0.27).toInt()
            )

            // The icon's first two values are 80% of the frame height and the later ones 10% of
            // it; with frame height 210 these are 168 and 21.
            LayoutHelper.setRelativeLayoutParams(
                itemView.findViewById<GlideImageView>(ViewIds.img),
                (mFrameHeight * 0.8).toInt(), (mFrameHeight * 0.8).toInt(),
                0, (mFrameHeight * 0.1).toInt(), (mFrameHeight * 0.1).toInt(),
                (mFrameHeight * 0.1).toInt()
            )

            LayoutHelper.setRelativeParams(
                itemView.findViewById<ProgressWheel>(ViewIds.download_progress),
                (mFrameHeight * 0.3).toInt(), (mFrameHeight * 0.3).toInt(),
                0,
                (mFrameHeight) / 2
            )
        }
    }

    /**
     * Example: with a device height of 800, width is 240, indicator height 240 * 0.125 = 30, and
     * frame height 240 - 30 = 210.
     */
    private fun setItemSize(width: Int) {
        mFrameWidth = width
        mIndicatorHeight = (mFrameWidth * 0.125).toInt()
        mFrameHeight = (mFrameWidth - mIndicatorHeight).toInt()
    }

    override fun getItemCount(): Int {
        return appList.size
    }

    /**
     * Ids equal positions, so an id follows the slot, not the item in it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    companion object {
        const val mTag = "LearnThumbAdapter"
    }
}
