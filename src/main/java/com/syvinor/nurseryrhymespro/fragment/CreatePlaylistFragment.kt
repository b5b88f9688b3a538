/*
 * Builds a two-panel screen for creating or editing a playlist. The left panel shows groups of
 * video URLs in an expandable list, with Downloaded and Online tabs, a language drop-down and a
 * search box whose filtering waits for a pause in typing. The right panel holds the playlist being
 * built in a drag-sortable RecyclerView, with Cancel and Create/Save buttons. onCreateView reads
 * the arguments, and onViewCreated then lays out the left panel before the right, because later
 * steps read the sizes it computes. Saving goes through MyListViewModel, or through AppDataStore
 * and PlistManager for the default favourites list, and each completed action returns through
 * FragmentListener.callFragment.
 */
package com.syvinor.nurseryrhymespro.fragment

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.adapter.CustomExpandableListAdapter
import com.syvinor.nurseryrhymespro.adapter.MyPlaylistAdapter
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomButtonView
import com.syvinor.nurseryrhymespro.customview.CustomDropDownTextView
import com.syvinor.nurseryrhymespro.customview.CustomEditText
import com.syvinor.nurseryrhymespro.customview.CustomPanelView
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.FloatingGroupExpandableListView
import com.syvinor.nurseryrhymespro.dialog.ParentalControlDialog2
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.roomdb.MyListModel
import com.syvinor.nurseryrhymespro.roomdb.MyListViewModel
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.CategoryGrouper
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.GlideImageLoader
import com.syvinor.nurseryrhymespro.utility.LockedVideoFilter
import com.syvinor.nurseryrhymespro.utility.CategoryRepository
import expandable.WrapperExpandableListAdapter
import app.layout.AnalyticsTracker
import app.layout.LayoutHelper
import app.layout.PlistManager
import app.layout.SubscriptionManager
import listener.ButtonClickListener
import listener.DialogButtonListener
import listener.FragmentListener
import logging.Logger
import notification.DragStartListener
import notification.ItemTouchCallback
import state.AppState
import app.ui.ResourceManager
import app.ui.ShapeDrawables
import java.util.Calendar
import java.util.Locale

/**
 * Implements the callback interfaces of the playlist adapter, the expandable list adapter, both
 * custom edit texts, the language drop-down and the dialogs, so all of their events arrive at this
 * one object and share its fields.
 */
class CreatePlaylistFragment : BaseFragment2(), DragStartListener, MyPlaylistAdapter.ManageAdapterCallback, View.OnTouchListener,
    View.OnClickListener, ButtonClickListener,
    DialogButtonListener,
    ParentalControlDialog2.SubmitListener,
    CustomExpandableListAdapter.ResultListener,
    CustomEditText.EditTextListener,
    CustomDropDownTextView.DropDownListener {
    /**
     * Root view inflated in onCreateView. Most methods look views up through requireView() rather
     * than through this field.
     */
    private var mPlayListView: View? = null
    /**
     * This is the activity's main container, not a view of this fragment. Taps on it hide the
     * search keyboard, and animateEditText shifts its top margin while the search keyboard is
     * open.
     */
    private var mBackgroundView: RelativeLayout? = null
    /**
     * Set to true when a video is added or removed, when the finger lifts from the playlist, or
     * when the title is renamed. Cancel asks for confirmation only while it is true. It is reset
     * after the title is first filled in, after saving an edited list, on discard and on destroy.
     */
    var isPlaylistChanged: Boolean = false
    /**
     * True only when the arguments carry a MyListModel that parses. It selects the Save label, the
     * delete icon and viewModel.update instead of addBorrow.
     */
    private var mIsEdit: Boolean = false
    private var myListModel: MyListModel? = null
    /**
     * The last committed playlist title. It is put back whenever the title field is left empty. It
     * stays null for a new list if the ViewModel had no value yet.
     */
    private var mEditTextString: String? = null
    /**
     * Holds the initial videos and is handed to both adapters. It is replaced by the filtered list
     * in getMyPlaylistVideos, which runs before either adapter is created.
     */
    private var myPlaylist = ArrayList<String>()
    /**
     * True while the title edit text is in edit mode. isEditable() sets it, and isNotEditable()
     * clears it.
     */
    private var isEditable = false
    private var adapter: MyPlaylistAdapter? = null
    private var viewModel: MyListViewModel? = null

    /**
     * Pixel layout metrics. setLeftPanel and setRightPanel fill them in, and every later layout
     * step reads them, so they are zero until those two run.
     */
    private var mFragmentHeight = 0
    private var mLeftPanelWidth = 0
    private var mPanelWidth = 0
    private var mLeftPanelHeight = 0
    private var mPanelHeight = 0
    private var mSearchFrameHeight = 0
    private var mPanelLeftMargin = 0
    private var mPanelTopMargin = 0
    private var mTitleWidth = 0
    private var mTitleHeight = 0
    private var mSearchFrameTopMargin = 0
    /**
     * Height of the app header. It is used both as the shift applied when the search keyboard
     * opens and as an extra keyboard allowance for the title field.
     */
    private val mMenuHeaderHeight: Int = LayoutHelper.headerHeight()
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. It runs the search checker for the typing pause.
     */
    private val handler = Handler()
    /**
     * Time in elapsedRealtime milliseconds of the last accepted change to the search text.
     * input_finish_checker reads it.
     */
    private var last_text_edit: Long = 0
    /**
     * Last value passed to resultFlag, true when the filter found nothing. onResume uses it to
     * show the no-result text again.
     */
    private var isSearchExists = false
    /**
     * Pause in milliseconds before a search is run after typing.
     */
    private val delay: Long = 600
    /**
     * Base height of the expandable list. The keyboard handlers shrink the list from it, and
     * onDefaultBackPressed restores it.
     */
    private var mExpandableListHeight = 0
    private var mItemTouchHelper: ItemTouchHelper? = null
    /**
     * Language whose category data fills the expandable list. It starts as the user's language and
     * changes through the drop-down in onItemChanged.
     */
    private var mSelectedlang = ActiveUserType.getLanguage()
    /**
     * Maps a group title to its video URLs for the Online tab. LinkedHashMap keeps insertion
     * order, so the title lists built from its keys match the group order.
     */
    private var onlineList: LinkedHashMap<String, List<String>>? = null
    /**
     * Same shape as onlineList, but for downloaded videos on the Downloaded tab.
     */
    private var offlineList: LinkedHashMap<String, List<String>>? = null
    private var offlineListTitle: List<String>? = null
    private var onlineListTitle: List<String>? = null
    /**
     * True while the Downloaded tab is active. It picks which map refreshView and
     * refreshExpandableList pass to the adapter.
     */
    private var downloadTab = true
    /**
     * Index of the group expanded last while the search was empty, or -1 when none is. The
     * accordion behaviour collapses it when another group opens.
     */
    private var lastExpandedPosition = -1
    private var isDefaultList: Boolean = false

    /**
     * Tab backgrounds kept so the Downloaded click can restore the original colours without
     * building new drawables.
     */
    private var mBgDownLoadDrawable: Drawable? = null
    private var mBgOnlineDrawable: Drawable? = null
    /**
     * Two tab labels, index 0 for Downloaded and index 1 for Online. Each holds an ImageView at
     * child 0 and a CustomTextView at child 1, and setColorChange depends on that order.
     */
    private var mDownloadOnlineTextLyt: Array<LinearLayout?>? = null
    /**
     * The primary colour at alpha 70 composited over white, used for the unselected tab.
     */
    private var mPrimaryLightColor = 0
    private var mPrimaryColor = 0
    private var expandableListAdapter: CustomExpandableListAdapter? = null
    private var listFragListener: FragmentListener? = null
    /**
     * True while animateEditText has shifted the main container up. onKeyboardShow,
     * onDefaultBackPressed and onResume check it.
     */
    private var isHeaderUp = false

    /**
     * Must be called before any navigation. GoToPlaylistFragment dereferences the listener with
     * !!, so an unset listener throws NullPointerException.
     */
    fun setListener(listener: FragmentListener) {
        this.listFragListener = listener
    }

    /**
     * Every finishing path (cancel, discard, save, delete, free-user return) leaves the screen
     * through this method.
     */
    private fun GoToPlaylistFragment() {
        listFragListener!!.callFragment(PlaylistFragment(), null)
    }

    // Filters the list once the user has stopped typing for a moment
    private val input_finish_checker = Runnable {
        // Runs only if at least delay - 300 ms has passed since the last edit. Example: an edit at
        // 10,000 ms and a run at 10,600 gives 10,600 > 10,300, so it filters. A 0-delay post from
        // callSearchMethod within 300 ms of typing is skipped.
        if (SystemClock.elapsedRealtime() > last_text_edit + delay - 300 && expandableListAdapter != null) {
            // Trims all characters at or below a space before filtering, so text made only of
            // blanks filters with an empty string.
            val s = requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).text.toString().trim { it <= ' ' }
            expandableListAdapter!!.filter.filter(s)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mPlayListView = inflater.inflate(R.layout.fragment_create_playlist, container, false)
        // The colour resource comes from the current LanguageVO, so the whole screen is tinted per
        // language.
        mPrimaryColor = ContextCompat.getColor(activity!!, LanguageVO.getInstance().mLangPrimaryColor)
        // -0x1 is opaque white in ARGB. Alpha 70 of 255 gives about 27% of the primary colour over
        // white.
        mPrimaryLightColor = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(mPrimaryColor, 70), -0x1)
        val b = arguments
        // Arguments must be present, or !! throws. A missing key gives false, since
        // Bundle.getBoolean defaults to false.
        isDefaultList = b!!.getBoolean("isDefaultList")
        Logger.log("CreatePlaylistFragment", " Argument Param isDefaultList=" + isDefaultList)
        // Must run here, before onViewCreated, because setRecyclerView and setButtonLayout read
        // myPlaylist and mIsEdit.
        getMyPlaylistVideos()

        return mPlayListView
    }

    /**
     * Only forwards to the superclass.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The order matters. setLeftPanel sets mLeftPanelHeight, mTitleHeight and mPanelTopMargin,
     * which setRightPanel reads. setRightPanel sets mPanelWidth and mPanelHeight for the recycler,
     * title and buttons. disableOnlineIfFree runs last because it uses the tab labels and both
     * lists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBackgroundView = activity!!.findViewById(R.id.id_main_container)
        mBackgroundView?.setOnClickListener(this)
        setLeftPanel()
        setRightPanel()
        setRecyclerView()
        setMyPlaylistTitle()
        setButtonLayout()
        disableOnlineIfFree()

        // Runs after layout so adapter.rowHeight is available. Example: rowHeight 60 and
        // mPanelHeight 500 give a threshold of 455, so 8 rows (480) also show the bottom cap.
        requireView().findViewById<RecyclerView>(R.id.my_recycler_view).post {
            if (myPlaylist.size >= 1) {
                setTopView(true)
                if (myPlaylist.size * adapter!!.rowHeight > mPanelHeight * 0.91) {
                    setBottomview(true)
                }
            }
        }
    }

    /**
     * MyPlaylistAdapter calls this through DragStartListener. The helper created in
     * setRecyclerView then moves the row.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper!!.startDrag(viewHolder)
    }

    /**
     * Looks up the flag drawable for the language code s in its "oval" form. It does nothing once
     * the fragment is detached.
     */
    private fun setCountryIcon(s: String) {
        val flag = s
        Logger.log(TAG, "ic_flag_" + s + "_oval")
        if (isAdded && activity != null) {
            requireView().findViewById<ImageView>(R.id.id_lang_search_imgbtn)
                .setBackground(
                    ResourceManager.helper.getDrawable(activity, LanguageVO.getInstance().getLangFlag(activity!!, flag, "oval"))
                )
        }
    }

    /**
     * Builds the Downloaded and Online tab headers. Each is a rounded background image plus a
     * label row with an icon and text, placed side by side: Downloaded at mPanelLeftMargin, Online
     * one mTitleWidth further right.
     */
    private fun setDownloadedTextParams() {
        // Only the Downloaded background gets a click listener here. Online becomes clickable in
        // disableOnlineIfFree, and only for subscribed users.
        requireView().findViewById<ImageView>(R.id.id_downloaded_text_bg)?.setOnClickListener(this)
        val hint = arrayOf(
            getString(R.string.playlist_tab_downloaded),
            getString(R.string.playlist_tab_online)
        )
        mDownloadOnlineTextLyt = arrayOfNulls<LinearLayout>(2)
        val text_color = intArrayOf(
            mPrimaryColor,
            mPrimaryLightColor
        )
        val drawableArr = intArrayOf(
            R.drawable.playlist_tab_downloaded_icon,
            R.drawable.playlist_tab_online_icon
        )

        // Backgrounds have rounded top corners with a radius of half the title height. Downloaded
        // starts in the full primary colour and Online in the light colour.
        mBgDownLoadDrawable = setDownloadDrawableRect(text_color[0], (mTitleHeight * 0.5).toInt())
        requireView().findViewById<ImageView>(R.id.id_downloaded_text_bg)?.setBackground(mBgDownLoadDrawable)
        mBgOnlineDrawable = setDownloadDrawableRect(text_color[1], (mTitleHeight * 0.5).toInt())
        requireView().findViewById<ImageView>(R.id.id_online_text_bg)?.setBackground(mBgOnlineDrawable)
        // The empty-state text spans 96% of the panel width and sits halfway down the panel body.
        LayoutHelper.initParams(requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt), (mLeftPanelWidth * 0.96f).toInt(), 0, 0, (mLeftPanelHeight * 0.5).toInt())
        requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt)?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            (mTitleHeight * if (DeviceConfig.DeviceRatio < 1.5) 0.45 else 0.6).toInt().toFloat()
        )
        // Backgrounds are 1.5 × mTitleHeight tall, while the label rows above them are 1 ×
        // mTitleHeight, so the rounded shape extends below the labels.
        LayoutHelper.initParams(requireView().findViewById<ImageView>(R.id.id_downloaded_text_bg), mTitleWidth, (mTitleHeight * 1.5f).toInt(), mPanelLeftMargin, mPanelTopMargin)
        LayoutHelper.initParams(
            requireView().findViewById<ImageView>(R.id.id_online_text_bg),
            mTitleWidth,
            (mTitleHeight * 1.5f).toInt(),
            (mPanelLeftMargin + mTitleWidth),
            mPanelTopMargin
        )

        val drawable = ResourceManager.helper.getDrawable(activity, drawableArr[0])
        // Icon height is 70% of the title height when DeviceRatio < 1.5 and 80% otherwise.
        // Example: a title of 80 px gives 64 px.
        val pHeight =
            (mTitleHeight * if (DeviceConfig.DeviceRatio < 1.5f) .7 else .8).toInt()
        val rectRatio = pHeight.toFloat() / (drawable?.intrinsicHeight ?: 0)
        // Width keeps the icon's aspect ratio. Example: an intrinsic size of 32×48 scaled to 64 px
        // high gives a ratio of 1.333 and a width of 42.
        val pWidth = (rectRatio * drawable!!.intrinsicWidth).toInt()

        for (i in 0..1) {
            val rlLayout = LinearLayout(activity)
            // The tab text is stored as the row's tag.
            rlLayout.tag = hint[i]
            rlLayout.gravity = Gravity.CENTER
            requireView().findViewById<RelativeLayout>(R.id.id_left_view).addView(rlLayout)
            rlLayout.orientation = LinearLayout.HORIZONTAL
            val tvText = CustomTextView(activity)
            val imgView = ImageView(activity)
            imgView.setImageDrawable(
                ResourceManager.helper.getDrawable(
                    activity, drawableArr[i]
                )
            )
            tvText.setText(hint[i])
            tvText.setTextColor(Color.WHITE)
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mTitleHeight * if (DeviceConfig.DeviceRatio < 1.5) 0.35 else 0.45).toInt().toFloat())
            tvText.maxLines = 1

            val xPos = if ((i == 0)) mPanelLeftMargin else (mPanelLeftMargin + mTitleWidth)

            LayoutHelper.initParams(rlLayout, mTitleWidth, mTitleHeight, xPos, mPanelTopMargin)
            rlLayout.addView(imgView)
            rlLayout.addView(tvText)
            // Stores the row so setColorChange can recolour its icon and text by index.
            if (mDownloadOnlineTextLyt != null) {
                mDownloadOnlineTextLyt!![i] = rlLayout
            }
            var findParams = tvText.layoutParams as LinearLayout.LayoutParams
            // The text sits 3% of the tab width to the right of its icon and is half the title
            // height tall.
            findParams.leftMargin = (mTitleWidth * .03f).toInt()
            findParams.height = mTitleHeight / 2
            LayoutHelper.initParams(imgView, pWidth, pHeight)
            // id_dummy_view spans both tab widths (2 × mTitleWidth) in the light colour, behind
            // the two tab backgrounds.
            requireView().findViewById<ImageView>(R.id.id_dummy_view).setBackground(setDownloadDrawableRect(mPrimaryLightColor, (mTitleHeight * 0.5).toInt()))
            LayoutHelper.initParams(requireView().findViewById<ImageView>(R.id.id_dummy_view), (mTitleWidth * 2), (mTitleHeight * 1.5f).toInt(), mPanelLeftMargin, mPanelTopMargin)
        }
    }

    /**
     * Only the top corners are rounded, so the tab joins flat onto the panel below it.
     */
    private fun setDownloadDrawableRect(text_color: Int, mRadius: Int): Drawable? {
        return ShapeDrawables.factory.createRounded(text_color, mRadius.toFloat(), ShapeDrawables.ShapeFactory.CornerType.TOP)
    }

    /**
     * Sizes the expandable list, loads both category maps for mSelectedlang, picks the starting
     * tab, creates the adapter and installs the group and child listeners.
     */
    private fun setExpandableListParams() {
        requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)?.bringToFront()
        // The list gets the panel body minus 1.3 search-row heights and a 5% gap. Example: a body
        // of 900 and a search row of 108 give 900 - (140.4 + 45) = 714.
        mExpandableListHeight = (mLeftPanelHeight - (mSearchFrameHeight * 1.3 + (mLeftPanelHeight * 0.05))).toInt()

        val pWidth = (mLeftPanelWidth * 0.91).toInt()
        // List width is 91% of the panel, with its top 12% of the panel height below the search
        // row's top margin.
        LayoutHelper.initParams(requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view), pWidth, mExpandableListHeight, mPanelLeftMargin, (mSearchFrameTopMargin + mLeftPanelHeight * 0.12).toInt())
        requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)?.setDividerHeight(0)
        requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)?.setGroupIndicator(null)

        onlineList = CategoryGrouper.getData(mSelectedlang)
        offlineList = CategoryGrouper.getDownloadList(mSelectedlang)
        // Title lists are copied from the map keys in insertion order. The child-click handler
        // indexes them with groupPosition.
        onlineListTitle = ArrayList<String>(onlineList!!.keys)
        offlineListTitle = ArrayList<String>(offlineList!!.keys)
        // Free users start on Downloaded. Subscribed users start there only with at least 10
        // filtered downloads, so 7 downloads start on Online. Any other non-free user starts on
        // Online.
        downloadTab = if (!ActiveUserType.isFreeUser()) {
            if (ActiveUserType.isSubscribedUser()) {
                val list = CategoryRepository.getFilterDownload(mSelectedlang)!!
                list.size >= 10
            } else {
                false
            }
        } else {
            true
        }
        if (downloadTab) {
            expandableListAdapter = CustomExpandableListAdapter(
                activity!!, offlineListTitle, offlineList!!, myPlaylist,
                mExpandableListHeight, pWidth, this, mSelectedlang
            )
        } else {
            expandableListAdapter = CustomExpandableListAdapter(
                activity!!, onlineListTitle, onlineList!!, myPlaylist,
                mExpandableListHeight, pWidth, this, mSelectedlang
            )
            // Starting on Online: hide the empty-downloads text, swap the tab colours and make the
            // Online label white.
            requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.id_downloaded_text_bg)?.setBackground(setDownloadDrawableRect(mPrimaryLightColor, (mTitleHeight * 0.5).toInt()))
            requireView().findViewById<ImageView>(R.id.id_online_text_bg)?.setBackground(setDownloadDrawableRect(mPrimaryColor, (mTitleHeight * 0.5).toInt()))
            setColorChange(1)
        }
        requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)?.setAdapter(WrapperExpandableListAdapter(expandableListAdapter))
        // Returning false leaves the default expand and collapse behaviour in place. The click
        // also folds the search field back when it is empty.
        requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)?.setOnGroupClickListener { parent, v, groupPosition, id ->
            SoundManager.playSound(R.raw.sfx_click)
            if (searchEmpty()) {
                hideSearchBox()
            }
            false
        }

        // With an empty search, only one group stays open, and expanding a group collapses the
        // previous one. While a search is active, resultFlag opens and closes groups instead.
        requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)?.setOnGroupExpandListener { groupPosition ->
            if (searchEmpty()) {
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)?.collapseGroup(lastExpandedPosition)
                }
                lastExpandedPosition = groupPosition
                hideSearchBox()
            }
        }
        requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)?.setOnGroupCollapseListener { groupPosition ->
        }
        requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)?.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            SoundManager.playSound(R.raw.sfx_click)
            var url: String? = null
            // The bounds and key checks leave url null for an unknown group. The empty-URL check
            // below then ignores the click.
            if (expandableListAdapter?.expandableListTitle!!.size > groupPosition) {
                if (expandableListAdapter?.expandableListDetail!!.containsKey(
                        expandableListAdapter!!.expandableListTitle?.get(groupPosition)
                    )
                ) {
                    url = expandableListAdapter!!.expandableListDetail[expandableListAdapter!!.expandableListTitle?.get(
                        groupPosition
                    )]!![childPosition]
                }
            }
            // A URL already in the playlist is ignored, so each video appears at most once through
            // this path.
            if (!AppUtils.isNullOrEmpty(url) && !adapter!!.mMyPlaylist.contains(url)) {
                Logger.log("setPlaylistChanged", "  setPlaylistChanged 1")

                AnalyticsTracker.getInstance().setEventName("PlayList_Videos")
                    .setId(url)
                    .setCategory(mSelectedlang)
                    .setVariant("Playlist")
                    .startTracking()

                isPlaylistChanged = true
                // The caps are updated from the new count with the same 91% rule as in
                // onViewCreated.
                adapter?.addItems(url.toString())

                showAddVideoMsg(false)
                if (adapter!!.itemCount >= 1) {
                    setTopView(true)
                }

                if (adapter!!.itemCount * adapter!!.rowHeight > mPanelHeight * 0.91) {
                    setBottomview(true)
                }
                // Gives the list adapter the current playlist after an addition, then redraws it.
                expandableListAdapter?.refreshCurrentList(adapter!!.mMyPlaylist)
                expandableListAdapter?.notifyDataSetChanged()
                // Scrolls toward the end only once there are more than two rows.
                if (adapter!!.itemCount > 2) requireView().findViewById<RecyclerView>(R.id.my_recycler_view).smoothScrollToPosition(adapter!!.itemCount)
            }
            if (searchEmpty()) {
                hideSearchBox()
            }
            false
        }
    }

    /**
     * Folds the search field back to the language row and the round search button, unless the
     * search field has focus.
     */
    private fun hideSearchBox() {
        if (!requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).isFocused) {
            ViewVisibilityUtils.showHideView(requireView().findViewById<RelativeLayout>(R.id.id_search_txt_lyt), false)
            ViewVisibilityUtils.showHideView(requireView().findViewById<RelativeLayout>(R.id.id_lang_txt_lyt), true)
            ViewVisibilityUtils.showHideView(requireView().findViewById<RelativeLayout>(R.id.id_search_round_lyt), true)
        }
    }

    /**
     * Lays out the search row. It contains the language drop-down with its flag and arrow, the
     * round search button, and the search field with its clear button, all scaled from
     * mSearchFrameHeight.
     */
    private fun setEditTextParams() {
        val resolve = ShapeDrawables.factory.createRounded(ResourceManager.helper.getColor(activity, android.R.color.white), mSearchFrameHeight * 0.6f, ShapeDrawables.ShapeFactory.CornerType.ALL)
        // The row is 92% of the panel width. It narrows to 82% (ratio ≥ 1.8) or 76% only with a
        // navigation bar on API 24 or later on a "small" screen. Example: 500 px becomes 460, or
        // 410 on a small 2.0-ratio screen.
        var panelLeftWidth = (mLeftPanelWidth * 0.92f).toInt()
        if (AppUtils.getNavBarSize(activity) > 0) {
            if (Build.VERSION.SDK_INT >= 24) {
                if (DeviceConfig.DeviceScreenSize == "small") {
                    val ratio: Double = DeviceConfig.DeviceRatio.toDouble()
                    if (ratio >= 1.8) {
                        panelLeftWidth = (mLeftPanelWidth * 0.82f).toInt()
                    } else {
                        panelLeftWidth = (mLeftPanelWidth * 0.76f).toInt()
                    }
                }
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.id_search_layout)?.bringToFront()
        LayoutHelper.initParams(
            requireView().findViewById<RelativeLayout>(R.id.id_search_layout),
            panelLeftWidth,
            mSearchFrameHeight,
            0,
            mSearchFrameTopMargin
        )
        // Width left for the language or search field: 95% of the row minus the square search
        // button. Example: 460 × 0.95 - 108 = 329.
        val devidePanel = ((panelLeftWidth * 0.95f) - mSearchFrameHeight).toInt()
        LayoutHelper.initParams(requireView().findViewById<RelativeLayout>(R.id.id_lang_txt_lyt), devidePanel, mSearchFrameHeight)
        requireView().findViewById<RelativeLayout>(R.id.id_lang_txt_lyt).setBackground(resolve)
        requireView().findViewById<RelativeLayout>(R.id.id_search_round_lyt)?.setOnClickListener(this)
        LayoutHelper.initParams(requireView().findViewById<RelativeLayout>(R.id.id_search_round_lyt), mSearchFrameHeight, mSearchFrameHeight)
        requireView().findViewById<RelativeLayout>(R.id.id_search_round_lyt)
            .setBackground(
                ShapeDrawables.factory.createRounded(
                    ContextCompat.getColor(activity!!, android.R.color.white),
                    (mSearchFrameHeight / 2).toFloat(), ShapeDrawables.ShapeFactory.CornerType.ALL
                )
            )
        // Text size is 32% of the row height on "large" screens and 38% otherwise.
        val searchTextSize =
            (mSearchFrameHeight * if (DeviceConfig.DeviceScreenSize == "large") 0.32 else 0.38).toInt()

        LayoutHelper.initParams(
            requireView().findViewById<CustomDropDownTextView>(R.id.id_lang_drop_down_txt),
            devidePanel,
            mSearchFrameHeight,
            0
        )
        requireView().findViewById<CustomDropDownTextView>(R.id.id_lang_drop_down_txt).tag = 201826

        // The selected index is the user language's position in languageIdsList, and onItemChanged
        // maps a position back through the same list. The names in R.array.playlist_language_names
        // must therefore follow the same order as languageIdsList.
        requireView().findViewById<CustomDropDownTextView>(R.id.id_lang_drop_down_txt).setCallback(this, false)
            .setBgColor(Color.WHITE)
            .setIndicator(ResourceManager.helper.getDrawable(activity, R.drawable.dd_arrow_down))
            .setItemHeight(mSearchFrameHeight)
            .resizeIndicator((mSearchFrameHeight * 0.4f).toInt())
            .setIndicatorColor(mPrimaryColor)
            .setItemTextColor(mPrimaryColor)
            .setTextColor(mPrimaryColor)
            .refreshIndicator()
            .setCornerRadius((mSearchFrameHeight * 0.6f).toInt())
            .setViewTextSize(TypedValue.COMPLEX_UNIT_PX, searchTextSize.toFloat())
            .setTickBgColor(mPrimaryColor)
            .setStrokeWidth(1)
            .setStrokeColor(ColorUtils.setAlphaComponent(mPrimaryColor, 30))
            .setDividerHeight(1)
            .setItemHighlightColor(ColorUtils.setAlphaComponent(mPrimaryColor, 90))
            .setItemBgSelColor(ColorUtils.setAlphaComponent(mPrimaryColor, 90))
            .setDividerColor(ColorUtils.setAlphaComponent(mPrimaryColor, 30))
            .setItemPadding((mSearchFrameHeight * 0.15f).toInt()).setViewPadding()
            .setDDList(ArrayList<String>(resources.getStringArray(R.array.playlist_language_names).asList()), LanguageVO.getInstance().languageIdsList.asList().indexOf(ActiveUserType.getLanguage()), true)
            .setDrawableLeft(
                LanguageVO.getInstance().getLangFlag(
                    activity!!,
                    LanguageVO.getInstance().languageIdsList[LanguageVO.getInstance().languageIdsList.asList().indexOf(ActiveUserType.getLanguage())], "oval"
                )
            ).refreshBg()
            .refresh()

        // A negative offset of one row height makes the drop-down open over the field instead of
        // below it.
        requireView().findViewById<CustomDropDownTextView>(R.id.id_lang_drop_down_txt).setYOffSet(-mSearchFrameHeight)

        val flagDrawable = ResourceManager.helper.getDrawable(activity, R.drawable.playlist_flag_frame)
        // The flag is 75% of the row height, with its width kept in proportion to
        // playlist_flag_frame.
        val flagHeight = (mSearchFrameHeight * 0.75f).toInt()
        val flagRatio = flagHeight.toFloat() / (flagDrawable?.intrinsicHeight ?: 0)
        val flagWidth = (flagRatio * flagDrawable!!.intrinsicWidth).toInt()
        LayoutHelper.initParams(requireView().findViewById<ImageView>(R.id.id_lang_search_imgbtn), flagWidth, flagHeight)
        requireView().findViewById<RelativeLayout>(R.id.id_lang_flag_lyt)?.setOnClickListener(this)

        val arrowDrawable = ContextCompat.getDrawable(activity!!, R.drawable.dd_arrow_down)
        val arrowHeight = (mSearchFrameHeight * 0.48f).toInt()
        val arrowRatio = arrowHeight.toFloat() / (arrowDrawable?.intrinsicHeight ?: 0)
        val arrowWidth = (arrowRatio * arrowDrawable!!.intrinsicWidth).toInt()

        // The arrow is 48% of the row height and starts 7% past the flag's width.
        LayoutHelper.initParams(requireView().findViewById<ImageView>(R.id.id_lang_arrow), arrowWidth, arrowHeight, (flagWidth * 1.07).toInt(), 0)
        requireView().findViewById<ImageView>(R.id.id_lang_arrow).setVisibility(View.VISIBLE)
        val lang = ActiveUserType.getLanguage()
        setCountryIcon(lang)

        // The search field container is 96% of the language field width and aligned to the end of
        // its parent, in the same slot the language row occupies.
        LayoutHelper.initParams(requireView().findViewById<RelativeLayout>(R.id.id_search_txt_lyt), (0.96 * devidePanel).toInt(), mSearchFrameHeight)
        LayoutHelper.addRule(requireView().findViewById<RelativeLayout>(R.id.id_search_txt_lyt), RelativeLayout.ALIGN_PARENT_END)
        requireView().findViewById<RelativeLayout>(R.id.id_search_txt_lyt).setBackground(resolve)
        requireView().findViewById<CustomEditText>(R.id.id_search_edit_text)?.init(activity, this)

        requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).setTextSize(TypedValue.COMPLEX_UNIT_PX, searchTextSize.toFloat())
        requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).setTextColor(ContextCompat.getColor(activity!!, LanguageVO.getInstance().mLangTxtColor))

        // The edit text takes 80% of that width, with a 5% start margin. Example: 329 gives 263
        // wide and a margin of 16.
        LayoutHelper.initParams(requireView().findViewById<CustomEditText>(R.id.id_search_edit_text), (devidePanel - (0.2 * devidePanel)).toInt(), (mSearchFrameHeight * 0.90).toInt(), (devidePanel - (0.95 * devidePanel)).toInt(), 0)

        val drawableSearchBtn: Drawable? = ResourceManager.helper.getDrawable(activity, R.drawable.playlist_search_icon)
        val searchBtnHeight = (mSearchFrameHeight * 0.90).toInt()
        val searchBtnWidthRatio = searchBtnHeight.toFloat() / (drawableSearchBtn?.intrinsicHeight ?: 0)
        val searchBtnWidth = (searchBtnWidthRatio * drawableSearchBtn!!.intrinsicWidth).toInt()
        requireView().findViewById<ImageView>(R.id.id_search_clear_imgbtn)?.setOnClickListener(this)
        // One search icon drawable serves both the clear button and the search button, each tinted
        // with the primary colour. onTextChanged later swaps the clear button's image.
        LayoutHelper.initParams(requireView().findViewById<ImageView>(R.id.id_search_clear_imgbtn), searchBtnWidth, searchBtnHeight, 0, 0, (devidePanel - (0.99 * devidePanel)).toInt(), 0)
        requireView().findViewById<ImageView>(R.id.id_search_clear_imgbtn)?.setImageDrawable(drawableSearchBtn)
        requireView().findViewById<ImageView>(R.id.id_search_clear_imgbtn)?.setColorFilter(mPrimaryColor)

        LayoutHelper.initParams(requireView().findViewById<ImageView>(R.id.id_search_txt_imgbtn), searchBtnWidth, searchBtnHeight)
        requireView().findViewById<ImageView>(R.id.id_search_txt_imgbtn)?.setImageDrawable(drawableSearchBtn)
        requireView().findViewById<ImageView>(R.id.id_search_txt_imgbtn)?.setColorFilter(mPrimaryColor)
    }

    /**
     * Shows or hides the rounded cap below the playlist. Callers show it once the rows exceed 91%
     * of the panel height.
     */
    fun setBottomview(b: Boolean) {
        requireView().findViewById<View>(R.id.id_bottom_head).visibility = if (b) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Shows or hides the rounded cap above the playlist. Callers show it when the list has at
     * least one row.
     */
    fun setTopView(b: Boolean) {
        requireView().findViewById<View>(R.id.id_top_head).visibility = if (b) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Worked example with a 1920×1080 screen and a 120 px header: the half-width is 960 and the
     * height 960. The panel is 864×864 with margins of 48, tabs of 432×81, a body of 783, a search
     * row at 168 and a search height of 93 (ratio ≥ 1.5).
     */
    private fun setLeftPanel() {
        val xLeftPos = (DeviceConfig.Width / 2)
        val yLeftPos = (DeviceConfig.Height - mMenuHeaderHeight)
        LayoutHelper.initParams(requireView().findViewById<RelativeLayout>(R.id.id_left_view), xLeftPos, yLeftPos)
        mLeftPanelWidth = (xLeftPos * .9).toInt()
        mLeftPanelHeight = (yLeftPos * .90).toInt()
        mPanelLeftMargin = ((xLeftPos - mLeftPanelWidth) / 2.0).toInt()
        mPanelTopMargin = ((yLeftPos - mLeftPanelHeight) / 2.0).toInt()
        mTitleWidth = (mLeftPanelWidth / 2.0f).toInt()
        mTitleHeight = (mLeftPanelHeight / 10.56f).toInt()
        // From here on, mLeftPanelHeight is the body below the tabs. setRightPanel adds
        // mTitleHeight back.
        mLeftPanelHeight = mLeftPanelHeight - mTitleHeight
        mSearchFrameTopMargin = ((mTitleHeight + mPanelTopMargin) + mLeftPanelHeight * 0.05f).toInt()
        mSearchFrameHeight = (mLeftPanelHeight * if (DeviceConfig.DeviceRatio < 1.5f) (.11f) else .12f).toInt()
        LayoutHelper.initParams(requireView().findViewById<CustomPanelView>(R.id.id_left_bg_panel), mLeftPanelWidth, mLeftPanelHeight, mPanelLeftMargin, (mTitleHeight + mPanelTopMargin))
        val bgColor = ColorUtils.setAlphaComponent(mPrimaryColor, 70)
        requireView().findViewById<CustomPanelView>(R.id.id_left_bg_panel)?.setAttributes(mLeftPanelWidth, mLeftPanelHeight, bgColor, mPrimaryColor)
        // Tabs come first, then the background panel is brought to the front. The list and search
        // row, placed afterwards, call bringToFront again and so stay above the panel.
        setDownloadedTextParams()
        requireView().findViewById<CustomPanelView>(R.id.id_left_bg_panel)?.bringToFront()
        setExpandableListParams()
        setEditTextParams()
    }

    /**
     * The ViewModel is scoped to the activity, so it is shared with other fragments of that
     * activity. setMyPlaylistTitle reads its current list to find a free default name.
     */
    private fun getMyPlaylistVideos() {
        val context = activity!!
        viewModel = ViewModelProviders.of(context)[MyListViewModel::class.java]
        val args = arguments
        // Gson returns null for a null JSON string, so a missing "MyListModel" argument means a
        // new playlist, and mIsEdit stays false.
        val cster = args!!.getString("MyListModel")
        myListModel = AppUtils.getGsonParser().fromJson(
            cster,
            MyListModel::class.java
        )
        if (myListModel != null) {
            mIsEdit = true
            myPlaylist.addAll(myListModel!!.videoListName)

            // myPlaylist is replaced by the filtered list before any adapter holds it.
            myPlaylist = LockedVideoFilter.removeLockedVideos(myPlaylist)

            Logger.log("Load Playlist", "id=" + myPlaylist.size)
        }
    }

    /**
     * Buttons are mPanelWidth / 2.4 wide. Element 0 of the size array is used as the width and
     * element 1 as the height to keep the aspect ratio.
     */
    private fun setButtonLayout() {
        val drawableArr = GlideImageLoader.getInstance().getDrawableSize(activity!!, R.drawable.help_btn_wide_bg)
        val pWidth = (mPanelWidth / 2.4f).toInt()
        val rectRatio = pWidth.toFloat() / drawableArr[0]
        val pHeight = (rectRatio * drawableArr[1]).toInt()
        LayoutHelper.initParams(requireView().findViewById<RelativeLayout>(R.id.id_button_layout), mPanelWidth)
        if (mIsEdit) {
            // Editing shows Cancel and Save in upper case. A new list shows Cancel in upper case
            // and the Create text as written.
            requireView().findViewById<CustomButtonView>(R.id.id_cancel_playlist)?.setAttributes(activity!!, pWidth, pHeight, this, resources.getString(R.string.cancel_btn).uppercase(Locale.getDefault()), R.array.btn_download_states, 0.10f * pWidth)
            requireView().findViewById<CustomButtonView>(R.id.id_create_playlist)?.setAttributes(activity!!, pWidth, pHeight, this, resources.getString(R.string.save_btn).uppercase(Locale.getDefault()), R.array.btn_download_states, 0.10f * pWidth)
        } else {
            requireView().findViewById<CustomButtonView>(R.id.id_cancel_playlist)?.setAttributes(activity!!, pWidth, pHeight, this, resources.getString(R.string.cancel_btn).uppercase(Locale.getDefault()), R.array.btn_download_states, 0.10f * pWidth)
            requireView().findViewById<CustomButtonView>(R.id.id_create_playlist)?.setAttributes(activity!!, pWidth, pHeight, this, resources.getString(R.string.playlist_create_btn), R.array.btn_download_states, 0.10f * pWidth)
        }
        requireView().findViewById<CustomButtonView>(R.id.id_cancel_playlist)?.setColorFilter(mPrimaryColor)
        requireView().findViewById<CustomButtonView>(R.id.id_create_playlist)?.setColorFilter(ContextCompat.getColor(activity!!, LanguageVO.getInstance().mLangAccentColor))
    }

    /**
     * Caps are 4% of the panel height, with corners of 3.5% of the panel width, in the language
     * colour at alpha 30 over white.
     */
    private fun setRecyclerView() {
        val strokeWidth = mPanelWidth * 0.035f
        val mBgColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(activity!!, LanguageVO.getInstance().mLangPrimaryColor), 30)
        val bColor = ColorUtils.compositeColors(mBgColor, -0x1)
        requireView().findViewById<View>(R.id.id_top_head).setBackground(
            ShapeDrawables.factory.createRounded(
                bColor,
                strokeWidth,
                ShapeDrawables.ShapeFactory.CornerType.TOP
            )
        )
        LayoutHelper.initParams(requireView().findViewById<View>(R.id.id_top_head), 0, (mPanelHeight * 0.04f).toInt())

        requireView().findViewById<View>(R.id.id_bottom_head).setBackground(
            ShapeDrawables.factory.createRounded(
                bColor,
                strokeWidth,
                ShapeDrawables.ShapeFactory.CornerType.BOTTOM
            )
        )
        LayoutHelper.initParams(requireView().findViewById<View>(R.id.id_bottom_head), 0, (mPanelHeight * 0.04f).toInt())

        requireView().findViewById<RecyclerView>(R.id.my_recycler_view)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.my_recycler_view)?.setLayoutManager(LinearLayoutManager(activity))
        requireView().findViewById<RecyclerView>(R.id.my_recycler_view)?.setOnTouchListener(this)
        // The add-videos hint shows only while the initial list is empty. Later additions and
        // deletions toggle it.
        showAddVideoMsg(myPlaylist.size <= 0)
        adapter = MyPlaylistAdapter(this, this, context!!, myPlaylist)
        requireView().findViewById<RecyclerView>(R.id.my_recycler_view).adapter = adapter
        // ItemTouchCallback moves rows inside the adapter. onStartDrag starts a drag through this
        // helper.
        val callback = ItemTouchCallback(adapter)
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper!!.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.my_recycler_view))
    }

    /**
     * Fills the right half of the screen, with the same height as the left panel plus its tabs.
     * Example: width 1920 and height 864 give a panel of 860×570.
     */
    private fun setRightPanel() {
        val height = mLeftPanelHeight + mTitleHeight
        LayoutHelper.initParams(requireView().findViewById<RelativeLayout>(R.id.id_right_view), DeviceConfig.Width / 2, height, DeviceConfig.Width / 2, mPanelTopMargin)
        mFragmentHeight = height
        mPanelWidth = (DeviceConfig.Width / 2.23f).toInt()
        mPanelHeight = (height * 0.66).toInt()
        val bgColor = ColorUtils.setAlphaComponent(mPrimaryColor, 30)
        requireView().findViewById<CustomPanelView>(R.id.id_bg_panel)?.setAttributes(mPanelWidth, mPanelHeight, bgColor, Color.WHITE)
        LayoutHelper.initParams(requireView().findViewById<CustomTextView>(R.id.txt_add_msg), (mPanelWidth * .9).toInt(), mPanelHeight / 2)
        LayoutHelper.initParams(requireView().findViewById<CustomPanelView>(R.id.id_bg_panel), mPanelWidth, mPanelHeight)
        // The hint text size is 7.5% of the panel height, set through setAutoTextSize.
        val add_txtSize = (mPanelHeight * 0.075).toInt()
        requireView().findViewById<CustomTextView>(R.id.txt_add_msg).setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, add_txtSize.toFloat())
        requireView().findViewById<CustomTextView>(R.id.txt_add_msg).setTextColor(ContextCompat.getColor(activity!!, LanguageVO.getInstance().mLangTxtColor))
    }

    /**
     * Sets up the title row: the read-only title, the editable title, and the edit, tick and
     * delete icons. Icons are mPanelWidth / 13.5 wide, with the aspect ratio of playlist_title_bg.
     */
    private fun setMyPlaylistTitle() {
        val drawableArr = GlideImageLoader.getInstance().getDrawableSize(activity!!, R.drawable.playlist_title_bg)
        requireView().findViewById<CustomTextView>(R.id.playlist_title).maxLines = 1
        // The default list cannot be renamed. The edit icon is hidden, and onClick also ignores
        // it.
        ViewVisibilityUtils.showHideView(requireView().findViewById<ImageView>(R.id.id_edit_img), !isDefaultList)
        requireView().findViewById<ImageView>(R.id.id_edit_img).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.id_tick_img).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.id_edit_img).setOnClickListener(this)
        val pWidth = (mPanelWidth / 13.5f).toInt()
        val rectRatio = pWidth.toFloat() / drawableArr[0]
        val pHeight = (rectRatio * drawableArr[1]).toInt()
        LayoutHelper.initParams(requireView().findViewById<ImageView>(R.id.id_tick_img), pWidth, pHeight, (mPanelWidth * 0.05).toInt(), 0)
        LayoutHelper.initParams(requireView().findViewById<ImageView>(R.id.id_edit_img), pWidth, pHeight)
        if (mIsEdit) {
            requireView().findViewById<ImageView>(R.id.id_delete_playlist).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.id_delete_playlist).setOnClickListener(this)
            LayoutHelper.initParams(requireView().findViewById<ImageView>(R.id.id_delete_playlist), pWidth, pHeight)
        }
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).init(activity, this)
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).setBackground(null)
        // The title comes from the edited model. For a new list it is the next free default name
        // from the ViewModel's current value. If that value is null, the layout's own text remains
        // and mEditTextString stays null.
        if (mIsEdit) {
            requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).setText(myListModel!!.listName)
            requireView().findViewById<CustomTextView>(R.id.playlist_title).setText(myListModel!!.listName)
            mEditTextString = requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text!!.toString()
        } else {
            if (activity != null) {
                if (viewModel!!.itemAndPersonList.value != null) {
                    val list = getNewPlaylistName(viewModel!!.itemAndPersonList.value as List<MyListModel>?)
                    requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).setText(list)
                    requireView().findViewById<CustomTextView>(R.id.playlist_title).setText(list)
                    mEditTextString = requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text!!.toString()
                }
            }
        }
        // Filling in the title above does not count as a user change.
        isPlaylistChanged = false
        LayoutHelper.initParams(requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title), (mPanelWidth * 0.80f).toInt(), 0)
        // Both title views use 80% of the icon height as text size.
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, pHeight * 0.8f)
        requireView().findViewById<CustomTextView>(R.id.playlist_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, pHeight * 0.8f)
        requireView().findViewById<CustomTextView>(R.id.playlist_title).setTypeface(ResourcesCompat.getFont(activity!!, R.font.title_font), Typeface.BOLD)
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).setTypeface(ResourcesCompat.getFont(activity!!, R.font.title_font), Typeface.BOLD)

        LayoutHelper.initParams(requireView().findViewById<RelativeLayout>(R.id.id_myplaylist_layout), mPanelWidth, 0, (DeviceConfig.Width / 2 - mPanelWidth) / 2, 0)
        requireView().findViewById<CustomTextView>(R.id.playlist_title).setMaxWidth((mPanelWidth * 0.80f).toInt())
        requireView().findViewById<CustomTextView>(R.id.playlist_title).setPadding(0, 0, (mPanelWidth * 0.05f).toInt(), 0)
        LayoutHelper.initParams(requireView().findViewById<RelativeLayout>(R.id.id_myplaylist_layout), mPanelWidth, 0, (DeviceConfig.Width / 2 - mPanelWidth) / 2, 0)
    }

    // Returns the first numbered default name that no existing playlist uses yet
    private fun getNewPlaylistName(list: List<MyListModel>?): String {
        // Returns an empty name when detached or when the list is null.
        if (context == null || list == null) return ""
        var i = 1
        while (true) {
            // Numbering starts at 1. Locale.ENGLISH keeps the digits Western. Example: if names
            // numbered 1 and 2 exist, the one numbered 3 is returned.
            val defaultPlaylistName = String.format(Locale.ENGLISH, ResourceManager.helper.getString(context, R.string.playlist_default_name, ""), i)
            if (list.none { it.listName == defaultPlaylistName }) {
                return defaultPlaylistName
            }
            i++
        }
    }

    /**
     * Returns true when the free list is non-empty and at least one playlist URL is outside it. An
     * empty free list always gives false. The result is stored as isContainsSubVideos.
     */
    private fun isSubVideo(): Boolean {
        if (adapter?.mMyPlaylist != null) {
            for (index in 0..(adapter!!.mMyPlaylist.size - 1)) {
                if (!AppDataStore.getInstance().getTotalFreeVideoList()
                        .isEmpty() && !AppDataStore.getInstance().getTotalFreeVideoList()
                        .contains(adapter!!.mMyPlaylist[index])
                ) return true
            }
        }
        return false
    }

    /**
     * Enters title edit mode: cursor visible, focus, caret at the end, keyboard shown and edit
     * background applied.
     */
    private fun isEditable() {
        isEditable = true
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.isCursorVisible = true
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.requestFocus()
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.setSelection(requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text!!.length)
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.SetShowKeyboard()
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.setBackgroundResource(R.drawable.playlist_title_edit_bg)
    }

    /**
     * For the default list titled as Favorites, it clears the in-memory favourites and deletes
     * their file, printing any error. Otherwise it deletes the Room row. A new list with no model
     * deletes nothing.
     */
    private fun deletePlayList() {
        if (isDefaultList) {
            if (requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text!!.toString() == getDefaultFavPlaylistTitle()) {
                try {
                    AppDataStore.getInstance().getFavVideoList().clear()
                    PlistManager.getInstance().DeleteVideoIdArrayFile(
                        activity,
                        PlistManager.getInstance().mFavVideoIdList
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            } else {
                if (myListModel != null) viewModel!!.deleteItem(myListModel)
            }
        } else {
            if (myListModel != null) viewModel!!.deleteItem(myListModel)
        }
    }

    private fun getDefaultFavPlaylistTitle(): String {
        // Builds the resource name "playlist_favorites_title" and looks it up by name. If it is
        // missing, the title falls back to "FAVORITES". The result is upper case, matching how the
        // title is compared.
        val mPName = "playlist_" + "Favorites".lowercase(Locale.getDefault()) + "_title"
        Logger.log("PlaylistFragment ", "mPName " + mPName)
        val pId = activity!!.resources.getIdentifier(mPName, "string", AppController.getInstance().packageName)
        val pTitle: String = if (pId != 0) {
            activity!!.getString(pId).uppercase(Locale.getDefault())
        } else {
            "Favorites".uppercase(Locale.getDefault())
        }
        return pTitle
    }

    /**
     * selType is the selected tab index, 0 or 1. The selected label is white on the filled tab,
     * and the other uses the primary colour.
     */
    private fun setColorChange(selType: Int) {
        for (i in mDownloadOnlineTextLyt!!.indices) {
            val clr =
                mDownloadOnlineTextLyt!![i]!!.getChildAt(1) as CustomTextView
            val icoLock =
                mDownloadOnlineTextLyt!![i]!!.getChildAt(0) as ImageView
            if (selType == i) {
                clr.setTextColor(Color.WHITE)
                icoLock.setColorFilter(Color.WHITE)
            } else {
                clr.setTextColor(mPrimaryColor)
                icoLock.setColorFilter(mPrimaryColor)
            }
        }
    }

    /**
     * The main container is always lowered first, so no button leaves the header shifted.
     */
    override fun onButtonClick(btnId: Int) {
        SoundManager.playSound(R.raw.sfx_click)
        animateEditText(mBackgroundView, mMenuHeaderHeight, false)
        when (btnId) {
            R.id.id_cancel_playlist -> {
                // With unsaved changes, a confirm dialog is shown with code 201810, and
                // onDialogDownloadBtnClickListener discards on confirm. Without changes, the
                // screen leaves at once.
                if (isPlaylistChanged) {
                    SubscriptionManager.getInstance().getSubscriptionValidation()
                        .setActiveInternetView(
                            activity,
                            getString(R.string.dlg_playlist_title),
                            "",
                            getString(R.string.dlg_playlist_unsaved_msg),
                            getString(R.string.cancel_btn),
                            getString(R.string.dlg_btn_discard),
                            this,
                            201810
                        )
                    return
                }
                if (!isPlaylistChanged) {
                    GoToPlaylistFragment()
                }
            }

            R.id.id_create_playlist -> {
                if (adapter != null) {
                    // An emptied title is refilled with the last committed one before saving.
                    if (requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).length() <= 0 && mEditTextString != null) {
                        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).setText(mEditTextString)
                    }
                    if (mIsEdit) {
                        // An empty playlist cannot be saved. An information dialog with no
                        // listener is shown, and the method stops.
                        if (adapter!!.mMyPlaylist.size <= 0) {
                            SubscriptionManager.getInstance().getSubscriptionValidation()
                                .setActiveInternetView(
                                    activity,
                                    getString(R.string.dlg_playlist_empty_title),
                                    "",
                                    getString(R.string.dlg_playlist_empty_msg),
                                    getString(R.string.dlg_btn_okay), "", null, 1029
                                )
                            return
                        }
                        // The Favorites default list bypasses Room. The list goes to AppDataStore
                        // and is written to the favourites file as its toString form, and then the
                        // screen leaves.
                        if (isDefaultList) {
                            if (requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text!!.toString() == getDefaultFavPlaylistTitle()) {
                                Logger.log("CreatePlaylistFragment", " onSave <>" + adapter!!.mMyPlaylist)
                                AppDataStore.getInstance().setFavVideoList(adapter!!.mMyPlaylist)
                                try {
                                    PlistManager.getInstance().writeVideoIdArrayFile(activity, adapter!!.mMyPlaylist.toString(), PlistManager.getInstance().mFavVideoIdList)
                                    Logger.log("CreatePlaylistFragment", " onSaved <>" + adapter!!.mMyPlaylist.size)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                GoToPlaylistFragment()
                                return
                            }
                        }
                        // Updates the existing model in place with the title, videos, free-video
                        // flag and current time, then updates it through the ViewModel.
                        isPlaylistChanged = false
                        myListModel!!.listName = requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text!!.toString()
                        myListModel!!.videoListName = adapter!!.mMyPlaylist
                        myListModel!!.isContainsSubVideos = isSubVideo()
                        myListModel!!.date = Calendar.getInstance().time
                        viewModel?.update(myListModel)
                    } else {
                        if (adapter!!.mMyPlaylist.size <= 0) {
                            SubscriptionManager.getInstance().getSubscriptionValidation()
                                .setActiveInternetView(
                                    activity,
                                    getString(R.string.dlg_playlist_empty_title),
                                    "",
                                    getString(R.string.dlg_playlist_empty_msg),
                                    getString(R.string.dlg_btn_okay), "", null, 1029
                                )
                            return
                        }
                        AnalyticsTracker.getInstance().setEventName("PlayList_Names")
                            .setId(requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text!!.toString())
                            .setCategory("Create")
                            .setVariant(mSelectedlang)
                            .startTracking()

                        // A new list is inserted as a new MyListModel with the same four values.
                        viewModel?.addBorrow(
                            MyListModel(
                                requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text!!.toString(),
                                adapter!!.mMyPlaylist,
                                isSubVideo(),
                                Calendar.getInstance().time
                            )
                        )
                        Logger.log(" ButtonClick", " Size" + adapter!!.mMyPlaylist.size)
                    }
                    GoToPlaylistFragment()
                }
            }
        }
    }

    /**
     * Intentionally empty. Dismissing a dialog keeps the user on this screen.
     */
    override fun onCancelBtnClickListener(btnId: Int) {
    }

    /**
     * 201810 confirms discarding unsaved changes, and 201812 confirms deleting the playlist. Both
     * then leave the screen.
     */
    override fun onDialogDownloadBtnClickListener(btnId: Int) {
        when (btnId) {
            201810 -> {
                isPlaylistChanged = false
                GoToPlaylistFragment()
            }

            201812 -> {
                deletePlayList()
                AnalyticsTracker.getInstance().setEventName("PlayList_Names")
                    .setId(requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text!!.toString())
                    .setCategory("Delete")
                    .setVariant(mSelectedlang)
                    .startTracking()

                GoToPlaylistFragment()
            }
        }
    }

    /**
     * Handles the same delete confirmation when it arrives as a ParentalControlDialog2 submit.
     */
    override fun OnSubmitBtnClickListener(btnId: Int) {
        when (btnId) {
            201812 -> {
                deletePlayList()
                AnalyticsTracker.getInstance().setEventName("PlayList_Names")
                    .setId(requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text!!.toString())
                    .setCategory("Delete")
                    .setVariant(mSelectedlang)
                    .startTracking()

                GoToPlaylistFragment()
            }
        }
    }

    /**
     * Called by the playlist adapter with a row index. An out-of-range index is ignored, but the
     * playlist is still marked changed.
     */
    override fun OnDeleteBtnClickedListener(index: Int) {
        Logger.log("setPlaylistChanged", "  setPlaylistChanged 2")

        isPlaylistChanged = true

        if (adapter!!.mMyPlaylist.size > index) {
            adapter!!.mMyPlaylist.removeAt(index)
            if (adapter!!.mMyPlaylist.size == 0) {
                setTopView(false)
            }

            // Recomputes the bottom cap. Example: 9 rows of 60 against a threshold of 455 keep the
            // cap, and 7 rows hide it.
            if (adapter!!.mMyPlaylist.size * adapter!!.rowHeight > mPanelHeight * 0.91) {
                setBottomview(true)
            } else {
                setBottomview(false)
            }
            if (adapter!!.mMyPlaylist.size > 0) showAddVideoMsg(false) else showAddVideoMsg(true)
            val localAdapter = adapter!!
            // Animates the removal and rebinds the following rows so their positions match. With
            // one row or fewer left, it redraws everything.
            localAdapter.notifyItemRemoved(index)
            localAdapter.notifyItemRangeChanged(index, localAdapter.itemCount)
            if (adapter!!.mMyPlaylist.size <= 1) adapter!!.notifyDataSetChanged()

            // Lets the list adapter see that the video is no longer in the playlist.
            expandableListAdapter!!.refreshCurrentList(adapter!!.mMyPlaylist)
            expandableListAdapter!!.notifyDataSetChanged()
        }
    }

    private fun showAddVideoMsg(bShow: Boolean) {
        requireView().findViewById<CustomTextView>(R.id.txt_add_msg).visibility = if (bShow) View.VISIBLE else View.GONE
    }

    /**
     * Row taps only play the click sound.
     */
    override fun onTapped(pos: Int) {
        SoundManager.playSound(R.raw.sfx_click)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Tapping the background closes the search keyboard.
            R.id.id_main_container -> {
                requireView().findViewById<CustomEditText>(R.id.id_search_edit_text)?.hideKeyboardLogic(-1)
            }

            // Asks for confirmation with code 201812, and deletion happens in the dialog
            // callbacks.
            R.id.id_delete_playlist -> {
                SoundManager.playSound(R.raw.sfx_click)
                SubscriptionManager.getInstance().getSubscriptionValidation()
                    .setActiveInternetView(
                        activity,
                        getString(R.string.dlg_playlist_title),
                        "",
                        getString(R.string.dlg_playlist_delete_msg),
                        getString(R.string.cancel_btn),
                        getString(R.string.dlg_btn_delete),
                        this,
                        201812
                    )
            }

            // Switches the title to edit mode, except for the default list.
            R.id.id_edit_img -> {
                if (!isDefaultList) {
                    SoundManager.playSound(R.raw.sfx_click)
                    requireView().findViewById<CustomTextView>(R.id.playlist_title).visibility = View.GONE
                    requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.id_tick_img).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.id_edit_img).visibility = View.GONE
                    isEditable()
                }
            }

            // Clears a non-empty search and resets the clear button back to the search icon.
            R.id.id_search_clear_imgbtn -> {
                SoundManager.playSound(R.raw.sfx_click)
                if (requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).text.toString().isNotEmpty()) {
                    requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).setText("")
                    requireView().findViewById<ImageView>(R.id.id_search_clear_imgbtn).setImageDrawable(ResourceManager.helper.getDrawable(AppController.getInstance().applicationContext, R.drawable.playlist_search_icon))
                }
            }

            R.id.id_tick_img -> {
                SoundManager.playSound(R.raw.sfx_click)
                isNotEditable()
            }

            // The flag opens the language drop-down (false), and the round button opens the search
            // field (true).
            R.id.id_lang_flag_lyt -> {
                SoundManager.playSound(R.raw.sfx_click)
                showDropDown(false)
            }

            R.id.id_search_round_lyt -> showDropDown(true)


            // Switches to Online only from Downloaded. The list adapter receives the online data
            // and the current playlist, and the current search is run again on it.
            R.id.id_online_text_bg -> {
                if (downloadTab) {
                    SoundManager.playSound(R.raw.sfx_click)
                    downloadTab = false
                    expandableListAdapter?.refreshView(onlineListTitle!!, onlineList!!, adapter?.mMyPlaylist, searchEmpty(), mSelectedlang)
                    if (searchEmpty()) requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.id_search_round_lyt)!!.visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.id_downloaded_text_bg).setBackground(setDownloadDrawableRect(mPrimaryLightColor, (mTitleHeight * 0.5).toInt()))
                    requireView().findViewById<ImageView>(R.id.id_online_text_bg).setBackground(setDownloadDrawableRect(mPrimaryColor, (mTitleHeight * 0.5).toInt()))
                    requireView().findViewById<ImageView>(R.id.id_online_text_bg).setBackground(setDownloadDrawableRect(mPrimaryColor, (mTitleHeight * 0.5).toInt()))
                    callSearchMethod()
                    setColorChange(1)
                    setNoDownloadsTitle(false)
                }
            }

            R.id.id_downloaded_text_bg -> {
                if (!downloadTab) {
                    SoundManager.playSound(R.raw.sfx_click)
                    downloadTab = true


                    Logger.log(
                        "customExpandable",
                        "id_downloaded_text_bg  offlineList ${offlineList.toString()}" + offlineListTitle.toString() + " searchEmpty() " + searchEmpty() + " currentPlayList " + adapter!!.mMyPlaylist.size
                    )
                    // Switches to Downloaded with the offline data, restores the cached tab
                    // backgrounds and recolours the labels.
                    expandableListAdapter?.refreshView(offlineListTitle!!, offlineList!!, adapter?.mMyPlaylist, searchEmpty(), mSelectedlang)
                    requireView().findViewById<ImageView>(R.id.id_downloaded_text_bg)?.setBackground(mBgDownLoadDrawable)
                    requireView().findViewById<ImageView>(R.id.id_online_text_bg)?.setBackground(mBgOnlineDrawable)

                    setNoDownloadsTitle(false)
                    setColorChange(0)
                    if (searchEmpty()) {
                        requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)?.visibility = View.VISIBLE
                    }
                    // With no filtered downloads, the list is hidden and the keyboard closed
                    // instead of searching.
                    val downloadCount = CategoryRepository.getFilterDownload(mSelectedlang)!!.size
                    if (downloadCount > 0) {
                        callSearchMethod()
                    } else {
                        requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).hideKeyboardLogic(-1)
                        requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)
                            ?.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Resets the adapter's filter, then re-runs the search at once if text is present.
     * input_finish_checker still needs 300 ms since the last edit.
     */
    private fun callSearchMethod() {
        expandableListAdapter!!.setFilterNull()
        val isSearchIsEmpty = searchEmpty()
        if (!isSearchIsEmpty) {
            handler.postDelayed(input_finish_checker, 0)
        }
    }

    /**
     * Hides the round search button. If the language row was hidden by an open search field, it
     * brings the language row back.
     */
    private fun hideSearchIcon() {
        requireView().findViewById<RelativeLayout>(R.id.id_search_round_lyt)!!.visibility = View.GONE
        if (requireView().findViewById<RelativeLayout>(R.id.id_lang_txt_lyt).visibility == View.GONE) {
            requireView().findViewById<RelativeLayout>(R.id.id_search_txt_lyt).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.id_lang_txt_lyt).visibility = View.VISIBLE
        }
    }

    /**
     * Blank or whitespace-only text counts as empty.
     */
    private fun searchEmpty(): Boolean {
        val s = requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).text.toString()
        return s.trim { it <= ' ' }.isEmpty()
    }


    /**
     * Shows "no online videos" on an empty Online tab, or "no downloaded videos" on an empty
     * Downloaded tab. Otherwise it hides the message, shows the search button and, only when
     * showExpandable is true, the list.
     */
    internal fun setNoDownloadsTitle(showExpandable: Boolean) {
        if (onlineList!!.size == 0 && !downloadTab) {
            requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt).visibility = View.VISIBLE
            hideSearchIcon()
            requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt)
                .setText(getString(R.string.playlist_no_online_videos))
        } else if (offlineList!!.size == 0 && downloadTab) {
            requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt).visibility = View.VISIBLE
            hideSearchIcon()
            requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt)
                .setText(getString(R.string.playlist_no_downloaded_videos))
        } else {
            requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt).visibility = View.GONE
            ViewVisibilityUtils.showHideView(requireView().findViewById<RelativeLayout>(R.id.id_search_round_lyt), true)
            if (showExpandable) ViewVisibilityUtils.showHideView(requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view), true)
        }
        requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt).bringToFront()
    }

    override fun onBeforeTextChanged(view: View, s: CharSequence, start: Int, count: Int, after: Int) {

    }

    /**
     * A lone space is wiped. The clear button shows the clear icon while there is text. Any
     * pending filter is cancelled so that onAfterTextChanged can schedule a new one.
     */
    override fun onTextChanged(view: View, s: CharSequence, start: Int, before: Int, count: Int) {
        if (view.id == requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).id) {
            if (s.toString().equals(" ")) {
                requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).setText("")
            }
            if (s.isNotEmpty()) {
                requireView().findViewById<ImageView>(R.id.id_search_clear_imgbtn).setImageDrawable(ResourceManager.helper.getDrawable(AppController.getInstance().applicationContext, R.drawable.playlist_clear_icon))
            } else {
                requireView().findViewById<ImageView>(R.id.id_search_clear_imgbtn).setImageDrawable(ResourceManager.helper.getDrawable(AppController.getInstance().applicationContext, R.drawable.playlist_search_icon))
            }
            handler.removeCallbacks(input_finish_checker)
        }
    }

    /**
     * Each change resets the pause timer and schedules the filter after delay ms. Clearing the
     * text collapses every group, from the last one to the first.
     */
    override fun onAfterTextChanged(view: View, s: Editable) {
        if (view.id == requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).id) {
            if (s.toString().equals(" ")) {
                return
            }
            last_text_edit = SystemClock.elapsedRealtime()
            handler.postDelayed(input_finish_checker, delay)
            if (s.isEmpty()) {
                for (i in expandableListAdapter!!.groupCount - 1 downTo 0) {
                    if (requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)
                            .isGroupExpanded(i)
                    ) requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view).collapseGroup(
                        i
                    )
                }
            }
        }
    }

    /**
     * On every finger lift over the playlist, the adapter is refreshed 50 ms later and the
     * playlist marked changed, and any title edit or raised header is closed. Returning false lets
     * the RecyclerView handle the touch as usual.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        var id = view.id
        if (id == R.id.my_recycler_view && event.action == MotionEvent.ACTION_UP) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (adapter != null) {
                    adapter!!.notifyDataSetChange()
                    isPlaylistChanged = true
                }
            }, 50)
            onDefaultBackPressed()
        }
        return false
    }

    /**
     * Tints the title icons and text with the language colour. The delete icon exists only when
     * editing.
     */
    private fun setPlaylistThemeAssets() {
        requireView().findViewById<ImageView>(R.id.id_tick_img)?.setColorFilter(mPrimaryColor)
        requireView().findViewById<ImageView>(R.id.id_edit_img)?.setColorFilter(mPrimaryColor)

        if (mIsEdit) {
            requireView().findViewById<ImageView>(R.id.id_delete_playlist)
                ?.setImageDrawable(ResourceManager.helper.getDrawable(activity, R.drawable.playlist_delete_icon))
            requireView().findViewById<ImageView>(R.id.id_delete_playlist)?.setColorFilter((mPrimaryColor), PorterDuff.Mode.SRC_ATOP)
        }
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).setTextColor(mPrimaryColor)
        requireView().findViewById<CustomTextView>(R.id.playlist_title).setTextColor(mPrimaryColor)
    }

    /**
     * Only subscribed users can see and tap the Online tab and the strip behind it. Others keep
     * label 0 selected, whatever downloadTab holds.
     */
    private fun disableOnlineIfFree() {
        var selType = 0
        if (ActiveUserType.isSubscribedUser()) {
            requireView().findViewById<ImageView>(R.id.id_online_text_bg).setOnClickListener(this)
            selType = if (downloadTab) 0 else 1
        }
        ViewVisibilityUtils.showHideView(requireView().findViewById<ImageView>(R.id.id_online_text_bg), ActiveUserType.isSubscribedUser())
        ViewVisibilityUtils.showHideView(requireView().findViewById<ImageView>(R.id.id_dummy_view), ActiveUserType.isSubscribedUser())
        setColorChange(selType)
        setNoDownloadsTitle(false)
        setPlaylistThemeAssets()
    }

    /**
     * On return from the subscription screen, a free user leaves, and anyone else gets the tabs
     * rebuilt for the new status.
     */
    fun fromSubScreen() {
        if (ActiveUserType.isFreeUser()) {
            GoToPlaylistFragment()
        } else {
            disableOnlineIfFree()
        }
    }

    /**
     * Closes whichever edit text has focus, checking the title first and then the search. It does
     * nothing if neither has focus.
     */
    fun dismissKeyboard() {
        var editTextId = R.id.id_myplaylist_title
        if (!requireView().findViewById<CustomEditText>(editTextId).isFocused) {
            editTextId = R.id.id_search_edit_text
            if (!requireView().findViewById<CustomEditText>(editTextId).isFocused) {
                return
            }
        }
        requireView().findViewById<CustomEditText>(editTextId).hideKeyboardLogic(-1)
        requireView().findViewById<CustomEditText>(editTextId).clearFocus()
    }

    /**
     * position indexes languageIdsList. The flag and the data follow the new language, and any
     * search text and pending filter are dropped before the list reloads.
     */
    override fun onItemChanged(index: Int, position: Int, label: String) {
        SoundManager.playSound(R.raw.sfx_click)
        mSelectedlang = LanguageVO.getInstance().languageIdsList[position]
        Logger.log(TAG, " onItemChanged  pos $position s $label language $mSelectedlang")
        requireView().findViewById<CustomDropDownTextView>(R.id.id_lang_drop_down_txt).setDrawableLeft(
            LanguageVO.getInstance()
                .getLangFlag(
                    activity!!,
                    LanguageVO.getInstance().languageIdsList[position],
                    "oval"
                )
        )
        setCountryIcon(mSelectedlang)
        if (requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).length() > 0) {
            requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).setText("")
            handler.removeCallbacks(input_finish_checker)
        }

        expandableListAdapter?.setFilterNull()
        refreshExpandableList(mSelectedlang)

        setNoDownloadsTitle(true)
    }

    private fun refreshExpandableList(lang: String) {

        // Empties the old maps before replacing them with data for lang and rebuilding both title
        // lists.
        if (onlineList!!.size > 0) {
            onlineList?.clear()
        }
        if (offlineList!!.size > 0) {
            offlineList?.clear()
        }
        onlineList = CategoryGrouper.getData(lang)
        offlineList = CategoryGrouper.getDownloadList(lang)
        onlineListTitle = ArrayList<String>(onlineList!!.keys)
        offlineListTitle = ArrayList<String>(offlineList!!.keys)

        if (lastExpandedPosition != -1) {
            requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)?.collapseGroup(lastExpandedPosition)
        }
        if (expandableListAdapter != null) {
            // Passes true for the empty-search flag because onItemChanged has just cleared the
            // search.
            expandableListAdapter!!.refreshView(if (downloadTab) offlineListTitle!! else onlineListTitle!!, if (downloadTab) offlineList!! else onlineList!!, adapter!!.mMyPlaylist, true, mSelectedlang)
        }
    }

    /**
     * Choosing a drop-down item clears the search text.
     */
    override fun onStateChange(index: Int, isSelected: Boolean) {
        if (isSelected) {
            if (requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).length() > 0) {
                requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).setText("")
            }
        }
    }

    /**
     * For the title field the header height is added unless the header is already up, so the list
     * shrinks more.
     */
    override fun onKeyboardShow(id: Int, keyBoardHeight: Int) {
        Logger.log(TAG, "onKeyboardShow")
        var scrollHeight = keyBoardHeight
        if (id != R.id.id_search_edit_text) {
            scrollHeight += if (isHeaderUp) 0 else mMenuHeaderHeight
        }
        setShowKeyboard(scrollHeight)
    }

    /**
     * Any keyboard hide restores the list height, ends title editing and lowers the header.
     */
    override fun onKeyboardHide(keyBoardHeight: Int, id: Int) {
        if (activity != null) {
            Logger.log(TAG, "onKeyboardHide:: " + keyBoardHeight + (if (id == R.id.id_search_edit_text) "search" else "playlist"))
            onDefaultBackPressed()
        }
    }

    /**
     * Example: a base of 714, a keyboard of 400, a header of 120 and a margin of 48 give 714 - 400
     * + 120 + 48 = 482 px.
     */
    private fun setShowKeyboard(keyBoardHeight: Int) {
        val finalHeight: Int = mExpandableListHeight - keyBoardHeight + mMenuHeaderHeight + mPanelTopMargin
        setExpandableParams(finalHeight)
    }

    private fun setExpandableParams(finalHeight: Int) {
        Logger.log(TAG, "setExpandableParams:: " + finalHeight)
        LayoutHelper.initParams(requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view), 0, finalHeight)
    }

    /**
     * resultZero is true when the filter found nothing. The text shown has a fixed priority: no
     * downloads on Downloaded, then no online videos on Online, then no search result.
     */
    override fun resultFlag(resultZero: Boolean) {
        if (isAdded && activity != null) {
            Logger.log("expandable adapter", "resultFlag   resultZero  lastExpandedPosition $lastExpandedPosition")
            isSearchExists = resultZero
            // The "no videos" messages return early and leave the search box as it is
            run {
                if (resultZero) {
                    if (CategoryRepository.getFilterDownload(mSelectedlang)!!.size <= 0 && downloadTab) {
                        requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt).setText(getString(R.string.playlist_no_downloaded_videos))
                        return@run
                    }
                    if (onlineList!!.size <= 0 && !downloadTab) {
                        requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt).setText(getString(R.string.playlist_no_online_videos))
                        return@run
                    }
                    requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt).setText(getString(R.string.playlist_no_search_result))
                } else {
                    // With matches, an empty search collapses all groups, while an active search
                    // expands every group so the matches show.
                    val groupCount = expandableListAdapter!!.groupCount
                    if (searchEmpty()) {
                        for (i in groupCount - 1 downTo 0) {
                            if (requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)
                                    .isGroupExpanded(i)
                            ) requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view).collapseGroup(
                                i
                            )
                        }
                    } else {
                        for (i in groupCount - 1 downTo 0) {
                            if (!requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view)
                                    .isGroupExpanded(i)
                            ) requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view).expandGroup(i)
                        }
                    }
                }
                // If there is search text but its field is folded away, the field is shown again
                // in place of the language row.
                if (requireView().findViewById<RelativeLayout>(R.id.id_search_txt_lyt).visibility == View.GONE && requireView().findViewById<CustomEditText>(
                        R.id.id_search_edit_text
                    ).length() > 0
                ) {
                    ViewVisibilityUtils.showHideView(requireView().findViewById<RelativeLayout>(R.id.id_search_txt_lyt), true)
                    ViewVisibilityUtils.showHideView(requireView().findViewById<RelativeLayout>(R.id.id_lang_txt_lyt), false)
                    ViewVisibilityUtils.showHideView(requireView().findViewById<RelativeLayout>(R.id.id_search_round_lyt), false)
                }
            }
            // The message is shown on zero results. On Downloaded with no downloads it stays
            // visible, and the list's visibility is left untouched.
            showView(requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt), resultZero)

            if (downloadTab && CategoryRepository.getFilterDownload(mSelectedlang)!!.size == 0) {
                showView(requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt), true)
                return
            }
            showView(requireView().findViewById<FloatingGroupExpandableListView>(R.id.id_expandable_list_view), !resultZero)
        }
    }

    /**
     * Switches only between GONE and VISIBLE. An INVISIBLE view, or null, is left as it is.
     */
    private fun showView(view: View?, show: Boolean) {
        if (show) {
            if (view != null && view.visibility == View.GONE) {
                view.visibility = View.VISIBLE
            }
        } else if (view != null && view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
        }
    }

    /**
     * Cancels any pending search filter and calls destroy on both edit texts.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        isPlaylistChanged = false
        handler.removeCallbacks(input_finish_checker)
        requireView().findViewById<CustomEditText>(R.id.id_search_edit_text)?.destroy()
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.destroy()
    }

    /**
     * If either edit text has focus, the tap only closes its keyboard. Otherwise true opens and
     * focuses the search field, and false shows the language drop-down after the next layout pass.
     */
    private fun showDropDown(isDD: Boolean) {
        Logger.log(TAG, " showDropDown clicked enableEdiText=$isDD")
        if (requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).isFocused) {
            requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).hideKeyboardLogic(-1)
            return
        }
        if (requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).isFocused) {
            requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).hideKeyboardLogic(-1)
            return
        }
        ViewVisibilityUtils.showHideView(requireView().findViewById<RelativeLayout>(R.id.id_search_txt_lyt), isDD)
        if (!isDD) {
            mBackgroundView?.post({ requireView().findViewById<CustomDropDownTextView>(R.id.id_lang_drop_down_txt).showDD() })
        } else {
            requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).requestFocus()
        }
        ViewVisibilityUtils.showHideView(requireView().findViewById<RelativeLayout>(R.id.id_lang_txt_lyt), !isDD)
        ViewVisibilityUtils.showHideView(requireView().findViewById<RelativeLayout>(R.id.id_search_round_lyt), !isDD)
    }

    /**
     * Picking from the list closes the search keyboard.
     */
    override fun onListItemClicked(position: Int) {
        requireView().findViewById<CustomEditText>(R.id.id_search_edit_text)?.hideKeyboardLogic(-1)
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
    }

    /**
     * Touching the search field ends title editing and raises the header after 100 ms. Touching
     * the title enters edit mode once.
     */
    override fun onEditTouched(view: View) {
        val from = if (view.id == R.id.id_search_edit_text) "search" else "playlist"
        Logger.log(TAG, "onEditTouched:: $from")
        if (view.id == R.id.id_search_edit_text) {
            isNotEditable()
            Handler().postDelayed({
                animateEditText(mBackgroundView, mMenuHeaderHeight, true)
            }, 100)
        } else {
            if (!isEditable) {
                isEditable()
            }
        }
    }

    // Moves the given layout up by the header height while the search keyboard is open
    private fun animateEditText(mView: RelativeLayout?, mMenuHeaderHeight: Int, isOpen: Boolean) {
        // The window ignores touches during the change. Both branches clear the flag, but opening
        // clears it only when activity is non-null.
        if (activity != null) {
            activity!!.window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
        if (isOpen) {
            // The shift is the full header height, or 78% of it when DeviceRatio < 1.5. Example: a
            // 120 px header at ratio 1.33 moves up 93 px.
            val mPanelTopMargin = -(if (DeviceConfig.DeviceRatio < 1.5) (mMenuHeaderHeight * .78).toInt()
            else mMenuHeaderHeight)
            requireView().findViewById<CustomEditText>(R.id.id_search_edit_text)?.SetShowKeyboard()
            if (activity != null) {
                activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
            AppState.isPlayListEditTextAnimated = true
            isHeaderUp = true
            LayoutHelper.initParams(mView, 0, 0, 0, mPanelTopMargin)
        } else {
            requireView().findViewById<CustomEditText>(R.id.id_search_edit_text)?.SetHideKeyboard()
            activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            AppState.isPlayListEditTextAnimated = false
            isHeaderUp = false
            (mView?.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        }
    }

    /**
     * Commits the title. A blank title reverts to the last committed one. A changed title is
     * trimmed, stored and marks the playlist changed. Then the view returns to the read-only
     * label.
     */
    fun isNotEditable() {
        isEditable = false
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).setBackground(null)

        if (requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text.toString().trim { it <= ' ' }.isEmpty() && mEditTextString != null) {
            requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).setText(mEditTextString)
            requireView().findViewById<CustomTextView>(R.id.playlist_title).setText(mEditTextString)
        } else {
            val listName = requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text.toString().trim { it <= ' ' }
            if (listName != mEditTextString) {
                mEditTextString = requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text.toString().trim { it <= ' ' }
                requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).setText(listName)
                requireView().findViewById<CustomTextView>(R.id.playlist_title).setText(listName)
                isPlaylistChanged = true
            }
        }

        requireView().findViewById<ImageView>(R.id.id_tick_img).setColorFilter(mPrimaryColor)
        hideEditKeyBoard(true)
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).setCursorVisible(false)
        requireView().findViewById<CustomTextView>(R.id.playlist_title).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.id_tick_img).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.id_edit_img).visibility = View.VISIBLE
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).visibility = View.INVISIBLE
    }

    /**
     * Ends title editing, restores the list height and lowers the header if it is up.
     */
    private fun onDefaultBackPressed() {
        Logger.log(TAG, " onDefaultBackPressed  isHeaderUp $isHeaderUp isEditable $isEditable")
        if (isEditable) {
            isNotEditable()
        }
        setExpandableParams(mExpandableListHeight)
        if (isHeaderUp) animateEditText(mBackgroundView, mMenuHeaderHeight, false)
    }

    /**
     * Only acts when the title field has focus. isHide is passed on to hideKeyboardLogic.
     */
    private fun hideEditKeyBoard(isHide: Boolean) {
        if (requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title) != null) {
            if (requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).isFocused) {
                requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).hideKeyboardLogic(-1, isHide)
            }
        }
    }

    /**
     * A header left raised when the fragment paused is lowered again. The no-result text is shown
     * again if the last search found nothing.
     */
    override fun onResume() {
        super.onResume()
        if (isHeaderUp) {
            isHeaderUp = false
            animateEditText(mBackgroundView, mMenuHeaderHeight, false)
            hideEditKeyBoard(false)
        }
        if (requireView().findViewById<CustomEditText>(R.id.id_search_edit_text) != null) {
            if (requireView().findViewById<CustomEditText>(R.id.id_search_edit_text).length() > 0 && isSearchExists) {
                requireView().findViewById<CustomTextView>(R.id.id_no_downloaded_videos_txt).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Closes the search keyboard before pausing.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<CustomEditText>(R.id.id_search_edit_text)?.hideKeyboardLogic(-1)
    }

    override fun onDestroy() {
        super.onDestroy()
        isPlaylistChanged = false
    }

    companion object {
        private val TAG = "CreatePlayListFragment"

        /**
         * Sets only isDefaultList. To edit an existing list, the caller must also add the JSON
         * "MyListModel" argument that getMyPlaylistVideos reads.
         */
        fun newInstance(isDefaultList: Boolean): CreatePlaylistFragment {
            val fragment = CreatePlaylistFragment()
            val bundle = Bundle()
            bundle.putBoolean("isDefaultList", isDefaultList)
            fragment.arguments = bundle
            return fragment
        }
    }
}
