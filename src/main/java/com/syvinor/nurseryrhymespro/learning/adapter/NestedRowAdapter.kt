/*
 * Builds a vertical list of pack groups, each row holding a titled horizontal RecyclerView of
 * packs served by its own LearnPackAdapter. A row's height is set from screen height divided by a
 * device-dependent ratio, and its background is built from a color table and a tiled pattern, both
 * picked by position. The pattern bitmap passes through a single JniBitmapHolder that all rows
 * share. Each nested list registers with ScrollStateHolder under the group title as its key, and
 * recycling clears that key.
 */
package com.syvinor.nurseryrhymespro.learning.adapter

import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import packs.PackGroup
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.learning.util.TileBitmapHelper.tiles2
import com.syvinor.nurseryrhymespro.nativejnibridge.JniBitmapHolder
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import listener.ItemClickListener
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj
import logging.Logger

class NestedRowAdapter(
    private val scrollStateHolder: ScrollStateHolder,
    val listener: ItemClickListener<LearnPackObj>?
) : RecyclerView.Adapter<NestedRowAdapter.NestedRowViewHolder>() {
    private var items: List<PackGroup> = emptyList()
    /**
     * Shared by every row. applyPattern stores a bitmap into it and takes it back out within the
     * same call, so no bitmap stays in it between rows.
     */
    val jniBitmapHolder: JniBitmapHolder = JniBitmapHolder()

    val colorsArray: Array<Int> = arrayOf(
        Color.argb(0xFF, 0x19, 0x11, 0x5A),
        Color.argb(0xFF, 0x28, 0x16, 0x7A),
        Color.argb(0xFF, 0x3B, 0x15, 0x9F),
        Color.argb(0xFF, 0x5A, 0x16, 0xC2),
        Color.argb(0xFF, 0x77, 0x20, 0xC1),
        Color.argb(0xFF, 0x89, 0x2A, 0xB5),
        Color.argb(0xFF, 0x9A, 0x34, 0xAC),
        Color.argb(0xFF, 0xBE, 0x42, 0xA4),
        Color.argb(0xFF, 0xC4, 0x4F, 0xAB),
        Color.argb(0xFF, 0xC7, 0x59, 0xB0),
        Color.argb(0xFF, 0xCD, 0x69, 0xB8)
    )
    /**
     * Each entry picks an index into patternArrayDraw, by row position.
     */
    val patternArray: Array<Int> = arrayOf(
        0, 1, 0, 2, 2, 0, 0, 1, 0, 0, 2, 0
    )
    val patternArrayDraw: Array<Int> = arrayOf(
        R.drawable.row_pattern_1,
        R.drawable.row_pattern_2,
        R.drawable.row_pattern_3
    )

    override fun onBindViewHolder(holder: NestedRowViewHolder, position: Int) {
        holder.onBound(items.get(position), position, colorsArray)
    }

    override fun onViewDetachedFromWindow(holder: NestedRowViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onDetachedFromWindow()
    }

    override fun onViewRecycled(holder: NestedRowViewHolder) {
        super.onViewRecycled(holder)
        holder.onRecycled()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NestedRowViewHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nested_row_item, parent, false)
        val created = NestedRowViewHolder(view, scrollStateHolder, listener)
        created.onCreated()
        return created
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Only swaps the list reference. Calling it does not notify the adapter, so the caller must
     * trigger a refresh.
     */
    fun setItems(list: List<PackGroup>) {
        this.items = list
    }

    inner class NestedRowViewHolder(
        view: View,
        private val scrollStateHolder: ScrollStateHolder,
        val listener: ItemClickListener<LearnPackObj>?
    ) :
        RecyclerView.ViewHolder(view), ScrollStateHolder.ScrollStateKeyProvider {
        private val titleTextView: TextView
        private val bg: RelativeLayout
        private val bg_img: ImageView
        private val bg_blend_img: View
        private val recyclerView: RecyclerView
        private val llm: LinearLayoutManager
        private val adapter: LearnPackAdapter

        /**
         * Holds the group currently bound, which supplies the scroll-state key. It is null after
         * recycling.
         */
        private var currentItem: PackGroup? = null

        init {
            this.titleTextView = view.findViewById<TextView>(R.id.nestedTitleTextView)
            this.bg = view.findViewById<RelativeLayout>(R.id.parentbg)
            this.bg_img = view.findViewById<ImageView>(R.id.img_bg)
            this.bg_blend_img = view.findViewById<View>(R.id.img_blend_bg)
            this.recyclerView = view.findViewById<RecyclerView>(R.id.nestedRecyclerView)
            this.llm = LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false)
            this.adapter = LearnPackAdapter(listener)
        }

        fun onBound(item: PackGroup, position: Int, colorsArray: Array<Int>) {
            // Rows other than the last take the next row's color as their background, while bg_img
            // is tinted with the row's own color. For example, row 2 of 5 uses colors 3 and 2, and
            // the last row, 4, uses color 4 for both.
            if (items.size == position + 1) {
                bg.setBackgroundColor(colorsArray.get(position))
            } else {
                bg.setBackgroundColor(colorsArray.get(position + 1))
            }
            bg_img.getBackground().setTint(colorsArray.get(position))

            applyPattern(patternArrayDraw.get(patternArray.get(position)))

            // Set before the nested list gets its items, so getScrollStateKey already returns this
            // group's title.
            currentItem = item

            titleTextView.setText(item.title)
            Logger.log("titleText", item.title.toString())

            adapter.setItems(item.list)
        }

        private fun applyPattern(patternDrawable: Int) {
            val ratio: Double
            // Uses the same three ratios as onCreated, so the bitmap matches the row height. For
            // example, a height of 2400 on a phone with DeviceRatio above 2 gives 1352 pixels.
            if (DisplayHelper.isTablet()) {
                ratio = 2.3
            } else if (DeviceConfig.DeviceRatio > 2) {
                ratio = 1.775
            } else {
                ratio = 1.9
            }
            val bitmap =
                Bitmap.createBitmap(
                    DeviceConfig.Width,
                    (DeviceConfig.Height / ratio).toInt(),
                    Bitmap.Config.ARGB_8888
                )
            jniBitmapHolder.storeBitmap(bitmap)
            // The Java bitmap is recycled right after it is stored. tiles2 then gets the copy that
            // bitmapAndFree returns and releases from the holder.
            bitmap.recycle()
            bg_blend_img.setBackground(
                tiles2(
                    90,
                    bg_img.getContext(),
                    0,
                    jniBitmapHolder.bitmapAndFree, patternDrawable
                )
            )
        }

        /**
         * Returns null when no group is bound.
         */
        override fun getScrollStateKey(): String? {
            return currentItem?.let { it.title }
        }

        fun onCreated() {
            recyclerView.setLayoutManager(llm)
            recyclerView.setHasFixedSize(true)
            recyclerView.setAdapter(adapter)

            // A change duration of zero stops item changes in the nested list from animating.
            recyclerView.getItemAnimator()?.setChangeDuration(0L)
            // Registered once, at creation. The holder itself is passed as the key provider, so
            // the key follows whichever group is bound at the time.
            this.scrollStateHolder.setupRecyclerView(
                recyclerView,
                this
            )

            Logger.debug("testkkj", "DeviceMatrix.DeviceRatio " + DeviceConfig.DeviceRatio)

            val ratio: Double
            if (DisplayHelper.isTablet()) {
                ratio = 2.3
            } else if (DeviceConfig.DeviceRatio > 2) {
                ratio = 1.775
            } else {
                ratio = 1.9
            }
            // The row and bg_img use the same height that applyPattern gives the pattern bitmap.
            LayoutHelper.initParams(bg, 0, (DeviceConfig.Height / ratio).toInt())
            LayoutHelper.initParams(bg_img, 0, (DeviceConfig.Height / ratio).toInt(), 0, 0, 0, 0)
        }

        fun onDetachedFromWindow() {
        }

        fun onRecycled() {
            // Clearing the item makes getScrollStateKey return null until the next bind.
            currentItem = null
        }
    }
}
