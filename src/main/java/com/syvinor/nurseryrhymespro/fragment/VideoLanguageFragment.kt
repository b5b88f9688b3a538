/*
 * Shows a grid of languages, each with a flag and a tick, where the user picks either the app's
 * display locale or the languages used for videos. getInstance packs the names, ids and mode flag
 * into the arguments; onViewCreated calls init, which unpacks them, sizes the rows from the screen
 * and attaches LanguageAdapter to the RecyclerView. The adapter and the fragment share one set of
 * ticked positions, which is read from and written back to preferences under "choosed_video_lag",
 * and they also share mSelectedItemPos. A click toggles a tick and, if the item stays ticked,
 * calls onItemClick, which makes that entry the active video language or locale.
 */
package com.syvinor.nurseryrhymespro.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.RecommendedVideo
import decoration.ItemSpacingDecoration
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import app.layout.LocaleHelper
import listener.ItemClickListener
import app.resources.ViewIds
import state.AppState
import app.ui.ResourceManager
import app.ui.ShapeDrawables
import app.ui.ShapeDrawables.ShapeFactory.CornerType

class VideoLanguageFragment : BaseFragment2(), ItemClickListener<String> {

    companion object {

        const val TAG = "VideoLanguageFragment"

        /**
         * tArray and idArray are read back by position, so both lists must have the same order and
         * length. isVideoLanguage chooses between video-language mode and app-locale mode.
         */
        fun getInstance(
            tArray: ArrayList<String>,
            idArray: ArrayList<String>,
            isVideoLanguage: Boolean = false
        ): VideoLanguageFragment {
            val fragment = VideoLanguageFragment()
            val bundle = Bundle()

            bundle.putBoolean("Is_video_language", isVideoLanguage)
            bundle.putStringArrayList("languageScreen", tArray)
            bundle.putStringArrayList("languageIdScreen", idArray)
            fragment.arguments = bundle

            return fragment
        }
    }

    private var mAdapter: LanguageAdapter? = null

    /**
     * Set in onCreate to 70% of the indicator drawable's height, for example 28 for a 40 px
     * indicator; a missing drawable gives 0. The item holders use it as their corner radius.
     */
    private var mCornerRadius = 0
    /**
     * Shared with the adapter: init sets it from the current locale or video language, and each
     * click overwrites it with the clicked position. indexOf gives -1 when nothing matches.
     */
    private var mSelectedItemPos: Int = 0
    private var panelWidth = 0
    /**
     * Recomputed in init before the adapter is created. Every holder sizes itself as fractions of
     * this value, so it must be set before any holder is built.
     */
    private var mItemRowHeight = 30

    private var languageNames = arrayListOf<String>()
    private var ids = arrayListOf<String>()


    /**
     * Read in init and onItemClick to pick between video-language mode and app-locale mode. It is
     * refreshed from the arguments only when the names list is present.
     */
    var isVideoLanguage: Boolean? = false

    /**
     * Returns the view layout
     */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_language, container, false)
    }

    /**
     * Initialize variable only
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val indicator = ResourceManager.helper.getDrawable(context, R.drawable.indicator_menu)
        val indicatorHeight: Int = (indicator?.intrinsicHeight ?: 0)

        // Computed here rather than in init because only a context is needed; init runs later,
        // from onViewCreated.
        mCornerRadius = (indicatorHeight * 0.70f).toInt()

    }

    /**
     * Initialize the view
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    private fun init() {

        // Without an activity, no adapter or layout manager is set, and the grid stays empty.
        if (activity == null)
            return

        if (arguments != null) {
            // The names, ids and mode are replaced only when the names key is present. Otherwise
            // the empty lists and the current mode stay in place, and the grid shows no items.
            if(requireArguments().containsKey("languageScreen")) {
                languageNames = requireArguments().getStringArrayList("languageScreen") ?: languageNames
                ids = requireArguments().getStringArrayList("languageIdScreen") ?: ids
                isVideoLanguage = requireArguments().getBoolean("Is_video_language")
            }
        }

        val localeLanguage = ActiveUserType.getLocaleLanguage()
        // The default selection is the index of the current locale in LanguageVO's code list.
        // Video mode replaces it with the index of the active language in ids.
        mSelectedItemPos = LanguageVO.getInstance().LocalizationCode.indexOf(localeLanguage)

        if (isVideoLanguage == true) {
            val viewHeader = activity?.findViewById<CustomTextView>(ViewIds.header_title)
            viewHeader?.text = getString(R.string.sel_video_language)
            mSelectedItemPos = ids.indexOf(ActiveUserType.getLanguage())
        }

        // Grid height is 90% of the space below the header. For example, a screen height of 1000
        // and a header of 100 give 810.
        val height: Int =
            ((DeviceConfig.Height - LayoutHelper.headerHeight()) * 0.9f).toInt()
        // Tablets use 80% of the screen width and phones 97%. For example, a width of 1200 gives
        // 960 or 1164.
        panelWidth = if (DisplayHelper.isTablet()) {
            (DeviceConfig.Width.toFloat() * 0.8f).toInt()
        } else {
            (DeviceConfig.Width.toFloat() * 0.97f).toInt()
        }

        // Twelve or more names set one row per two names; fewer set a floor of six rows. For
        // example, with a height of 900, eight names give 4, so 6 rows and a row height of 150.
        // Fourteen names give 7, so 7 rows and a row height of 128.
        val lastRowCount: Int = languageNames.size / 2
        val rows: Int = if (lastRowCount >= 6) (languageNames.size + 1) / 2 else 6
        mItemRowHeight = (height.toFloat() / rows).toInt()
        // On a phone the list is held to 65% of the screen height, for example 650 of 1000. On a
        // tablet 0 is passed instead.
        val panelHeight =
            if (DisplayHelper.isTablet())
                0
            else
                (DeviceConfig.Height * 0.65f).toInt()
        LayoutHelper.initParams(
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView),
            panelWidth,
            panelHeight
        )

        // The set holds adapter positions as strings, not language ids. It starts empty when
        // nothing has been stored, and the adapter mutates this same instance.
        val selectedLang =
            PreferenceData.getInstance().getStringSet("choosed_video_lag", HashSet())

        mAdapter = activity?.let {
            LanguageAdapter(it, languageNames, ids, selectedLang!!, this)
        }

        // The spacing value is 3% of the panel width, for example 34 for a panel width of 1164.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
            ?.addItemDecoration(
                ItemSpacingDecoration(
                    0,
                    (panelWidth * 0.03f).toInt()
                )
            )

        // Tablets lay the items out in 2 columns and phones in 3.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
            ?.layoutManager = GridLayoutManager(
            activity,
            if (DisplayHelper.isTablet()) 2 else 3
        )
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = mAdapter
    }

    /**
     * Callback handle when language is choose
     *
     * @param position the position of the clicked item
     * @param item the model object of the data
     */
    override fun onItemClick(group: Int, position: Int, item: String) {

        SoundService.playSound(activity, R.raw.click)

        // In video mode the chosen id becomes the active language. The recommended-video data is
        // then cleared and re-merged so it matches the new language, and the category selection is
        // set to 1.
        if (isVideoLanguage == true) {
            ActiveUserType.setLanguage(ids.get(position))
            RecommendedVideo.clearGlobalViewData()
            RecommendedVideo.mergeGlobalAndLocalRank()
            AppState.catSelectPos = 1
        } else {
            // The position is used to index LanguageVO's code list directly, so the names given to
            // this fragment must follow that list's order.
            ActiveUserType.setLocaleLanguage(
                LanguageVO.getInstance().LocalizationCode[position]
            )
            LocaleHelper.refreshLocale(activity, ActiveUserType.getLocaleLanguage())

            // The header text is reloaded after the locale refresh, so it appears in the newly
            // chosen language.
            val viewHeader = activity?.findViewById<CustomTextView>(ViewIds.header_title)
            viewHeader?.text = getString(R.string.sel_appcontent_language)
        }
    }

    /**
     * class LanguageAdapter
     *
     * @param context The Current Context
     */

    inner class LanguageAdapter(
        val context: Context,
        val l: ArrayList<String>,
        val ids: ArrayList<String>,
        var selectedLang: MutableSet<String>,
        val callback: ItemClickListener<String>
    ) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

        /**
         * getItemViewType returns only TYPE_DEF_ALL, and the holder's background choice keys on
         * these values.
         */
        private val TYPE_DEF_TOP = 100
        private val TYPE_DEF_MIDDLE = 101
        private val TYPE_DEF_BOTTOM = 102
        private val TYPE_DEF_SINGLE = 103
        private val TYPE_DEF_ALL = 104
        /**
         * Positions of the codes "ta" and "hi" in LanguageVO's list. When a code is absent,
         * indexOf gives -1, no row matches it and no row is drawn in bold.
         */
        private val mTamilPos: Int
        private val mHindiPos: Int

        val mInflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater

        init {
            mTamilPos =
                LanguageVO.getInstance().LocalizationCode.indexOf("ta")
            mHindiPos =
                LanguageVO.getInstance().LocalizationCode.indexOf("hi")
        }

        override fun onBindViewHolder(
            holder: LanguageViewHolder,
            position: Int
        ) {
            val languageText = l.get(position)
            val drawableId: Int =
                LanguageVO.getInstance().getLangFlag(context, ids.get(position), "oval")

            holder.itemView.findViewById<CustomTextView>(ViewIds.txt)?.text = languageText
            holder.itemView.findViewById<ImageView>(ViewIds.flag)?.setImageResource(drawableId)

            // The font is the same for every row. Only the rows at the two positions held in
            // mTamilPos and mHindiPos are drawn bold.
            holder.itemView.findViewById<CustomTextView>(ViewIds.txt)?.setTypeface(
                ResourcesCompat.getFont(
                    context, R.font.baloo_2_medium
                ),
                if (position == mTamilPos || position == mHindiPos) Typeface.BOLD else Typeface.NORMAL
            )


            // Ticked rows get plain white text. Other rows get a color state list built from
            // color_99ffffff and white, so their color can change with the view's state.
            if (selectedLang!!.contains(position.toString())) {
                holder.itemView.findViewById<CustomTextView>(ViewIds.txt)?.setTextColor(
                    ResourceManager.helper.getColor(
                        context,
                        R.color.white
                    )
                )
            } else {
                val textColorState = ShapeDrawables.factory
                    .createColorStateList(
                        context,
                        R.color.color_99ffffff,
                        R.color.white,
                        R.color.white,
                        null
                    )
                holder.itemView.findViewById<CustomTextView>(ViewIds.txt)
                    ?.setTextColor(textColorState)
            }

            val showState = selectedLang.contains(position.toString())
            ViewVisibilityUtils.showInvisibleView(
                holder.itemView.findViewById<ImageView>(ViewIds.tick),
                showState
            )

            // Marking the row selected lets the state-list background and the text colors show the
            // ticked look.
            holder.itemView.setSelected(showState)

            holder.itemView.setOnClickListener {

                // adapterPosition can be NO_POSITION while the list is being rebuilt. The check
                // before the callback therefore also tests for it.
                mSelectedItemPos = holder.adapterPosition
                // The last remaining selected language cannot be deselected
                if (selectedLang!!.contains(mSelectedItemPos.toString())) {
                    // When only one position is ticked, clicking it changes nothing, so at least
                    // one language always stays selected. With ticks {0, 3}, clicking 3 leaves {0}
                    // and saves it.
                    if (selectedLang.size != 1) {
                        selectedLang.remove(mSelectedItemPos.toString())
                        PreferenceData.getInstance().setStringSet(
                            "choosed_video_lag",
                            selectedLang
                        )
                    }
                } else {
                    selectedLang.add(mSelectedItemPos.toString().trim())
                    PreferenceData.getInstance().setStringSet(
                        "choosed_video_lag",
                        selectedLang
                    )
                }
                // Every row is rebound so that the ticks, colors and selected states all reflect
                // the updated set.
                notifyDataSetChanged()
                // Only a language that is ticked after the click becomes the active one.
                if (mSelectedItemPos != RecyclerView.NO_POSITION && selectedLang.contains(mSelectedItemPos.toString())) {
                    // Clicks that untick a row, or that are refused because only one row is
                    // ticked, make no callback. A refused click still reaches this check, so
                    // onItemClick runs again for the row that stays ticked.
                    callback.onItemClick(0, mSelectedItemPos, l.get(mSelectedItemPos))
                }

            }

        }


        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): LanguageViewHolder {
            val view: View = mInflater.inflate(R.layout.lay_language_list_item, parent, false)
            // The view type is passed into the holder, where it picks the row's background shape.
            return LanguageViewHolder(viewType, view)
        }

        override fun getItemCount(): Int {
            return l.size
        }

        /**
         * The same type is returned for every position, so every holder is built with a background
         * that rounds all corners by mCornerRadius.
         */
        override fun getItemViewType(position: Int): Int {
            return TYPE_DEF_ALL
        }

        inner class LanguageViewHolder(viewType: Int, itemView: View) :
            RecyclerView.ViewHolder(itemView) {


            /**
             * Sizes are fractions of mItemRowHeight. For a row height of 150, the item is 135
             * high, the flag gets 120, the tick 75 and the padding 15. Phones also pass values of
             * 1.75% and 1% of the screen height.
             */
            init {
                if (DisplayHelper.isTablet())
                    LayoutHelper.initParams(
                        itemView,
                        0,
                        (mItemRowHeight * 0.9f).toInt()
                    )
                else
                    LayoutHelper.initParams(
                        itemView,
                        0,
                        (mItemRowHeight * 0.9f).toInt(),
                        0, (DeviceConfig.Height * 0.0175).toInt(),
                        0, (DeviceConfig.Height * 0.01).toInt()
                    )

                LayoutHelper.initParams(
                    itemView.findViewById<ImageView>(ViewIds.flag),
                    (mItemRowHeight * 0.8f).toInt()
                )

                LayoutHelper.initParams(
                    itemView.findViewById<ImageView>(ViewIds.tick),
                    (mItemRowHeight * 0.5f).toInt()
                )

                LayoutHelper.padding(itemView, (mItemRowHeight * 0.1f).toInt())
                LayoutHelper.padding(
                    itemView.findViewById<CustomTextView>(ViewIds.txt),
                    (mItemRowHeight * 0.2f).toInt(),
                    0,
                    (mItemRowHeight * 0.3f).toInt(),
                    0
                )


                // Text size is in pixels: 32% of the row height when DeviceRatio is below 1.5,
                // otherwise 30%. For a row height of 150 that gives 48 or 45.
                itemView.findViewById<CustomTextView>(ViewIds.txt)?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    mItemRowHeight * (if (DeviceConfig.DeviceRatio < 1.5) 0.32f else 0.30f)
                )


                val bg: StateListDrawable
                val defaultColor = ResourceManager.helper.getColor(
                    context,
                    R.color.color_d8dede
                )
                // Each branch builds a state list from TRANSPARENT and color_d8dede. The branches
                // differ only in which corners are rounded and whether the radius is mCornerRadius
                // or 0.
                if (viewType == TYPE_DEF_SINGLE) {
                    bg = ShapeDrawables.factory
                        .createStateList(
                            Color.TRANSPARENT,
                            defaultColor,
                            defaultColor,
                            null,
                            0,
                            0,
                            mCornerRadius.toFloat(),
                            CornerType.NONE
                        )
                } else if (viewType == TYPE_DEF_TOP) {
                    bg = ShapeDrawables.factory
                        .createStateList(
                            Color.TRANSPARENT,
                            defaultColor,
                            defaultColor,
                            null,
                            0,
                            0,
                            mCornerRadius.toFloat(),
                            CornerType.TOP
                        )
                } else if (viewType == TYPE_DEF_BOTTOM) {
                    bg = ShapeDrawables.factory
                        .createStateList(
                            Color.TRANSPARENT,
                            defaultColor,
                            defaultColor,
                            null,
                            0,
                            0,
                            mCornerRadius.toFloat(),
                            CornerType.BOTTOM
                        )
                } else if (viewType != TYPE_DEF_ALL) {
                    bg = ShapeDrawables.factory
                        .createStateList(
                            Color.TRANSPARENT,
                            defaultColor,
                            defaultColor,
                            null,
                            0,
                            0,
                            0f,
                            CornerType.NONE
                        )
                } else {
                    bg = ShapeDrawables.factory
                        .createStateList(
                            Color.TRANSPARENT,
                            defaultColor,
                            defaultColor,
                            null,
                            0,
                            0,
                            mCornerRadius.toFloat(),
                            CornerType.ALL
                        )
                }
                itemView.background = bg

            }
        }
    }

}
