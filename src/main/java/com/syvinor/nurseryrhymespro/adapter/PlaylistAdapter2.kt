/*
 * Shows saved playlists as a grid of cards in a RecyclerView. filterMyPlayList builds two parallel
 * lists: playList holds what each card shows, and mMyList holds the saved playlist wrappers. In
 * parent mode a "createList" card sits at position 0, so getProperPosition shifts adapter
 * positions down by one before indexing mMyList. Each holder sizes its card from DeviceConfig when
 * it is created and, in parent mode, builds a popup menu. onClick sends taps to the subscription
 * screen, to the create, edit or view fragments through FragmentListener, or to the video player
 * through playPopularVideos.
 */
package com.syvinor.nurseryrhymespro.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.CategoryActivity
import com.syvinor.nurseryrhymespro.activity.ManageSettingsActivity
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.fragment.CreatePlaylistFragment
import com.syvinor.nurseryrhymespro.fragment.MyPlaylistFragment
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.model.MyListWrapper
import com.syvinor.nurseryrhymespro.model.PlaylistInfo
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.GlideImageLoader
import com.syvinor.nurseryrhymespro.utility.LockedVideoFilter
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

import listener.DialogButtonListener
import listener.FragmentListener

import app.layout.AnalyticsTracker
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import app.layout.NavigationManager
import app.layout.SubscriptionManager

import app.ui.ShapeDrawables
import app.ui.ResourceManager

import logging.Logger

import java.util.ArrayList
import java.util.Locale

/**
 * mContext is the activity handed to NavigationManager and the dialogs. listFragListener receives
 * fragment requests and menu callbacks.
 */
class PlaylistAdapter2(private var mContext: FragmentActivity, private var listFragListener: FragmentListener)
    : RecyclerView.Adapter<PlaylistAdapter2.PlaylistViewHolder>() {
    /**
     * Holds one entry per card, indexed by adapter position. getItemCount returns its size, so it
     * must be rebuilt together with mMyList.
     */
    private val playList: MutableList<PlaylistInfo> = ArrayList()
    /**
     * A scratch list of video ids shared by bind, click and filter. Each of them clears and
     * refills it, so its contents only hold until the next of those calls.
     */
    private val temp: ArrayList<String> = ArrayList()
    /**
     * Every holder's init reloads this drawable. Its intrinsic aspect ratio sets the card height,
     * and bind uses it as the background of normal playlist cards.
     */
    private var mDrawableVideoPanel: Drawable? = null
    /**
     * Holds the saved playlists in display order. In parent mode index n belongs to adapter
     * position n+1.
     */
    private val mMyList: MutableList<MyListWrapper> = ArrayList()

    /**
     * Holds the time of the last accepted play tap, which playPopularVideos uses to debounce taps.
     */
    private var mLastPlayClickMillis: Long = 0

    /**
     * Computes all card geometry once per holder in init rather than on every bind. It is also the
     * click target for the card, the menu button and the popup entries.
     */
    inner class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener,
        DialogButtonListener {
        var isShowPlaylist: Boolean = true
        /**
         * Holds one popup per holder. Only parent mode gives it a content view and a size.
         */
        var popupWindow: PopupWindow = PopupWindow()
        var mVideoPanelWidth: Int = 0
        var mVideoPanelHeight: Int = 0
        var calcTitleFontSize: Int = 0
        var mDownloadTxt: CustomTextView? = null
        var mFavTxt: CustomTextView? = null
        var mCancelTxt: CustomTextView? = null
        var mMenuTitleTxt: CustomTextView? = null
        var mRootPopupView: ConstraintLayout? = null

        /**
         * Sets the card width to about half the screen on devices under 4 inches and about a third
         * otherwise. For example, with a Width of 1080 the width is 1080/3*0.968, which is about
         * 348, and under 4 inches it is 1080/2*0.95 = 513.
         */
        init {
            if (DeviceConfig.DeviceInch < 4) {
                mVideoPanelWidth = (DeviceConfig.Width / 2f * 0.9500f).toInt()
            } else {
                mVideoPanelWidth = (DeviceConfig.Width / 3 * 0.9680f).toInt()
            }

            mDrawableVideoPanel = ContextCompat.getDrawable(itemView.context, R.drawable.ic_create_list)
            // Keeps the panel drawable's aspect ratio. For example, if the drawable were 300 by
            // 246, a width of 348 would give 348/300*246 = 285.
            mVideoPanelHeight =
                (mVideoPanelWidth.toFloat() / mDrawableVideoPanel!!.intrinsicWidth * mDrawableVideoPanel!!.intrinsicHeight).toInt()
            var first: Int
            var second: Int
            // first is a side inset of 3.23% of the width and second is the width left between
            // both insets. thirdall is a 16:9 height for that inner width. With a width of 348
            // these are first 11, second 326 and thirdall 183.
            first = (mVideoPanelWidth * 0.0323f).toInt()
            second = mVideoPanelWidth - first * 2
            val thirdall = (second / 1.78f).toInt()
            // The cast only succeeds while the item is laid out by a GridLayoutManager; another
            // layout manager would throw ClassCastException here. The horizontal margin is 2.12%
            // of thirdall, for example 183 gives 3.
            val recyclerLayoutParams =
                itemView.findViewById<RelativeLayout>(R.id.playlist_recycle).layoutParams as GridLayoutManager.LayoutParams
            val margin: Int = (thirdall * 0.0212f).toInt()
            recyclerLayoutParams.setMargins(margin, 0, margin, 0)
            itemView.findViewById<RelativeLayout>(R.id.playlist_recycle).layoutParams =
                recyclerLayoutParams as RecyclerView.LayoutParams?
            LayoutHelper.initParams(
                itemView.findViewById(R.id.plist_image_view),
                second,
                thirdall,
                first,
                (mVideoPanelHeight * 0.0732f).toInt(),
                first
            )

            // Fills the colored backing with the current language's primary color. Bind only shows
            // it on the create-list card.
            itemView.findViewById<ImageView>(R.id.lang_clr_bg)
                .setBackgroundColor(ContextCompat.getColor(itemView.context,  LanguageVO.getInstance().mLangPrimaryColor))
            itemView.findViewById<ImageView>(R.id.lang_clr_bg).let {
                LayoutHelper.initParams(
                    it,
                    (mVideoPanelWidth * 0.9442f).toInt(),
                    (mVideoPanelHeight * 0.8272f).toInt(),
                    (mVideoPanelWidth * 0.03085f).toInt(),
                    (mVideoPanelHeight * 0.05882f).toInt(),
                    (mVideoPanelWidth * 0.03085f).toInt()
                )
            }
            itemView.findViewById<ImageView>(R.id.plist_bg).let {
                LayoutHelper.initParams(it, mVideoPanelWidth, mVideoPanelHeight)
            }

            // Places the create-list label area inside the inset width, at about 66% of the card
            // height.
            LayoutHelper.initParams(
                itemView.findViewById<RelativeLayout>(R.id.id_create_list_lyt),
                second,
                (mVideoPanelHeight * 0.1450f).toInt(),
                first,
                (mVideoPanelHeight * 0.6570f).toInt()
            )
            itemView.findViewById<CustomTextView>(R.id.id_txt_create_list).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mVideoPanelHeight * 0.08f
            )
            // In parent mode the title block is narrower, 67% instead of 84% of the width. This
            // leaves room for the pop_up_text menu button, which is placed at the same height.
            if (ActiveUserType.isParentMode())
                LayoutHelper.initParams(
                    itemView.findViewById<LinearLayout>(R.id.textLayout),
                    (mVideoPanelWidth * 0.6709f).toInt(),
                    (mVideoPanelHeight * 0.2439f).toInt(),
                    (mVideoPanelWidth * 0.0806f).toInt(),
                    (mVideoPanelHeight * 0.6098f).toInt()
                )
            else
                LayoutHelper.initParams(
                    itemView.findViewById<LinearLayout>(R.id.textLayout),
                    (mVideoPanelWidth * 0.8409f).toInt(),
                    (mVideoPanelHeight * 0.2439f).toInt(),
                    (mVideoPanelWidth * 0.0806f).toInt(),
                    (mVideoPanelHeight * 0.6098f).toInt()
                )

            // Uses a smaller title factor when the locale language is "ta". With a height of 285
            // the title is 28 px normally and 21 px for "ta", and the description is 0.852 of
            // that.
            var textSizepm: Double = 0.0995;
            if (ActiveUserType.getLocaleLanguage() != null && ActiveUserType.getLocaleLanguage() == "ta") {
                textSizepm = 0.0765;
            }
            calcTitleFontSize = (mVideoPanelHeight * textSizepm).toInt()
            itemView.findViewById<CustomTextView>(R.id.txtPlistName)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, calcTitleFontSize.toFloat())
            itemView.findViewById<CustomTextView>(R.id.txtPlistDesc)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, (calcTitleFontSize * 0.852).toFloat())
            // Makes the lock badge 40% of the card width, with a height of 40% of its own width.
            // For example, a width of 348 gives 139 by 55.
            val lockWidget: Int = (mVideoPanelWidth * 0.40f).toInt()
            val lockHeight: Int = (lockWidget * 0.40f).toInt()
            LayoutHelper.initParams(
                itemView.findViewById(R.id.id_videoLock), lockWidget,
                lockHeight, 0, (lockHeight * 0.225f).toInt(), (lockHeight * 0.23f).toInt()
            )

            // A tap on the card itself has no matching id in onClick, so it reaches the else
            // branch there.
            itemView.setOnClickListener(this)

            // Only parent mode gets a menu button and a popup menu. In other modes the popup is
            // never configured.
            if (ActiveUserType.isParentMode()) {
                popupWindow.dismiss()

                LayoutHelper.initParams(
                    itemView.findViewById(R.id.pop_up_text),
                    (mVideoPanelWidth * 0.2000f).toInt(),
                    (mVideoPanelHeight * 0.2439f).toInt(),
                    (mVideoPanelWidth * 0.0806f).toInt(),
                    (mVideoPanelHeight * 0.6098f).toInt()
                )
                // The menu button shares this holder's onClick.
                itemView.findViewById<ImageView>(R.id.pop_up_text).setOnClickListener(this)

                var title_size = mVideoPanelWidth * 0.07f
                val mPopupMenuView: View
                var popUpMenuItemWidth = 0
                var popUpMenuItemHeight = 0
                val inflater = itemView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Tablets get a popup 72% of the card width with wrap-content height, and each row
                // height is based on 11% of the popup width. Phones get 125% of the width and 192%
                // of the height, with rows based on 9%. For example, a phone card width of 348
                // gives a popup width of 435, a unit of 39 and 78 px rows.
                if (DisplayHelper.isTablet()) {
                    popUpMenuItemWidth = (mVideoPanelWidth * 0.7200f).toInt()
                    popupWindow.width = popUpMenuItemWidth
                    popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // Inflating with itemView as parent but attachToRoot false gives the root
                    // layout params without adding it to the card.
                    mPopupMenuView = inflater.inflate(R.layout.layout_tablet_popup_menu, itemView as ViewGroup, false)
                    popUpMenuItemHeight = (popupWindow.width * 0.11).toInt()
                    title_size = mVideoPanelHeight * 0.065f
                } else {
                    popUpMenuItemWidth = (mVideoPanelWidth.toFloat() + (mVideoPanelWidth * 0.25f)).toInt()
                    popupWindow.width = popUpMenuItemWidth
                    popupWindow.height = (mVideoPanelHeight.toFloat() + (mVideoPanelHeight * 0.9200f)).toInt()
                    mPopupMenuView = inflater.inflate(R.layout.layout_phone_popup_menu, itemView as ViewGroup, false)
                    popUpMenuItemHeight = (popupWindow.width * 0.09f).toInt()
                }
                mDownloadTxt = mPopupMenuView.findViewById(R.id.id_download_txt)
                mFavTxt = mPopupMenuView.findViewById(R.id.id_fav_txt)

                // Each menu row is twice the unit height and carries a square left icon of the
                // unit size.
                LayoutHelper.initParams(mDownloadTxt, popupWindow.width, popUpMenuItemHeight * 2)
                ResourceManager.helper.setCompoundDrawables(
                    mDownloadTxt,
                    ResourceManager.helper.getDrawableScaled(
                        itemView.context,
                        R.drawable.ic_download_playlist,
                        popUpMenuItemHeight,
                        popUpMenuItemHeight
                    ), null, null, null
                )
                mDownloadTxt?.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_size.toFloat())
                // Sets the drawable padding to the negative of the current right compound padding,
                // which pulls the text back toward the icon.
                mDownloadTxt?.compoundDrawablePadding = -(mDownloadTxt?.compoundPaddingRight ?: 0)
                mDownloadTxt?.setOnClickListener(this)

                LayoutHelper.initParams(mFavTxt, popupWindow.width, popUpMenuItemHeight * 2)
                ResourceManager.helper.setCompoundDrawables(
                    mFavTxt,
                    ResourceManager.helper.getDrawableScaled(
                        itemView.context,
                        R.drawable.ic_fav_action,
                        popUpMenuItemHeight,
                        popUpMenuItemHeight
                    ), null, null, null
                )
                mFavTxt?.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_size.toFloat())
                mFavTxt?.compoundDrawablePadding = -(mFavTxt?.compoundPaddingRight ?: 0)
                mFavTxt?.setOnClickListener(this)

                // Only the phone layout is searched for a title, a cancel row and a root view. On
                // tablets these fields stay null, and the safe calls skip them.
                if (!DisplayHelper.isTablet()) {
                    mMenuTitleTxt = mPopupMenuView.findViewById(R.id.id_txt_title)
                    mCancelTxt = mPopupMenuView.findViewById(R.id.id_txt_cancel)
                    mRootPopupView = mPopupMenuView.findViewById(R.id.id_root_view)

                    ViewVisibilityUtils.showHideView(mMenuTitleTxt, true)
                    ViewVisibilityUtils.showHideView(mCancelTxt, true)

                    LayoutHelper.initParams(
                        mMenuTitleTxt,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        popUpMenuItemHeight * 2
                    )
                    LayoutHelper.initParams(mCancelTxt, popUpMenuItemWidth, popUpMenuItemHeight * 2)
                    mCancelTxt?.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_size.toFloat())
                    mMenuTitleTxt?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (title_size * 0.9).toFloat())
                    mCancelTxt?.setOnClickListener(this)
                    // Gives the phone menu a white rounded background with a corner radius of 3%
                    // of the card width.
                    mRootPopupView?.background = ShapeDrawables.factory.createRounded(
                        Color.WHITE, (mVideoPanelWidth * 0.03).toFloat(), ShapeDrawables.ShapeFactory.CornerType.ALL
                    )
                }

                // Touches outside the popup may dismiss it. Because the popup is not focusable,
                // the activity window keeps input focus.
                popupWindow.isOutsideTouchable = true
                popupWindow.contentView = mPopupMenuView
                popupWindow.isFocusable = false
                // immersive sticky, fullscreen layout, hidden navigation bar
                mPopupMenuView.systemUiVisibility = 5122
                // The transparent window background lets the layout's own rounded background show
                // through.
                popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }

        /**
         * Dispatches on the tapped view's id. Any id not listed, including the card itself, counts
         * as a card tap.
         */
        override fun onClick(view: View?) {

            when (view?.id) {
                // Free-forever users go to the subscription screen. Otherwise the listener gets
                // this holder and the list name. The button only exists in parent mode, so the
                // index is shifted by one.
                R.id.pop_up_text -> {
                    SoundManager.playSound(R.raw.click_action)
                    if (ActiveUserType.isFREE_FOR_EVER()) {
                        NavigationManager.getInstance().setSubscriptionActivity(mContext, true)
                    } else {
                        if (listFragListener != null) {
                            listFragListener?.OnItemMenuClicked(
                                this,
                                mMyList[getProperPosition(adapterPosition)].myListModel.listName
                            )
                        }
                    }
                }
                // Closes the popup and opens MyPlaylistFragment for this list. The fragment
                // receives the default flag from playList and the model from mMyList.
                R.id.id_download_txt -> {
                    AnalyticsTracker.getInstance().setEventName("UI_Action").setId("View Playlist")
                        .setVariant("Playlist").startTracking()
                    popupWindow.dismiss()
                    SoundManager.playSound(R.raw.click_action)
                    if (listFragListener == null) return
                    listFragListener?.callFragment(
                        MyPlaylistFragment.newInstance(playList[adapterPosition].isDefaultList),
                        mMyList[getProperPosition(adapterPosition)].myListModel
                    )
                }
                // Editing only proceeds while the current activity is CategoryActivity or
                // ManageSettingsActivity. The popup closes even when the edit does not go ahead.
                R.id.id_fav_txt -> {
                    popupWindow.dismiss()
                    SoundManager.playSound(R.raw.click_action)
                    if (!checkCurrentActivity()) return
                    AnalyticsTracker.getInstance().setEventName("UI_Action").setId("Edit Playlist")
                        .setVariant("Playlist").startTracking()
                    if (listFragListener == null) return
                    listFragListener?.callFragment(
                        CreatePlaylistFragment.newInstance(
                            playList[adapterPosition].isDefaultList
                        ), mMyList[getProperPosition(adapterPosition)].myListModel
                    )
                }
                R.id.id_txt_cancel -> {
                    SoundManager.playSound(R.raw.click_action)
                    popupWindow.dismiss()
                }
                else -> {
                    // Free-forever users are sent to the subscription screen before any card logic
                    // runs.
                    if (ActiveUserType.isFREE_FOR_EVER()) {
                        NavigationManager.getInstance().setSubscriptionActivity(mContext, true)
                        return
                    }

                    // The create-list card opens an empty CreatePlaylistFragment with no model.
                    if (playList[adapterPosition].getmListName() == "createList") {
                        SoundManager.playSound(R.raw.create_list_action)
                        listFragListener?.callFragment(CreatePlaylistFragment.newInstance(false), null)
                        return
                    }
                    // Loads this list's video ids into temp before deciding between parent and
                    // child behavior.
                    temp.clear()
                    SoundManager.playSound(R.raw.click_action)
                    var title: String
                    if (mMyList[getProperPosition(adapterPosition)].myListModel.videoListName != null) {
                        temp.addAll(mMyList[getProperPosition(adapterPosition)].myListModel.videoListName)
                    }
                    // In parent mode a card tap acts like the menu button. Analytics are recorded
                    // only for default lists beyond position 0. For example, position 0 is the
                    // create card and returns early.
                    if (mMyList.size > 0 && ActiveUserType.isParentMode()) {
                        if (listFragListener != null) {
                            listFragListener?.OnItemMenuClicked(
                                this,
                                mMyList[getProperPosition(adapterPosition)].myListModel.listName
                            )
                        }
                        if (adapterPosition <= 0 || !mMyList[getProperPosition(adapterPosition)].isDefaultList) return
                        title = playList[adapterPosition].getmListName()
                    } else {
                        // In child mode a list with no unlocked videos does nothing. Otherwise
                        // playback starts with temp and the list's name.
                        if (LockedVideoFilter.removeLockedVideos(temp).isEmpty()) return

                        title = mMyList[getProperPosition(adapterPosition)].myListModel.listName
                        playPopularVideos(temp, title, mMyList[getProperPosition(adapterPosition)].isDefaultList)
                    }
                    // This analytics event is recorded only when a branch above did not return.
                    AnalyticsTracker.getInstance().setEventName("Default_Watched_Playlist").setId(title)
                        .setCategory(ActiveUserType.getLanguage()).setVariant("Playlist")
                        .startTracking()
                }
            }
        }

        /**
         * Cancelling the dialog opens the subscription screen with false.
         */
        override fun onCancelBtnClickListener(requestCode: Int) {
            setSubscriptionActivity()
        }

        /**
         * Acts only for request code 201811, and only while CategoryActivity is the current
         * activity.
         */
        override fun onDialogDownloadBtnClickListener(requestCode: Int) {
            if (requestCode == 201811 && AppController.getInstance().currentActivity is CategoryActivity) {
                val activity = AppController.getInstance().currentActivity
                (activity as CategoryActivity).videosClicked()
            }
        }
    }

    /**
     * Each new holder runs the full sizing and popup setup in its init, so creating a holder costs
     * much more than binding one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): PlaylistViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.playlist_video_item, parent, false)
        return PlaylistViewHolder(view)
    }

    /**
     * Holders are recycled, so every bind first hides the menu button and sets the lock badge from
     * the subscription state.
     */
    override fun onBindViewHolder(holder: PlaylistViewHolder, i: Int) {
        val listName = playList[i].getmListName()
        ViewVisibilityUtils.showHideView(holder.itemView.findViewById(R.id.pop_up_text), false)
        if (ActiveUserType.isSubscribedUser()) ViewVisibilityUtils.showHideView(
            holder.itemView.findViewById(
                R.id.id_videoLock
            ), false
        )
        else ViewVisibilityUtils.showHideView(holder.itemView.findViewById(R.id.id_videoLock), true)
        // The create card hides the thumbnail and title and shows the colored backing and the
        // create label. It also uses the dark curved background instead of the panel drawable.
        if (listName == "createList") {
            holder.itemView.findViewById<LinearLayout>(R.id.textLayout).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.plist_image_view).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.lang_clr_bg).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.plist_bg)
                .setBackground(ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_curve_dark))
            holder.itemView.findViewById<ProgressWheel>(R.id.id_playlist_progress_wheel).visibility = View.GONE
            holder.itemView.findViewById<RelativeLayout>(R.id.id_create_list_lyt).visibility = View.VISIBLE
        } else {
            // Normal cards are filled only when mMyList has entries. For example, in parent mode
            // position 2 reads mMyList[1].
            if (mMyList.size > 0) {
                temp.clear()
                if (ActiveUserType.isParentMode()) ViewVisibilityUtils.showHideView(
                    holder.itemView.findViewById(
                        R.id.pop_up_text
                    ), true
                )
                holder.itemView.findViewById<RelativeLayout>(R.id.id_create_list_lyt).visibility = View.INVISIBLE
                holder.itemView.findViewById<ImageView>(R.id.lang_clr_bg).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.plist_image_view).visibility = View.VISIBLE
                temp.addAll(mMyList[getProperPosition(i)].myListModel.videoListName)
                val listSize = LockedVideoFilter.removeLockedVideos(temp).size
                val size = temp.size
                // Uses the first video's thumbnail when the list has videos and at least one of
                // them is unlocked. The count text uses the plural string when there is more than
                // one video, so 1 gives "video" and 3 gives "videos".
                if (size > 0 && listSize > 0) {
                    GlideImageLoader.getInstance().loadImage(
                        AppDataStore.getInstance().getVideoThumbUrl(temp[0]),
                        holder.itemView.findViewById(R.id.plist_image_view), holder.itemView.findViewById(
                            R.id.id_playlist_progress_wheel
                        )
                    )
                    holder.itemView.findViewById<CustomTextView>(R.id.txtPlistDesc).text = if (size > 1) String.format(
                        Locale.ENGLISH, holder.itemView.context.getString(
                            R.string.playlist_count_videos
                        ), size
                    ) else String.format(
                        Locale.ENGLISH, holder.itemView.context.getString(
                            R.string.playlist_count_video
                        ), size
                    )
                    holder.itemView.findViewById<ProgressWheel>(R.id.id_playlist_progress_wheel).visibility =
                        View.GONE
                } else {
                    GlideImageLoader.getInstance().loadFromResources(
                        mContext,
                        R.drawable.ic_default_playlist, holder.itemView.findViewById(R.id.plist_image_view)
                    )
                    holder.itemView.findViewById<ProgressWheel>(R.id.id_playlist_progress_wheel).visibility =
                        View.GONE
                    holder.itemView.findViewById<CustomTextView>(R.id.txtPlistDesc).text = String.format(
                        Locale.ENGLISH, holder.itemView.context.getString(
                            R.string.playlist_count_video
                        ), temp.size
                    )
                }
                holder.itemView.findViewById<CustomTextView>(R.id.txtPlistName).text = listName
                holder.itemView.findViewById<LinearLayout>(R.id.textLayout).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.plist_bg).background = mDrawableVideoPanel
                // Clears isShowPlaylist for parent-mode lists whose videos are all locked.
                if (ActiveUserType.isParentMode() && LockedVideoFilter.removeLockedVideos(temp).isEmpty()) holder.isShowPlaylist =
                    false
            }
        }
    }

    override fun getItemCount(): Int {
        return playList.size
    }

    /**
     * Ignores a tap that comes within 1000 ms of the last accepted one. For example, taps at 0 and
     * 800 ms start one playback, and a tap at 1200 ms starts another. The timestamp is updated
     * before the list check, so a tap on an empty list also starts the window.
     */
    private fun playPopularVideos(temp: ArrayList<String>?, title: String, defaultList: Boolean) {
        if (System.currentTimeMillis() - mLastPlayClickMillis <= 1000) return
        mLastPlayClickMillis = System.currentTimeMillis()

        // Playback begins at the first id in the list. The whole list goes in "myPlaylist", and
        // the title, formatted with the quotes string, goes in "playingFromKey".
        if (temp != null && temp.size>0) {
            val bundle: Bundle = Bundle()
            bundle.putStringArrayList("myPlaylist", temp)
            bundle.putString("videoId", temp[0])
            bundle.putString(
                "playingFromKey",
                String.format(Locale.ENGLISH, mContext!!.getString(R.string.txt_string_quotes), title)
            )
            bundle.putBoolean("isRecommendedList", false)
            bundle.putString("player_language", ActiveUserType.getLanguage())
            NavigationManager.getInstance().setVideoPlayerActivity(mContext, bundle)
        } else {
            SubscriptionManager.getInstance().subscriptionValidation.setActiveInternetView(
                mContext, mContext?.getString(R.string.dialog_message_title), "",
                mContext?.getString(R.string.ok), mContext?.getString(R.string.cancel),
                "", null, 1029
            )
        }
    }

    private fun setSubscriptionActivity() {
        NavigationManager.getInstance().setSubscriptionActivity(mContext, false)
    }

    /**
     * Returns false when there is no current activity. Otherwise it returns true only for
     * CategoryActivity or ManageSettingsActivity.
     */
    internal fun checkCurrentActivity(): Boolean {
        return if (AppController.getInstance().currentActivity == null) false else AppController.getInstance().currentActivity is CategoryActivity || AppController.getInstance().currentActivity is ManageSettingsActivity
    }

    /**
     * Turns an adapter position into an mMyList index. In parent mode position 0 maps to -1, which
     * belongs to the create card and is not a valid index.
     */
    fun getProperPosition(position: Int): Int {
        if (ActiveUserType.isParentMode())
            return position - 1
        else
            return position;
    }

    /**
     * Rebuilds both lists from scratch. Default lists and lists with unlocked videos keep their
     * order. Lists with only locked videos are kept only in parent mode, and are appended after
     * the others. For example, with saved lists A (default), B (locked only) and C, parent mode
     * gives playList as createList, A, C, B, while child mode gives A, C.
     */
    fun filterMyPlayList(mSavedList: ArrayList<MyListWrapper>) {
        mMyList.clear()
        playList.clear()
        if (ActiveUserType.isParentMode()) {
            val p: PlaylistInfo = PlaylistInfo("createList", true)
            playList.add(p)
        }
        Logger.debug(
            TAG, " filterMyPlayList mMyList.size()" + mSavedList.size
        )
        val removeLockedElements :MutableList<MyListWrapper> = ArrayList()
        for (i in mSavedList.indices) {
            temp.clear()
            temp.addAll(mSavedList[i].myListModel.videoListName)
            if (mSavedList[i].isDefaultList || LockedVideoFilter.removeLockedVideos(temp).isNotEmpty())
                mMyList.add(mSavedList[i])
            else {
                if (ActiveUserType.isParentMode())
                    removeLockedElements.add(mSavedList[i])
            }
        }
        // Appending the locked-only lists after the loop keeps mMyList and playList in the same
        // order, which getProperPosition depends on.
        mMyList.addAll(removeLockedElements);
        for (i in mMyList.indices) {
            val listName = mMyList[i].myListModel.listName
            val p = PlaylistInfo(listName, mMyList[i].isDefaultList)
            playList.add(p)
        }
        Logger.debug(TAG, " subbu filterMyPlayList playList.size=" + playList.size)
        // Every card is rebound, because both lists may have changed length and order.
        notifyDataSetChanged()
    }

    companion object {
        /**
         * This tag labels the debug log lines.
         */
        const val TAG = "PlaylistAdapter"
    }

}
