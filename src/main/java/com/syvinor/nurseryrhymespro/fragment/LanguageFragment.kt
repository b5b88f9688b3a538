/*
 * Shows a two-column grid of languages and applies the tapped one either as the video content
 * language or as the app's display locale. getInstance packs the list and a mode flag into the
 * arguments. onCreate derives a corner radius, onCreateView inflates the recycler layout, and
 * onViewCreated runs init, which reads the arguments, finds the current selection, sizes rows from
 * the screen and wires up the grid. The inner adapter highlights the selected row and, when
 * another row is tapped, moves the selection, redraws every row and calls back onItemClick.
 * mSelectedItemPos, mItemRowHeight and mCornerRadius are fragment state read by the adapter and
 * its holders, so they must be set before holders are created.
 */
package com.syvinor.nurseryrhymespro.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layout.LayoutHelper
import app.layout.LocaleHelper
import app.resources.ViewIds
import app.ui.ResourceManager
import app.ui.ShapeDrawables
import app.ui.ShapeDrawables.ShapeFactory
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.service.SoundService
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import state.AppState
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import listener.ItemClickListener
import decoration.ItemDividerDecoration
import decoration.ItemSpacingDecoration
import com.syvinor.nurseryrhymespro.utility.RecommendedVideo

class LanguageFragment : BaseFragment2(), ItemClickListener<String> {

    /**
     * Index of the highlighted row, shared with the adapter. indexOf yields -1 when the current
     * language is not found, and then no row is highlighted.
     */
    private var mSelectedItemPos: Int = 0
    private lateinit var mAdapter: LanguageAdapter
    private var panelWidth: Int = 0
    /**
     * Row height in pixels. The default of 30 is replaced in init before any holder reads it in
     * its init block.
     */
    private var mItemRowHeight: Int = 30
    /**
     * Set in onCreate and used as the corner radius of row backgrounds; stays 0 if the list_bg
     * drawable is missing.
     */
    private var mCornerRadius: Int = 0
    private var l: ArrayList<String> = ArrayList()
    /**
     * Nullable because it is read with arguments?.getBoolean. The checks compare with == true, so
     * null behaves like false.
     */
    var isVideoLanguage: Boolean? = false

    companion object {

        const val TAG: String = "AppLanguageFragment"

        /**
         * These bundle keys must match the ones init reads. With the default false, a tap changes
         * the app locale.
         */
        fun getInstance(tArray: ArrayList<String>, isVideoLanguage: Boolean = false): LanguageFragment {
            val fragment: LanguageFragment = LanguageFragment()
            val bundle: Bundle = Bundle()
            bundle.putBoolean("Is_video_language", isVideoLanguage)
            bundle.putStringArrayList("languageScreen", tArray)
            fragment.setArguments(bundle)
            return fragment
        }


    }

    /**
     * Only position is used. It indexes the parallel lists in LanguageVO, so the displayed list
     * must be in the same order as those lists.
     */
    override fun onItemClick(type: Int, position: Int, language: String) {

        SoundService.playSound(activity, R.raw.click)

        // Video mode stores the content language, clears and then re-merges the recommended video
        // data, and sets catSelectPos to 1. Otherwise only the locale changes.
        if (isVideoLanguage == true) {

            ActiveUserType.setLanguage(LanguageVO.getInstance().languageIdsList.get(position))
            RecommendedVideo.clearGlobalViewData()
            RecommendedVideo.mergeGlobalAndLocalRank()
            AppState.catSelectPos = 1


        } else {
            // The locale code is stored first so that refreshLocale can read it back through
            // getLocaleLanguage.
            ActiveUserType.setLocaleLanguage(LanguageVO.getInstance().LocalizationCodeApp.get(position))
            LocaleHelper.refreshLocale(activity, ActiveUserType.getLocaleLanguage())
            // The header title is set after the locale refresh, so the text is fetched following
            // the change.
            activity?.findViewById<CustomTextView>(ViewIds.header_title)?.setText(getString(R.string.choose_language_header))

        }

    }





    /**
     * Returns early when there is no activity, leaving the grid without an adapter. When the
     * "languageScreen" key is absent, l stays empty and isVideoLanguage keeps its current value.
     */
    private fun init() {

        if (activity == null) {
            return
        }
        if (arguments != null && arguments!!.containsKey("languageScreen")) {
            arguments?.getStringArrayList("languageScreen")?.let { l = it }
            isVideoLanguage = arguments?.getBoolean("Is_video_language")
        }

        // The app locale decides the default selection. In video mode it is replaced by the
        // position of the content language in languageIdsList.
        mSelectedItemPos = LanguageVO.getInstance().LocalizationCodeApp.indexOf(ActiveUserType.getLocaleLanguage())

        if (isVideoLanguage == true) {
            activity?.findViewById<CustomTextView>(ViewIds.header_title)?.setText(getString(R.string.choose_video_language_header))
            mSelectedItemPos = LanguageVO.getInstance().languageIdsList.indexOf(ActiveUserType.getLanguage())
        }

        // Worked example for the row height: with Height 1000 and a header of 100, the usable
        // height is 810. A list of 20 gives 20/2 = 10, which is at least 6, so each row is 810/10
        // = 81. A list of 8 gives 4, so the divisor becomes 6 and each row is 135.
        val selectedItemHeight: Int = (((DeviceConfig.Height - LayoutHelper.headerHeight()) * 0.90f).toInt())
        // The grid gets 80% of the screen width, and the column spacing below is 3% of that. For
        // example, a width of 1000 gives 800 and a spacing of 24.
        panelWidth = (DeviceConfig.Width * 0.8f).toInt()

        // Row height is split over the two-column row count, with at least 6 rows
        mItemRowHeight = ((selectedItemHeight / (if (l.size/2 >= 6) (l.size + 1) / 2 else 6))).toInt()

        LayoutHelper.initParams(requireView().findViewById(ViewIds.recyclerView), panelWidth)
        // activity!! follows the null check at the top of init. The fragment is passed as the
        // callback, so taps reach onItemClick.
        mAdapter = LanguageAdapter(activity!!, l, this)

        activity?.let {

            requireView().findViewById<RecyclerView>(ViewIds.recyclerView)?.let {
                it.addItemDecoration(
                        ItemDividerDecoration(activity as Context,
                                ResourceManager.helper.getColor(activity as Context, R.color.divider),
                                1f
                        )
                )
            }
        }

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView)?.let {
            it.addItemDecoration(ItemSpacingDecoration(0, (panelWidth * 0.03f).toInt()))
        }

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView)?.let {
            // Two columns, matching the halving of the list size in the row height calculation.
            it.layoutManager = GridLayoutManager(activity, 2)
        }
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView)?.adapter = mAdapter

    }

    /**
     * Uses its own list parameter l, which hides the fragment field of the same name inside the
     * adapter.
     */
    inner class LanguageAdapter(val context: Context, val l: java.util.ArrayList<String>,
                                val callback: ItemClickListener<String>?) :
            RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {
        val mInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        /**
         * Positions of "ta" and "hi" in LocalizationCodeApp. Those rows get a bold typeface, and a
         * missing code gives -1, which matches no row.
         */
        private val mTamilPos: Int = LanguageVO.getInstance().LocalizationCodeApp.indexOf("ta")
        private val mHindiPos: Int = LanguageVO.getInstance().LocalizationCodeApp.indexOf("hi")
        /**
         * The view types are 100 to 104. getItemViewType returns TYPE_DEF_ALL for every row, so
         * initBg only ever takes its first branch.
         */
        private val TYPE_DEF_TOP: Int = 100
        private val TYPE_DEF_MIDDLE: Int = TYPE_DEF_TOP + 1
        private val TYPE_DEF_BOTTOM: Int = TYPE_DEF_TOP + 2
        private val TYPE_DEF_SINGLE: Int = TYPE_DEF_TOP + 3
        private val TYPE_DEF_ALL: Int = TYPE_DEF_TOP + 4

        /**
         * Text comes from the adapter's list, and the oval flag comes from languageIdsList at the
         * same position.
         */
        override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
            var language: String = l.get(position)

            var flagPath: Int = LanguageVO.getInstance().getLangFlag(context, LanguageVO.getInstance().languageIdsList.get(position), "oval")

            holder?.let {
                it.itemView.findViewById<CustomTextView>(ViewIds.txt)?.setText(language)
                it.itemView.findViewById<ImageView>(ViewIds.flag)?.setImageResource(flagPath)
                it.itemView.findViewById<CustomTextView>(ViewIds.txt)?.setTypeface(ResourcesCompat.getFont(context,
                        R.font.fredoka_one),
                        if (position == mTamilPos || position == mHindiPos) Typeface.BOLD else Typeface.NORMAL
                )
            }

            // The selected row has fixed white text. Other rows get a color state list built from
            // txt_normal and txt_white.
            if (position == mSelectedItemPos) {
                holder?.let { it.itemView.findViewById<CustomTextView>(ViewIds.txt)?.setTextColor(ResourceManager.helper.getColor(context, R.color.txt_white)) }
            } else {
                holder?.let {
                    it.itemView.findViewById<CustomTextView>(ViewIds.txt)?.setTextColor(
                            ShapeDrawables.factory.createColorStateList(
                                    context,
                                    R.color.txt_normal,
                                    R.color.txt_white, R.color.txt_white, null
                            )
                    )
                }
            }
            // The tick and isSelected both follow the selection. isSelected drives the state-list
            // background set in initBg.
            ViewVisibilityUtils.showInvisibleView(holder?.itemView?.findViewById<ImageView>(ViewIds.tick),
                    position == mSelectedItemPos)
            holder?.let { it.itemView.isSelected = position == mSelectedItemPos }
            holder?.let {
                // Tapping the selected row does nothing. Otherwise the new position is stored and
                // every row is rebound so the old highlight clears, then the callback gets the
                // position captured at bind time.
                it.itemView.setOnClickListener {
                    if (position == mSelectedItemPos) return@setOnClickListener
                    mSelectedItemPos = holder.adapterPosition
                    notifyDataSetChanged()
                    callback?.onItemClick(0, position, language)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
            // Inflated with the parent for layout params but not attached, as RecyclerView adds
            // the view itself.
            val view: View = mInflater.inflate(R.layout.inflate_language, parent, false)
            return LanguageViewHolder(viewType, view)
        }

        override fun getItemCount(): Int {
            return l.size
        }

        override fun getItemViewType(position: Int): Int {

            return TYPE_DEF_ALL
        }

        /**
         * Sizes each part as a fraction of mItemRowHeight. With a row of 81, the flag is 64, the
         * tick 40, the row padding 8 and the text padding 16 and 24. The text size is 25.92 px
         * when DeviceRatio is below 1.5, otherwise 24.3 px.
         */
        inner class LanguageViewHolder(viewType: Int, itemView: View) :
                RecyclerView.ViewHolder(itemView) {

            init {
                LayoutHelper.initParams(itemView, 0, mItemRowHeight)
                LayoutHelper.initParams(itemView.findViewById<ImageView>(ViewIds.flag), (mItemRowHeight * 0.8f).toInt())
                LayoutHelper.initParams(itemView.findViewById<ImageView>(ViewIds.tick), (mItemRowHeight * 0.5f).toInt())
                LayoutHelper.padding(itemView, (mItemRowHeight * 0.1f).toInt())
                LayoutHelper.padding(itemView.findViewById<CustomTextView>(ViewIds.txt), (mItemRowHeight * 0.2f).toInt(), 0, (mItemRowHeight * 0.3f).toInt(), 0)

                itemView.findViewById<CustomTextView>(ViewIds.txt)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mItemRowHeight * if (DeviceConfig.DeviceRatio < 1.5) 0.32f else 0.3f).toFloat())

                initBg(itemView, viewType)

            }

            /**
             * Builds a state list with a transparent default and the main color for the other two
             * states. The corner type follows viewType, and any unknown type gets square corners
             * with radius 0.
             */
            private fun initBg(view: View?, viewType: Int) {
                val selectedColor: Int = ResourceManager.helper.getColor(this@LanguageAdapter.context, R.color.main)
                view?.let {
                    it.background = if (viewType == TYPE_DEF_ALL) {
                        ShapeDrawables.factory.createStateList(
                                Color.TRANSPARENT,
                                selectedColor, selectedColor, null, 0, 0, mCornerRadius.toFloat(),
                                ShapeFactory.CornerType.ALL
                        )
                    } else if (viewType == TYPE_DEF_SINGLE) {
                        ShapeDrawables.factory.createStateList(
                                Color.TRANSPARENT,
                                selectedColor, selectedColor, null, 0, 0, mCornerRadius.toFloat(),
                                ShapeFactory.CornerType.NONE
                        )
                    } else if (viewType == TYPE_DEF_TOP) {
                        ShapeDrawables.factory.createStateList(
                                Color.TRANSPARENT,
                                selectedColor, selectedColor, null, 0, 0, mCornerRadius.toFloat(),
                                ShapeFactory.CornerType.TOP
                        )
                    } else if (viewType == TYPE_DEF_BOTTOM) {
                        ShapeDrawables.factory.createStateList(
                                Color.TRANSPARENT,
                                selectedColor, selectedColor, null, 0, 0, mCornerRadius.toFloat(),
                                ShapeFactory.CornerType.BOTTOM
                        )
                    } else {
                        ShapeDrawables.factory.createStateList(Color.TRANSPARENT, selectedColor, selectedColor, null, 0, 0, 0f, ShapeFactory.CornerType.NONE)
                    }
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The radius is 16% of list_bg's intrinsic height, so a height of 100 gives 16.
        mCornerRadius = ((ResourceManager.helper.getDrawable(context, R.drawable.list_bg)?.intrinsicHeight ?: 0) * 0.16f).toInt()


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This layout must contain the recyclerView that init looks up.
        return inflater.inflate(R.layout.fragment_recyclerview, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs here because it needs requireView(), which fails before the view exists.
        init()
    }


}
