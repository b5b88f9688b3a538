/*
 * Lays out a grid of settings sections, each drawn as a card with an icon, an inner panel and an
 * uppercase title, and reports taps through listener.onGridClick with the section and its settId.
 * setItemHeight must be called before rows are created, because SectionViewHolder sizes every part
 * from itemHeight when it is built, and itemHeight starts at 0. The inner panel margins, title
 * margins and corner radius come instead from the intrinsic height of card_enabled_bg.
 */
package com.syvinor.nurseryrhymespro.settings.adapter

import grid.GridClickListener

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import app.layout.LayoutHelper
import app.resources.ViewIds
import app.ui.ResourceManager
import app.ui.ShapeDrawables

import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.settings.obj.SectionObj
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

import logging.Logger

import java.util.Locale
import com.syvinor.nurseryrhymespro.R

class SectionAdapter(
    val context: Context,
    var l: ArrayList<SectionObj>,
    val listener: GridClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Stays 0 until setItemHeight is called, and holders built before then are sized from 0.
     */
    private var itemHeight: Int = 0

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = l.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val obj = l[position]
        // Uppercasing uses the device's default locale, so the result can differ by language, for
        // example the Turkish dotted i.
        holder.itemView.findViewById<CustomTextView>(ViewIds.title).text = obj.title.uppercase(Locale.getDefault())
        // Rebuilt on every bind from the entry's two drawable ids.
        holder.itemView
            .findViewById<ImageView>(ViewIds.gridId)
            .background =
            ShapeDrawables.factory.createStateListFromDrawables(
                context,
                obj.gridResId,
                obj.gridResActiveId,
                null,
                null,
            )
        holder.itemView.setOnClickListener {
            listener.onGridClick(obj, position, obj.settId)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // grid item layout
        val view = inflater.inflate(R.layout.adapter_section_item, parent, false)
        return SectionViewHolder(view)
    }

    fun setItemHeight(itemHeight: Int) {
        this.itemHeight = itemHeight
    }

    inner class SectionViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            // Falls back to 0 when the drawable cannot be loaded, which sets every size derived
            // from it below to 0.
            val gridHeight =
                ResourceManager.helper
                    .getDrawable(context, R.drawable.card_enabled_bg)
                    ?.intrinsicHeight ?: 0

            Logger.log(
                "sectionObj",
                "::" +
                    DeviceConfig.Width +
                    ", " +
                    DeviceConfig.Height +
                    ", " +
                    this@SectionAdapter.itemHeight,
            )

            LayoutHelper.initParams(
                itemView.findViewById<RelativeLayout>(ViewIds.grid_row),
                this@SectionAdapter.itemHeight,
                this@SectionAdapter.itemHeight,
            )

            // Example with itemHeight 400: the icon is 200 by 200, and the last argument is 48
            // when DeviceRatio is under 2.0, or 32 otherwise.
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(ViewIds.gridId),
                (this@SectionAdapter.itemHeight * 0.5).toInt(),
                (this@SectionAdapter.itemHeight * 0.5).toInt(),
                0,
                (
                    if (DeviceConfig.DeviceRatio < 2.0) {
                        this@SectionAdapter.itemHeight * 0.12
                    } else {
                        this@SectionAdapter.itemHeight * 0.08
                    }
                ).toInt(),
            )

            // With a gridHeight of 300, the three equal margins are 30 and the last is 36.
            val innerMargin = (gridHeight * 0.1).toInt()
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(ViewIds.innerBG),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                innerMargin,
                innerMargin,
                innerMargin,
                (gridHeight * 0.12).toInt(),
            )

            // For gridHeight 300 the side margins are 45 and the other two are 9 and 30. With
            // itemHeight 400 the title is 97 px high (400 × 0.243), or 101 px when the ratio is
            // 2.0 or above.
            val side = (gridHeight * 0.15).toInt()
            LayoutHelper.initParams(
                itemView.findViewById<CustomTextView>(ViewIds.title),
                ViewGroup.LayoutParams.MATCH_PARENT,
                (
                    if (DeviceConfig.DeviceRatio < 2.0) {
                        this@SectionAdapter.itemHeight * 0.243
                    } else {
                        this@SectionAdapter.itemHeight * 0.253
                    }
                ).toInt(),
                side,
                (gridHeight * 0.03).toInt(),
                side,
                innerMargin,
            )

            // The text size is in raw pixels, 26 px for an itemHeight of 400, so it scales with
            // the row and not with the user's font setting.
            itemView
                .findViewById<CustomTextView>(ViewIds.title)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, this@SectionAdapter.itemHeight * 0.065f)

            // The corner radius is 16% of gridHeight, 48 px for a 300 px card.
            itemView.findViewById<ImageView>(ViewIds.innerBG).background =
                ShapeDrawables.factory.createRoundedFromRes(
                    context,
                    R.color.settings_grid_inner_bg,
                    gridHeight * 0.16f,
                    ShapeDrawables.ShapeFactory.CornerType.ALL,
                )
        }
    }
}
