/*
 * Sizes, pads and positions Android views from one screen-derived unit, iconSize, which comes from
 * DeviceConfig height and ratio; header height, text sizes and back-button sizes are fixed
 * fractions of it. The proportional helpers scale one side by an image's aspect ratio, read
 * through BitmapLoader.getImageSize. The layout-param setters ignore a null view, write only
 * nonzero arguments, then assign the params back to the view so the change is applied. The typed
 * setters act only when the view's params are LinearLayout or RelativeLayout params, while
 * initParams casts straight to MarginLayoutParams.
 */
package app.layout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import common.BitmapLoader
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

@Suppress("MemberVisibilityCanBePrivate")
internal object LayoutHelper {
    /**
     * A ratio below 1.5 gives 9.5% of the height and every other ratio gives 12%, e.g. Height 1000
     * at ratio 1.33 gives 95; the last two branches produce the same value.
     */
    fun iconSize() = when {
        DeviceConfig.DeviceRatio < 1.5 -> DeviceConfig.Height * 0.095f
        DeviceConfig.DeviceRatio > 2f -> DeviceConfig.Height * 0.12f
        else -> DeviceConfig.Height * 0.12f
    }.toInt()

    fun widthProportional(context: Context?, @DrawableRes resId: Int, height: Int): Int {
        // A null context yields 0 without reading the image.
        if (context == null) return 0
        val sz = BitmapLoader.getImageSize(context, resId)
        // The first value of the pair is treated as width and the second as height; float division
        // keeps the fraction and toInt truncates, e.g. a 400x200 image at height 100 gives 200.
        return height.times(sz.first / sz.second.toFloat()).toInt()
    }

    fun widthProportional(path: String?, height: Int): Int {
        val sz = BitmapLoader.getImageSize(path)
        return height.times(sz.first / sz.second.toFloat()).toInt()
    }

    fun heightProportional(context: Context?, @DrawableRes resId: Int, width: Int): Int {
        if (context == null) return 0
        val sz = BitmapLoader.getImageSize(context, resId)
        // This is the inverse ratio, e.g. a 400x200 image at width 300 gives 150.
        return width.times(sz.second / sz.first.toFloat()).toInt()
    }

    fun heightProportional(path: String?, width: Int): Int {
        val sz = BitmapLoader.getImageSize(path)
        return width.times(sz.second / sz.first.toFloat()).toInt()
    }

    /**
     * Sides left at their defaults are set to 0, not kept, so callers must pass every side they
     * want to preserve.
     */
    fun padding(view: View?, paddingLeft: Int = 0, paddingTop: Int = 0, paddingRight: Int = 0, paddingBottom: Int = 0) {
        view?.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * Same padding on all four sides.
     */
    fun padding(view: View?, value: Int) {
        padding(view, value, value, value, value)
    }

    /**
     * Top and bottom padding are reset to 0.
     */
    fun paddingHorz(view: View?, value: Int) {
        padding(view, value, 0, value, 0)
    }

    fun paddingVertical(view: View?, value: Int) {
        padding(view, 0, value, 0, value)
    }

    /**
     * Adds a rule with an anchor when the view sits in a RelativeLayout.
     */
    fun addRule(view: View?, verb: Int, anchor: Int) = when {
        view == null -> Unit
        // Only RelativeLayout params get the rule, and other param types are skipped silently; the
        // params are changed in place without being assigned back to the view.
        view.layoutParams is RelativeLayout.LayoutParams -> {
            (view.layoutParams as RelativeLayout.LayoutParams).addRule(verb, anchor)
        }
        else -> Unit
    }

    /**
     * Can be used to reset the relative rule.
     */
    fun removeRule(view: View?, verb: Int) {
        when {
            view == null -> return
            view.layoutParams is RelativeLayout.LayoutParams -> {
                (view.layoutParams as RelativeLayout.LayoutParams).removeRule(verb)
            }
            else -> Unit
        }
    }

    fun addRule(view: View?, rule: Int) {
        when {
            view == null -> return
            view.layoutParams is RelativeLayout.LayoutParams -> {
                (view.layoutParams as RelativeLayout.LayoutParams).addRule(rule)
            }
            else -> Unit
        }
    }

    /**
     * Can be used to change size and margins; zero values are left unchanged.
     */
    @JvmOverloads
    fun initParams(
        view: View?,
        width: Int = 0,
        height: Int = 0,
        leftMargin: Int = 0,
        topMargin: Int = 0,
        rightMargin: Int = 0,
        bottomMargin: Int = 0
    ) {
        // The cast is unchecked, so params that are not MarginLayoutParams throw
        // ClassCastException.
        if (view == null) return

        (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Zero means keep the current value, so 0 cannot be set here, while MATCH_PARENT and
            // WRAP_CONTENT are negative and do get applied.
            if (width != 0) this.width = width
            if (height != 0) this.height = height
            if (leftMargin != 0) this.leftMargin = leftMargin
            if (topMargin != 0) this.topMargin = topMargin
            if (rightMargin != 0) this.rightMargin = rightMargin
            if (bottomMargin != 0) this.bottomMargin = bottomMargin
        }.also { view.layoutParams = it }
    }

    @JvmOverloads
    fun setLinearLayoutParams(
        view: View?,
        width: Int = 0,
        height: Int = 0,
        leftMargin: Int = 0,
        topMargin: Int = 0,
        rightMargin: Int = 0,
        bottomMargin: Int = 0,
        gravity: Int = 0
    ) {
        // A null view or non-LinearLayout params leave the view untouched.
        when {
            (view == null || view.layoutParams !is LinearLayout.LayoutParams) -> Unit
            else -> {
                (view.layoutParams as LinearLayout.LayoutParams).apply {
                    if (width != 0) this.width = width
                    if (height != 0) this.height = height
                    if (leftMargin != 0) this.leftMargin = leftMargin
                    if (topMargin != 0) this.topMargin = topMargin
                    if (rightMargin != 0) this.rightMargin = rightMargin
                    if (bottomMargin != 0) this.bottomMargin = bottomMargin
                    // A gravity of 0 is skipped like the other zeros.
                    if (gravity != 0) this.gravity = gravity
                }.also { view.layoutParams = it }
            }
        }
    }

    @JvmOverloads
    fun setRelativeLayoutParams(
        view: View?,
        width: Int = 0,
        height: Int = 0,
        leftMargin: Int = 0,
        topMargin: Int = 0,
        rightMargin: Int = 0,
        bottomMargin: Int = 0,
        rule1: Int = 0,
        rule2: Int = 0,
        verb: Int = 0,
        anchor: Int = 0
    ) = when {
        (view == null || view.layoutParams !is RelativeLayout.LayoutParams) -> {
            // With no usable view, a detached 0x0 params object is returned; otherwise the view's
            // own updated params are returned.
            RelativeLayout.LayoutParams(0, 0)
        }
        else -> {
            (view.layoutParams as RelativeLayout.LayoutParams).apply {
                if (width != 0) this.width = width
                if (height != 0) this.height = height
                if (leftMargin != 0) this.leftMargin = leftMargin
                if (topMargin != 0) this.topMargin = topMargin
                if (rightMargin != 0) this.rightMargin = rightMargin
                if (bottomMargin != 0) this.bottomMargin = bottomMargin
                // rule1 and rule2 are added as rules without an anchor, and verb is paired with
                // anchor, which is passed even when it is 0.
                if (rule1 != 0) addRule(rule1)
                if (rule2 != 0) addRule(rule2)
                if (verb != 0) addRule(verb, anchor)
            }.also { view.layoutParams = it }
        }
    }

    fun setRelativeParams(
        view: View?,
        width: Int,
        height: Int
    ) {
        // Margins default to 0 and so stay unchanged; the returned params are discarded.
        setRelativeLayoutParams(view, width, height)
    }

    fun setRelativeParams(
        view: View?,
        width: Int,
        height: Int,
        leftMargin: Int,
        topMargin: Int
    ) {
        setRelativeLayoutParams(view, width, height, leftMargin, topMargin)
    }

    fun setRelativeParams(
        view: View?,
        width: Int,
        height: Int,
        leftMargin: Int,
        topMargin: Int,
        rightMargin: Int,
        bottomMargin: Int
    ) {
        setRelativeLayoutParams(view, width, height, leftMargin, topMargin, rightMargin, bottomMargin)
    }

    fun setRelativeTopParams(view: View?, width: Int, height: Int, topMargin: Int) {
        setRelativeLayoutParams(view, width, height, topMargin = topMargin)
    }

    fun setRelativeRightParams(view: View?, width: Int, height: Int, rightMargin: Int) {
        setRelativeLayoutParams(
            view,
            width,
            height,
            rightMargin = rightMargin
        )
    }

    /**
     * With a header of 120, the secondary, primary and header sizes are 36, 48 and 54.
     */
    fun secondaryTxtSize(): Float = headerHeight() * 0.3f

    fun primaryTxtSize(): Float = headerHeight() * 0.4f

    fun headerTxtSize(): Float = headerHeight() * 0.45f

    fun headerHeight() = iconSize()

    fun backBtnParams(view: View?) {
        // The context check stops sizing for a view that has no context.
        if (view == null || view.context == null) return
        val sz = iconSize()
        initParams(view, sz, sz)
        // Padding is 12% of the side on every edge, e.g. 120 gives 14.
        padding(view, (sz * 0.12f).toInt())
    }

    /**
     * Standalone button.
     */
    fun backBtnStandaloneParams(view: View?) {
        if (view == null || view.context == null) return
        // For icon 120, sz is 180, padding 14 and the right/bottom padding is 180-91-14=75, which
        // leaves a 91 px content area, 76% of the icon.
        val sz = (iconSize() * 1.5f).toInt()
        val padding = (iconSize() * 0.12f).toInt()
        val left = sz - (iconSize() * 0.76f).toInt() - padding
        initParams(view, sz, sz)
        padding(view, padding, padding, left, left)
    }

    fun backBtnGameParams(view: View?) {
        if (view == null || view.context == null) return
        // The 0.78 factor truncates, e.g. 120 gives 93; margins and padding are left alone.
        val sz = (iconSize() * 0.78).toInt()
        initParams(view, sz, sz)
    }

    fun backBtnParams2(view: View?) = backBtnParams(view)
}
