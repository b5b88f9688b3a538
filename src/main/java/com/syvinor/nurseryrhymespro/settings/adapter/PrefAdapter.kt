/*
 * Shows settings rows in a RecyclerView, where each entry of l is a SwitchPrefObj, a ValueObj or
 * another object handled as a plain row. getItemViewType combines the entry's class with its place
 * in the list (single, top, middle or bottom), onCreateViewHolder picks the layout by class group,
 * and onBindViewHolder fills the row and sends clicks to listener. Row height comes from the
 * screen size. setCornerRadius must be called before rows are created, because the radius is read
 * while each plain holder is built.
 */
package com.syvinor.nurseryrhymespro.settings.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import com.syvinor.nurseryrhymespro.settings.obj.PrefObj
import com.syvinor.nurseryrhymespro.settings.obj.SwitchPrefObj
import com.syvinor.nurseryrhymespro.settings.obj.ValueObj
import com.syvinor.nurseryrhymespro.settings.view.SettingsDefaultView
import com.syvinor.nurseryrhymespro.settings.view.SettingsSwitchView
import com.syvinor.nurseryrhymespro.settings.view.SettingsValueView
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

import listener.ItemClickListener
import app.layout.LayoutHelper
import app.resources.ViewIds
import app.ui.ResourceManager
import app.ui.ShapeDrawables
import com.syvinor.nurseryrhymespro.R

class PrefAdapter(
    val context: Context,
    var l: ArrayList<Any>,
    val listener: ItemClickListener<Any>?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Example: on a screen 1000 px high, a DeviceRatio of 1.33 gives 80 px rows and a ratio of 2.0
     * gives 120 px, since the larger share applies from 1.5 upward.
     */
    val itemHeight: Int = (DeviceConfig.Height *
        if (DeviceConfig.DeviceRatio < 1.5) 0.08f else 0.12f).toInt()

    /**
     * Read only in initBg, which runs during holder construction, so a later change reaches only
     * holders created after it.
     */
    private var mCornerRadius: Int = 0

    init {
        // Ids equal positions (see getItemId), so an id follows a slot in the list rather than a
        // particular entry.
        setHasStableIds(true)
    }

    private fun initBg(
        view: View?,
        viewType: Int,
    ) {
        // The tint at alpha 80 of 255 is blended over opaque white (-0x1), which gives an opaque,
        // lighter pressed colour.
        val pressedColor =
            ColorUtils.compositeColors(
                ColorUtils.setAlphaComponent(
                    ResourceManager.helper.getColor(context, R.color.pref_pressed_tint),
                    80,
                ),
                -0x1,
            )
        // Single rows use CornerType.NONE, top rows TOP and bottom rows BOTTOM, each with
        // mCornerRadius; middle rows and any other type get a zero radius.
        view?.background =
            when (viewType) {
                TYPE_DEFAULT_SINGLE, TYPE_SWITCH_SINGLE, TYPE_VALUE_SINGLE ->
                    ShapeDrawables.factory.createStateList(
                        Color.TRANSPARENT,
                        pressedColor,
                        0,
                        null,
                        0,
                        0,
                        mCornerRadius.toFloat(),
                        ShapeDrawables.ShapeFactory.CornerType.NONE,
                    )
                TYPE_DEFAULT_TOP, TYPE_SWITCH_TOP, TYPE_VALUE_TOP ->
                    ShapeDrawables.factory.createStateList(
                        Color.TRANSPARENT,
                        pressedColor,
                        0,
                        null,
                        0,
                        0,
                        mCornerRadius.toFloat(),
                        ShapeDrawables.ShapeFactory.CornerType.TOP,
                    )
                TYPE_DEFAULT_BOTTOM, TYPE_SWITCH_BOTTOM, TYPE_VALUE_BOTTOM ->
                    ShapeDrawables.factory.createStateList(
                        Color.TRANSPARENT,
                        pressedColor,
                        0,
                        null,
                        0,
                        0,
                        mCornerRadius.toFloat(),
                        ShapeDrawables.ShapeFactory.CornerType.BOTTOM,
                    )

                else ->
                    ShapeDrawables.factory.createStateList(
                        Color.TRANSPARENT,
                        pressedColor,
                        0,
                        null,
                        0,
                        0,
                        0f,
                        ShapeDrawables.ShapeFactory.CornerType.NONE,
                    )

            }
    }

    override fun getItemCount(): Int = l.size

    override fun getItemId(position: Int): Long =
        position.toLong()

    /**
     * Example with three entries: position 0 gives a TOP type, 1 gives MIDDLE and 2 gives BOTTOM,
     * while a one-entry list gives SINGLE. Size 1 is checked first, so a lone entry is never
     * labelled TOP.
     */
    override fun getItemViewType(position: Int): Int =
        when (l[position]) {
            is SwitchPrefObj ->
                when {
                    l.size == 1 -> TYPE_SWITCH_SINGLE
                    l.size != 1 && position == 0 -> TYPE_SWITCH_TOP
                    position == l.size - 1 -> TYPE_SWITCH_BOTTOM
                    else -> TYPE_SWITCH_MIDDLE
                }

            is ValueObj ->
                when {
                    l.size == 1 -> TYPE_VALUE_SINGLE
                    l.size != 1 && position == 0 -> TYPE_VALUE_TOP
                    position == l.size - 1 -> TYPE_VALUE_BOTTOM
                    else -> TYPE_VALUE_MIDDLE
                }

            else ->
                when {
                    l.size == 1 -> TYPE_DEFAULT_SINGLE
                    l.size != 1 && position == 0 -> TYPE_DEFAULT_TOP
                    position == l.size - 1 -> TYPE_DEFAULT_BOTTOM
                    else -> TYPE_DEFAULT_MIDDLE
                }
        }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val obj = l[position]
        when {
            // A row is bound only when the holder kind matches the entry kind; on a mismatch
            // nothing here touches the row.
            holder is SwitchViewHolder && obj is SwitchPrefObj -> {
                holder.itemView.findViewById<SettingsSwitchView>(ViewIds.settSwitchView)?.refreshObj(obj)
                // For switch rows only the indicator image is clickable. The toggled state is
                // written to obj.defValue before the listener runs, and a missing switch view
                // counts as false.
                holder.itemView.findViewById<ImageView>(ViewIds.indicator)?.setOnClickListener {
                    val isChecked =
                        holder.itemView
                            .findViewById<SettingsSwitchView>(ViewIds.settSwitchView)
                            ?.toggle() ?: false
                    obj.defValue = isChecked
                    // position is captured at bind time, so the listener gets the slot the row had
                    // when it was last bound.
                    listener?.onItemClick(obj.id, position, obj)
                }
            }

            holder is DefaultViewHolder && obj is PrefObj -> {
                holder.itemView.findViewById<SettingsDefaultView>(ViewIds.settDefaultView)?.refreshObj(obj)
                // Plain rows react to a tap anywhere on the row and only report it; nothing on obj
                // is changed here.
                holder.itemView.setOnClickListener {
                    listener?.onItemClick(obj.id, position, obj)
                }
            }

            holder is ValueViewHolder && obj is ValueObj -> {
                // Value rows get no click handler here.
                holder.itemView.findViewById<SettingsValueView>(ViewIds.settValueView)?.refreshObj(obj)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            // All four position types of a kind share one layout; the position affects only the
            // background set in initBg.
            TYPE_SWITCH_SINGLE,
            TYPE_SWITCH_TOP,
            TYPE_SWITCH_MIDDLE,
            TYPE_SWITCH_BOTTOM,
                -> {
                // switch item layout
                val view = inflater.inflate(R.layout.adapter_pref_switch_item, parent, false)
                SwitchViewHolder(viewType, view)
            }

            TYPE_VALUE_SINGLE,
            TYPE_VALUE_TOP,
            TYPE_VALUE_MIDDLE,
            TYPE_VALUE_BOTTOM,
                -> {
                // value item layout
                val view = inflater.inflate(R.layout.adapter_pref_value_item, parent, false)
                ValueViewHolder(viewType, view)
            }

            else -> {
                // default item layout
                val view = inflater.inflate(R.layout.adapter_pref_default_item, parent, false)
                DefaultViewHolder(viewType, view)
            }
        }

    fun setCornerRadius(mCornerRadius: Int) {
        this.mCornerRadius = mCornerRadius
    }

    companion object {
        /**
         * The types run from 100 to 111 in blocks of four per kind, ordered SINGLE, TOP, MIDDLE,
         * BOTTOM.
         */
        const val TYPE_DEFAULT_SINGLE: Int = 100
        const val TYPE_DEFAULT_TOP: Int = 101
        const val TYPE_DEFAULT_MIDDLE: Int = 102
        const val TYPE_DEFAULT_BOTTOM: Int = 103
        const val TYPE_SWITCH_SINGLE: Int = 104
        const val TYPE_SWITCH_TOP: Int = 105
        const val TYPE_SWITCH_MIDDLE: Int = 106
        const val TYPE_SWITCH_BOTTOM: Int = 107
        const val TYPE_VALUE_SINGLE: Int = 108
        const val TYPE_VALUE_TOP: Int = 109
        const val TYPE_VALUE_MIDDLE: Int = 110
        const val TYPE_VALUE_BOTTOM: Int = 111
    }

    /**
     * The only holder that calls initBg, so plain rows are the ones given the position-dependent
     * pressed background.
     */
    inner class DefaultViewHolder(
        viewType: Int,
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            LayoutHelper.initParams(itemView, 0, this@PrefAdapter.itemHeight)
            initBg(itemView, viewType)
        }
    }

    inner class SwitchViewHolder(
        viewType: Int,
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            // Sets the row height from itemHeight; no background is applied here.
            LayoutHelper.initParams(itemView, 0, this@PrefAdapter.itemHeight)
        }
    }

    inner class ValueViewHolder(
        viewType: Int,
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            LayoutHelper.initParams(itemView, 0, this@PrefAdapter.itemHeight)
        }
    }
}
