/*
 * Shows a popup where the user either adds the video named in the arguments to an existing
 * playlist or creates a new playlist holding it. onViewCreated reads the arguments and then runs
 * init, which derives the panel and column sizes from DeviceConfig; every later setup method reads
 * those sizes, so init must run first. setRecyclerview observes the activity-scoped
 * MyListViewModel list and mirrors it into myList for PlaylistAdapter. It also chooses between
 * create mode and add mode from the shared companion LAST_SELECTED_PLAYLIST_ID. Row taps, the
 * create row and the keyboard callbacks switch mode and edit state, and Save then updates or
 * inserts a MyListModel, shows a snackbar and closes.
 */
package com.syvinor.nurseryrhymespro.fragment

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import listener.ButtonClickListener
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomButtonView
import com.syvinor.nurseryrhymespro.customview.CustomEditText
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.model.MyListWrapper
import com.syvinor.nurseryrhymespro.roomdb.MyListModel
import com.syvinor.nurseryrhymespro.roomdb.MyListViewModel
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.GlideImageLoader
import androidx.recyclerview.widget.DividerItemDecoration
import app.layout.AnalyticsTracker
import app.layout.LayoutHelper
import logging.Logger
import decoration.ItemSpacingDecoration
import app.ui.ResourceManager
import app.ui.ShapeDrawables
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class AddToPlaylistFragment : BaseFragment2(), View.OnClickListener, ButtonClickListener,
    CustomEditText.EditTextListener, View.OnTouchListener {

    /**
     * Id of the video being added, read from the "videoId" argument; it stays empty when that
     * argument is absent. Save appends it to the chosen playlist's id list.
     */
    private var videoId: String = ""
    /**
     * Height of the title banner, derived in init from the marquee_bg aspect ratio. Text sizes,
     * row heights, icon sizes and the keyboard shift distance are all fractions of it.
     */
    private var mCommonHeaderHeight: Int = 0
    /**
     * True from isEditable() until isNotEditable(), that is, while the name edit field is shown in
     * place of its label.
     */
    private var isEditable = false
    /**
     * Size and offsets of the right-hand column, all fractions of the panel size computed in init.
     * setButtonAttributes, setCreatePlaylistText and the list rows scale from them.
     */
    var mRightViewHeight: Int = 0
    var mRightViewTopMargin: Int = 0
    var mRightViewLeftMargin: Int = 0
    /**
     * Adapter index of the ticked row, or -1 when nothing is ticked (create mode). Save uses it to
     * pick the model to update, and a row click compares against it to ignore a repeat tap.
     */
    var mSelectedPosition: Int = -1
    var mRightViewWidth: Int = 0
    private var mTextLytHeight = 0
    /**
     * Panel size in pixels. The height is a share of the screen height chosen by aspect ratio, and
     * the width follows the bg_add_todownload drawable's proportions.
     */
    private var mViewsBgWidth = 0
    private var mViewsBgHeight = 0
    /**
     * Tint applied to the tick and edit icons in setMyPlaylistTitle.
     */
    private var mPrimaryColor = 0
    /**
     * True in add mode (an existing playlist is chosen) and false in create mode. Only
     * setButtonLayout sets it, and Save reads it to choose between updating and inserting.
     */
    private var mIsEdit = false
    /**
     * Model of the selected playlist, taken from myList at mSelectedPosition just before it is
     * updated on Save.
     */
    private var myListModel: MyListModel? = null
    /**
     * View model obtained from the activity, so it is shared beyond this fragment; resetObserver
     * sets this reference to null after Save.
     */
    private var viewModel: MyListViewModel? = null
    private var adapter: PlaylistAdapter? = null
    /**
     * First numbered default title not used by any playlist. It is recomputed on each list
     * emission and shown as the name in create mode.
     */
    var defaultPlaylistName = ""
    private var videoName: String = ""
    /**
     * Local copy of the observed playlists wrapped in MyListWrapper and rebuilt on every emission;
     * the adapter and the id lookups read only this list.
     */
    private val myList: ArrayList<MyListWrapper> = ArrayList<MyListWrapper>()
    /**
     * Video ids of the playlist being written. It is filled from the selected playlist when its
     * row is bound or clicked, replaced by a new empty list when PlaylistAdapter is constructed,
     * and extended with videoId on Save.
     */
    private var mPlayListVideoIds: ArrayList<String> = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            LinearLayoutManager(activity)
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        return inflater.inflate(
            R.layout.fragment_addto_playlist,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // "videoTitle" is read only when "videoId" is present, so without an id both keep their
        // empty defaults.
        val bundle: Bundle? = arguments
        if (bundle != null) {
            if (bundle.containsKey("videoId")) {
                videoId = bundle.getString("videoId").toString()
                videoName = bundle.getString("videoTitle").toString()
            }
        }
        Logger.log(TAG, "::arguments->$videoId, name->$videoName")

        // Order matters: init computes the dimensions that each following setup method reads, and
        // setRecyclerview also creates the adapter and subscribes to the playlist list.
        init()
        setButtonAttributes()
        setRecyclerview()
        setMyPlaylistTitle()
        setCreatePlaylistText()
    }

    private fun init() {
        mTextLytHeight = mViewsBgHeight / 7
        var height: Double

        // Screens with a ratio below 1.5 give the panel 70% of the screen height; others get 86%
        // below DeviceConfig.mDefaultRatio and 88% from it upward. For example, a 1080 px tall
        // screen at ratio 1.33 gets a 756 px panel.
        val deviceRatio = DeviceConfig.DeviceRatio
        if (deviceRatio < 1.5) {
            height = DeviceConfig.Height * 0.7
            mViewsBgHeight = height.toInt()

        } else {
            if (deviceRatio < DeviceConfig.mDefaultRatio) {
                height = DeviceConfig.Height * 0.86
            } else {
                height = DeviceConfig.Height * 0.88
            }
            mViewsBgHeight = (height).toInt()
        }
        // The width keeps the background drawable's proportions for the chosen height, so the
        // artwork is not stretched.
        mViewsBgWidth = LayoutHelper.widthProportional(
            context,
            R.drawable.bg_add_todownload,
            mViewsBgHeight
        )
        // Right-column geometry as fractions of the panel: a 1200×756 panel gives a left margin of
        // 48, a top margin of 143, a width of 504 and a height of 544.
        mRightViewLeftMargin = (mViewsBgWidth * 0.04f).toInt()
        mRightViewTopMargin = (mViewsBgHeight * 0.19f).toInt()
        mRightViewWidth = (mViewsBgWidth * 0.42f).toInt()
        mRightViewHeight = (mViewsBgHeight * 0.72f).toInt()
        mPrimaryColor = ContextCompat.getColor(context!!, R.color.scrollbar_color)
        val bmpTitleBg =
            ContextCompat.getDrawable(activity!!, R.drawable.marquee_bg)
        // The banner spans 70% of the panel width and its height follows marquee_bg's intrinsic
        // aspect ratio; a 600×100 drawable on an 840 px banner gives 140 px.
        val headerW = (mViewsBgWidth * 0.7).toInt()
        mCommonHeaderHeight =
            (headerW.toFloat() / bmpTitleBg!!.intrinsicWidth * bmpTitleBg.intrinsicHeight).toInt()

        requireView().findViewById<CustomTextView>(R.id.playlist_title)?.background = bmpTitleBg
        requireView().findViewById<CustomTextView>(R.id.playlist_title)?.text =
            getString(R.string.playlist_add_title).uppercase(Locale.getDefault())
        requireView().findViewById<CustomTextView>(R.id.playlist_title)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonHeaderHeight * 0.40f)
        requireView().findViewById<TextView>(R.id.playlist_title)
            ?.setTextColor(ContextCompat.getColor(activity!!, R.color.playlist_title_color))

        val bmpPopupClose = ContextCompat.getDrawable(activity!!, R.drawable.ic_popup_close)
        // The close button's height is 10% of the screen height, or 7% on screens with a ratio
        // below 1.5. Its width keeps the ratio between the two values AppUtils reports for the
        // close drawable.
        var closeBtnSize = (DeviceConfig.Height * 0.1f).toInt()
        if (DeviceConfig.DeviceRatio < 1.5f)
            closeBtnSize = (DeviceConfig.Height * 0.07f).toInt()

        val closeBtnW = (closeBtnSize.toFloat() / AppUtils.setDrawableHeight(
            bmpPopupClose
        ) * AppUtils.setDrawableWidth(
            bmpPopupClose
        )).toInt()

        requireView().findViewById<ImageButton>(R.id.id_close_btn)?.background =
            bmpPopupClose
        requireView().findViewById<ImageButton>(R.id.id_close_btn)?.setOnClickListener(this)

        // Puts the close button across the panel's top-right corner, computing the panel's left
        // edge as if it were centred on screen. With a 1920×1080 screen, a 1200×756 panel and a
        // 75×75 button: left = 360 + 1200 − 37 − 18 = 1505, and top = 162 − 37.5, truncated to
        // 124.
        val closeBtnLeftMargin = (closeBtnW * 0.5f).toInt()
        val closeBtnTopMargin = closeBtnSize / 2f
        val viewLeftMarginDiff = ((DeviceConfig.Width - mViewsBgWidth) / 2f).toInt()

        val closeBtnLeft = viewLeftMarginDiff + mViewsBgWidth - closeBtnLeftMargin -
                (mViewsBgWidth * 0.0156f).toInt()
        val closeBtnTop =
            ((DeviceConfig.Height - mViewsBgHeight) / 2f - (closeBtnTopMargin)).toInt()

        requireView().findViewById<RelativeLayout>(R.id.panel_lyt)?.setBackgroundResource(R.drawable.bg_add_todownload)

        LayoutHelper.initParams(
            requireView().findViewById<RelativeLayout>(R.id.panel_lyt),
            mViewsBgWidth,
            mViewsBgHeight
        )

        // The title banner sits 1.5% of the panel height below the panel's top.
        LayoutHelper.initParams(
            requireView().findViewById<CustomTextView>(R.id.playlist_title),
            headerW,
            mCommonHeaderHeight,
            0,
            (mViewsBgHeight * 0.015).toInt()
        )
        LayoutHelper.initParams(
            requireView().findViewById<ImageButton>(R.id.id_close_btn),
            closeBtnW,
            closeBtnSize,
            closeBtnLeft,
            closeBtnTop
        )
    }

    /**
     * Linear scan of myList for the playlist with this id. It returns that index, which is also
     * the adapter position because the adapter binds myList in order, or -1 when no playlist
     * matches. index starts at -1 and is incremented before the test, so the first item yields 0.
     */
    private fun getAdapterPositionById(itemId: Int): Int {
        var index = -1

        for (itemAndPerson in myList) {
            index++
            if (itemAndPerson.myListModel.id == itemId) {
                return index
            }
        }
        return -1
    }

    /**
     * Enters name-edit mode: hides the label, shows the edit field with the cursor after the last
     * character and opens the keyboard. Reached through onKeyboardShow.
     */
    private fun isEditable() {
        isEditable = true
        requireView().findViewById<CustomTextView>(R.id.Edit_playlist_title)?.visibility = View.GONE
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.id_tick_img)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.id_edit_img)?.visibility = View.GONE
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.isCursorVisible = true
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.requestFocus()
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.setSelection(requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.text?.length ?: 0)
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.SetShowKeyboard()
    }

    /**
     * Leaves name-edit mode and commits the typed name. A blank entry is discarded by copying the
     * label's text back into the field; otherwise the label takes the field's text. The field ends
     * INVISIBLE rather than GONE, so it keeps its layout space.
     */
    private fun isNotEditable() {
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.SetHideKeyboard()
        isEditable = false
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.background = null
        if (requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.text?.trim().toString() == "") {
            requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.setText(
                (requireView().findViewById<CustomTextView>(R.id.Edit_playlist_title))?.text.toString())
        } else {
            requireView().findViewById<CustomTextView>(R.id.Edit_playlist_title)?.text =
                requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text.toString()
        }
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.isCursorVisible = false
        requireView().findViewById<CustomTextView>(R.id.Edit_playlist_title)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.id_tick_img)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.id_edit_img)?.visibility = View.VISIBLE
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.visibility = View.INVISIBLE
    }

    /**
     * Hides the keyboard and resets the panel shift before removing this fragment from the
     * activity's back stack.
     */
    private fun popBackStack() {
        onKeyboardHide(0, 0)
        activity?.supportFragmentManager
            ?.popBackStack()
    }

    /**
     * Detaches the observers bound to this fragment's view lifecycle and drops the view model
     * reference, so later list emissions no longer reach this fragment.
     */
    private fun resetObserver() {
        viewModel?.itemAndPersonList?.let {
            viewModel?.itemAndPersonList?.removeObservers(viewLifecycleOwner)
        }
        viewModel = null
    }

    /**
     * Every click plays the move sound before it is dispatched by view id.
     */
    override fun onClick(view: View?) {
        SoundManager.playSound(R.raw.move_sound)
        Logger.log(TAG, "::onclick ${view?.id}")
        when (view?.id) {
            R.id.Edit_playlist_title -> {
                Logger.debug("dfdfdsf", "Edit_playlist_title")
                // Tapping the name label starts editing only in create mode; in add mode the label
                // ignores taps.
                when (LAST_SELECTED_PLAYLIST_ID) {
                    -1 -> {
                        onKeyboardShow(0, 0)
                    }
                }

            }
            // Switches to create mode: clears the stored selection and the tick, redraws all rows
            // so the old tick disappears, and refills the name with the default title. When
            // already in create mode nothing is reset, but the keyboard is still hidden, which
            // commits any pending edit.
            R.id.create_playlist -> {
                Logger.debug("dfdfdsf", "create_playlist")
                if (LAST_SELECTED_PLAYLIST_ID != -1) {
                    LAST_SELECTED_PLAYLIST_ID = -1
                    mSelectedPosition = -1
                    adapter?.notifyDataSetChanged()
                    setButtonLayout(defaultPlaylistName)
                }
                onKeyboardHide(0, 0)
            }
            R.id.id_close_btn -> {
                popBackStack()
            }
            // The tick image confirms the edit and the pencil image starts it.
            R.id.id_tick_img -> {
                onKeyboardHide(0, 0)
            }
            R.id.id_edit_img -> {
                onKeyboardShow(0, 0)
            }
        }
    }

    override fun onButtonClick(buttonId: Int) {
        SoundManager.playSound(R.raw.move_sound)
        when (buttonId) {
            R.id.id_cancel_playlist -> {
                popBackStack()
            }
            // Save does nothing when the adapter is missing or the trimmed name is empty. The
            // confirmation text is formatted with Locale.ENGLISH from the video title and the
            // playlist name.
            R.id.id_create_playlist -> {
                val newPlaylistName =
                    requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).text?.trim()
                        .toString()
                if (adapter != null && !AppUtils.isNullOrEmpty(newPlaylistName)) {
                    val songAddedTxt = String.format(
                        Locale.ENGLISH,
                        getString(R.string.video_add_playlist_success), videoName,
                        newPlaylistName
                    )
                    // Add mode writes only when the video is not yet in the playlist. If it
                    // already is, nothing is stored, but the snackbar still shows and the popup
                    // still closes. mSelectedPosition must point at the selected playlist here;
                    // the observer or the row click sets it.
                    if (mIsEdit) {
                        if (!mPlayListVideoIds.contains(videoId)) {
                            Logger.debug("dfdfdsf", "parent")

                            mPlayListVideoIds.add(videoId)
                            // The update sets the name from the field, the extended id list and
                            // isContainsSubVideos = false, and stamps the current time.
                            myListModel = myList[mSelectedPosition].myListModel
                            myListModel?.setListName(newPlaylistName)
                            myListModel?.setVideoListName(mPlayListVideoIds)
                            myListModel?.isContainsSubVideos = false
                            myListModel?.setDate(Calendar.getInstance().time)
                            viewModel?.update(myListModel)
                        }
                    } else {
                        // Create mode logs an analytics event keyed by the new name, then inserts
                        // a playlist whose id list holds only this video.
                        AnalyticsTracker.getInstance().setEventName("PlayList_Names")
                            .setId(newPlaylistName).setCategory("Create")
                            .setVariant(ActiveUserType.getLanguage()).startTracking()
                        mPlayListVideoIds.clear()
                        mPlayListVideoIds.add(videoId)
                        Logger.debug("dfdfdsf", "kids")

                        viewModel?.addToPlaylistNew(
                            MyListModel(
                                newPlaylistName,
                                mPlayListVideoIds,
                                false,
                                Calendar.getInstance().time
                            )
                        )
                    }
                    // After saving, the popup shows the confirmation, closes and stops observing
                    // the list.
                    showSnackBar(
                        songAddedTxt,
                        ContextCompat.getColor(activity!!, LanguageVO.getInstance().mLangGradientColor)
                    )
                    popBackStack()
                    this.resetObserver()
                }
            }
        }
    }

    /**
     * Switches the right column between create mode (LAST_SELECTED_PLAYLIST_ID == -1) and add
     * mode. Create mode shows listTitle with the edit pencil. Add mode hides both icons and, once
     * the list is loaded, replaces listTitle with the selected playlist's stored name. The edit
     * field and the label both receive the same text, so Save and isNotEditable read a consistent
     * name.
     */
    private fun setButtonLayout(listTitle: String?) {
        var playlistName = listTitle
        if (LAST_SELECTED_PLAYLIST_ID == -1) {
            mIsEdit = false
            requireView().findViewById<CustomTextView>(R.id.create_playlist)?.isSelected = true
            requireView().findViewById<CustomTextView>(R.id.add_or_create_txt)?.text = activity?.getString(R.string.createplaylist)
            // The Save label uses the Save string as is in create mode and save_btn uppercased in
            // add mode.
            requireView().findViewById<CustomButtonView>(R.id.id_create_playlist)?.setText(
                resources.getString(R.string.Save))
            requireView().findViewById<ImageView>(R.id.id_edit_img)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.id_tick_img)?.visibility = View.GONE
            requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.visibility = View.GONE
            requireView().findViewById<CustomTextView>(R.id.Edit_playlist_title)?.visibility = View.VISIBLE
        } else {
            mIsEdit = true
            requireView().findViewById<CustomTextView>(R.id.create_playlist)?.isSelected = false
            requireView().findViewById<CustomTextView>(R.id.add_or_create_txt)?.text = activity?.getString(R.string.addtoplaylist)
            requireView().findViewById<CustomButtonView>(R.id.id_create_playlist)
                ?.setText(resources.getString(R.string.save_btn).uppercase(Locale.getDefault()))
            requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.isCursorVisible = false
            requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.visibility = View.GONE
            requireView().findViewById<CustomTextView>(R.id.Edit_playlist_title)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.id_tick_img)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.id_edit_img)?.visibility = View.GONE
            if (myList.size > 0) playlistName = getPlaylistNameById(LAST_SELECTED_PLAYLIST_ID)
        }
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.setText(playlistName)
        requireView().findViewById<CustomTextView>(R.id.Edit_playlist_title)?.text = playlistName
        Logger.log(
            TAG, "setButtonLayout -> LAST_SELECTED_PLAYLIST_POSITION: " +
                    "$LAST_SELECTED_PLAYLIST_ID <> listTitle: $playlistName"
        )
    }

    /**
     * Cancel and Save share one size. Each is half the column wide, and its height follows
     * common_btn_bg's proportions, taking imgSize[0] as width and imgSize[1] as height. A 504 px
     * column and a 300×100 image give 252×84 buttons with a corner radius of 5.5% of the column
     * height. The fragment is passed as their click listener.
     */
    private fun setButtonAttributes() {
        val imgSize =
            GlideImageLoader.getInstance().getDrawableSize(context, R.drawable.common_btn_bg)
        val btnW = (mRightViewWidth * 0.5f).toInt()
        val btnCornerRadius = (mRightViewHeight * 0.055).toFloat()
        val btnH = (btnW.toFloat() / imgSize[0] * imgSize[1]).toInt()
        // The button row gets a top margin of a quarter of the column height.
        val btnMarginTop = (mRightViewHeight * 0.25).toInt()

        LayoutHelper.initParams(
            requireView().findViewById<RelativeLayout>(R.id.id_button_layout),
            topMargin = btnMarginTop
        )

        requireView().findViewById<CustomButtonView>(R.id.id_cancel_playlist)?.setAttributes(
            context,
            btnW,
            btnH,
            this,
            resources.getString(R.string.cancel_btn).uppercase(Locale.getDefault()),
            R.array.backgnd_button,
            btnCornerRadius
        )

        requireView().findViewById<CustomButtonView>(R.id.id_create_playlist)?.setAttributes(
            context,
            btnW,
            btnH,
            this,
            resources.getString(R.string.save_btn).uppercase(Locale.getDefault()),
            R.array.backgnd_button,
            btnCornerRadius
        )
    }

    /**
     * Styles the create-playlist row above the list. Tamil ("ta") gets a text size of 5.5% of the
     * column height instead of 7%, rounded down to whole pixels: a 544 px column gives 38 px. A
     * plus icon at 80% of that size, 30 px, sits on the right. The selected state, set by
     * setButtonLayout and the observer, drives the background and text colour lists.
     */
    private fun setCreatePlaylistText() {
        val padding = (mRightViewHeight * 0.03).toInt()
        var textSize: Float

        textSize = (if (ActiveUserType.getLocaleLanguage().equals("ta")) {
            (mRightViewHeight * 0.055f)
        } else {
            (mRightViewHeight * 0.07f)
        }).toInt().toFloat()
        val imgSize = (textSize * 0.8f).toInt()
        val drawable = ResourceManager.helper.getDrawableScaled(
            activity,
            R.drawable.serena_icn_add,
            imgSize,
            imgSize
        )


        requireView().findViewById<CustomTextView>(R.id.create_playlist)?.height =
            (mCommonHeaderHeight * 0.85).toInt()
        requireView().findViewById<CustomTextView>(R.id.create_playlist)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        requireView().findViewById<CustomTextView>(R.id.create_playlist)
            ?.setPadding(padding, 0, padding, 0)
        requireView().findViewById<CustomTextView>(R.id.create_playlist)?.maxLines = 2

        requireView().findViewById<CustomTextView>(R.id.create_playlist)
            ?.setTextColor(
                ShapeDrawables.factory.createColorStateList(
                    context,
                    R.color.home_grid_image_normal_color,
                    R.color.home_grid_image_normal_color,
                    null,
                    R.color.color_text_normal
                )
            )

        ResourceManager.helper.setCompoundDrawables(
            requireView().findViewById<CustomTextView>(R.id.create_playlist),
            null, null, drawable, null
        )

        // State-list background with corners of 7% of the panel height; the list rows use the same
        // shape.
        requireView().findViewById<CustomTextView>(R.id.create_playlist).background =
            ShapeDrawables.factory
                .createStateList(
                    0,
                    ResourceManager.helper.getColor(
                        activity,
                        R.color.color_grid_item_select
                    ),
                    ResourceManager.helper.getColor(
                        activity,
                        R.color.color_grid_item_select
                    ),
                    null, 0, 0,
                    (mViewsBgHeight * 0.07f),
                    ShapeDrawables.ShapeFactory.CornerType.ALL
                )

        requireView().findViewById<CustomTextView>(R.id.create_playlist)?.setOnClickListener(this)
        // Same width (44% of the panel) and left margin as the list, placed at the right column's
        // top margin.
        LayoutHelper.initParams(
            requireView().findViewById<CustomTextView>(R.id.create_playlist),
            (mViewsBgWidth * 0.44f).toInt(), 0,
            mRightViewLeftMargin, mRightViewTopMargin
        )
    }

    /**
     * Text-watcher and edit-touch callbacks required by CustomEditText.EditTextListener; none of
     * them react to input.
     */
    override fun onTextChanged(
        view: View,
        charSequence: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {

    }

    override fun onEditTouched(view: View) {
    }

    override fun onBeforeTextChanged(
        view: View,
        charSequence: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onAfterTextChanged(view: View?, s: Editable?) {
    }

    /**
     * A touch on the root or the list while the name field has focus commits the edit and hides
     * the keyboard. It returns false either way, so the touch is not consumed and the list can
     * still scroll.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        Logger.log(TAG, "::onTouch")
        if (requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)!=null &&
            requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).isFocused
        ) {
            Logger.log(TAG, "::onTouch isfocused")
            onKeyboardHide(0, 0)
            return false
        }
        return false
    }

    /**
     * Sizes the name row. The field and label are 92% of a base of 40% of the panel width, and
     * viewHeight is that base divided by 12. With a 1200 px panel, the base of 480 gives
     * viewHeight 40, text 32 px, a field width of 441 and a white rounded background with a corner
     * radius of 20.
     */
    private fun setMyPlaylistTitle() {
        // Registers this fragment as the field's listener, so the text and focus callbacks here
        // receive its events.
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)?.init(activity, this)
        val viewHeight: Int
        val textSize = ((mViewsBgWidth * 0.40).toInt()).toFloat()
        viewHeight = (textSize / 12f).toInt()
        val padding = (mRightViewWidth * 0.032).toInt()
        val paddingVert = (mRightViewWidth * 0.025).toInt()
        val imgSize = ((mCommonHeaderHeight * 0.55f).toInt())

        requireView().findViewById<CustomTextView>(R.id.playlist_title)?.maxLines = 1
        // Replaces the 40% title size set in init with 45% of the banner height, because this runs
        // later.
        requireView().findViewById<CustomTextView>(R.id.playlist_title)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonHeaderHeight * 0.45f)

        // The header strip shows the video title on the grid-item colour, padded relative to the
        // column width and spanning it.
        requireView().findViewById<CustomTextView>(R.id.song_header_txt)
            ?.setPadding(padding, paddingVert, padding, paddingVert)
        requireView().findViewById<CustomTextView>(R.id.song_header_txt)?.setBackgroundColor(
            ResourceManager.helper
                .getColor(context, R.color.grid_item_normal)
        )

        requireView().findViewById<CustomTextView>(R.id.song_header_txt)?.text = videoName
        requireView().findViewById<CustomTextView>(R.id.song_header_txt)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonHeaderHeight * 0.32f)

        requireView().findViewById<CustomTextView>(R.id.song_header_txt)
            ?.setTextColor(ContextCompat.getColor(activity!!, R.color.serena_popular_white))

        requireView().findViewById<CustomTextView>(R.id.add_or_create_txt)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonHeaderHeight * 0.38f)

        requireView().findViewById<CustomTextView>(R.id.add_or_create_txt)
            ?.setTextColor(ContextCompat.getColor(activity!!, R.color.serena_popular_white))

        requireView().findViewById<CustomTextView>(R.id.add_or_create_txt)
            ?.setPadding(padding, paddingVert, padding, paddingVert)

        requireView().findViewById<RelativeLayout>(R.id.id_myplaylist_layout)?.background =
            ShapeDrawables.factory.createRounded(
                ContextCompat.getColor(context!!, android.R.color.white),
                (viewHeight / 2).toFloat(), ShapeDrawables.ShapeFactory.CornerType.ALL
            )

        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)
            ?.setPadding(padding, 0, padding, 0)
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (viewHeight * 0.8f))
        requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)
            ?.setTypeface(ResourcesCompat.getFont(context!!, R.font.roboto_regular), Typeface.BOLD)

        requireView().findViewById<CustomTextView>(R.id.Edit_playlist_title)
            ?.setPadding(padding, 0, padding, 0)
        requireView().findViewById<CustomTextView>(R.id.Edit_playlist_title)
            ?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (viewHeight * 0.8f))
        requireView().findViewById<CustomTextView>(R.id.Edit_playlist_title)
            ?.setTypeface(ResourcesCompat.getFont(context!!, R.font.roboto_regular), Typeface.BOLD)
        requireView().findViewById<CustomTextView>(R.id.Edit_playlist_title)
            ?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.id_tick_img)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.id_edit_img)?.setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.id_tick_img)?.setColorFilter(mPrimaryColor)
        requireView().findViewById<ImageView>(R.id.id_edit_img)?.setColorFilter(mPrimaryColor)

        LayoutHelper.initParams(
            requireView().findViewById<CustomTextView>(R.id.song_header_txt),
            mRightViewWidth
        )
        LayoutHelper.initParams(
            requireView().findViewById<CustomTextView>(R.id.Edit_playlist_title),
            (textSize * 0.92f).toInt(), 0
        )
        LayoutHelper.initParams(
            requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title),
            (textSize * 0.92f).toInt(), 0
        )
        LayoutHelper.initParams(
            requireView().findViewById<ImageView>(R.id.id_tick_img),
            imgSize,
            imgSize
        )
        LayoutHelper.initParams(
            requireView().findViewById<ImageView>(R.id.id_edit_img),
            imgSize,
            imgSize
        )
        // The name row is as wide as the column and 85% of the banner tall, the same height as the
        // list rows and the create row.
        LayoutHelper.initParams(
            requireView().findViewById<RelativeLayout>(R.id.id_myplaylist_layout),
            (mRightViewWidth).toInt(), ((mCommonHeaderHeight * 0.85).toInt())
        )
    }

    /**
     * Builds the list, its decorations and the observer that chooses the mode. The spacings are
     * fractions of the panel height: a 756 px panel gives 11 px of row spacing and a 3 px divider.
     */
    @SuppressLint("ResourceAsColor")
    private fun setRecyclerview() {
        var topMargin: Int
        var decorationHeight: Int
        topMargin = (mViewsBgHeight * 0.015).toInt()
        decorationHeight = (mViewsBgHeight * 0.005).toInt()


        // Each row gets a divider line plus equal spacing above and below it.
        if (context != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
                val dividerItemDecoration =
                    DividerItemDecoration(context!!, LinearLayoutManager.VERTICAL)
                dividerItemDecoration.setDrawable(
                    ShapeDrawables.factory.createRect(
                        decorationHeight,
                        ResourceManager.helper.getColor(context, R.color.divider_color)
                    )
                )
                it.addItemDecoration(dividerItemDecoration)
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                ?.addItemDecoration(
                    ItemSpacingDecoration(
                        0, topMargin, 0,
                        topMargin
                    )
                )
        }

        // The list spans 44% of the panel width, and its height is 74% of the panel less the
        // column's top margin: 559 − 143 = 416 px on a 756 px panel.
        LayoutHelper.initParams(
            requireView().findViewById<RecyclerView>(R.id.recyclerView),
            (mViewsBgWidth * 0.44f).toInt(), ((mViewsBgHeight * 0.74f).toInt() - mRightViewTopMargin),
            mRightViewLeftMargin
        )

        // Horizontal divider as wide as the list and one decoration height thick.
        LayoutHelper.initParams(
            requireView().findViewById<View>(R.id.divider_horz),
            (mViewsBgWidth * 0.44f).toInt(), decorationHeight,
            mRightViewLeftMargin, topMargin
        )

        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        // Constructing the adapter also replaces mPlayListVideoIds with a new empty list.
        adapter = PlaylistAdapter()

        // Change animations are turned off, so notifyItemChanged redraws the tick at once instead
        // of cross-fading rows.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        (requireView().findViewById<RecyclerView>(R.id.recyclerView)?.itemAnimator as SimpleItemAnimator?)
            ?.supportsChangeAnimations = false

        viewModel = ViewModelProviders.of(
            activity!!
        )[MyListViewModel::class.java]

        // The view model is scoped to the activity, and this observer to the fragment's view. When hasObservers()
        // is true, every observer the activity owns on itemAndPersonList is removed first, so
        // repeated openings add only one observer.
        viewModel?.let { myListViewModel ->
            if (myListViewModel.itemAndPersonList.hasObservers()) {
                myListViewModel.itemAndPersonList.removeObservers(activity!!)
            }
            // On every emission, myList is rebuilt and the list redrawn, the default name is
            // recomputed, and the stored selection is checked. A stored id that matches no
            // playlist, or an empty list, falls back to create mode; a matching id is located and
            // scrolled into view.
            myListViewModel.itemAndPersonList.observe(viewLifecycleOwner) { myList ->
                myList?.let { list ->
                    this@AddToPlaylistFragment.myList.clear()

                    for (model in list) {
                        this@AddToPlaylistFragment.myList.add(MyListWrapper(model, false))
                    }
                    adapter?.notifyDataSetChanged()

                }
                // Reads the raw emitted list, not the wrapped copy; a null list gives an empty
                // default name.
                defaultPlaylistName = getNewPlaylistName(myList)

                if (this@AddToPlaylistFragment.myList.size > 0) {
                    // getPlaylistNameById returns "" when no playlist has the stored id, and that
                    // is treated as a missing playlist.
                    if (getPlaylistNameById(LAST_SELECTED_PLAYLIST_ID).isEmpty()) {
                        LAST_SELECTED_PLAYLIST_ID = -1
                    }
                } else LAST_SELECTED_PLAYLIST_ID = -1
                if (LAST_SELECTED_PLAYLIST_ID != -1) {
                    mSelectedPosition = getAdapterPositionById(LAST_SELECTED_PLAYLIST_ID)
                    requireView().findViewById<RecyclerView>(R.id.recyclerView)
                        ?.scrollToPosition(mSelectedPosition)
                }
                Logger.log(
                    TAG,
                    "mSelectedPosition->" + getAdapterPositionById(LAST_SELECTED_PLAYLIST_ID)
                )

                // In create mode any pending edit is committed first. The create row is
                // highlighted exactly when no playlist is chosen, and setButtonLayout then shows
                // the default name or, in add mode, the selected playlist's name.
                if (LAST_SELECTED_PLAYLIST_ID == -1)
                    isNotEditable()
                requireView().findViewById<CustomTextView>(R.id.create_playlist)?.isSelected =
                    LAST_SELECTED_PLAYLIST_ID == -1

                setButtonLayout(defaultPlaylistName)
            }
        }

        // Vertical separator 1 px wide at half the panel width, starting at 18% of the panel
        // height and 70% tall.
        LayoutHelper.initParams(
            requireView().findViewById<View>(R.id.divider),
            1, (mViewsBgHeight * 0.7).toInt(),
            (mViewsBgWidth * 0.5).toInt(), (mViewsBgHeight * 0.18).toInt()
        )

        // The right column is placed 3% of the panel width from the left and 19% of the panel
        // height down.
        LayoutHelper.initParams(
            requireView().findViewById<RelativeLayout>(R.id.id_rightSide_view),
            mRightViewWidth, mRightViewHeight,
            (mViewsBgWidth * 0.03f).toInt(), (mViewsBgHeight * 0.19f).toInt()
        )
        // Touches on the background or the list go to onTouch, which closes the keyboard.
        requireView().findViewById<RelativeLayout>(R.id.root_layout)
            .setOnTouchListener(this)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            ?.setOnTouchListener(this)


    }

    /**
     * The suffix starts at 1; each clash increments it and restarts the scan from the first
     * playlist. If the titles for 1 and 2 are both taken, the loop returns the one for 3. Without
     * a context or a list it returns "".
     */
    private fun getNewPlaylistName(mPlaylistList: List<MyListModel>?): String {
        val context = context
        if (context != null && mPlaylistList != null) {
            var suffix = 1
            // Picks the first numbered default title that no playlist uses yet
            nextTitle@ while (true) {
                // Formatted with Locale.ENGLISH, so the suffix digits do not depend on the device
                // locale and compare consistently with stored names.
                val availableTitle = String.format(
                    Locale.ENGLISH,
                    ResourceManager.helper.getString(
                        context,
                        R.string.playlist_default_title, ""
                    ), suffix
                )
                if (mPlaylistList.isEmpty()) {
                    return availableTitle
                }
                for (myListModel in mPlaylistList) {
                    if (myListModel.getListName() == availableTitle) {
                        suffix++
                        continue@nextTitle
                    }
                }
                return availableTitle
            }
        }
        return ""
    }

    /**
     * Pausing or stopping always closes the keyboard, resets the panel shift and commits any name
     * edit.
     */
    override fun onPause() {
        super.onPause()
        onKeyboardHide(0, 0)
    }

    override fun onStop() {
        super.onStop()
        onKeyboardHide(0, 0)
    }

    /**
     * Lifts the panel and the close button by 1.36 banner heights (190 px for a 140 px banner),
     * then enters edit mode. The size arguments are not used; this fragment calls it with zeros.
     */
    override fun onKeyboardShow(keyboardHeight: Int, visibleHeight: Int) {
        Logger.log(TAG, "onKeyboardShow")
        requireView().findViewById<RelativeLayout>(R.id.panel_lyt)
            ?.animate()
            ?.translationY(-(mCommonHeaderHeight * 1.36f))
            ?.start()
        requireView().findViewById<ImageButton>(R.id.id_close_btn)
            ?.animate()
            ?.translationY(-(mCommonHeaderHeight * 1.36f))
            ?.start()
        isEditable()
    }

    /**
     * Animates both back to their resting position and commits the edit. Called even when not
     * editing, it still runs isNotEditable, which re-syncs the label and field.
     */
    override fun onKeyboardHide(keyboardHeight: Int, visibleHeight: Int) {
        Logger.log(TAG, "onKeyboardHide")
        requireView().findViewById<RelativeLayout>(R.id.panel_lyt)
            ?.animate()
            ?.translationY(0f)
            ?.start()
        requireView().findViewById<ImageButton>(R.id.id_close_btn)
            ?.animate()
            ?.translationY(0f)
            ?.start()
        isNotEditable()

    }


    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        Logger.log(TAG, "onFocusChange")

    }

    /**
     * Name of the playlist in myList with this id, or "" when none matches.
     */
    private fun getPlaylistNameById(itemId: Int): String {
        return myList.firstOrNull {
            it.myListModel.id == itemId
        }?.myListModel?.listName ?: ""
    }

    /**
     * Renders myList as one-line text rows. The row whose playlist id equals
     * LAST_SELECTED_PLAYLIST_ID is selected and carries a tick.
     */
    inner class PlaylistAdapter : RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>() {
        /**
         * Row text size in pixels, set in each view holder's init to 7% of the column height;
         * onBindViewHolder uses half of it as side padding.
         */
        var mItemListTextSize: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
            // Rows are plain CustomTextViews built in code, full width and wrapping their height.
            val txtitemView = CustomTextView(activity)
            txtitemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return PlaylistViewHolder(txtitemView)
        }

        override fun onBindViewHolder(
            holder: PlaylistViewHolder,
            @SuppressLint("RecyclerView") position: Int
        ) {
            // A row without a model gets id 0.
            val itemId = myList[position].myListModel?.id ?: 0
            Logger.log(TAG, " itemId -> $itemId")
            val isSelected = LAST_SELECTED_PLAYLIST_ID == itemId
            var rightDrawable: Drawable? = null
            val listName: String? =
                myList[position].myListModel?.listName
            val videoListName: ArrayList<String>? =
                myList[position].myListModel?.videoListName

            // The tick icon is 80% of the row text size: 38 px text gives a 30 px tick.
            if (isSelected) {
                val imgSizeTxtView = (holder.mTxt.textSize.toInt() * 0.8f).toInt()
                rightDrawable = ResourceManager.helper.getDrawableScaled(
                    activity,
                    R.drawable.serena_icn_tick,
                    imgSizeTxtView,
                    imgSizeTxtView
                )
            }
            holder.mTxt.text = listName
            holder.mTxt.isSelected = isSelected
            holder.mTxt.setPadding(
                mItemListTextSize / 2,
                0,
                mItemListTextSize / 2,
                0
            )
            holder.mTxt.setTextColor(
                ShapeDrawables.factory
                    .createColorStateList(
                        context,
                        R.color.serena_popular_white, R.color.serena_popular_white,
                        null, R.color.color_text_normal
                    )
            )
            ResourceManager.helper.setCompoundDrawables(holder.mTxt, null, null, rightDrawable, null)
            // Binding the selected row reloads mPlayListVideoIds from it, so a selection restored
            // from the stored id has its ids ready for Save without a click.
            if (isSelected) {
                mPlayListVideoIds.clear()
                videoListName?.let {
                    mPlayListVideoIds.addAll(videoListName)
                }
            }

            // The handler captures the bind-time position and list data. A tap on the row already
            // selected is ignored, and while the name field has focus the tap only commits the
            // edit. Otherwise the row's ids are loaded, its id becomes the shared selection, the
            // column switches to add mode, and the old and new rows are rebound to move the tick.
            holder.itemView.setOnClickListener {
                if (mSelectedPosition == position) return@setOnClickListener
                SoundManager.playSound(R.raw.move_sound)
                if (requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title)!=null &&
                    requireView().findViewById<CustomEditText>(R.id.id_myplaylist_title).isFocused
                ) {
                    onKeyboardHide(0, 0)
                    return@setOnClickListener
                }
                mPlayListVideoIds.clear()
                videoListName?.let {
                    mPlayListVideoIds.addAll(videoListName)
                }
                LAST_SELECTED_PLAYLIST_ID = itemId
                Logger.debug("dfdfdsf","multiplelist "+mPlayListVideoIds.toString())
                Logger.debug("dfdfdsf","multiplelist "+videoListName)

                setButtonLayout(listName)
                val previousPosition = mSelectedPosition
                mSelectedPosition = position
                this.notifyItemChanged(mSelectedPosition)
                if (previousPosition != -1) {
                    this.notifyItemChanged(previousPosition)
                }

            }

        }

        override fun getItemCount(): Int {
            return myList.size
        }


        /**
         * Each new adapter starts with a new, empty id list.
         */
        init {
            mPlayListVideoIds = ArrayList<String>()
        }

        inner class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mTxt: CustomTextView = itemView as CustomTextView

            /**
             * Sizes each row from the column and banner: 3% padding, 7% text and 85% of the banner
             * tall, with the text centred vertically. The padding set here is replaced on bind.
             */
            init {
                var padding: Int
                padding = (mRightViewHeight * 0.03).toInt()
                mItemListTextSize = (mRightViewHeight * 0.07).toInt()

                mTxt.maxLines = 1
                mTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemListTextSize.toFloat())
                mTxt.height = (mCommonHeaderHeight * 0.85).toInt()
                mTxt.gravity = Gravity.CENTER_VERTICAL

                mTxt.setPadding(padding, 0, padding, 0)

                // Rounded state-list background built from grid_item_select, with corners of 7% of
                // the panel height like the create row.
                mTxt.background =
                    ShapeDrawables.factory.createStateList(
                        0, ResourceManager.helper
                            .getColor(activity, R.color.grid_item_select),
                        ResourceManager.helper
                            .getColor(activity, R.color.grid_item_select),
                        null, 0, 0, (mViewsBgHeight * 0.07f),
                        ShapeDrawables.ShapeFactory.CornerType.ALL
                    )

            }
        }
    }

    /**
     * LAST_SELECTED_PLAYLIST_ID lives in the companion, so it outlives each fragment instance and
     * the next popup opens with the last chosen playlist selected. CREATE_NEW_PLAYLIST_ID (-1)
     * stands for create mode.
     */
    companion object {
        const val TAG = "AddToPlaylistFragment"
        const val CREATE_NEW_PLAYLIST_ID = -1

        //Lastly selected playlistId
        var LAST_SELECTED_PLAYLIST_ID = CREATE_NEW_PLAYLIST_ID
    }
}
