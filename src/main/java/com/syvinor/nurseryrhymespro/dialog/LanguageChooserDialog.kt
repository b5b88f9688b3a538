/*
 * Shows a full-screen, non-cancellable dialog with a four-column grid of languages. Depending on
 * the LANGUAGE_TYPE argument set by getInstance, the chosen row is applied either as the app
 * locale or as the video language. After the view is created, init reads that type, sizes every
 * child from DeviceConfig.Height and each drawable's aspect ratio, and attaches LanguageAdapter.
 * The adapter and the row click handler share the "choosed_video_lag" preference set, which holds
 * the string indices of ticked rows; each tap toggles one entry but never empties it. The done
 * button goes through onButtonClick, which applies the selected row in updateLanguage, reports to
 * the host's DialogCallback and dismisses, while the close button only dismisses.
 */
package com.syvinor.nurseryrhymespro.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomButtonView
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import callback.DialogCallback
import decoration.ItemSpacingDecoration
import app.layout.AnalyticsTracker
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import app.layout.LocaleHelper
import listener.ButtonClickListener
import logging.Logger
import app.ui.ResourceManager
import app.ui.ShapeDrawables

/**
 * Acts as the done button's ButtonClickListener, because init passes this to setAttributes.
 */
class LanguageChooserDialog : BaseDialogFragment(), ButtonClickListener {

    /**
     * Created in init and null before that, which updateLanguage treats as no selection.
     */
    private var mAdapter: LanguageAdapter? = null
    /**
     * APP_LANGUAGE or VIDEO_LANGUAGE, read from the arguments in init; it picks the header text,
     * the adapter's starting selection and the branch in updateLanguage, and it is passed back to
     * the callback.
     */
    private var type = 0
    private var mCallback: DialogCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set in onCreate because setStyle only takes effect before the dialog is built; the
        // frameless style leaves only the drawn panel visible on the transparent window set in
        // onStart.
        setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Dialog_FixSize)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.dialog_language_chooser, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after inflation because init finds every child through requireView.
        init()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside taps are disabled, so the dialog closes only through the done
        // or close button.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setWindowAnimations(0)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window fills the screen because init places the close button with margins measured
        // from DeviceConfig.Width and Height, not from the panel.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must implement DialogCallback, because this cast throws ClassCastException
        // otherwise.
        mCallback = context as DialogCallback?
    }

    /**
     * Called when button is clicked. Use button ID to
     * identify which button is clicked
     *
     * @param buttonId ID of the button
     */
    override fun onButtonClick(buttonId: Int) {
        SoundManager.playSound(R.raw.s_button_click);
        PreferenceData.getInstance().setBooleanData("choose_video_lag_home", true);
        // The selection is applied before the host is notified, so the callback already sees the
        // new locale or video language.
        updateLanguage()
        if (mCallback != null) {
            mCallback!!.onDialogDismissed(
                buttonId == view!!.findViewById<CustomButtonView>(R.id.done_btn).id, tag, type
            )
        }
        dismiss()
    }

    /**
     * Sizes every view from dialogHeight. For example, Height 1080 with a ratio above 1.5 gives
     * dialogHeight 810, header 121, panel padding 12, row height 113 and done button 81 px; widths
     * follow each drawable's aspect ratio through widthProportional.
     */
    private fun init() {
        if (context == null) return

        // Falls back to APP_LANGUAGE when no arguments were set.
        type = if (arguments != null) requireArguments()
            .getInt(LANGUAGE_TYPE) else 0 // APP_LANGUAGE & VIDEO_LANGUAGE

        val dialogWidth: Int
        val dialogHeight: Int

        val ratio = DeviceConfig.DeviceRatio

        // Screens with a ratio of 1.5 or less get a panel half the screen height, and wider
        // screens get three quarters.
        when {
            ratio <= 1.5 -> {
                dialogHeight = (DeviceConfig.Height * 0.5f).toInt()
            }
            else -> {
                dialogHeight = (DeviceConfig.Height * 0.75f).toInt()
            }
        }
        dialogWidth = LayoutHelper.widthProportional(requireContext(), R.drawable.bg_language_chooser_dialog,
            dialogHeight
        )
        val headerImgHeight = (dialogHeight * 0.15f).toInt()
        val headerImgWidth = LayoutHelper.widthProportional(requireContext(),
            R.drawable.lang_title_bg, headerImgHeight
        )
        val panelPadding = (dialogHeight * 0.015f).toInt()
        val recyclerItemHeight = (dialogHeight * 0.14f).toInt()
        val recyclerWidth: Int = if (DisplayHelper.isTablet()) {
            (dialogWidth * 0.91f).toInt()
        } else {
            (dialogWidth * 0.91f).toInt()
        }
        // This is one row plus 2% spacing, times 4.5, so the grid is four and a half rows tall; a
        // row height of 113 gives (113 + 2.26) * 4.5 = 518.
        val recyclerHeight = ((recyclerItemHeight + (recyclerItemHeight * 0.02f)) * 4.5).toInt()
        val recyclerTopMargin = (dialogHeight * 0.03f).toInt()
        val doneBtnHeight = (dialogHeight * 0.1f).toInt()
        val doneBtnWidth = LayoutHelper.widthProportional(requireContext(),
            R.drawable.selector_kids_btn, doneBtnHeight
        )
        // Centres the close button vertically on the panel's top edge: (Height - dialogHeight) / 2
        // is that edge, and the icon is raised by half its size. Height 1080, dialogHeight 810 and
        // iconSize 100 give 85.
        val closeBtnTopMargin = (DeviceConfig.Height - dialogHeight - LayoutHelper.iconSize()) / 2
        // This is the right edge of a horizontally centred panel minus 1.85 * iconSize. For
        // example, Width 1920, dialogWidth 1000 and iconSize 100 give 1275.
        val closeBtnLeftMargin =
            ((DeviceConfig.Width - dialogWidth) / 2 + dialogWidth - LayoutHelper.iconSize() * 1.85).toInt()
        val doneBtnBottomMargin = (dialogHeight * 0.07f).toInt()

        // Any type other than APP_LANGUAGE gets the subtitle-language header.
        requireView().findViewById<CustomTextView>(R.id.lang_header_txt)?.text =
            getString(if (type == APP_LANGUAGE) R.string.select_language else R.string.select_subtitle_languages)
        requireView().findViewById<CustomTextView>(R.id.lang_header_txt)
            ?.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, headerImgHeight * 0.4f)

        val doneBtn = requireView().findViewById<CustomButtonView>(R.id.done_btn)
        doneBtn?.setAttributes(
            context, doneBtnWidth, doneBtnHeight, this, ResourceManager.helper
                .getString(context, R.string.ok, ""), R.array.btn_primary_states, doneBtnHeight * 0.35f
        )

        // This single instance is attached to the grid below and read later by updateLanguage for
        // mSelectedItemPos.
        mAdapter = LanguageAdapter(recyclerItemHeight)

        // Change animations are switched off, so the notifyItemChanged calls made by a tap redraw
        // rows without a cross-fade.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler)
        (recyclerView?.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        val ctx = context

        if (ctx != null) {
            requireView().findViewById<RecyclerView>(R.id.recycler)
                ?.addItemDecoration(ItemSpacingDecoration(0, (dialogWidth * 0.00175).toInt()))
            // Four columns, so the rows of languageSettings fill the grid left to right, then
            // downwards.
            requireView().findViewById<RecyclerView>(R.id.recycler)?.layoutManager =
                GridLayoutManager(ctx, 4)
            requireView().findViewById<RecyclerView>(R.id.recycler)?.adapter = mAdapter
        }

        // The LayoutHelper calls below apply the computed sizes to each child, with the panel
        // taking the full dialog size.
        LayoutHelper.initParams(
            requireView().findViewById<RelativeLayout>(R.id.lang_panel_lyt), dialogWidth,
            dialogHeight, 0, (panelPadding * 0.5f).toInt(), 0, 0
        )

        LayoutHelper.initParams(
            requireView().findViewById<CustomTextView>(R.id.lang_header_txt), 0, 0,
            (headerImgWidth * 0.15f).toInt(), 0, (headerImgWidth * 0.15f).toInt(), panelPadding
        )
        LayoutHelper.initParams(
            requireView().findViewById<RecyclerView>(R.id.recycler), recyclerWidth, recyclerHeight,
            0, recyclerTopMargin, 0, 0
        )
        LayoutHelper.initParams(
            requireView().findViewById<ImageView>(R.id.lang_header_img), headerImgWidth,
            headerImgHeight, 0, panelPadding, 0, 0
        )
        LayoutHelper.initParams(
            requireView().findViewById<CustomButtonView>(R.id.done_btn), doneBtnWidth, doneBtnHeight,
            panelPadding, 0, 0, doneBtnBottomMargin
        )
        LayoutHelper.setRelativeLayoutParams(
            requireView().findViewById<ImageButton>(R.id.id_close_btn), LayoutHelper.iconSize(), LayoutHelper.iconSize(),
            closeBtnLeftMargin, closeBtnTopMargin, 0, 0, 0, 0, 0, 0
        )

        // The close button skips updateLanguage and the callback, so nothing is applied or
        // reported.
        requireView().findViewById<ImageButton>(R.id.id_close_btn).setOnClickListener { dismiss() }
    }

    /**
     * Applies the adapter's selected row. It returns early with no change when nothing is
     * selected, the activity is finishing or gone, or the row has no matching language id.
     */
    private fun updateLanguage() {
        val selectedLanguage = if (mAdapter != null) mAdapter!!.mSelectedItemPos else -1
        if (selectedLanguage == -1) return
        if ((activity == null) || requireActivity().isFinishing || requireActivity().isDestroyed) return

        when (type) {
            APP_LANGUAGE -> {
                if (LanguageVO.getInstance().languageIdsList == null) return

                // In this branch the row index is used directly as an index into languageIdsList
                // and LocalizationCode; getOrNull turns an out-of-range row into an early return.
                val langId = LanguageVO.getInstance().languageIdsList.getOrNull(
                    selectedLanguage
                )

                if (langId == null) return

                AnalyticsTracker.getInstance()
                    .setEventName("AppLanguage")
                    .setId(langId)
                    .setVariant("Parent Section")
                    .startTracking()

                ActiveUserType.setLocaleLanguage(LanguageVO.getInstance().LocalizationCode[selectedLanguage])
                // Reloads the activity's locale from the code just stored in ActiveUserType.
                LocaleHelper.refreshLocale(
                    requireActivity(),
                    ActiveUserType.getLocaleLanguage()
                )
            }
            VIDEO_LANGUAGE -> {
                // Rows follow languageSettings, while languageIdsList lines up with
                // languageSettingNames, so the row's label is looked up in languageSettingNames to
                // find the id. For example, if row 3 holds the name at index 5 there, the id comes
                // from languageIdsList[5].
                val index = LanguageVO.languageSettingNames.indexOf(
                    LanguageVO.languageSettings[selectedLanguage]
                )
                // A row whose label is not in languageSettingNames ends here with no change.
                if (index == -1) return

                if (LanguageVO.getInstance().languageIdsList == null) return

                val languageId = LanguageVO.getInstance().languageIdsList.getOrNull(
                    index
                )

                if (languageId == null) return

                AnalyticsTracker.getInstance()
                    .setEventName("VideoLanguage")
                    .setId(languageId)
                    .setVariant("Parent Section")
                    .startTracking()
                // The ticked rows are stored as string indices into languageSettings, as written
                // by the adapter's click handler.
                val langList =
                    PreferenceData.getInstance().getStringSet("choosed_video_lag", HashSet())

                // With no video language set yet, the first ticked row in the set's iteration
                // order becomes the active one, mapped to its id by the same name lookup as above.
                if (ActiveUserType.getLanguage() == null) {
                    ActiveUserType.setLanguage(
                        LanguageVO.getInstance()
                            .languageIdsList[LanguageVO.languageSettingNames.indexOf(
                                LanguageVO.languageSettings[langList.first().toInt()]
                            )]
                    )
                } else {
                    // Maps the active language id back to its grid row: id index, then name, then
                    // index in languageSettings, giving -1 when any step misses.
                    val langIdPos = LanguageVO.getInstance()
                        .languageIdsList.indexOf(ActiveUserType.getLanguage())
                    val langPos = LanguageVO.languageSettingNames.getOrNull(langIdPos)
                        ?.let { LanguageVO.languageSettings.indexOf(it) } ?: -1
                    // If the active language's row is no longer ticked, it is replaced by the
                    // first ticked row, so the active video language stays among the ticked ones;
                    // an empty set leaves it unchanged.
                    if (langList.size > 0 && !langList.contains(langPos.toString())) {
                        ActiveUserType.setLanguage(
                            LanguageVO.getInstance().languageIdsList[LanguageVO.languageSettingNames.indexOf(
                                LanguageVO.languageSettings[langList.first().toInt()]
                            )]
                        )
                    }
                }
                Logger.log(
                    TAG, "Choosed video lsng "
                            + PreferenceData.getInstance()
                        .getStringSet("choosed_video_lag", HashSet())
                )
            }
        }
    }

    /**
     * Grid adapter over languageSettings. It is inner so it can read the dialog's type and
     * context. Each item's flag mirrors membership in the "choosed_video_lag" set, while
     * mSelectedItemPos is the row that updateLanguage applies.
     */
    private inner class LanguageAdapter(private val itemHeight: Int) :
        RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

        private val items: MutableList<LangObj> = ArrayList()
        /**
         * Starts at the current language's row and moves to each tapped row; it is -1 only when
         * the app locale is missing from LocalizationCode.
         */
        var mSelectedItemPos: Int = 0

        init {
            val langList =
                PreferenceData.getInstance().getStringSet("choosed_video_lag", HashSet())
            // Only while the key is absent, the set is seeded with every index of
            // languageSettingNames and saved, which ticks each grid row with the same index; later
            // openings reuse the stored set.
            if (!PreferenceData.getInstance().IsKeyContains("choosed_video_lag")) {
                if (LanguageVO.languageSettingNames != null) {
                    for ((counter, values) in LanguageVO.languageSettingNames.withIndex()) {
                        langList.add(counter.toString().trim())
                    }
                }
                PreferenceData.getInstance().setStringSet(
                    "choosed_video_lag",
                    langList
                )
            }

            if (LanguageVO.languageSettings != null) {

                for ((counter, value) in LanguageVO.languageSettings.withIndex()) {
                    // languageSettingsFlags is indexed in step with languageSettings.
                    val flagResId: Int =
                        LanguageVO.languageSettingsFlags[counter]

                    // A row starts ticked when its index string is in the stored set.
                    items.add(
                        LangObj(
                            value, flagResId,
                            langList.contains(counter.toString())
                        )
                    )
                }
            }

            // For APP_LANGUAGE the selection is the locale's index in LocalizationCode; for video,
            // the active id is traced through languageSettingNames to its languageSettings row,
            // falling back to row 0.
            mSelectedItemPos = if (type == APP_LANGUAGE) LanguageVO.getInstance().LocalizationCode.indexOf(
                ActiveUserType.getLocaleLanguage()
            ) else {
                val userLangId = LanguageVO.getInstance()
                    .languageIdsList.indexOf(ActiveUserType.getLanguage())
                if (userLangId >= 0) {
                    val langName = LanguageVO.languageSettingNames.getOrNull(userLangId)
                    if (langName != null) LanguageVO.languageSettings.indexOf(langName) else 0
                } else 0
            }
        }

        /**
         * Builds each row in code. Children are added in a fixed order (background, flag, tick,
         * name), because LanguageViewHolder reads them back by index 0 to 3.
         */
        @SuppressLint("ResourceType")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
            // Root item view
            val container = RelativeLayout(context)
            container.isFocusable = true
            container.isClickable = true
            container.layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Background view
            val bgView = View(container.context)
            // Duplicating the parent state lets the children follow the row's selected state,
            // which onBindViewHolder sets.
            bgView.isDuplicateParentStateEnabled = true
            bgView.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            container.addView(bgView)
            // Flag icon view
            val flagIcon = ImageView(container.context)
            // The literal ids give the name view's RelativeLayout rules something to anchor to,
            // which is why ResourceType is suppressed.
            flagIcon.id = 111
            flagIcon.isDuplicateParentStateEnabled = true
            val lp_1 = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp_1.addRule(RelativeLayout.ALIGN_PARENT_START)
            lp_1.addRule(RelativeLayout.CENTER_VERTICAL)
            flagIcon.layoutParams = lp_1
            flagIcon.adjustViewBounds = true
            container.addView(flagIcon)
            // Tick mark icon
            val tickIcon = ImageView(container.context)
            tickIcon.id = 222
            tickIcon.isDuplicateParentStateEnabled = true
            tickIcon.setImageResource(R.drawable.tick_mark_video_lang)
            val lp_2 = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp_2.addRule(RelativeLayout.ALIGN_PARENT_END)
            lp_2.addRule(RelativeLayout.CENTER_VERTICAL)
            tickIcon.layoutParams = lp_2
            tickIcon.adjustViewBounds = true
            container.addView(tickIcon)
            // Language name view
            val appCompatTextView = CustomTextView(container.context)
            appCompatTextView.maxLines = 2
            appCompatTextView.gravity = Gravity.CENTER_VERTICAL
            appCompatTextView.isDuplicateParentStateEnabled = true
            val lp_3 = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            lp_3.addRule(RelativeLayout.CENTER_VERTICAL)
            // These two rules place the name between the flag at the start and the tick at the
            // end.
            lp_3.addRule(RelativeLayout.END_OF, 111)
            lp_3.addRule(RelativeLayout.START_OF, 222)
            appCompatTextView.layoutParams = lp_3
            container.addView(appCompatTextView)

            return LanguageViewHolder(container)
        }

        override fun onBindViewHolder(holder: LanguageViewHolder, @SuppressLint("RecyclerView") position: Int) {
            val langObj = items[position]
            if (holder.langName != null) holder.langName.text = langObj.langName
            if (holder.flagIcon != null) holder.flagIcon.setImageResource(langObj.flagResId)
            // The selected state follows the tick flag, not mSelectedItemPos.
            holder.itemView.isSelected = items[position].flag
            ViewVisibilityUtils.showInvisibleView(holder.tickIcon, items[position].flag)
            val ctx = context
            if (ctx != null && holder.langName != null) {
                // Every row uses the acme font; rows showing flag_saudi or flag_qatar get the bold
                // style.
                holder.langName.setTypeface(
                    ResourcesCompat.getFont(ctx, R.font.acme),
                    if ((langObj.flagResId == R.drawable.flag_saudi)
                        || (langObj.flagResId == R.drawable.flag_qatar)
                    ) Typeface.BOLD else Typeface.NORMAL
                )
            }

            // The captured position stays valid because items is filled once in init and never
            // reordered.
            holder.itemView.setOnClickListener { v: View? ->
                SoundManager.playSound(R.raw.s_button_click);
                val langList = PreferenceData.getInstance().getStringSet(
                    "choosed_video_lag",
                    HashSet()
                )
                // Keeps at least one row ticked: tapping the only ticked row changes neither the
                // set nor the selection. For example, with the set {"2"}, a tap on row 2 is
                // ignored.
                if (langList.size == 1 && items[position].flag) {
                    return@setOnClickListener
                }
                val _items = items[position]
                // Toggles the row in both the stored set and the item, writing the set back after
                // each change.
                if (items[position].flag) {
                    langList.remove(position.toString())
                    PreferenceData.getInstance().setStringSet(
                        "choosed_video_lag",
                        langList
                    )
                    _items.flag = false
                } else {
                    langList.add(position.toString())
                    PreferenceData.getInstance().setStringSet(
                        "choosed_video_lag",
                        langList
                    )
                    _items.flag = true
                }

                // The tapped row becomes the selection whether the tap ticked or unticked it.
                val previousItemPos = mSelectedItemPos
                mSelectedItemPos = position

                // Both the new and the previous row are rebound; the previous one is skipped when
                // it is -1, as with an unmatched app locale.
                notifyItemChanged(position)
                if (previousItemPos != -1) {
                    notifyItemChanged(previousItemPos)
                }
            }
        }

        /**
         * Compares against mSelectedItemPos only, not against the tick flag.
         */
        fun isItemSelected(position: Int): Boolean {
            return mSelectedItemPos == position
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Reads the four children in the order set by onCreateViewHolder and sizes them from
         * itemHeight. For example, itemHeight 113 gives margin 13, flag height 62, tick height 56
         * and text size about 26 px.
         */
        inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val bgView: View?
            val flagIcon: ImageView?
            val tickIcon: ImageView?
            val langName: CustomTextView?

            init {
                // These casts throw if the child order in onCreateViewHolder changes.
                val viewGroup = itemView as RelativeLayout
                bgView = viewGroup.getChildAt(0)
                flagIcon = viewGroup.getChildAt(1) as ImageView
                tickIcon = viewGroup.getChildAt(2) as ImageView
                langName = viewGroup.getChildAt(3) as CustomTextView

                val margin = (itemHeight * 0.12f).toInt()

                val flagIconHeight = (itemHeight * 0.55f).toInt()
                val flagIconWidth = LayoutHelper.widthProportional(
                    context,
                    R.drawable.flag_default, flagIconHeight
                )

                val tickMarkHeight = (itemHeight * 0.5f).toInt()
                val tickMarkWidth = LayoutHelper.widthProportional(
                    context,
                    R.drawable.tick_mark_video_lang, tickMarkHeight
                )

                // Set properties
                if (langName != null) {
                    langName.setTextColor(Color.WHITE)
                    langName.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.23f)
                }
                if (bgView != null) {
                    bgView.background = ShapeDrawables.factory.createStateList(
                        Color.TRANSPARENT,
                        ResourceManager.helper.getColor(context, R.color.tranferntColor),
                        ResourceManager.helper.getColor(context, R.color.tranferntColor),
                        null,
                        Color.TRANSPARENT,
                        Color.TRANSPARENT,
                        itemHeight * 0.4f,
                        ShapeDrawables.ShapeFactory.CornerType.ALL
                    )
                }

                // Item view
                LayoutHelper.initParams(
                    itemView,
                    0,
                    itemHeight,
                    0,
                    (DeviceConfig.Height * 0.025).toInt(),
                    0,
                    (DeviceConfig.Height * 0.025).toInt()
                )

                LayoutHelper.initParams(
                    bgView,
                    0,
                    0,
                    0,
                    margin,
                    0,
                    margin
                )
                LayoutHelper.initParams(
                    flagIcon,
                    flagIconWidth,
                    flagIconHeight,
                    margin,
                    0,
                    margin,
                    0
                )
                LayoutHelper.initParams(
                    tickIcon,
                    tickMarkWidth,
                    tickMarkHeight,
                    margin,
                    0,
                    margin,
                    0
                )
            }
        }
    }

    /**
     * One grid row: its label, its flag drawable and whether its index is in the stored
     * video-language set.
     */
    private data class LangObj(val langName: String, val flagResId: Int, var flag: Boolean = false)

    companion object {
        const val TAG = "LanguageChooserDialog"
        const val APP_LANGUAGE = 0
        const val VIDEO_LANGUAGE = 1
        const val LANGUAGE_TYPE = "lang_type"

        /**
         * Stores the type under LANGUAGE_TYPE; a dialog created without it falls back to
         * APP_LANGUAGE in init.
         */
        fun getInstance(type: Int): LanguageChooserDialog {
            val fragment = LanguageChooserDialog()
            val bundle = Bundle(1)
            bundle.putInt(LANGUAGE_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
