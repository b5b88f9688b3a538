/*
 * Shows a list of saved activities as cards, each with a title, a timestamp, a thumbnail loaded
 * from a path, a 0–3 star rating and a share button. Card size comes from state set by setSize,
 * and cornerRadius, fixed at construction from DeviceConfig, drives the card background and
 * thumbnail padding. Each view holder reads this state once, when it is created, so setSize must
 * run before the list first lays out. Share taps go back through the supplied ItemClickListener
 * with the share view's id, the bound position and the item.
 */
package com.syvinor.nurseryrhymespro.learning.adapter

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.layout.LayoutHelper
import app.resources.ViewIds
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.StateListImageView
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.model.MyActivitiesItems
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import listener.ItemClickListener
import common.ShapeDrawableFactory
import com.syvinor.nurseryrhymespro.R

class MyActivitiesAdapter(
    var context: Context,
    var l: ArrayList<MyActivitiesItems>,
    val callback: ItemClickListener<MyActivitiesItems>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mInflater: LayoutInflater? = null
    private var mViewHeight = 0
    private var mViewWidth = 0
    /**
     * Grows with screen height. It is also the base for the holder's padding, so one value sets
     * both the frame corners and the thumbnail inset.
     */
    val cornerRadius: Int

    init {
        // For example, with DeviceConfig.Height 1000, a DeviceRatio of 1.33 gives 7 and a
        // DeviceRatio of 2.0 gives 15.
        cornerRadius = (DeviceConfig.Height * (if (DeviceConfig.DeviceRatio < 1.5) 0.007 else 0.015)).toInt()
        mInflater = LayoutInflater.from(context)
        // Stable ids need getItemId to return a fixed id for each item, which the override below
        // provides.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return l.size
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the item object itself, so it follows the item rather than list order.
        return System.identityHashCode(l[position]).toLong()
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = l.get(position)

        holder.itemView.findViewById<CustomTextView>(ViewIds.title_txt)?.setText(item.name)
        holder.itemView.findViewById<CustomTextView>(ViewIds.date_txt)?.setText(item.timestamp)
        holder.itemView.findViewById<GlideImageView>(ViewIds.thumb)?.load(item.imgPath)

        // A rating outside 0–3 matches no branch, so the badge and stars keep whatever a previous
        // bind left on this recycled view.
        when (item.rating) {
            3 -> {
                // 3 stars
                ViewVisibilityUtils.showInvisibleView(holder.itemView.findViewById<ImageView>(ViewIds.badge), true)
                holder.itemView.findViewById<ImageView>(ViewIds.badge)?.setImageResource(R.drawable.badge_3_stars)
                holder.itemView.findViewById<StateListImageView>(ViewIds.star1)?.isEnabled = true
                holder.itemView.findViewById<StateListImageView>(ViewIds.star2)?.isEnabled = true
                holder.itemView.findViewById<StateListImageView>(ViewIds.star3)?.isEnabled = true
            }
            2 -> {
                // 2 stars
                ViewVisibilityUtils.showInvisibleView(holder.itemView.findViewById<ImageView>(ViewIds.badge), true)
                holder.itemView.findViewById<ImageView>(ViewIds.badge)?.setImageResource(R.drawable.badge_2_stars)
                holder.itemView.findViewById<StateListImageView>(ViewIds.star1)?.isEnabled = true
                holder.itemView.findViewById<StateListImageView>(ViewIds.star2)?.isEnabled = true
                holder.itemView.findViewById<StateListImageView>(ViewIds.star3)?.isEnabled = false
            }
            1 -> {
                // 1 star
                ViewVisibilityUtils.showInvisibleView(holder.itemView.findViewById<ImageView>(ViewIds.badge), true)
                holder.itemView.findViewById<ImageView>(ViewIds.badge)?.setImageResource(R.drawable.badge_1_star)
                holder.itemView.findViewById<StateListImageView>(ViewIds.star1)?.isEnabled = true
                holder.itemView.findViewById<StateListImageView>(ViewIds.star2)?.isEnabled = false
                holder.itemView.findViewById<StateListImageView>(ViewIds.star3)?.isEnabled = false
            }

            0 -> {
                // hide
                ViewVisibilityUtils.showInvisibleView(holder.itemView.findViewById<ImageView>(ViewIds.badge), false)
                holder.itemView.findViewById<StateListImageView>(ViewIds.star1)?.isEnabled = false
                holder.itemView.findViewById<StateListImageView>(ViewIds.star2)?.isEnabled = false
                holder.itemView.findViewById<StateListImageView>(ViewIds.star3)?.isEnabled = false
            }
        }

        // The listener captures the position as it was at bind time. It is not re-read when the
        // tap happens.
        holder.itemView.findViewById<StateListImageView>(ViewIds.share)?.setOnClickListener {
            callback.onItemClick(it.id, position, item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // mInflater is cleared on detach, so this falls back to a fresh inflater from the context.
        var view = (mInflater ?: LayoutInflater.from(context)).inflate(R.layout.adapter_my_activities_item, parent, false)
        return MyActivitiesViewHolder(view!!)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Later holder creation after a reattach then takes the fallback path in
        // onCreateViewHolder.
        mInflater = null
    }

    /**
     * Only stores the size. Holders created earlier keep the old width and height, which are 0
     * before the first call.
     */
    fun setSize(height: Int) {
        // initialize width and height of the item view
        mViewHeight = height
        val resourceType = TypedValue()
        // Passing true resolves a reference, so the resource value can be read straight away with
        // getFloat.
        context.getResources().getValue(R.integer.my_activity_item_ratio, resourceType, true)
        val ratio: Float = resourceType.getFloat()
        val desiredWidth = mViewHeight * ratio
        // For example, height 300 with a resource ratio of 1.2 gives 360, and with a DeviceRatio
        // of 1.5 the width becomes 540.
        mViewWidth = (desiredWidth * DeviceConfig.DeviceRatio).toInt()
    }

    /**
     * Applies all sizing once, at creation. Binding only changes content, so size changes do not
     * reach holders that already exist.
     */
    inner class MyActivitiesViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        init {
            // For example, a cornerRadius of 15 gives a padding of 13 after truncation.
            val padding = (cornerRadius * 0.9).toInt()
            LayoutHelper.initParams(rootView, mViewWidth, mViewHeight)
            LayoutHelper.initParams(
                rootView.findViewById<ImageView>(ViewIds.badge),
                LayoutHelper.iconSize()
            )
            LayoutHelper.backBtnParams(rootView.findViewById<StateListImageView>(ViewIds.share))
            val thumb = (rootView.findViewById<GlideImageView>(ViewIds.thumb))
            thumb?.setPadding(padding, 0, padding, 0)

            val frame = (rootView.findViewById<View>(ViewIds.frame))
            // The frame's background uses the same padding and cornerRadius, so its rounded
            // corners line up with the thumbnail's side insets.
            frame?.setBackground(
                ShapeDrawableFactory.create(
                    0,
                    padding,
                    Color.WHITE,
                    cornerRadius
                )
            )

            val txtSize = LayoutHelper.headerTxtSize()
            rootView.findViewById<CustomTextView>(ViewIds.title_txt)?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, txtSize
            )
            // The date is drawn at 60% of the header size, so both texts scale together from
            // LayoutHelper.headerTxtSize.
            rootView.findViewById<CustomTextView>(ViewIds.date_txt)?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, txtSize * 0.6f
            )
        }
    }

    companion object {
        const val TAG = "MyActivitiesAdapter"
    }
}
