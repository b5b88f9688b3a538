/*
 * Shows the videos of one category in one language as a list in which each video can be hidden
 * (added to the locked id list in AppDataStore) or shown again, narrowed to only shown or only
 * hidden videos, and searched by text. init sizes the views from DeviceConfig, loads the category
 * keys through setCategoryNameText and fills the list through setCatArray; commonCalculations has
 * to run first because the other setup methods read its fields with !!. A change of category,
 * language or filter mode goes through filterShowOrHideVideos, which rebuilds mManageVideoList,
 * applies LockedVideoFilter and posts inputFinishChecker; that runnable hands the trimmed search
 * text to VideoListFilter, whose results come back in searchArray to refill the adapter and the
 * empty-state text. onButtonClicked flips one video's lock, writes the locked list through
 * PlistManager and cancels a queued or running download of that video held in AppState.
 */
package com.syvinor.nurseryrhymespro.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.TextPaint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layout.AnalyticsTracker
import app.layout.LayoutHelper
import app.layout.PlistManager
import app.resources.ViewIds
import app.ui.ResourceManager
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.AsyncTask.DownloadVideoTask
import com.syvinor.nurseryrhymespro.activity.ManageSettingsActivity
import com.syvinor.nurseryrhymespro.adapter.ManageVideoAdapter
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView
import com.syvinor.nurseryrhymespro.customview.CustomEditText
import com.syvinor.nurseryrhymespro.customview.CustomTextDesign
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ThreadHelper
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.CategoryRepository
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.LockedVideoFilter
import com.syvinor.nurseryrhymespro.utility.Search.VideoListFilter
import state.AppState
import logging.Logger
import common.ShapeDrawableFactory
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.ArrayList

/**
 * Acts as the listener for its own buttons, for the two dropdowns, for the search field, for the
 * adapter's row buttons and for the search filter's results, so all user input for this screen is
 * handled here.
 */
class ManageVideoFragment :
    Fragment(),
    View.OnClickListener,
    ManageVideoAdapter.ManageVideosCallBack,
    CustomDropDownTextView.DropDownListener,
    CustomEditText.EditTextListener,
    Filterable, VideoListFilter.OnSearchResultListener {
    private lateinit var mShowHideView: View
    /**
     * Kept so that onItemChanged can freeze vertical scrolling while a new list is being built and
     * searchArray can unfreeze it once the filter result arrives.
     */
    private var customLLytManager: WrapContentLinearLayoutManager? = null
    /**
     * Null until commonCalculations runs. The setup methods dereference these sizes with !!, so
     * any of them called before commonCalculations throws.
     */
    private var mDropDownLytWidth: Int? = null
    private var mDropDownLytHeight: Int? = null
    private var mDropDownTxtSize: Float? = null
    private var mRecyclerListViewHeight: Int? = null
    private var mRecyclerListViewWidth: Int? = null
    /**
     * Besides sizing the show and hide buttons, mHideBtnWidth is the unit for the right-hand
     * offsets of the show button and the two dropdowns.
     */
    private var mHideBtnHeight = 0
    private var mHideBtnWidth = 0
    /**
     * Height of the header row that holds the buttons, the dropdowns and the search box;
     * commonCalculations sets it to 17% of the device height.
     */
    private var mParentParamsLytHeight: Int? = null
    private val log: String = "ManageVideoFragment"
    private var mShowListAdapter: ManageVideoAdapter? = null
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; inputFinishChecker is queued and removed through this handler.
     */
    private val mHandler = Handler()
    /**
     * Time of the last accepted keystroke in the search field, read by inputFinishChecker to
     * decide whether typing has paused.
     */
    private var lastTextEdit: Long = 0
    /**
     * Debounce delay for the search: the filter runs only after no keystroke has arrived for this
     * long.
     */
    private val delay = 600L // milliseconds
    /**
     * Declared var because filterShowOrHideVideos can replace it with the list returned by
     * LockedVideoFilter; getFilter hands the current reference to VideoListFilter on each call for
     * that reason.
     */
    private var mManageVideoList = ArrayList<String>()
    /**
     * Category keys for mCurrentLangStr without popular, recent and search. Positions in the
     * category dropdown index into this list, so the dropdown must be built from it in the same
     * order.
     */
    private val mCategoryNameList = ArrayList<String>()
    private var mManageVideoFilter: VideoListFilter? = null
    /**
     * Time of the last accepted row toggle, used only while a filter mode is active to drop a
     * second toggle within one second.
     */
    private var mLastClickTime: Long = 0
    /**
     * The two flags encode the filter mode: both true lists every video, showEnabled alone lists
     * only unlocked videos, hideEnabled alone lists only locked ones. The toggle methods never
     * leave both false.
     */
    private var hideEnabled = true;
    private var showEnabled = true;
    /**
     * Set by onButtonClicked when a video is toggled while the selected language is still the one
     * read at construction.
     */
    var mModified: Boolean = false
    /**
     * Language whose categories are on screen; changed by the language dropdown. mAppLanguage
     * stays at the value read when the fragment was constructed.
     */
    private var mCurrentLangStr: String = ActiveUserType.getLanguage()
    private var mAppLanguage: String? = ActiveUserType.getLanguage()
    /**
     * Key of the selected category, which filterShowOrHideVideos reloads from; setCategoryNameText
     * keeps it across language changes when the new language has the same key.
     */
    private var mPreviousCatName: String? = null
    /**
     * Index of mPreviousCatName inside mCategoryNameList as last computed by setCategoryNameText;
     * setRecyclerViewParams loads that category first.
     */
    private var mTempPos = 0


    /**
     * Tells both dropdowns whether the list is being dragged: the flag is set on
     * SCROLL_STATE_DRAGGING and cleared on SCROLL_STATE_IDLE, while SCROLL_STATE_SETTLING leaves
     * it as it was.
     */
    private val scrollListener:
            RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    requireView().findViewById<CustomDropDownTextView?>(
                        ViewIds.id_lang_drop_down_text
                    )?.isRViewScrollStateChanged = true
                    requireView().findViewById<CustomDropDownTextView?>(
                        ViewIds.id_cat_drop_down_txt
                    )?.isRViewScrollStateChanged = true
                    Logger.info("onScrollStateChanged", "SCROLL_STATE_DRAGGING")
                }
                RecyclerView.SCROLL_STATE_IDLE -> {
                    requireView().findViewById<CustomDropDownTextView?>(
                        ViewIds.id_lang_drop_down_text
                    )?.isRViewScrollStateChanged = false
                    requireView().findViewById<CustomDropDownTextView?>(
                        ViewIds.id_cat_drop_down_txt
                    )?.isRViewScrollStateChanged = false
                    Logger.info("onScrollStateChanged", "SCROLL_STATE_IDLE")
                }
            }
        }
    }

    /**
     * Runs when a language is picked. A new code sets the AppState language flag, clears both
     * lists and reloads the category keys, keeping the old category selected if the new language
     * has it. Picking the current language again only resets the flag. The caller refills the
     * video list afterwards.
     */
    private fun checkLang(langCode: String) {
        if (!langCode.equals(mCurrentLangStr)) {
            AppState.isLocalNotificationLanguageModified = true
            Logger.debug("datasss", "checkLang" + mManageVideoList.size)
            mCurrentLangStr = langCode
            mManageVideoList.clear()
            mCategoryNameList.clear()
            setCategoryNameText()

        } else {
            if (AppState.isLocalNotificationLanguageModified) {
                AppState.isLocalNotificationLanguageModified = false
            }
        }

    }

    /**
     * Debounced search step. It checks that more than delay - 300 = 300 ms have passed since the
     * last keystroke; for example with lastTextEdit 10000 it filters only once elapsedRealtime
     * passes 10300. When posted by clearSearch the stored time is old, so it always filters then.
     */
    private val inputFinishChecker = Runnable {
        if (SystemClock.elapsedRealtime() > (lastTextEdit + delay - 300)) {
            if (requireView().findViewById<CustomEditText?>(ViewIds.id_show_search_edit_text) != null) {
                var str: CharSequence =
                    requireView().findViewById<CustomEditText>(ViewIds.id_show_search_edit_text).text.toString()
                        .trim()
                // Reading filter calls getFilter, which creates VideoListFilter on first use and
                // otherwise points it at the current mManageVideoList before filtering.
                val searchFilter: Filter = filter
                // Strip leading and trailing characters up to and including the space character
                var startIndex = 0
                var endIndex: Int = str.length - 1
                var startFound = 0
                // Two-phase scan: while startFound is 0 it moves startIndex past characters with
                // code 32 or less, then it moves endIndex back past such characters. For "ab",
                // index 0 is not blank so startFound becomes 1, index 1 is not blank so the loop
                // breaks, and the filter gets "ab".
                while (startIndex <= endIndex) {
                    val isWhitespace: Boolean =
                        if (startFound == 0) str.get(startIndex).code <= 32 else str.get(endIndex).code <= 32
                    if (startFound == 0) {
                        if (!isWhitespace) {
                            startFound = 1
                        } else {
                            ++startIndex
                        }
                    } else if (!isWhitespace) {
                        break
                    } else {
                        --endIndex
                    }
                }
                // An empty field leaves endIndex at -1, so subSequence(0, 0) passes an empty
                // string to the filter.
                searchFilter.filter(str.subSequence(startIndex, endIndex + 1).toString())
            }

        }
    }

    /**
     * The inflated root is also kept in mShowHideView; the other methods look views up through
     * requireView().
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        mShowHideView = inflater.inflate(R.layout.show_hide_list_view, container, false)
        return mShowHideView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets FLAG_FULLSCREEN on the host window before any sizes are computed from DeviceConfig.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        init()

    }

    /**
     * Order matters: commonCalculations fills the size fields the setters read with !!, and
     * setCategoryNameText must run before setRecyclerViewParams, which loads the category at
     * mTempPos. The dropdown entries are set only after both lists exist.
     */
    private fun init() {

        // Hides the host activity's settings panel and turns its home button into a back button
        // while this screen is shown; both lookups are null-safe, so another host activity leaves
        // them untouched.
        var settingsPanel = activity?.findViewById<RelativeLayout?>(ViewIds.id_settings_btn_panel)
        settingsPanel?.visibility = View.GONE

        var headerBtn = activity?.findViewById<ImageButton?>(ViewIds.id_home_img_btn)
        headerBtn?.setBackgroundResource(R.drawable.ic_back_image_header)
        commonCalculations()
        setTotalParentParams()
        seRelativeParams()
        setHideBtnParams()
        setShowBtnParams()
        setCategoriesParams()
        setLanguageParams()
        setSearchLytParams()
        setCategoryNameText()
        setNoVideosHiddenText()
        setCustomPanelParams()
        setRecyclerViewParams()

        setHeaderTitle()

        // With arguments, a non-blank manage_selected_key_from_category key becomes the selected
        // category and the list is rebuilt with the current filter mode. mPreviousCatName takes
        // the key even if mCategoryNameList lacks it, in which case indexOf gives -1 to setDDList.
        arguments?.also { arg ->
            val key = arg.getString("manage_selected_key_from_category")
            if (key != null) {
                if (key.isNotBlank()) {
                    requireView().findViewById<CustomDropDownTextView>(ViewIds.id_cat_drop_down_txt)
                        .setDDList(
                            getCatDisplayNameList(mCategoryNameList),
                            mCategoryNameList.indexOf(key),
                            true
                        )
                    mPreviousCatName = key
                    Logger.info("ShowHideListFragment", "mPreviousCatName " + mPreviousCatName)
                }
            }
            filterShowOrHideVideos()
        } ?: run {
            requireView().findViewById<CustomDropDownTextView>(ViewIds.id_cat_drop_down_txt)
                .setDDList(getCatDisplayNameList(mCategoryNameList), 0, true)
            if (mPreviousCatName == null) {
                if (mCategoryNameList.size > 0) {
                    mPreviousCatName = mCategoryNameList[0]
                }
            }
        }

    }

    /**
     * Maps each category key to its display name in mCurrentLangStr, falling back to the key
     * itself. The result has the same size and order as the input, so a dropdown position still
     * indexes mCategoryNameList.
     */
    private fun getCatDisplayNameList(categoryNameList: ArrayList<String>): ArrayList<String> {
        var displayNameList = ArrayList<String>()
        for (catname in categoryNameList) {
            var disName: String = catname
            val categoryRepository = CategoryRepository;
            if (categoryRepository.getCategoryDisplayName(mCurrentLangStr, catname) != null) {
                disName =
                    categoryRepository.getCategoryDisplayName(mCurrentLangStr, catname)!!
            }
            displayNameList.add(disName)
        }
        return displayNameList
    }

    /**
     * The list is sized to the full list width and the computed height divided by 1.03; for a list
     * height of 1000 px that is 970 px.
     */
    private fun setRecyclerViewParams() {
        LayoutHelper.initParams(
            requireView().findViewById<RecyclerView>(ViewIds.id_show_hide_recycler_view),
            mRecyclerListViewWidth!!,
            (mRecyclerListViewHeight!! / 1.03).toInt(),
            0,
            (DeviceConfig.Height * 0.01).toInt()
        )

        requireView().findViewById<RecyclerView>(ViewIds.id_show_hide_recycler_view)
            .setHasFixedSize(true)
        // The custom manager is needed so onItemChanged can switch vertical scrolling off while a
        // rebuild is pending.
        customLLytManager = WrapContentLinearLayoutManager(
            requireActivity(),
            LinearLayoutManager.VERTICAL,
            false
        )

        requireView().findViewById<RecyclerView>(ViewIds.id_show_hide_recycler_view).layoutManager =
            customLLytManager

        // Loads the videos of the category at mTempPos; an empty category list leaves
        // mManageVideoList empty and mPreviousCatName unchanged.
        if (mCategoryNameList.size > mTempPos) {
            mPreviousCatName = mCategoryNameList.get(mTempPos)
            mManageVideoList.addAll(setCatArray(mPreviousCatName ?: ""))
        }

        // The adapter is built on the same list object the fragment owns; later filter results
        // reach it only through updateData in searchArray.
        mShowListAdapter = ManageVideoAdapter(
            requireActivity(),
            mManageVideoList,
            this@ManageVideoFragment
        )
        mShowListAdapter!!.updateData(mManageVideoList)
        requireView().findViewById<RecyclerView?>(ViewIds.id_show_hide_recycler_view)
            ?.setAdapter(mShowListAdapter)
        requireView().findViewById<RecyclerView?>(ViewIds.id_show_hide_recycler_view)
            ?.addOnScrollListener(scrollListener)

    }

    /**
     * Lets other code attach the same scroll listener, which keeps the two dropdowns informed
     * about drag state.
     */
    fun getScrollListener(): RecyclerView.OnScrollListener {
        return scrollListener
    }


    /**
     * Sizes the card that frames the list to the list area and rounds its corners by 1% of the
     * device width. Its click reaches onClick, where no branch matches, so a tap only beeps and
     * hides the keyboard.
     */
    private fun setCustomPanelParams() {
        LayoutHelper.setRelativeTopParams(
            requireView().findViewById<CardView>(ViewIds.id_show_custom_panel),
            mRecyclerListViewWidth!!,
            mRecyclerListViewHeight!!,
            mParentParamsLytHeight!!
        )
        requireView().findViewById<CardView?>(ViewIds.id_show_custom_panel)
            ?.setRadius((DeviceConfig.Width * 0.01).toFloat())

        requireView().findViewById<CardView>(ViewIds.id_show_custom_panel)
            .setOnClickListener(this@ManageVideoFragment)
    }

    /**
     * Show button handler. From all videos it switches to hidden only; from hidden only back to
     * all; from shown only it turns hide back on first, giving hidden only. The button is dimmed
     * to 0.5 alpha whenever showEnabled ends false.
     */
    private fun visibleOnlyShowVideosList() {
        if (!hideEnabled && showEnabled) {
            hideEnabled = !hideEnabled
            requireView().findViewById<ImageView>(ViewIds.id_show_hide_btn).alpha = 1f
        }
        showEnabled = !showEnabled
        requireView().findViewById<ImageView>(ViewIds.id_show_btn).alpha = 0.5f
        if (showEnabled) {
            requireView().findViewById<ImageView>(ViewIds.id_show_btn).alpha = 1f
        }
        filterShowOrHideVideos()
    }

    /**
     * Hide button handler, the mirror of visibleOnlyShowVideosList: all becomes shown only, shown
     * only returns to all, and hidden only becomes shown only. The hide button is dimmed whenever
     * hideEnabled ends false.
     */
    private fun visibleOnlyHideVideosList() {
        if (hideEnabled && !showEnabled) {
            showEnabled = !showEnabled
            requireView().findViewById<ImageView>(ViewIds.id_show_btn).alpha = 1f
        }
        hideEnabled = !hideEnabled
        requireView().findViewById<ImageView>(ViewIds.id_show_hide_btn).alpha = 0.5f
        if (hideEnabled) {
            requireView().findViewById<ImageView>(ViewIds.id_show_hide_btn).alpha = 1f
        }
        filterShowOrHideVideos()
    }


    /**
     * Rebuilds the list from the selected category every time, so switching modes never filters an
     * already filtered list. Locked or unlocked videos are then kept according to the mode, and
     * the current search text is reapplied through clearSearch.
     */
    private fun filterShowOrHideVideos() {
        Logger.debug("datasss", "filterShowOrHideVideos " + mManageVideoList.size)
        mManageVideoList.clear()
        // Throws if no category has been selected, because mPreviousCatName is read with !!.
        mManageVideoList.addAll(setCatArray(mPreviousCatName!!))
        if (showEnabled && !hideEnabled) {
            mManageVideoList = LockedVideoFilter.removeLockedVideos(mManageVideoList)
        } else if (!showEnabled && hideEnabled) {
            mManageVideoList = LockedVideoFilter.getLockedVideosFromArray(mManageVideoList)
        }
        clearSearch()
    }

    /**
     * Does not empty the search field: it posts inputFinishChecker after the debounce delay so the
     * existing search text is applied to the rebuilt list.
     */
    private fun clearSearch() {
        if (requireView().findViewById<CustomEditText?>(ViewIds.id_show_search_edit_text) != null) {
            mHandler.postDelayed(inputFinishChecker, delay)
        }

    }

    /**
     * The search box takes 40% of the list width. For a 1000 px list width that is 400 px, the
     * text size is 0.063 * 400 = 25.2 px, and the edit field gets 300 px minus the clear button's
     * width.
     */
    private fun setSearchLytParams() {
        val searchLytWidth = (mRecyclerListViewWidth!! * 0.40).toInt()
        LayoutHelper.setRelativeRightParams(
            requireView().findViewById<RelativeLayout>(ViewIds.id_show_search_lyt),
            searchLytWidth,
            mDropDownLytHeight!!,
            (mRecyclerListViewWidth!! * 0.02f).toInt()
        )

        // The box background uses the same 0.04 and 0.45 ratios of the dropdown height that the
        // dropdowns use for their stroke width and corner radius.
        if (requireView().findViewById<RelativeLayout?>(ViewIds.id_show_search_lyt) != null) {
            requireView().findViewById<RelativeLayout?>(ViewIds.id_show_search_lyt)
                ?.setBackground(
                    ShapeDrawableFactory.create(
                        Color.WHITE,
                        ((mDropDownLytHeight ?: 0) * 0.04f).toInt(),
                        ResourceManager.helper.getColor(
                            activity,
                            android.R.color.darker_gray
                        ),
                        (mDropDownLytHeight ?: 0) * 0.45f
                    )
                )
        }

        val clearDrawable = ContextCompat.getDrawable(
            requireActivity(),
            R.drawable.ans_highlight_icon_close
        ) as Drawable
        // The clear button is 80% of the dropdown height and keeps the drawable's aspect ratio; a
        // 60x60 drawable at a 40 px height gives a 40 px width.
        val imgBtnHeight = (mDropDownLytHeight!! * 0.8f).toInt()
        val imgBtnWidth: Int =
            (imgBtnHeight / clearDrawable.intrinsicHeight.toFloat() * clearDrawable.intrinsicWidth.toFloat()).toInt()

        LayoutHelper.setRelativeLayoutParams(
            requireView().findViewById<AppCompatImageView?>(ViewIds.id_show_search_clear_img_btn),
            imgBtnWidth,
            imgBtnHeight,
            0,
            0,
            (imgBtnHeight * 0.5f).toInt()
        )

        requireView().findViewById<AppCompatImageView>(ViewIds.id_show_search_clear_img_btn)
            .setImageDrawable(clearDrawable)

        requireView().findViewById<AppCompatImageView>(ViewIds.id_show_search_clear_img_btn)
            .setOnClickListener(this@ManageVideoFragment)

        requireView().findViewById<AppCompatImageView>(ViewIds.id_show_search_clear_img_btn)
            .setColorFilter(ContextCompat.getColor(requireActivity(), R.color.search_hint_color))

        requireView().findViewById<CustomEditText>(ViewIds.id_show_search_edit_text)
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.063f * searchLytWidth))

        // init registers this fragment as the field's EditTextListener, which routes the text
        // callbacks below here.
        requireView().findViewById<CustomEditText>(ViewIds.id_show_search_edit_text)
            .init(activity, this@ManageVideoFragment)

        LayoutHelper.setRelativeParams(
            requireView().findViewById<CustomEditText?>(ViewIds.id_show_search_edit_text),
            (0.75f * searchLytWidth).toInt() - imgBtnWidth,
            (mDropDownLytHeight!! * 0.9f).toInt(),
            (searchLytWidth * 0.04f).toInt(),
            0
        )
    }

    /**
     * Sizes the empty-state message at 3% of the list width and lifts it by 18% of the list
     * height. The cast requires the message to sit inside a FrameLayout.
     */
    private fun setNoVideosHiddenText() {

        requireView().findViewById<CustomTextView>(ViewIds.id_no_videos_hidden)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mRecyclerListViewWidth!! * 0.030f
            )
        val params = requireView().findViewById<CustomTextView>(ViewIds.id_no_videos_hidden)
            .layoutParams as FrameLayout.LayoutParams
        params.bottomMargin = (mRecyclerListViewHeight!! * 0.18f).toInt()
    }

    /**
     * The right offset places the language dropdown just left of the category dropdown: two button
     * widths, three gaps of 0.3 button width, and the category width. With a 50 px button and a
     * 527 px dropdown that is 100 + 45 + 527 = 672 px.
     */
    private fun setLanguageParams() {
        LayoutHelper.setRelativeRightParams(
            requireView().findViewById<CustomDropDownTextView?>(ViewIds.id_lang_drop_down_text),
            (mDropDownLytWidth!! * 0.82f).toInt(),
            mDropDownLytHeight!!,
            mHideBtnWidth * 2 + (mHideBtnWidth * 0.3 * 3).toInt() + mDropDownLytWidth!!
        )

        requireView().findViewById<CustomDropDownTextView>(ViewIds.id_lang_drop_down_text)
            .setIndicator(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.arrow_60x60
                )
            )
            .setItemHeight(mDropDownLytHeight!!)
            .resizeIndicator((mDropDownLytHeight!! * 0.4).toInt())
            .refreshIndicator()
            .setCallback(this@ManageVideoFragment, false)
            .setDDList(
                resources.getStringArray(R.array.languageNames).toCollection(ArrayList()),
                LanguageVO.getInstance().languageIdsList.indexOf(
                    mCurrentLangStr
                ), true
            )
            .setCornerRadius((mDropDownLytHeight!! * 0.45f).toInt())
            .setViewTextSize(TypedValue.COMPLEX_UNIT_PX, mDropDownTxtSize!!)
            .setItemTextSize(mDropDownTxtSize!!.toInt())
            .setStrokeColor(
                ResourceManager.helper.getColor(
                    activity,
                    android.R.color.darker_gray
                )
            )
            .setStrokeWidth((mDropDownLytHeight!! * 0.04).toInt())
            .setItemPadding((mDropDownLytWidth!! * 0.06f).toInt())
            .setViewPadding()
            .setDividerHeight(1)
            .setDividerColor(
                ColorUtils.setAlphaComponent(
                    ResourceManager.helper.getColor(
                        activity,
                        android.R.color.darker_gray
                    ), 120
                )
            )
            .refreshBg()
            .refresh()
    }

    /**
     * The right offset of two button widths plus two 0.3 gaps puts the category dropdown just left
     * of the show button; with a 50 px button it is 100 + 30 = 130 px. Its entries are set later,
     * once the category names are loaded.
     */
    private fun setCategoriesParams() {
        LayoutHelper.setRelativeRightParams(
            requireView().findViewById<CustomDropDownTextView?>(ViewIds.id_cat_drop_down_txt),
            mDropDownLytWidth!!,
            mDropDownLytHeight!!,
            mHideBtnWidth * 2 + (mHideBtnWidth * 0.3 * 2).toInt()
        )

        requireView().findViewById<CustomDropDownTextView>(ViewIds.id_cat_drop_down_txt)
            .setCallback(this@ManageVideoFragment, false)
            .setIndicator(
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.arrow_60x60
                )
            )
            .resizeIndicator((mDropDownLytHeight!! * 0.4).toInt())
            .setItemHeight(mDropDownLytHeight!!)
            .refreshIndicator()
            .setCornerRadius((mDropDownLytHeight!! * 0.45f).toInt())
            .setViewTextSize(TypedValue.COMPLEX_UNIT_PX, mDropDownTxtSize!!)
            .setItemTextSize(mDropDownTxtSize!!.toInt())
            .setStrokeColor(
                ResourceManager.helper.getColor(
                    activity,
                    android.R.color.darker_gray
                )
            )
            .setStrokeWidth((mDropDownLytHeight!! * 0.04).toInt())
            .setItemPadding((mDropDownLytWidth!! * 0.06f).toInt())
            .setViewPadding()
            .setDividerHeight(1)
            .setDividerColor(
                ColorUtils.setAlphaComponent(
                    ResourceManager.helper.getColor(
                        activity,
                        android.R.color.darker_gray
                    ), 120
                )
            )
            .refreshBg()
            .refresh()
    }

    /**
     * A right offset of 1.3 button widths puts the show button one 0.3 gap left of the hide
     * button; with a 50 px button that is 65 px, leaving 15 px between them.
     */
    private fun setShowBtnParams() {

        requireView().findViewById<ImageView>(ViewIds.id_show_btn)
            .setOnClickListener(this@ManageVideoFragment)
        LayoutHelper.setRelativeRightParams(
            requireView().findViewById<ImageView?>(ViewIds.id_show_btn),
            mHideBtnWidth,
            mHideBtnHeight,
            (mHideBtnWidth + (mHideBtnWidth * 0.30)).toInt()
        )

    }

    /**
     * The hide button sits flush at the right edge of the header row, and the other header
     * controls are offset from it.
     */
    private fun setHideBtnParams() {

        requireView().findViewById<ImageView>(ViewIds.id_show_hide_btn)
            .setOnClickListener(this@ManageVideoFragment)
        LayoutHelper.setRelativeRightParams(
            requireView().findViewById<ImageView?>(ViewIds.id_show_hide_btn),
            mHideBtnWidth,
            mHideBtnHeight,
            0
        )
    }

    /**
     * Sizes the header row to the list width and the header height. Its click reaches onClick with
     * no matching branch, so it only beeps and hides the keyboard.
     */
    private fun seRelativeParams() {
        LayoutHelper.setRelativeTopParams(
            requireView().findViewById<RelativeLayout?>(ViewIds.id_show_parent_back),
            mRecyclerListViewWidth!!,
            mParentParamsLytHeight!!,
            0
        )
        requireView().findViewById<RelativeLayout>(ViewIds.id_show_parent_back)
            .setOnClickListener(this@ManageVideoFragment)
    }

    /**
     * Fills the screen below the header only when hosted by ManageSettingsActivity; in another
     * host the layout keeps its XML size.
     */
    private fun setTotalParentParams() {
        if (activity != null && activity is ManageSettingsActivity) {
            LayoutHelper.setRelativeTopParams(
                requireView().findViewById<RelativeLayout?>(ViewIds.id_total_manage_parent),
                DeviceConfig.Width,
                DeviceConfig.Height - LayoutHelper.headerHeight(),
                0
            )
        }

    }

    /**
     * Derives all sizes from the screen. For 2000x1200 with a ratio of 1.66: list 1818x750, header
     * 204, hide height 71, dropdown 527x102 and dropdown text 34.68 px. A ratio under 1.5 uses a
     * 0.28 hide height, 0.26 width and height / 2.5 instead.
     */
    private fun commonCalculations() {
        mRecyclerListViewWidth = (DeviceConfig.Width / 1.1).toInt()
        mRecyclerListViewHeight = (DeviceConfig.Height / 1.6).toInt()
        val downArrow: Drawable? =
            ContextCompat.getDrawable(requireActivity(), R.drawable.show_hide_down_arrow)
        mParentParamsLytHeight = (DeviceConfig.Height * 0.17).toInt()
        mHideBtnHeight = (mParentParamsLytHeight!! * 0.35).toInt()
        if (DeviceConfig.DeviceRatio < 1.5) {
            mHideBtnHeight = (mParentParamsLytHeight!! * 0.28).toInt()
        }
        // The hide button width follows the down-arrow drawable's aspect ratio at the chosen
        // height.
        mHideBtnWidth =
            (mHideBtnHeight / downArrow!!.intrinsicHeight.toFloat() * downArrow.intrinsicWidth.toFloat()).toInt()

        mDropDownLytWidth = (mRecyclerListViewWidth!! * if (DeviceConfig.DeviceRatio < 1.5) {
            0.26
        } else {
            0.29
        }).toInt()
        mDropDownLytHeight = if (DeviceConfig.DeviceRatio < 1.5) {
            (mParentParamsLytHeight!! / 2.5).toInt()
        } else {
            mParentParamsLytHeight!! / 2
        }
        // Only the "large" screen size uses the smaller 0.30 ratio for the dropdown text.
        mDropDownTxtSize = if (DeviceConfig.DeviceScreenSize.equals("large")) {
            mDropDownLytHeight!! * 0.30
        } else {
            mDropDownLytHeight!! * 0.34
        }.toFloat()
    }

    /**
     * Drops a pending search run, which would otherwise call requireView after the view is gone,
     * and lets the search field release its own resources.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mHandler.removeCallbacks(inputFinishChecker)
        val searchEditText =
            requireView().findViewById<CustomEditText?>(ViewIds.id_show_search_edit_text)
        searchEditText?.destroy()
    }

    /**
     * Handles a pick in either dropdown, told apart by the view id the callback reports. Scrolling
     * is frozen until searchArray delivers the rebuilt list. A language pick reloads the category
     * keys and redraws the category dropdown in the new language, reselecting the previous
     * category by its key.
     */
    override fun onItemChanged(adapterID: Int, position: Int, `object`: String?) {
        SoundManager.playSound(R.raw.system_beep)
        customLLytManager?.setScrollEnabled1(false)
        if (adapterID == requireView().findViewById<CustomDropDownTextView>(ViewIds.id_cat_drop_down_txt).id) {
            mPreviousCatName = mCategoryNameList[position]
        } else if (adapterID == requireView().findViewById<CustomDropDownTextView>(ViewIds.id_lang_drop_down_text).id) {
            val langCode = LanguageVO.getInstance().languageIdsList[position]
            checkLang(langCode)
            requireView().findViewById<CustomDropDownTextView>(ViewIds.id_cat_drop_down_txt).setDDList(
                getCatDisplayNameList(mCategoryNameList),
                mCategoryNameList!!.indexOf(mPreviousCatName),
                true
            )
        }
        Logger.info("ShowHideListFragment", "mPreviousCatName " + mPreviousCatName)
        filterShowOrHideVideos()
    }

    /**
     * Open and close events of the dropdowns need no handling here.
     */
    override fun onStateChange(viewID: Int, expanded: Boolean) {

    }

    /**
     * Every click beeps and hides the keyboard before dispatching. The clear icon clears non-empty
     * text, and on an empty field it focuses the field and opens the keyboard.
     */
    override fun onClick(view: View?) {
        SoundManager.playSound(R.raw.system_beep)
        requireView().findViewById<CustomEditText>(ViewIds.id_show_search_edit_text)
            .hideKeyboardLogic(-1)
        when (view?.getId()) {
            R.id.id_show_btn -> {
                visibleOnlyShowVideosList()
            }
            R.id.id_show_hide_btn -> {
                visibleOnlyHideVideosList()
            }
            R.id.id_show_search_clear_img_btn -> {
                if (requireView().findViewById<CustomEditText>(
                        ViewIds.id_show_search_edit_text
                    ).text.toString().length > 0
                ) {
                    requireView().findViewById<CustomEditText>(ViewIds.id_show_search_edit_text)
                        .setText("")
                    requireView().findViewById<AppCompatImageView>(ViewIds.id_show_search_clear_img_btn)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                AppController.getInstance().applicationContext,
                                R.drawable.ans_highlight_icon_close
                            )
                        )
                } else {
                    requireView().findViewById<CustomEditText?>(ViewIds.id_show_search_edit_text)
                        ?.requestFocus()
                    requireView().findViewById<CustomEditText?>(ViewIds.id_show_search_edit_text)
                        ?.setCursorVisible(true)
                    requireView().findViewById<CustomEditText?>(ViewIds.id_show_search_edit_text)
                        ?.SetShowKeyboard()
                }

            }
        }
    }

    override fun onKeyboardShow(viewID: Int, Height: Int) {

    }

    override fun onKeyboardHide(viewID: Int, Height: Int) {

    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {

    }

    /**
     * Text containing a space is left to onTextChanged, which empties the field. Otherwise the
     * keystroke time is recorded and the search is scheduled after the debounce delay.
     */
    override fun onAfterTextChanged(view: View?, editable: Editable?) {
        if (!editable.toString().contains(" ")) {
            lastTextEdit = SystemClock.elapsedRealtime()
            mHandler.postDelayed(inputFinishChecker, delay)
        }
    }

    override fun onEditTouched(viewID: View?) {

    }

    override fun onBeforeTextChanged(
        viewID: View?,
        s: CharSequence?,
        start: Int, count: Int, after: Int
    ) {

    }

    /**
     * Runs before onAfterTextChanged for the same edit, so removing the pending run here and
     * reposting it there restarts the 600 ms wait. Typing "a" at 0 ms and "b" at 200 ms gives one
     * filter run near 800 ms.
     */
    override fun onTextChanged(view: View?, s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s.toString().contains(" ")) requireView().findViewById<CustomEditText>(
            ViewIds.id_show_search_edit_text
        ).setText("")
        // The clear icon switches to search_clear_icon while the field holds text and back to
        // ans_highlight_icon_close when it is empty.
        if (requireView().findViewById<CustomEditText>(ViewIds.id_show_search_edit_text).text!!.length > 0) requireView().findViewById<AppCompatImageView>(
            ViewIds.id_show_search_clear_img_btn
        ).setImageDrawable(
            ContextCompat.getDrawable(
                requireActivity(), R.drawable.search_clear_icon
            )
        ) else requireView().findViewById<AppCompatImageView>(
            ViewIds.id_show_search_clear_img_btn
        ).setImageDrawable(
            ContextCompat.getDrawable(
                requireActivity(), R.drawable.ans_highlight_icon_close
            )
        )
        mHandler.removeCallbacks(inputFinishChecker)
    }

    /**
     * Reuses one VideoListFilter but refreshes its source list on each call, because
     * mManageVideoList may have been replaced since the filter was created.
     */
    override fun getFilter(): Filter {
        if (mManageVideoFilter == null) {
            mManageVideoFilter = VideoListFilter(this, mManageVideoList)
        } else {
            mManageVideoFilter!!.UpdateCatVideoList(mManageVideoList)
        }
        return mManageVideoFilter!!
    }

    /**
     * Result callback from VideoListFilter: shows the matches from the top, updates the
     * empty-state message and unfreezes the scrolling that onItemChanged froze.
     */
    override fun searchArray(mSearchedList: java.util.ArrayList<String>) {
        if (mShowListAdapter != null) {
            mShowListAdapter!!.updateData(mSearchedList)
        }
        requireView().findViewById<RecyclerView>(ViewIds.id_show_hide_recycler_view)
            .scrollToPosition(0)
        checkVideosAvailable()
        customLLytManager?.setScrollEnabled1(true)
    }

    /**
     * When the adapter's list is empty, a blank search gets a message naming the current mode and
     * a non-empty search gets the no-result text. With both modes on, no text is set and the view
     * shows whatever text it held before.
     */
    private fun checkVideosAvailable() {
        if (requireView().findViewById<CustomTextView?>(ViewIds.id_no_videos_hidden) != null) {
            if (mShowListAdapter != null) {
                if (mShowListAdapter!!.ManageVideoIdList.size == 0) {
                    val isCleared =
                        requireView().findViewById<CustomEditText>(ViewIds.id_show_search_edit_text).text?.isEmpty()!!
                    if (isCleared) {
                        if (showEnabled && !hideEnabled) requireView().findViewById<CustomTextView>(
                            ViewIds.id_no_videos_hidden
                        ).text =
                            getString(R.string.no_show_videos) else if (!showEnabled && hideEnabled) requireView().findViewById<CustomTextView>(
                            ViewIds.id_no_videos_hidden
                        ).text =
                            getString(R.string.no_hidden_videos)
                    } else {
                        requireView().findViewById<CustomTextView>(ViewIds.id_no_videos_hidden).text =
                            getString(R.string.no_result_found) + "!"
                    }

                    requireView().findViewById<CustomTextView>(ViewIds.id_no_videos_hidden)
                        .visibility = View.VISIBLE
                } else {
                    requireView().findViewById<CustomTextView>(ViewIds.id_no_videos_hidden)
                        .visibility = View.GONE
                }
            } else {
                requireView().findViewById<CustomTextView>(ViewIds.id_no_videos_hidden)
                    .visibility = View.GONE
            }
        }
    }

    /**
     * A tap on a dropdown also closes the soft keyboard.
     */
    override fun onTapped(adapterID: Int) {
        SoundManager.playSound(R.raw.system_beep)
        requireView().findViewById<CustomEditText>(ViewIds.id_show_search_edit_text)
            .hideKeyboardLogic(-1)

    }

    /**
     * Closes the keyboard and any open dropdown so neither stays on screen while the fragment is
     * paused.
     */
    override fun onPause() {
        super.onPause()
        if (requireView().findViewById<CustomEditText?>(ViewIds.id_show_search_edit_text) != null) requireView().findViewById<CustomEditText>(
            ViewIds.id_show_search_edit_text
        ).hideKeyboardLogic(-1)
        if (requireView().findViewById<CustomDropDownTextView?>(ViewIds.id_lang_drop_down_text) != null && requireView().findViewById<CustomDropDownTextView>(
                ViewIds.id_lang_drop_down_text
            ).isDDVisible
        ) requireView().findViewById<CustomDropDownTextView>(ViewIds.id_lang_drop_down_text)
            .dismissDD()
        if (requireView().findViewById<CustomDropDownTextView?>(ViewIds.id_cat_drop_down_txt) != null && requireView().findViewById<CustomDropDownTextView>(
                ViewIds.id_cat_drop_down_txt
            ).isDDVisible
        ) requireView().findViewById<CustomDropDownTextView>(ViewIds.id_cat_drop_down_txt)
            .dismissDD()

    }

    /**
     * Runs only for the "ta" locale inside ManageSettingsActivity. It centres the title vertically
     * and fits its text size to the width left after the home button and logo. The right margin is
     * the home button width plus 1.5% of the device width, or 8.5% before the button has a
     * measured width.
     */
    private fun setHeaderTitle() {
        if (activity != null && ActiveUserType.getLocaleLanguage() != null && ActiveUserType.getLocaleLanguage() == "ta" && activity != null && activity is ManageSettingsActivity) {
            if (activity?.findViewById<CustomTextDesign?>(ViewIds.id_settings_text_img) == null) {
                return
            }
            LayoutHelper.removeRule(
                requireActivity().findViewById<CustomTextDesign>(
                    ViewIds.id_settings_text_img
                ), RelativeLayout.CENTER_IN_PARENT
            )
            LayoutHelper.addRule(
                activity?.findViewById<CustomTextDesign>(ViewIds.id_settings_text_img),
                RelativeLayout.CENTER_VERTICAL
            )
            // Widths are 0 until the header has been laid out, so this can return the full device
            // width on first display.
            val totalWidth: Int = DeviceConfig.Width - (if (activity != null) if (activity?.findViewById<ImageButton?>(
                    ViewIds.id_home_img_btn
                ) != null
            ) activity?.findViewById<ImageButton>(ViewIds.id_home_img_btn)!!
                .getWidth() + (if (activity?.findViewById<ImageView?>(ViewIds.imgLogoHead) != null) activity?.findViewById<ImageView?>(
                    ViewIds.imgLogoHead
                )!!.getWidth() else 0) else 0 else 0)
            val filter = TextPaint(Paint.ANTI_ALIAS_FLAG)
            val fitTextSize: Float = AppUtils.getFitTextSize(
                filter,
                totalWidth.toFloat(),
                getString(R.string.settings_manage_videos).uppercase(Locale.getDefault()),
                (LayoutHelper.headerHeight() * 0.45).toInt()
            )
            if (activity?.findViewById<CustomTextDesign?>(ViewIds.id_settings_text_img) != null) {
                activity?.findViewById<CustomTextDesign?>(ViewIds.id_settings_text_img)!!
                    .SetSelectedColor(
                        activity?.findViewById<CustomTextDesign>(ViewIds.id_settings_text_img),
                        fitTextSize.toInt(),
                        getString(R.string.settings_manage_videos).uppercase(Locale.getDefault()),
                        Color.parseColor("#ac0d80"),
                        true
                    )
            }
            var newRightMargin: Number? = null
            if (activity?.findViewById<ImageButton?>(
                    ViewIds.id_home_img_btn
                )?.width!! > 0
            ) {
                if (activity?.findViewById<ImageButton?>(ViewIds.id_home_img_btn) != null) newRightMargin =
                    activity?.findViewById<ImageButton?>(
                        ViewIds.id_home_img_btn
                    )!!.getWidth() + (DeviceConfig.Width * 0.015).toInt()
            } else {
                // Fallback used when the home button has not been measured; for a 2000 px wide
                // device it is 170 px.
                newRightMargin = (DeviceConfig.Width * 0.085f).toInt()
            }
            if (newRightMargin != null) {
                LayoutHelper.setRelativeLayoutParams(
                    activity?.findViewById<CustomTextDesign?>(ViewIds.id_settings_text_img),
                    0,
                    LayoutHelper.headerHeight(),
                    newRightMargin.toInt()
                )
            }
        }
    }

    /**
     * Called by the adapter with a row position (named category), that row's holder and its video
     * id. It flips the video between locked and unlocked, restyles the row in place and stores the
     * locked list.
     */
    override fun onButtonClicked(
        category: Int, mHolder: ManageVideoAdapter.ViewHolder,
        mVideoID: String
    ) {
        if (activity == null) {
            return
        }
        SoundManager.playSound(R.raw.system_beep)
        requireView().findViewById<CustomEditText>(ViewIds.id_show_search_edit_text)
            .hideKeyboardLogic(-1)
        // Only in a filtered mode, a second toggle within 1000 ms is ignored; there the row is
        // removed after a delay, and a fast second tap could hit a shifted position.
        if (!hideEnabled || !showEnabled) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return
            }
            mLastClickTime = SystemClock.elapsedRealtime()
        }

        // The change is flagged only while the shown language is still the one read when the
        // fragment was constructed.
        if (mAppLanguage.equals(mCurrentLangStr)) {
            mModified = true
        }
        // A locked video is unlocked: the row gets its normal colours, full thumbnail alpha and
        // the hide label.
        if (AppDataStore.getInstance().getmLockedIDList().contains(mVideoID)) {
            AnalyticsTracker.getInstance().setEventName("Manage_Videos_List").setId(
            mVideoID).setCategory("Show Videos").setVariant(
            "ManageVideos").startTracking()
            AppDataStore.getInstance().removeLockedIdVideo(mVideoID)
            if (mHolder.mShowHideButton != null) mHolder.mShowHideButton?.setImageDrawable(
                mHolder.mShowHideButtonDrawable
            )
            if (mHolder.mThumbImg != null) mHolder.mThumbImg?.alpha = 1f
            if (mHolder.mVideoTitle != null) mHolder.mVideoTitle?.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.normal_text_color
                )
            )
            if (mHolder.mTextToggle != null) mHolder.mTextToggle?.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.normal_text_color
                )
            )
            if (mHolder.mTextToggle != null) mHolder.mTextToggle?.setText(
                resources.getString(
                    R.string.hide
                )
            )
            if (mHolder.mShowListParentLyt != null) mHolder.mShowListParentLyt?.setBackgroundColor(
                Color.WHITE
            )
        } else {
            // An unlocked video is locked: the row is tinted, its thumbnail dimmed to 0.5 and its
            // label switched to show.
            AnalyticsTracker.getInstance().setEventName("Manage_Videos_List").setId(
            mVideoID).setCategory("Hide Videos").setVariant(
            "ManageVideos").startTracking()
            AppDataStore.getInstance().addmLockedIDVideo(mVideoID)
            if (mHolder.mShowHideButton != null) mHolder.mShowHideButton?.setImageDrawable(
                mHolder.mShowButtonDrawable
            )
            if (mHolder.mShowListParentLyt != null) mHolder.mShowListParentLyt?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.activeColorFIltered
                )
            )
            if (mHolder.mThumbImg != null) mHolder.mThumbImg?.alpha = 0.5f
            if (mHolder.mVideoTitle != null) mHolder.mVideoTitle?.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.toplayer
                )
            )
            if (mHolder.mTextToggle != null) mHolder.mTextToggle?.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.toplayer
                )
            )
            if (mHolder.mTextToggle != null) mHolder.mTextToggle?.setText(
                resources.getString(
                    R.string.show
                )
            )
            // Hiding a video also stops its download: the task is cancelled with interruption,
            // dropped from the queue and its progress reset, and the next queued task is started.
            if (AppState.mDownloadVideoTaskAsync.containsKey(mVideoID)) {
                val curDownloadVideoTask: DownloadVideoTask? =
                    AppState.mDownloadVideoTaskAsync[mVideoID]
                curDownloadVideoTask?.cancel(true)
                AppState.mDownloadVideoTaskAsync.remove(mVideoID)
                AppState.cicularProgressBarKeyMap[mVideoID] = 0
                if (AppState.OriginalVideoCurrentlyDownloading == mVideoID) {
                    AppState.OriginalVideoCurrentlyDownloading = ""
                }
                if (AppState.mDownloadVideoTaskAsync.size == 0) {
                    AppState.mSingletonViewHolder = null
                }
                scheduleNext()
            }
        }
        // The locked list is written as its toString form, and the file is deleted once the list
        // is empty.
        if (AppDataStore.getInstance().getmLockedIDList().size > 0) {
            PlistManager.getInstance().writeVideoIdArrayFile(
                activity,
                AppDataStore.getInstance().getmLockedIDList().toString(),
                PlistManager.getInstance().mLockedVideoFile
            )
        } else {
            PlistManager.getInstance().DeleteVideoIdArrayFile(
                activity,
                PlistManager.getInstance().mLockedVideoFile
            )
        }

        // In a filtered mode the toggled row no longer fits the mode, so it is removed after 500
        // ms; the check guards against a destroyed view or a position past the end of the list.
        if (!hideEnabled || !showEnabled) {
            ThreadHelper.invokeOnUiThread({
                if (view != null && mShowListAdapter != null && mManageVideoList.size > 0 && category < mManageVideoList.size) {
                    mShowListAdapter?.removeAt(category)
                    mManageVideoList.remove(mVideoID)
                    checkVideosAvailable()
                }
            }, 500)
        }

    }

    /**
     * A tap on a list item closes the soft keyboard.
     */
    override fun onListItemClicked(listID: Int) {
        requireView().findViewById<CustomEditText?>(ViewIds.id_show_search_edit_text)?.hideKeyboardLogic(-1)
    }

    /**
     * Returns the category's video ids ordered by display name, case-insensitively. The name-to-id
     * map keeps the ids, so duplicate names are renamed before insertion.
     */
    private fun setCatArray(key: String?): ArrayList<String> {
        var mVideoIDsList = ArrayList<String>()
        var videoNamesArray = ArrayList<String>()
        var videoNamesMap = HashMap<String, String>()
        var itemList: ArrayList<LinkedHashMap<Any, Any>>? =
            key?.let {
                CategoryRepository.getCategoryListMap(mCurrentLangStr, it)
            }

        for (catMap in itemList!!) {
            val videoName: String = catMap.get("DisplayName").toString().trim()
            var videoNameNew = videoName
            // Make duplicate display names unique so every video id is kept
            while (videoNamesMap.containsKey(videoNameNew)) {
                val existingId: String = videoNamesMap.get(videoNameNew)!!
                // Example: ids v12 and v7 both titled "Baa Baa"; the second becomes "Baa Baa3"
                // (length of v12), so both ids survive, ordered v12 then v7.
                videoNameNew += existingId.length
            }
            videoNamesArray.add(videoNameNew)
            val videoID: String = catMap.get("VideoId").toString().trim()
            videoNamesMap.put(videoNameNew, videoID)
        }
        // CASE_INSENSITIVE_ORDER sorts "apple" before "Banana", unlike the default ordering, which
        // puts upper case first.
        Collections.sort(videoNamesArray, String.CASE_INSENSITIVE_ORDER)
        for (videoName in videoNamesArray) {
            mVideoIDsList.add(videoNamesMap.get(videoName).toString())
        }
        return mVideoIDsList
    }


    /**
     * Appends the category keys of mCurrentLangStr to mCategoryNameList without clearing it first,
     * so callers clear it beforehand. It keeps the previous selection if the key is still there,
     * otherwise selects the first key; an empty result leaves mPreviousCatName unchanged.
     */
    private fun setCategoryNameText() {

        val catNames = CategoryRepository
            .getCategoryNameList(mCurrentLangStr)
        if (catNames != null) {
            if (catNames.size > 0) {
                for (catName in catNames) {
                    if (!catName.equals("popular", ignoreCase = true) && !catName.equals(
                            "recent",
                            ignoreCase = true
                        ) && !catName.equals(
                            "search",
                            ignoreCase = true
                        )
                    ) {
                        mCategoryNameList.add(catName)
                    }
                }
                if (mPreviousCatName != null && mCategoryNameList!!.contains(mPreviousCatName!!)) {
                    mTempPos = mCategoryNameList!!.indexOf(mPreviousCatName!!)
                } else {
                    mTempPos = 0

                    if (mCategoryNameList!!.isEmpty()) {
                        return
                    }
                }
                mPreviousCatName = mCategoryNameList.get(mTempPos)
            }
        }

    }

    /**
     * Starts at most one download: it takes the first entry the map's iterator yields and executes
     * it on the thread pool if it is neither running nor finished, then stops. A first entry that
     * is already running or finished means no task is started.
     */
    private fun scheduleNext() {
        Logger.info(log, "Downloading scheduleNext " + AppState.mDownloadVideoTaskAsync.size)
        if (AppState.mDownloadVideoTaskAsync.size > 0) {
            val entries = AppState.mDownloadVideoTaskAsync.entries.iterator()
            while (entries.hasNext()) {
                val entry = entries.next()

                // Process the entry
                if (entry.value.status != AsyncTask.Status.RUNNING && entry.value.status != AsyncTask.Status.FINISHED) entry.value.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR
                )
                break

            }
        }

    }

    /**
     * Linear layout manager whose vertical scrolling can be switched off, used to freeze the list
     * while a new result is pending.
     */
    inner class WrapContentLinearLayoutManager(context: Context?, orientation: Int, isReverseLayout: Boolean) : LinearLayoutManager(context, orientation, isReverseLayout) {
        private var isScrollEnabled = true;
        fun setScrollEnabled1(flag: Boolean) {
            isScrollEnabled = flag;
        }

        /**
         * Scrolling needs both the flag and the base manager's own answer.
         */
        override fun canScrollVertically(): Boolean {
            return isScrollEnabled && super.canScrollVertically()
        }
    }

}
