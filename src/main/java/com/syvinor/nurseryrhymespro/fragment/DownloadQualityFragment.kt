/*
 * Builds a settings screen where the user either picks one of three download qualities, stored as
 * "LD", "SD" or "HD", or turns on a switch stored under show_download_dialog_preference_key. After
 * the view is inflated, onViewCreated reads both preferences into two fields, sizes every row from
 * the screen dimensions, assigns state-dependent colours and backgrounds, attaches listeners and
 * then calls updateUI. The two fields are the only state: the switch flag, and the current
 * quality, which is null while the switch is on. Each handled click writes PreferenceData first,
 * updates the fields, then redraws through updateUI, so the drawn card follows the fields rather
 * than rereading preferences.
 */
package com.syvinor.nurseryrhymespro.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import app.layout.LayoutHelper
import logging.Logger
import app.resources.ViewIds
import app.ui.ResourceManager
import app.ui.ShapeDrawables
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.StorageUtils
import java.util.Locale
import com.syvinor.nurseryrhymespro.R

/**
 * Registered in initUI as the click listener for the three quality rows and the switch, so onClick
 * is the single entry point for user changes.
 */
class DownloadQualityFragment : BaseFragment2(), View.OnClickListener {

    /**
     * Mirrors the boolean preference and picks the switch image; true means the quality rows are
     * drawn disabled.
     */
    private var mIsSelected: Boolean = false
    /**
     * Null while the switch is on (its initial value, and what onClick sets); otherwise the saved
     * quality string, falling back to "SD" when nothing is stored. updateUI uses only whether it
     * is null to enable or disable the whole card.
     */
    private var mCurrDownloadQuality: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_download_quality, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs here rather than in onCreateView because every lookup goes through the
        // fragment's view property, which is set only after onCreateView returns.
        init()
    }

    private fun init() {

        // A missing boolean falls back to false, so without a stored value the switch starts off
        // and the rows start enabled.
        mIsSelected =
            PreferenceData.getInstance().getBooleanData("show_download_dialog_preference_key")
                ?: false

        // When the switch is on the quality is left as it is, so on first creation it stays null
        // and updateUI draws the card disabled.
        if (!mIsSelected) {
            mCurrDownloadQuality =
                PreferenceData.getInstance().getStringData("@selected_video_quality") ?: "SD"
        }

        initUI()
    }

    private fun initUI() {
        // The row corner radius is 16% of the enabled card drawable's intrinsic height, e.g. 100
        // px gives 16f; if the drawable is null the radius is 0 and the rows get square corners.
        val drawable = ResourceManager.helper.getDrawable(context, R.drawable.card_enabled_bg)
        val cornerRadius = (drawable?.intrinsicHeight ?: 0) * 0.16f

        // Sizing runs before styling and looks up several views with !!, so a layout missing any
        // of them throws here.
        setParams()

        val factory = ShapeDrawables.factory

        // The three option labels share one colour list whose entries change with view state,
        // which updateUI drives through isSelected and isEnabled.
        val tintList = factory.createColorStateList(
            context,
            R.color.dq_option_text_normal,
            R.color.dq_option_text_active,
            R.color.dq_option_text_active,
            R.color.dq_disabled
        )

        tintList?.let {
            view?.findViewById<CustomTextView>(ViewIds.id_txt_options1)?.setTextColor(it)
            view?.findViewById<CustomTextView>(ViewIds.id_txt_options2)?.setTextColor(it)
            view?.findViewById<CustomTextView>(ViewIds.id_txt_options3)?.setTextColor(it)
        }

        // The separator background includes dq_disabled so the separators can change colour with
        // the rows when updateUI toggles their isEnabled.
        val background = factory.createStateListFromRes(
            context,
            R.color.dq_label_normal,
            null,
            R.color.dq_label_normal,
            R.color.dq_disabled,
            0, 0, 0f, ShapeDrawables.ShapeFactory.CornerType.NONE
        )
        background?.let {
            view?.findViewById<View>(ViewIds.id_seperator1)?.setBackground(it)
            view?.findViewById<View>(ViewIds.id_seperator2)?.setBackground(it)
        }

        val textTint = factory.createColorStateList(
            context,
            R.color.dq_label_normal,
            R.color.dq_label_normal,
            null,
            R.color.dq_disabled
        )
        view?.findViewById<CustomTextView>(ViewIds.txt_avail_lbl)?.setTextColor(textTint)

        // Tick images
        view?.findViewById<ImageView>(ViewIds.id_option_tick1)?.setImageResource(R.drawable.dq_tick)
        view?.findViewById<ImageView>(ViewIds.id_option_tick2)?.setImageResource(R.drawable.dq_tick)
        view?.findViewById<ImageView>(ViewIds.id_option_tick3)?.setImageResource(R.drawable.dq_tick)

        // Each row gets its own state-list shape: the top row rounds its top corners, the middle
        // row none and the bottom row its bottom corners, so the three stacked rows read as one
        // card with cornerRadius.
        view?.findViewById<RelativeLayout>(ViewIds.opt_normal_lyt)?.let {
            it.background = factory.createStateListFromRes(
                context,
                android.R.color.white,
                R.color.dq_option_row_pressed,
                R.color.dq_option_row_pressed,
                android.R.color.white,
                0, 0,
                cornerRadius,
                ShapeDrawables.ShapeFactory.CornerType.TOP
            )
        }

        view?.findViewById<RelativeLayout>(ViewIds.opt_medium_lyt)?.let {
            it.background = factory.createStateListFromRes(
                context,
                android.R.color.white,
                R.color.dq_option_row_pressed,
                R.color.dq_option_row_pressed,
                android.R.color.white,
                0, 0,
                cornerRadius,
                ShapeDrawables.ShapeFactory.CornerType.NONE
            )
        }

        view?.findViewById<RelativeLayout>(ViewIds.opt_best_lyt)?.let {
            it.background = factory.createStateListFromRes(
                context,
                android.R.color.white,
                R.color.dq_option_row_pressed,
                R.color.dq_option_row_pressed,
                android.R.color.white,
                0, 0,
                cornerRadius,
                ShapeDrawables.ShapeFactory.CornerType.BOTTOM
            )
        }

        // The switch image comes from the field here and again in onClick; both places must stay
        // in step with the stored preference.
        view?.findViewById<ImageView>(ViewIds.id_switch_btn)?.setImageResource(if (mIsSelected) R.drawable.switch_on else R.drawable.switch_off)

        // The formatted free-space size goes through String.format and then every comma is
        // replaced by a dot before it fills the string resource; the !! makes a missing label
        // throw.
        view?.findViewById<CustomTextView>(ViewIds.txt_avail_lbl)!!.text = getString(
            R.string.download_available_space,
            String.format(
                Locale.ENGLISH,
                StorageUtils.formatSize(StorageUtils.getInstance().getAvailableMemory()),
                Locale.ENGLISH
            ).replace(",", ".")
        )

        // Listeners
        view?.findViewById<RelativeLayout>(ViewIds.opt_normal_lyt)?.setOnClickListener(this)
        view?.findViewById<RelativeLayout>(ViewIds.opt_best_lyt)?.setOnClickListener(this)
        view?.findViewById<RelativeLayout>(ViewIds.opt_medium_lyt)?.setOnClickListener(this)
        view?.findViewById<ImageView>(ViewIds.id_switch_btn)?.setOnClickListener(this)

        // updateUI runs last so selection, ticks and enabled state are applied after the drawables
        // and listeners are in place.
        updateUI()
    }

    private fun setParams() {
        val deviceWidth = DeviceConfig.Width
        val deviceHeight = DeviceConfig.Height

        val cardWidth = (deviceWidth * 0.75).toInt()
        // Row height is 8% of screen height when DeviceRatio is below 1.5 and 12% otherwise, and
        // most sizes below derive from it. Example: height 1000 px with ratio 1.3 gives rowHeight
        // 80, tickSize 32, switchHeight 40, switchWidth 65 (65.8 truncated) and textSize 28f.
        val rowHeight = (deviceHeight * (if (DeviceConfig.DeviceRatio < 1.5) 0.08f else 0.12f)).toInt()
        val tickSize = (rowHeight * 0.4f).toInt()
        val switchHeight = (rowHeight * 0.5f).toInt()
        val switchWidth = (switchHeight * 1.645).toInt()
        val textSize = rowHeight * 0.35f
        // Horizontal paddings scale with the card, not the screen: a 1600 px wide screen gives
        // cardWidth 1200, paddingStart 26, sectionPadding 42 and switchPaddingStart 24.
        val paddingStart = (cardWidth * 0.022).toInt()
        val sectionPadding = (cardWidth * 0.035).toInt()
        val switchPaddingStart = (cardWidth * 0.02).toInt()
        // Top padding of the options block is taken from the raw screen width rather than
        // cardWidth, e.g. 1600 px gives 19.
        val optionsPaddingTop = (DeviceConfig.Width * 0.012).toInt()
        // The free-space label is sized from screen height directly, e.g. 1000 px gives 37.5f,
        // independent of rowHeight.
        val availTextSize = deviceHeight * 0.0375f
        // Separators stay one pixel tall on every screen.
        val separatorHeight = 1

        // Normal Option
        view?.findViewById<CustomTextView>(ViewIds.id_txt_options1)!!.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

        // All three option rows share rowHeight, matching the switch row sized further down.
        LayoutHelper.initParams(
            view?.findViewById<RelativeLayout>(ViewIds.opt_normal_lyt),
            0, rowHeight
        )

        LayoutHelper.initParams(
            view?.findViewById<ImageView>(ViewIds.id_option_tick1),
            0, tickSize
        )

        LayoutHelper.padding(
            view?.findViewById<CustomTextView>(ViewIds.id_txt_options1),
            paddingStart, 0, 0, 0
        )

        // Medium Option
        view?.findViewById<CustomTextView>(ViewIds.id_txt_options2)!!.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

        LayoutHelper.initParams(
            view?.findViewById<RelativeLayout>(ViewIds.opt_medium_lyt),
            0, rowHeight
        )

        LayoutHelper.initParams(
            view?.findViewById<ImageView>(ViewIds.id_option_tick2),
            0, tickSize
        )

        LayoutHelper.padding(
            view?.findViewById<CustomTextView>(ViewIds.id_txt_options2),
            paddingStart, 0, 0, 0
        )

        // Best Option
        view?.findViewById<CustomTextView>(ViewIds.id_txt_options3)!!.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

        LayoutHelper.initParams(
            view?.findViewById<RelativeLayout>(ViewIds.opt_best_lyt),
            0, rowHeight
        )

        LayoutHelper.initParams(
            view?.findViewById<ImageView>(ViewIds.id_option_tick3),
            0, tickSize
        )

        LayoutHelper.padding(
            view?.findViewById<CustomTextView>(ViewIds.id_txt_options3),
            paddingStart, 0, 0, 0
        )

        // Switch Option
        view?.findViewById<CustomTextView>(ViewIds.id_txt_options_switch)?.apply {
            // The switch label uses a smaller 30% factor and a ?. lookup, so a layout without it
            // is skipped, while the !! lookups for the other labels throw.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.3f)
        }

        // Section Title
        view?.findViewById<CustomTextView>(ViewIds.sectionTitle)!!.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

        // Available Text
        view?.findViewById<CustomTextView>(ViewIds.txt_avail_lbl)!!.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, availTextSize)
        }

        // Separators
        LayoutHelper.initParams(
            view?.findViewById<View>(ViewIds.id_seperator1),
            0, separatorHeight
        )

        LayoutHelper.initParams(
            view?.findViewById<View>(ViewIds.id_seperator2),
            0, separatorHeight
        )

        // Options Layout
        LayoutHelper.initParams(
            view?.findViewById<RelativeLayout>(ViewIds.id_options_lyt),
            cardWidth, 0
        )

        // Switch Option Layout
        LayoutHelper.initParams(
            view?.findViewById<RelativeLayout>(ViewIds.id_show_options),
            0, rowHeight
        )

        LayoutHelper.initParams(
            view?.findViewById<ImageView>(ViewIds.id_switch_btn),
            switchWidth, switchHeight
        )

        LayoutHelper.padding(
            view?.findViewById<RelativeLayout>(ViewIds.id_options_lyt),
            0, optionsPaddingTop
        )

        // Text Padding
        LayoutHelper.padding(
            view?.findViewById<CustomTextView>(ViewIds.id_txt_options_switch),
            switchPaddingStart, 0, 0, 0
        )

        LayoutHelper.padding(
            view?.findViewById<CustomTextView>(ViewIds.txt_avail_lbl),
            sectionPadding, 0, 0, 0
        )

        LayoutHelper.padding(
            view?.findViewById<CustomTextView>(ViewIds.sectionTitle),
            sectionPadding, 0, 0, 0
        )
    }


    /**
     * Builds the section title from the title string plus the same suffix string in both branches;
     * only the colouring differs.
     */
    @SuppressLint("SetTextI18n")
    private fun setSectionTitle(isEnabled: Boolean) {
        if (!isEnabled) {
            // Disabled: a single span paints the whole combined text in dq_disabled.
            val text = getString(R.string.download_quality_title) + " " + getString(R.string.download_quality_disabled)
            val spannable = SpannableString(text)
            val colorDisabled = ContextCompat.getColor(context!!, R.color.dq_disabled)
            spannable.setSpan(
                ForegroundColorSpan(colorDisabled), 0, text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view?.findViewById<CustomTextView>(ViewIds.sectionTitle)!!.setText(spannable)
        } else {
            // Enabled: the title takes the active option colour and the suffix the normal one; the
            // leading space keeps the appended suffix separated from the title.
            val part1 = SpannableString(getString(R.string.download_quality_title))
            val part2 = SpannableString(" " + getString(R.string.download_quality_disabled))

            val colorPart1 = ContextCompat.getColor(context!!, R.color.dq_option_text_active)
            val colorPart2 = ContextCompat.getColor(context!!, R.color.dq_option_text_normal)

            part1.setSpan(
                ForegroundColorSpan(colorPart1),
                0,
                part1.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // setText must come before append, otherwise append would add the suffix onto whatever
            // title was shown before.
            view?.findViewById<CustomTextView>(ViewIds.sectionTitle)!!.setText(part1)

            part2.setSpan(
                ForegroundColorSpan(colorPart2),
                0,
                part2.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view?.findViewById<CustomTextView>(ViewIds.sectionTitle)!!.append(part2)
        }
    }

    /**
     * Redraws the card from mCurrDownloadQuality alone: all rows are unselected first, then
     * enabled state, title and card background follow its null-ness, then at most one row is
     * reselected.
     */
    private fun updateUI() {

        // Clear all selections
        view?.findViewById<RelativeLayout>(ViewIds.opt_normal_lyt)?.isSelected = false
        view?.findViewById<RelativeLayout>(ViewIds.opt_medium_lyt)?.isSelected = false
        view?.findViewById<RelativeLayout>(ViewIds.opt_best_lyt)?.isSelected = false
        // Disabled rows receive no clicks, so while the quality is null only the switch reaches
        // onClick.
        view?.findViewById<RelativeLayout>(ViewIds.opt_normal_lyt)?.isEnabled =
            (mCurrDownloadQuality != null)
        view?.findViewById<RelativeLayout>(ViewIds.opt_medium_lyt)?.isEnabled =
            (mCurrDownloadQuality != null)
        view?.findViewById<RelativeLayout>(ViewIds.opt_best_lyt)?.isEnabled =
            (mCurrDownloadQuality != null)

        view?.findViewById<View>(ViewIds.id_seperator1)?.isEnabled = (mCurrDownloadQuality != null)
        view?.findViewById<View>(ViewIds.id_seperator2)?.isEnabled = (mCurrDownloadQuality != null)
        view?.findViewById<CustomTextView>(ViewIds.txt_avail_lbl)?.isEnabled =
            (mCurrDownloadQuality != null)
        setSectionTitle(isEnabled = (mCurrDownloadQuality != null))

        // The card background swaps between the enabled and disabled drawables on the same null
        // check.
        view?.findViewById<LinearLayout>(ViewIds.card_layout)?.background =
            ResourceManager.helper.getDrawable(
                context, if (mCurrDownloadQuality != null) {
                    R.drawable.card_enabled_bg
                } else {
                    R.drawable.card_disabled_bg
                }
            )

        // Highlight selected option and show tick
        Logger.log("BackPress", "BackPress " + mCurrDownloadQuality)
        // Each case sets the first two ticks and the shared tail hides tick3. "HD" returns early
        // so its visible tick3 is not hidden again; any other unknown string also returns, leaving
        // the ticks as they were with no row selected.
        when (mCurrDownloadQuality) {
            "LD" -> {
                view?.findViewById<RelativeLayout>(ViewIds.opt_normal_lyt)?.isSelected = true
                ViewVisibilityUtils.showInvisibleView(view?.findViewById(ViewIds.id_option_tick1), true)
                ViewVisibilityUtils.showInvisibleView(view?.findViewById(ViewIds.id_option_tick2), false)
            }

            "SD" -> {
                view?.findViewById<RelativeLayout>(ViewIds.opt_medium_lyt)?.isSelected = true
                ViewVisibilityUtils.showInvisibleView(view?.findViewById(ViewIds.id_option_tick1), false)
                ViewVisibilityUtils.showInvisibleView(view?.findViewById(ViewIds.id_option_tick2), true)
            }

            "HD" -> {
                view?.findViewById<RelativeLayout>(ViewIds.opt_best_lyt)?.isSelected = true
                ViewVisibilityUtils.showInvisibleView(view?.findViewById(ViewIds.id_option_tick1), false)
                ViewVisibilityUtils.showInvisibleView(view?.findViewById(ViewIds.id_option_tick2), false)
                ViewVisibilityUtils.showInvisibleView(view?.findViewById(ViewIds.id_option_tick3), true)
                return
            }

            // null hides all three ticks: two here and tick3 in the shared tail.
            null -> {
                ViewVisibilityUtils.showInvisibleView(view?.findViewById(ViewIds.id_option_tick1), false)
                ViewVisibilityUtils.showInvisibleView(view?.findViewById(ViewIds.id_option_tick2), false)
            }

            else -> return
        }
        ViewVisibilityUtils.showInvisibleView(view?.findViewById(ViewIds.id_option_tick3), false)

    }

    override fun onClick(v: View?) {
        // The sound plays before the id check, so it also plays for ids that fall to the else
        // branch.
        SoundManager.playSound(R.raw.sfx_click)
        when (v?.id) {
            ViewIds.id_switch_btn -> {
                // The flip is persisted at once, so the next init reads the same value.
                mIsSelected = !mIsSelected
                view?.findViewById<ImageView>(ViewIds.id_switch_btn)!!
                    .setImageResource(if (mIsSelected) R.drawable.switch_on else R.drawable.switch_off)

                PreferenceData.getInstance()
                    .setBooleanData("show_download_dialog_preference_key", mIsSelected)

                // Turning the switch on clears the quality and so disables the rows; turning it
                // off restores the saved quality, or "SD" if none is stored, without writing that
                // fallback back.
                mCurrDownloadQuality = if (mIsSelected) null
                else
                    PreferenceData.getInstance().getStringData("@selected_video_quality")
                        ?: "SD"
                Logger.logInfo(
                    "BackPress",
                    "BackPress -> " +
                            "mCurrDownloadQuality: $mCurrDownloadQuality, mIsSelected: $mIsSelected" +
                            ", SAVED_VIDEO_QUALITY_KEY: ${
                                PreferenceData.getInstance()
                                    .getStringData("@selected_video_quality")
                            }"
                )
            }

            // A row click stores the switch flag as false and the chosen code. mIsSelected is not
            // changed here; rows only get clicks while the quality is non-null.
            ViewIds.opt_normal_lyt -> {
                PreferenceData.getInstance()
                    .setBooleanData("show_download_dialog_preference_key", false)
                PreferenceData.getInstance()
                    .setStringData("@selected_video_quality", "LD")
                mCurrDownloadQuality = "LD"
            }

            ViewIds.opt_best_lyt -> {
                PreferenceData.getInstance()
                    .setBooleanData("show_download_dialog_preference_key", false)
                PreferenceData.getInstance()
                    .setStringData("@selected_video_quality", "HD")
                mCurrDownloadQuality = "HD"
            }

            ViewIds.opt_medium_lyt -> {
                PreferenceData.getInstance()
                    .setBooleanData("show_download_dialog_preference_key", false)
                PreferenceData.getInstance()
                    .setStringData("@selected_video_quality", "SD")
                mCurrDownloadQuality = "SD"
            }

            else -> return
        }

        // Only matched ids reach this redraw; the else branch returns before it.
        updateUI()
    }


}
