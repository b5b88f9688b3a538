/*
 * Shows a mixed list of video categories and learning packs as identical thumbnail cards with a
 * caption, and passes taps to an optional listener. Each view holder works out its card size,
 * corner radius, stroke, spinner size, caption margin and font size once from itemHeight and the
 * device height. onBindViewHolder then only swaps in the image and text for each item. Video
 * thumbnails come from AppDataStore using the item's video id, while packs supply their own thumb.
 */
package com.syvinor.nurseryrhymespro.adapter

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.model.LNewPackObj
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.CategoryProperty
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import app.layout.LayoutHelper
import listener.ItemClickListener
import app.resources.ViewIds
import app.ui.ShapeDrawables

/**
 * Items of any other type get no image or text, so they keep what the recycled view last showed,
 * but they still get a click handler.
 */
class WhatsNewAdapter(
    val context: Context?,
    private val l: ArrayList<Any>,
    val itemHeight: Int,
    private val listener: ItemClickListener<Any>? = null
) : RecyclerView.Adapter<WhatsNewAdapter.WhatsNewViewHolder>() {

    private var mInflater = LayoutInflater.from(context)

    val isMobile = context?.resources?.getBoolean(R.bool.is_mobile) ?: true

    init {
        setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: WhatsNewViewHolder, position: Int) {
        val item = l[position]
        if (item is CategoryProperty) {

            // The thumbnail URL is looked up through the AppDataStore singleton by the category's
            // video id.
            holder.itemView.findViewById<GlideImageView>(ViewIds.thumb)?.load(
                AppDataStore.getInstance().getVideoThumbUrl(item.getmVideoId())
            )
            holder.itemView.findViewById<CustomTextView>(ViewIds.txt)?.text = item.getmDisplayName()

        } else if (item is LNewPackObj) {

            holder.itemView.findViewById<GlideImageView>(ViewIds.thumb)?.load(item.thumb)
            holder.itemView.findViewById<CustomTextView>(ViewIds.txt)?.text = item.title

        }

        // The click passes 0 as the first argument, along with the position and item captured at
        // bind time; with no listener a tap does nothing.
        holder.itemView.setOnClickListener{
            listener?.onItemClick(0, position, item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WhatsNewViewHolder {
        // Both view types inflate the same item_whats_new layout, since viewType is not read here.
        val itemView = mInflater.inflate(R.layout.item_whats_new, parent, false)
        return WhatsNewViewHolder(itemView)
    }

    override fun getItemCount() = l.size

    /**
     * Ids equal positions, e.g. position 3 has id 3, so an id follows the slot, not the item's
     * content.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getItemViewType(position: Int): Int {
        // Any item that is not a CategoryProperty, including unknown types, is reported as
        // TYPE_LEARNING_PACK.
        return if (l[position] is CategoryProperty)
            TYPE_VIDEO
        else TYPE_LEARNING_PACK
    }

    /**
     * Sizing runs once per holder rather than per bind, because itemHeight is fixed for the whole
     * adapter.
     */
    inner class WhatsNewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // With itemHeight 300: imgW is 204 and imgH is 362, radius 15, stroke 6, spinner 45 px
            // and caption bottom margin 16.
            val imgW = (itemHeight * 0.68f).toInt()
            // 16:9 item width derived from the thumbnail height share
            val imgH = (imgW * (16F / 9F)).toInt()
            val radius = itemHeight * 0.05F
            val stroke = (itemHeight * 0.02f).toInt()
            // The font size is in pixels and scales with the device height, not with itemHeight.
            val fontSize = 0.0275f * DeviceConfig.Height
            val pW = (itemHeight * 0.15f).toInt()

            // The card is imgH wide and itemHeight tall.
            LayoutHelper.initParams(itemView, imgH, itemHeight)

            LayoutHelper.initParams(itemView.findViewById<ProgressWheel>(ViewIds.progress), pW, pW)

            LayoutHelper.initParams(
                itemView.findViewById<CustomTextView>(ViewIds.txt),
                bottomMargin = (itemHeight * 0.055F).toInt()
            )

            itemView.findViewById<CustomTextView>(ViewIds.txt)?.setTextSize(
                TypedValue
                    .COMPLEX_UNIT_PX, fontSize
            )

            // The frame gets a white outline stroke pixels wide, with all four corners rounded by
            // radius.
            itemView.findViewById<View>(ViewIds.frame)?.background =
                ShapeDrawables.factory.createStroke(stroke, Color.WHITE, radius, ShapeDrawables.ShapeFactory.CornerType.ALL)

            itemView.findViewById<GlideImageView>(ViewIds.thumb)?.background =
                ShapeDrawables.factory.createRounded(Color.WHITE, (radius * 1.2f), ShapeDrawables.ShapeFactory.CornerType.ALL)

            // The thumbnail's background and clip use 1.2 times the radius, e.g. 18 px for
            // itemHeight 300, and the progress wheel is handed to it as its loader view.
            itemView.findViewById<GlideImageView>(ViewIds.thumb)
                ?.setLoaderView(itemView.findViewById<ProgressWheel>(ViewIds.progress))
                ?.setCornerRadius((radius * 1.2f).toInt())

        }
    }

    companion object {
        const val TAG = "WhatsNewAdapter"
        const val TYPE_VIDEO = 1
        const val TYPE_LEARNING_PACK = 2
    }
}
