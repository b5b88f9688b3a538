/*
 * Builds one settings section as a vertical list of prefs. Each constructor inflates the layout,
 * gives its recycler a white-option background and one-pixel white dividers, and sets a vertical
 * linear layout manager. refreshObj then sizes the recycler from the screen height and the number
 * of prefs, builds a PrefAdapter over those prefs with the current callback, and attaches it. Set
 * callback before calling refreshObj, because the adapter receives it only when it is built.
 */
package com.syvinor.nurseryrhymespro.settings.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import app.ui.ShapeDrawables
import app.layout.LayoutHelper
import listener.ItemClickListener
import app.resources.ViewIds
import app.ui.ResourceManager
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.settings.adapter.PrefAdapter
import com.syvinor.nurseryrhymespro.settings.obj.SectionObj
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

class SettingsSectionView : LinearLayout {
    /**
     * Read once when the view is created; refreshObj scales it by 0.4 for the last argument to
     * LayoutHelper.initParams.
     */
    private val iconSize: Int = LayoutHelper.iconSize()
    private var mSectionObj: SectionObj? = null
    var mAdapter: PrefAdapter? = null
    /**
     * Copied into each new adapter only inside refreshObj, so changing it afterwards does not
     * reach an adapter that is already attached.
     */
    var callback: ItemClickListener<Any>? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.settings_visionview, this)
        val recyclerView = findViewById<RecyclerView>(ViewIds.recycler)
        recyclerView?.background = ResourceManager.helper.getDrawable(
            context,
            R.drawable.btn_flat_white_option
        )
        // If the layout has no recycler, the view stays without background, dividers or layout
        // manager, and refreshObj has nothing to attach to.
        if (recyclerView != null) {
            val divider = DividerItemDecoration(context, LinearLayout.VERTICAL).apply {
                setDrawable(
                    ShapeDrawables.factory.createRect(
                        1,
                        ResourceManager.helper.getColor(context, R.color.generic_white)
                    )
                )
            }
            recyclerView.addItemDecoration(divider)
        }
        if (recyclerView != null) {
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.settings_visionview, this)
        val recyclerView = findViewById<RecyclerView>(ViewIds.recycler)
        recyclerView?.background = ResourceManager.helper.getDrawable(
            context,
            R.drawable.btn_flat_white_option
        )
        if (recyclerView != null) {
            val divider = DividerItemDecoration(context, LinearLayout.VERTICAL).apply {
                setDrawable(
                    ShapeDrawables.factory.createRect(
                        1,
                        ResourceManager.helper.getColor(context, R.color.generic_white)
                    )
                )
            }
            recyclerView.addItemDecoration(divider)
        }
        // Same setup as the single-argument constructor, so inflated and code-built sections look
        // alike.
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    /**
     * Clears only the section reference; the adapter, the callback and the attached list stay in
     * place.
     */
    fun destroy() {
        mSectionObj = null
    }

    fun refreshObj(obj: SectionObj) {
        mSectionObj = obj

        // Falls back to 0 when the drawable is missing; a drawable with no intrinsic size reports
        // -1, which flows into the height and radius below.
        val itemHeight: Int = ResourceManager.helper.getDrawable(
            context,
            R.drawable.btn_flat_white_option
        )?.intrinsicHeight ?: 0
        // Row height is 8% of the screen height below a 1.5 ratio and 12% otherwise. For example,
        // Height 2000 at ratio 2.0 gives 240 per row, and 3 prefs give 720 + 2 = 722; an empty
        // list gives -1.
        val heightRatio = if (DeviceConfig.DeviceRatio < 1.5) 0.08f else 0.12f
        // One row per pref, plus one pixel for each gap between rows
        val totalHeight = ((DeviceConfig.Height * heightRatio).toInt() * obj.prefs.size) + obj.prefs.size-1
        // Adds a quarter of the item height to the computed height: an itemHeight of 100 turns 722
        // into 747.
        LayoutHelper.initParams(
            findViewById(ViewIds.recycler),
            0,
            (totalHeight + (itemHeight * 0.25f)).toInt(),
            0,
            (iconSize * 0.4).toInt()
        )
        // Each call builds a new adapter, so the rows show the latest section; the corner radius
        // is 16% of itemHeight, for example 16 when itemHeight is 100.
        mAdapter = PrefAdapter(context, mSectionObj?.prefs ?:ArrayList(), callback).apply {
            setCornerRadius((itemHeight * 0.16f).toInt())
        }

        findViewById<RecyclerView>(ViewIds.recycler)?.adapter = mAdapter
    }
}
