/*
 * Shows a list of VideoDataClass items as header rows and video cards, and passes taps on the
 * cards and their popup menu to a DownloadInitiateListener. The item list reaches the adapter
 * three ways: the constructor, refreshPlaylistAdapter, or the UserVideoFilter, which calls
 * filterPublishResult. Each path sets mMetaDatasList and the matching myPlaylistId list, refreshes
 * the whole grid and updates the "not found" state. Each VideoViewHolder works out its sizes from
 * the device width and builds its popup once, in init. Binding only picks content and visibility
 * from shared state in ActiveUserType, AppDataStore, AppState and the adapter's flags.
 */
package com.syvinor.nurseryrhymespro.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filterable
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.customview.AnimatedRelativeLayout
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.LanguageDataHelper
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.model.VideoDataClass
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.CornerRadiusHelper
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.DownloadQualityHelper
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.Search.UserVideoFilter
import com.syvinor.nurseryrhymespro.utility.Search.UserVideoFilter.OnUserFilterResultListener
import listener.DownloadInitiateListener
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import app.ui.ResourceManager
import logging.Logger
import common.ShapeDrawableFactory
import state.AppState

/**
 * isDownloadPage changes how cards bind: it adds a language icon and a coloured border, and hides
 * ribbons. mVideoNotFoundTxt is optional and is only toggled between VISIBLE and GONE by
 * videoNotFound.
 */
class CategoryAdapter(
    val context: Context,
    var mPlayListListener: DownloadInitiateListener,
    private var mMetaDatasList: ArrayList<VideoDataClass>,
    private var mVideoNotFoundTxt: TextView?,
    var isDownloadPage: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable, OnUserFilterResultListener {


    /**
     * Built lazily by getFilter from the list references held at that moment. setFilterNull
     * discards it so that the next getFilter call builds a new filter over the current lists.
     */
    private var userFilter: UserVideoFilter? = null

    /**
     * Video ids in the same order as mMetaDatasList. The constructor and refreshPlaylistAdapter
     * rebuild it, and filterPublishResult replaces it with the filter's own id list.
     */
    var myPlaylistId: ArrayList<String?> = ArrayList()
    /**
     * Only refreshPlaylistAdapter sets this. When true, a tap on a card does nothing, the card's
     * press animation is off, and for videos with no running task the progress bar stays visible.
     */
    private var isDownloadedView = false
    var isScaleAnimationEnabled = false
    /**
     * Device height times 1% when DeviceRatio is under 1.5, otherwise times 1.5%. For example, a
     * height of 1080 at ratio 2.0 gives 1080 * 0.015 = 16.2, which truncates to 16.
     */
    val cornerRadius: Int
    /**
     * 0 means each card shows its own video's language icon on the download page. A value n above
     * 0 uses LanguageVO's languageIdsList[n - 1] for every card.
     */
    private var mDownloadSelectedLan = 0
    /**
     * Set by every VideoViewHolder init to 0.6% of its card width. All holders compute the same
     * sizes, so the value does not depend on which holder ran last. It is used as the border width
     * on the download page.
     */
    var strokeSize = 0

    /**
     * Stable ids are turned on here, but getItemId returns the position, so an id follows a slot
     * in the list and not a particular video.
     */
    init {
        setHasStableIds(true)
        myPlaylistId.clear()
        for (vdc in mMetaDatasList) {
            myPlaylistId.add(vdc.mVideoId)
        }
        val ratio = DeviceConfig.DeviceRatio
        cornerRadius = (DeviceConfig.Height
                * (if (ratio < 1.5) 0.01 else 0.015)).toInt()
    }

    /**
     * Returns the same filter on every call until setFilterNull clears it. The filter reports back
     * through this adapter, which is its OnUserFilterResultListener, so its results arrive in
     * filterPublishResult.
     */
    override fun getFilter(): UserVideoFilter {
        if (userFilter == null) {
            userFilter = UserVideoFilter(mMetaDatasList, myPlaylistId, this)
        }
        return userFilter as UserVideoFilter
    }


    /**
     * True only when DownloadQualityHelper reports a stored download size above zero for the id.
     * Zero or a negative size gives false.
     */
    private fun checkValueGraterZero(videoId: String?): Boolean {
        val downloadVideoSizeFullPath =
            DownloadQualityHelper.INSTANCE.getDownloadVideoSize(videoId)
        return if (downloadVideoSizeFullPath > 0) {
            true
        } else {
            false
        }
    }

    /**
     * Sets the header panel's height to 8% of the device height and passes half of that as the
     * next value to LayoutHelper. For a height of 1080, h = 86.4, so the values are 86 and 43.
     */
    class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {

        var txtType: TextView

        init {
            txtType = itemView.findViewById<View>(R.id.txt_cat_name) as TextView
            val h = DeviceConfig.Height * 0.08
            LayoutHelper.initParams(itemView.findViewById(R.id.header_pannel), 0,
                h.toInt(), (h * 0.5).toInt())
        }
    }

    /**
     * An inner class, so it reads the adapter's list, listener, cornerRadius and isDownloadedView
     * directly. One onClick handles the card, the menu icon, the delete button and every popup
     * row, and tells them apart by comparing the tapped view.
     */
    inner class VideoViewHolder(itemView: View, context: Context) : ViewHolder(itemView),
        View.OnClickListener {
        val videoTittleTxt: TextView
        val progressBar: ProgressBar
        val cardView: RelativeLayout
        val itemVideo: AnimatedRelativeLayout
        val popupWindow: PopupWindow
        /**
         * The height left under the thumbnail for the title row. It also sets the height of the
         * menu icon and of the popup title.
         */
        var tittleBarHeight = 0

        var mPanelViewHeight: Int = 0

        /**
         * Resolved from the current language's primary colour when the holder is created. The
         * download page border draws it at alpha 90 of 255.
         */
        val primaryColor: Int = ContextCompat.getColor(context, LanguageVO.getInstance().mLangPrimaryColor)
        /**
         * Eight values, one x and y radius for each of the four corners. All are cornerRadius, so
         * every corner is rounded equally.
         */
        lateinit var cornerRadii: FloatArray

        init {
            videoTittleTxt = itemView
                .findViewById<View>(R.id.video_tittle_txt) as TextView
            progressBar = itemView
                    .findViewById<View>(R.id.progress_bar) as ProgressBar
            cardView = itemView.findViewById<View>(R.id.card_view) as RelativeLayout
            itemVideo = itemView.findViewById<View>(R.id.cat_root) as AnimatedRelativeLayout
            popupWindow = PopupWindow()

            // The tap sound is attached to the animated root layout, not played from onClick.
            itemVideo?.run { setClickSoundRes(R.raw.button_clicked_1) }

            // Two columns on small screens, three otherwise
            val WidthToDivide: Float
            if (DeviceConfig.DeviceInch < 4) {
                WidthToDivide = 2.0f
            } else {
                WidthToDivide = 3.0f
            }

            // The item view, the menu icon and the delete button go to this holder's onClick. The
            // popup rows are registered further down, once the popup layout exists.
            itemView.setOnClickListener(this)
            itemView.findViewById<View>(R.id.pop_up_text).setOnClickListener(this)
            itemView.findViewById<View>(R.id.manage_grid_delete_btn).setOnClickListener(this)

            val width = DeviceConfig.Width

            // Worked example with width 1920 and 3 columns. The column is 640, mPanelWidthT =
            // 614.4 and mMargin = (640 - 614.4) / 2, which truncates to 12. mPanelHeight = 614.4 /
            // 1.777 truncates to 345, and mPanelWidth = 345 * 1.777 truncates to 613.
            val mPanelWidthT = (width / WidthToDivide) * 0.96f
            val mMargin = (((width / WidthToDivide) - mPanelWidthT) / 2).toInt()
            val mPanelHeight: Int = (mPanelWidthT / 1.777f).toInt()
            val mPanelWidth: Int = (mPanelHeight * 1.777f).toInt()
            // The panel is 28% taller than its 16:9 area to leave room for the title. For example,
            // 345 * 1.28 = 441.6, which truncates to 441.
            mPanelViewHeight = (mPanelHeight + 0.28f * mPanelHeight).toInt()

            // With the example numbers, (441 - 345) / 10 = 9.6, which truncates to 9.
            val margin = ((mPanelViewHeight - mPanelHeight) / 10.0f).toInt()

            // Continuing the example: 613 * 0.938 truncates to 574 for the card width, and 574 /
            // 1.77777 truncates to a card height of 322. cardWidth = 322 * 1.77777 = 572.44, which
            // truncates to 572, plus 2 gives 574.
            val videoCardWidth: Int = (mPanelWidth * 0.938f).toInt()
            val mCardHeight: Int = (videoCardWidth / 1.77777f).toInt()
            val cardWidth: Int = (mCardHeight * 1.77777f).toInt() + 2
            strokeSize = (cardWidth * 0.006).toInt()
            // Whatever is left after the thumbnail and two margins. In the example, 441 - (18 +
            // 322) = 101.
            tittleBarHeight = mPanelViewHeight - (margin * 2 + mCardHeight)
            Logger.log(
                "CategoryAdapterNew",
                "mPanelWidthT $mPanelWidthT, mPanelHeight $mCardHeight, mPanelWidth " +
                        "$mPanelWidth, mMargin $margin, mCardViewHeight $mPanelViewHeight" +
                        ", cellSpaceMargin $mMargin"
            )

            // The item takes the panel's width and height, and gets mMargin and twice mMargin as
            // its extra spacing values.
            LayoutHelper.initParams(itemView, mPanelWidth, mPanelViewHeight, mMargin, 0, 0, mMargin * 2)
            // The card is 92.5% of the panel height. In the example, 441 * 0.925 = 407.9, which
            // truncates to 407.
            LayoutHelper.initParams(itemView.findViewById<RelativeLayout>(R.id.card_view),
                videoCardWidth, (mPanelViewHeight * 0.925f).toInt())

            // The wheel is 20% of the card height wide and 30% tall. Its offsets are computed from
            // the 20% size on both axes. With a card height of 322 and width 574, that gives 64 by
            // 96, at 254 and 128.
            LayoutHelper.initParams(itemView.findViewById<ProgressWheel>(R.id.progress_wheel),
                (mCardHeight * 0.2f).toInt(),
                (mCardHeight * 0.3f).toInt(),
                ((videoCardWidth - (mCardHeight * 0.2f)) / 2.0f).toInt(),
                ((mCardHeight - (mCardHeight * 0.2f)) / 2.0f).toInt())

            // The thumbnail is sized to cardWidth by mCardHeight and rounded only on its top
            // corners, so it fits under the card's rounded top edge.
            LayoutHelper.initParams(itemView.findViewById<GlideImageView>(R.id.video_thumb_img), 0, 0)
            itemView.findViewById<GlideImageView>(R.id.video_thumb_img)
                .resize(cardWidth, mCardHeight)
                .setCornerRadius(cornerRadius.toFloat(),
                CornerRadiusHelper.Corner.TOP)

            cornerRadii = floatArrayOf(cornerRadius.toFloat(), cornerRadius.toFloat(),
                cornerRadius.toFloat(), cornerRadius.toFloat(), cornerRadius.toFloat(),
                cornerRadius.toFloat(), cornerRadius.toFloat(), cornerRadius.toFloat())

            // The default card background is white with no stroke. onBindViewHolder replaces it on
            // the download page and sets it back otherwise, because holders are reused across both
            // modes.
            itemView.findViewById<RelativeLayout>(R.id.card_view).background = ShapeDrawableFactory
                .create(ResourceManager.helper.getColor(context, R.color.c_ffffff),
                    0, 0, cornerRadii)

            // The bar spans the card width and is 4% of it tall. It sits at the card height minus
            // 2% of the width, so it overlaps the bottom edge of the thumbnail. In the example
            // that is 22 tall at y = 311.
            LayoutHelper.initParams(itemView.findViewById<ProgressBar>(R.id.progress_bar),
                videoCardWidth, (videoCardWidth * 0.04).toInt(), 0,
                mCardHeight - (videoCardWidth * 0.02).toInt())

            LayoutHelper.initParams(
                itemView.findViewById<CustomTextView>(R.id.video_tittle_txt),
                (videoCardWidth * 0.83f).toInt(), tittleBarHeight,
                (videoCardWidth * 0.02).toInt(), mCardHeight
            )

            // The menu icon starts at 85% of the card width, on the same row as the title, which
            // takes the first 83%.
            LayoutHelper.initParams(itemView.findViewById<ImageView>(R.id.pop_up_text),
                (videoCardWidth * 0.35f).toInt(),
                tittleBarHeight, (videoCardWidth * 0.85f).toInt(), mCardHeight)
            // The ribbon is the panel width divided by 3.4 wide, and that width divided by 1.175
            // tall. For a panel of 613 this gives 180 by 153.
            LayoutHelper.initParams(itemView.findViewById<ImageView>(R.id.id_bundle_new_ribbon),
                (mPanelWidth / 3.4).toInt(), ((mPanelWidth / 3.4).toInt() / 1.175).toInt()
            )

            // The language icon is 21% of the card width, at a 1.45 aspect ratio. For 574 this
            // gives 120 by 82.
            LayoutHelper.initParams(itemView.findViewById<ImageView>(R.id.id_lang_left_icon),
                (videoCardWidth * 0.21f).toInt(), ((videoCardWidth * 0.21f).toInt() / 1.45f).toInt()
            )


            // The delete button is 15% of the card width. For 574 this gives 86 by 84.
            LayoutHelper.initParams(itemView.findViewById<ImageView>(R.id.manage_grid_delete_btn),
                (videoCardWidth * 0.15f).toInt(), ((videoCardWidth * 0.15f).toInt() / 1.022f).toInt()
            )

            // The lock image is 37.5% of the panel width, and its height is 37.5% of that width.
            // For 613 this gives 229 by 85.
            val videoImgWidth = (mPanelWidth * 0.375f).toInt()
            val videoImgHeight = (videoImgWidth * 0.375f).toInt()
            LayoutHelper.initParams(itemView.findViewById<ImageView>(R.id.id_videoLock),
                videoImgWidth, videoImgHeight,
                0, (videoImgHeight * 0.1).toInt(),
                (videoImgHeight * 0.17).toInt()
            )


            // Font sizes are in pixels, taken from the card width. For 574 the title gets 28.7 px
            // and the offline label 15% more, about 33 px.
            val videoTextSize = cardWidth * 0.05f
            itemView.findViewById<TextView>(R.id.video_tittle_txt).setTextSize(
                TypedValue
                    .COMPLEX_UNIT_PX, videoTextSize)
            itemView.findViewById<TextView>(R.id.offline_txt).setTextSize(
                TypedValue
                    .COMPLEX_UNIT_PX, videoTextSize * 1.15f)

            LayoutHelper.initParams(
                itemView.findViewById<CustomTextView>(R.id.offline_txt), 0, 0, 0, 0, 0,
                (tittleBarHeight * 0.84f).toInt()
            )

            LayoutHelper.padding(
                itemView.findViewById<CustomTextView>(R.id.offline_txt), (videoTextSize *
                        0.15f).toInt()
            )
            popupWindow.dismiss()
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflate the overflow menu popup layout
            val pw_layout: View
            val psize: Int
            // The font is 6% of cardWidth when the locale language is "ta" and 6.8% otherwise. For
            // 574 that gives 34 or 39. On tablets it is replaced below by 82% of the title size,
            // for example 28.7 * 0.82, which truncates to 23.
            var fontSize: Int = (cardWidth * if (ActiveUserType.getLocaleLanguage()
                    .equals("ta")
            ) 0.06f else 0.068f).toInt()

            // Tablets use a narrower popup with its own layout at 70% of the panel width and
            // wrap_content height. Phones use 130% of the panel width and 160% of the panel
            // height. For 613 by 441 on a phone that is 796 by 705, with icons 9% of 796, which
            // truncates to 71.
            if (DisplayHelper.isTablet()) {
                popupWindow.width = (mPanelWidth * 0.7f).toInt()
                popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
                pw_layout = inflater.inflate(R.layout.cate_popup_tab, null)
                psize = (popupWindow.width * 0.11).toInt()
                fontSize = (videoTextSize * 0.82).toInt()
            } else {
                popupWindow.width = (mPanelWidth + mPanelWidth * 0.3f).toInt()
                popupWindow.height = mPanelViewHeight + (mPanelViewHeight * 0.6f).toInt()
                pw_layout = inflater.inflate(R.layout.cat_panel_pop_up, null)
                psize = (popupWindow.width * 0.09f).toInt()
            }


            // These safe calls allow a layout without the view. The lines below use down_txt,
            // fav_txt, playlist_txt, cancel_txt, title and root1 without that check, so both popup
            // layouts must contain all of them.
            pw_layout.findViewById<CustomTextView?>(R.id.down_txt)?.run { maxLines = 2 }
            pw_layout.findViewById<CustomTextView?>(R.id.fav_txt)?.run { maxLines = 2 }
            pw_layout.findViewById<CustomTextView?>(R.id.playlist_txt)?.run { maxLines = 2 }
            pw_layout.findViewById<CustomTextView?>(R.id.playlist_txt)?.run {
                visibility = View.VISIBLE
            }
            pw_layout.findViewById<View?>(R.id.div1)?.run {
                visibility = View.VISIBLE
            }

            // Each row fills the popup width and is twice the icon size tall. Its icon is scaled
            // to psize square and placed in the start slot.
            LayoutHelper.initParams(pw_layout.findViewById<CustomTextView>(R.id.down_txt),
                popupWindow.width, psize * 2
            )
            ResourceManager.helper.setCompoundDrawables(pw_layout.findViewById<CustomTextView>(R.id.down_txt),
                ResourceManager.helper.getDrawableScaled(context, R.drawable.popup_icon_download, psize, psize), null, null, null)
            LayoutHelper.initParams(pw_layout.findViewById<CustomTextView>(R.id.fav_txt),
                popupWindow.width, psize * 2
            )
            ResourceManager.helper.setCompoundDrawables(pw_layout.findViewById<CustomTextView>(R.id.fav_txt),
                ResourceManager.helper.getDrawableScaled(context, R.drawable.popup_icon_favorite, psize, psize), null, null, null)
            LayoutHelper.initParams(pw_layout.findViewById<CustomTextView>(R.id.playlist_txt),
                popupWindow.width, psize * 2
            )
            ResourceManager.helper.setCompoundDrawables(pw_layout.findViewById<CustomTextView>(R.id.playlist_txt),
                ResourceManager.helper.getDrawableScaled(context, R.drawable.popup_icon_playlist, psize, psize), null, null, null)

            LayoutHelper.initParams(pw_layout.findViewById<CustomTextView>(R.id.cancel_txt),
                popupWindow.width, psize * 2
            )

            LayoutHelper.initParams(
                pw_layout.findViewById<CustomTextView>(R.id.title),
                (ViewGroup.LayoutParams.WRAP_CONTENT),
                (tittleBarHeight)
            )


            // A negative drawable padding equal to the row's right compound padding closes the gap
            // between icon and text. The playlist row pulls in by twice that amount.
            pw_layout.findViewById<CustomTextView>(R.id.down_txt)
                .compoundDrawablePadding = -pw_layout.findViewById<CustomTextView>(R.id.down_txt)
                .compoundPaddingRight
            pw_layout.findViewById<CustomTextView>(R.id.fav_txt)
                .compoundDrawablePadding = -pw_layout.findViewById<CustomTextView>(R.id.fav_txt)
                .compoundPaddingRight
            pw_layout.findViewById<CustomTextView>(R.id.playlist_txt)
                .compoundDrawablePadding = -pw_layout
                .findViewById<CustomTextView>(R.id.playlist_txt)
                .compoundPaddingRight * 2


            // All menu rows share one pixel size. The title below uses 90% of it.
            pw_layout.findViewById<TextView>(R.id.down_txt).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                fontSize * 1.toFloat()
            )

            pw_layout.findViewById<TextView>(R.id.fav_txt).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                fontSize * 1.toFloat()
            )
            pw_layout.findViewById<TextView>(R.id.playlist_txt).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                fontSize * 1.toFloat()
            )


            pw_layout.findViewById<TextView>(R.id.cancel_txt).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                fontSize * 1.toFloat()
            )

            pw_layout.findViewById<TextView>(R.id.title).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                (fontSize * 0.9).toFloat()
            )


            // The popup body is white with corners of 3% of the panel width. For 613 that is 18.
            val shapeDrawable = ShapeDrawableFactory.createSolid(
                Color.WHITE,
                0, 0, (mPanelWidth * 0.03).toInt()
            )
            pw_layout.findViewById<ConstraintLayout>(R.id.root1).setBackground(shapeDrawable)



            // These rows send taps to the same onClick. It recognises them by looking them up
            // again through popupWindow.contentView, so the contentView must be this layout.
            pw_layout.findViewById<View>(R.id.down_txt).setOnClickListener(this)
            pw_layout.findViewById<View>(R.id.fav_txt).setOnClickListener(this)
            pw_layout.findViewById<View>(R.id.playlist_txt).setOnClickListener(this)
            pw_layout.findViewById<View>(R.id.cancel_txt).setOnClickListener(this)
            // A transparent background drawable together with outside touches lets a tap outside
            // the popup dismiss it. Being non-focusable keeps input focus on the window
            // underneath.
            popupWindow.isOutsideTouchable = true
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popupWindow.contentView = pw_layout
            popupWindow.isFocusable = false
            // Sets the immersive and hide-navigation flags on the popup content so the system bars
            // stay hidden while it is shown.
            pw_layout.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View
                    .SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }

        /**
         * When ActiveUserType.isFREE_FOR_EVER is true, a video outside the only-for-free list goes
         * to OnClickLockedVideo. Otherwise both branches dispatch the same way. A tap on the item
         * view matches the cat_root branch only when the inflated root carries that id; otherwise
         * it falls through to onListItemClicked(-1).
         */
        override fun onClick(v: View) {
            // A negative adapterPosition means the holder is not bound to a row at the moment, for
            // example during removal. Every lookup below indexes mMetaDatasList by it.
            if (adapterPosition < 0) return

            run {
                Logger.log(
                    "CategoryAdapterNew", "onClick adapterPosition = " + adapterPosition
                )
                if (ActiveUserType.isFREE_FOR_EVER()) {

                    // A null list places no limit, so every video behaves as unlocked.
                    if (AppDataStore.getInstance().getmOnlyForFreeUserVideoList() == null ||
                        AppDataStore.getInstance().getmOnlyForFreeUserVideoList()
                            .contains(mMetaDatasList[adapterPosition].mVideoId)

                    ) {
                        if (v == itemView.findViewById<AnimatedRelativeLayout>(R.id.cat_root)) {
                            Logger.log("CategoryAdapterNew", "ssssss cat_root = ")
                            // On a downloaded view, a tap on the card is ignored rather than
                            // starting playback.
                            if (isDownloadedView) {
                                return
                            } else if (adapterPosition > -1 && adapterPosition < mMetaDatasList.size) {
                                mPlayListListener.OnPlayBtnClickedListener(
                                    this,
                                    mMetaDatasList[adapterPosition].mVideoId
                                )
                            }
                        } else if (v ==
                            itemView.findViewById<ImageView>(R.id.pop_up_text)
                        ) {

                            // The holder itself is passed along with the id, so the listener gets
                            // this holder and its popupWindow.
                            if (adapterPosition > -1 && adapterPosition < mMetaDatasList.size) mPlayListListener.OnItemMenuClicked(
                                this,
                                mMetaDatasList[adapterPosition].mVideoId
                            )

                        } else if (v == itemView.findViewById<ImageView>(R.id
                                .manage_grid_delete_btn)
                        ) {
                            if (adapterPosition > -1 && adapterPosition < mMetaDatasList.size) mPlayListListener.OnDeleteBtnClickedListener(
                                this,
                                mMetaDatasList[adapterPosition].mVideoId
                            )
                        } else if (v == popupWindow.contentView?.findViewById<CustomTextView>(
                                R.id.down_txt
                            )
                        ) {
                            if (adapterPosition > -1 && adapterPosition < mMetaDatasList.size) {

                                val list = ArrayList<VideoDataClass>()

                                // Rows whose display name matches the popup title are collected
                                // into list. The download itself uses the video at
                                // adapterPosition, like the other popup rows.
                                mMetaDatasList.forEach {
                                    if (it.mDisplayName ==
                                        popupWindow.contentView?.findViewById<CustomTextView>(R.id
                                            .title)
                                            ?.text
                                    ) {
                                        list.add(it)
                                    }
                                }

                                Logger.log(
                                    "CategoryAdapterNew", "onClick adapterPosition = " +
                                            mMetaDatasList[adapterPosition].mDisplayName +
                                            ", " + adapterPosition
                                )

                                // The popup closes before the listener is called, so the listener
                                // runs with the menu already dismissed.
                                popupWindow?.dismiss()
                                mPlayListListener.OnDownloadBtnClickedListener(
                                    this,
                                    mMetaDatasList[adapterPosition].mVideoId
                                )
                            }
                        } else if (v == popupWindow.contentView?.findViewById<CustomTextView>(R.id.fav_txt)) {
                            if (adapterPosition > -1 && adapterPosition < mMetaDatasList.size) {
                                popupWindow.dismiss()
                                mPlayListListener.OnItemFavoriteClicked(
                                    this,
                                    mMetaDatasList[adapterPosition].mVideoId
                                )
                            }
                        } else if (v == popupWindow.contentView?.findViewById<CustomTextView>(R.id.playlist_txt)) {
                            if (adapterPosition > -1 && adapterPosition < mMetaDatasList.size) {
                                popupWindow.dismiss()
                                // Unlike the other rows, this callback gets the id and display
                                // name and not the holder.
                                mPlayListListener.OnAdd2PlaylistClicked(
                                    mMetaDatasList[adapterPosition].mVideoId,
                                    mMetaDatasList[adapterPosition].mDisplayName
                                )
                            }
                        } else if (v == popupWindow.contentView?.findViewById<CustomTextView>(R.id.cancel_txt)) {
                            SoundManager.playSound(R.raw.button_clicked_3)
                            popupWindow.dismiss()
                        } else {
                            Logger.log("CategoryAdapterNew", "ssssss else = ")
                            // Reached by any registered view that none of the comparisons above
                            // matched.
                            mPlayListListener.onListItemClicked(-1)
                        }
                    } else {
                        // Every registered view, popup rows included, ends here for a video not on
                        // the only-for-free list.
                        mPlayListListener.OnClickLockedVideo()
                    }
                } else {

                    // Same dispatch as the free-forever branch, with no lock check.
                    if (v == itemView.findViewById<AnimatedRelativeLayout>(R.id.cat_root)) {

                        Logger.log("CategoryAdapterNew", "ssssss cat_root = ")
                        if (isDownloadedView) {
                            return
                        } else if (adapterPosition > -1 && adapterPosition < mMetaDatasList.size) {
                            mPlayListListener.OnPlayBtnClickedListener(
                                this,
                                mMetaDatasList[adapterPosition].mVideoId
                            )
                        }
                    } else if (v ==
                        itemView.findViewById<ImageView>(R.id.pop_up_text)
                    ) {

                        if (adapterPosition > -1 && adapterPosition < mMetaDatasList.size) mPlayListListener.OnItemMenuClicked(
                            this,
                            mMetaDatasList[adapterPosition].mVideoId
                        )

                    } else if (v == itemView.findViewById<ImageView>(R.id
                            .manage_grid_delete_btn)
                    ) {
                        if (adapterPosition > -1 && adapterPosition < mMetaDatasList.size) mPlayListListener.OnDeleteBtnClickedListener(
                            this,
                            mMetaDatasList[adapterPosition].mVideoId
                        )
                    } else if (v == popupWindow.contentView?.findViewById<CustomTextView>(
                            R.id.down_txt
                        )
                    ) {
                        if (adapterPosition > -1 && adapterPosition < mMetaDatasList.size) {

                            val list = ArrayList<VideoDataClass>()

                            mMetaDatasList.forEach {
                                if (it.mDisplayName ==
                                    popupWindow.contentView?.findViewById<CustomTextView>(R.id
                                        .title)
                                        ?.text
                                ) {
                                    list.add(it)
                                }
                            }

                            Logger.log(
                                "CategoryAdapterNew", "onClick adapterPosition = " +
                                        mMetaDatasList[adapterPosition].mDisplayName +
                                        ", " + adapterPosition
                            )

                            popupWindow?.dismiss()
                            mPlayListListener.OnDownloadBtnClickedListener(
                                this,
                                mMetaDatasList[adapterPosition].mVideoId
                            )
                        }
                    } else if (v == popupWindow.contentView?.findViewById<CustomTextView>(R.id.fav_txt)) {
                        if (adapterPosition > -1 && adapterPosition < mMetaDatasList.size) {
                            popupWindow.dismiss()
                            mPlayListListener.OnItemFavoriteClicked(
                                this,
                                mMetaDatasList[adapterPosition].mVideoId
                            )
                        }
                    } else if (v == popupWindow.contentView?.findViewById<CustomTextView>(R.id.playlist_txt)) {
                        if (adapterPosition > -1 && adapterPosition < mMetaDatasList.size) {
                            popupWindow.dismiss()
                            mPlayListListener.OnAdd2PlaylistClicked(
                                mMetaDatasList[adapterPosition].mVideoId,
                                mMetaDatasList[adapterPosition].mDisplayName
                            )
                        }
                    } else if (v == popupWindow.contentView?.findViewById<CustomTextView>(R.id.cancel_txt)) {
                        SoundManager.playSound(R.raw.button_clicked_3)
                        popupWindow.dismiss()
                    } else {
                        Logger.log("CategoryAdapterNew", "ssssss else = ")
                        mPlayListListener.onListItemClicked(-1)
                    }
                }
            }

        }
    }

    /**
     * Takes the filter's lists by reference instead of copying them, redraws every row, then shows
     * the empty state only when the result is empty. For example, a query that matches nothing
     * gives size 0 and calls videoNotFound(true).
     */
    override fun filterPublishResult(
        itemList: java.util.ArrayList<VideoDataClass>,
        itemListId: java.util.ArrayList<String?>
    ) {
        Logger.log("CategoryAdapterNew", "filterPublishResult itemList " + itemList.size)
        mMetaDatasList = itemList
        myPlaylistId = itemListId
        notifyDataSetChanged()
        videoNotFound(itemList.size == 0)
    }

    /**
     * Empty results tell the listener and show the text only if it is GONE, so an INVISIBLE text
     * stays as it is. Non-empty results send the listener a copy of the ids and hide the text only
     * if it is VISIBLE.
     */
    private fun videoNotFound(flag: Boolean) {
        if (flag) {
            mPlayListListener.userSearchResultZero()
            if (mVideoNotFoundTxt == null || mVideoNotFoundTxt!!.visibility != View.GONE) return
            else
                mVideoNotFoundTxt?.visibility = View.VISIBLE
        } else {
            // A new ArrayList is passed, so the listener's list and myPlaylistId do not share one
            // object.
            mPlayListListener.userSearchResult(ArrayList(myPlaylistId), true)
            if (mVideoNotFoundTxt == null || mVideoNotFoundTxt!!.visibility != View.VISIBLE) return
            else
                mVideoNotFoundTxt?.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return mMetaDatasList.size
    }

    /**
     * The position is used as the id. After notifyDataSetChanged, RecyclerView matches rows by
     * slot, so a different video at the same position counts as the same item.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The HEADER and CHILD values returned here are the ones onCreateViewHolder checks to choose a
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mMetaDatasList[position].HEADER_TYPE) {
            HEADER
        } else {
            CHILD
        }
    }

    /**
     * Headers get only a label and a text size. Video cards set every optional view both ways on
     * each bind, because a reused holder may still show state from its previous row.
     */
    override fun onBindViewHolder(holder2: ViewHolder, position: Int) {

        if (position > mMetaDatasList.size) return

        // A header row carries its label in mVideoId. The size is 5% of the device height, for
        // example 54 px at 1080.
        if (mMetaDatasList[position].HEADER_TYPE) {
            (holder2 as HeaderViewHolder).itemView.findViewById<TextView>(R.id
                .type)
                .text = mMetaDatasList[position].mVideoId


            val headerTextSize: Float = DeviceConfig.Height * 0.050f

            (holder2 as HeaderViewHolder).itemView.findViewById<TextView>(R.id
                .type).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                headerTextSize
            )

        } else {

            (holder2 as VideoViewHolder).itemVideo.setIsAnimationEnabled(
                !isDownloadedView
            )
            val videoId = mMetaDatasList[position].mVideoId

            // The free ribbon is shown when this is not the download page, the user is not
            // subscribed and the video is free. The next block shows the new ribbon only when the
            // free one was not chosen. For example, an unsubscribed user sees the free ribbon on a
            // free new video, while a subscriber sees the new ribbon.
            var isFreeVideo = false
            if (!isDownloadPage && !ActiveUserType.isSubscribedUser() && (
                        mMetaDatasList[position].isFreeVideo)
            ) {
                isFreeVideo = true
                holder2.itemView.findViewById<ImageView>(R.id.id_bundle_new_ribbon)
                    .setBackgroundResource(
                        R.drawable.free_ribbon
                    )
                ViewVisibilityUtils.showHideView(
                    holder2.itemView.findViewById<ImageView>(R.id.id_bundle_new_ribbon),
                    true
                )
            } else {
                ViewVisibilityUtils.showHideView(
                    holder2.itemView.findViewById<ImageView>(R.id.id_bundle_new_ribbon),
                    false
                )
            }

            // The else-if hides the ribbon only when no free ribbon was set, so the free ribbon
            // from the previous block stays.
            if (!isDownloadPage && !isFreeVideo && (mMetaDatasList[position].isNewVideo)) {
                holder2.itemView.findViewById<ImageView>(R.id.id_bundle_new_ribbon)
                    .setBackgroundResource(
                        R.drawable.new_ribbon
                    )
                ViewVisibilityUtils.showHideView(
                    holder2.itemView.findViewById<ImageView>(R.id.id_bundle_new_ribbon),
                    true
                )
            } else if (!isFreeVideo) {
                ViewVisibilityUtils.showHideView(
                    holder2.itemView.findViewById<ImageView>(R.id.id_bundle_new_ribbon),
                    false
                )
            }

            // On the download page the icon name is "ic_downloads_" plus a language id with "-"
            // replaced by "_". Its source is per video when mDownloadSelectedLan is 0, and
            // languageIdsList[n - 1] otherwise. For example, a language "ta" gives
            // "ic_downloads_ta".
            if (isDownloadPage) {
                ViewVisibilityUtils.showHideView(
                    (holder2 as VideoViewHolder).itemView.findViewById<ImageView>(R.id.id_lang_left_icon),
                    true
                )
                val mDownloadLangICName: String

                // The !! requires getLanguageFromVideoId to return a language for every listed
                // video; a null throws here.
                mDownloadLangICName = if (mDownloadSelectedLan == 0) {
                    "ic_downloads_" +
                            LanguageDataHelper.getInstance()
                                .getLanguageFromVideoId(videoId)!!.replace("-", "_")
                } else {
                    "ic_downloads_" + LanguageVO.getInstance()
                        .languageIdsList[mDownloadSelectedLan - 1].replace("-", "_")
                }

                Logger.log("CategoryAdapterNew", "mDownloadLangICName $mDownloadLangICName")

                (holder2 as VideoViewHolder).itemView.findViewById<ImageView>(R.id
                    .id_lang_left_icon)
                    .setBackground(ResourceManager.helper.getDrawableByName(
                        context, mDownloadLangICName))

                // The download page never shows a ribbon, whatever the two blocks above chose. The
                // card then gets a stroke of strokeSize in the language colour at alpha 90.
                ViewVisibilityUtils.showHideView(
                    holder2.itemView.findViewById<ImageView>(R.id.id_bundle_new_ribbon),
                    false
                )

              (holder2 as VideoViewHolder).itemView.findViewById<RelativeLayout>(R.id.card_view)
                  .setBackground(ShapeDrawableFactory.create(
                      ResourceManager.helper.getColor(context, R.color.c_ffffff), strokeSize,
                      ColorUtils.setAlphaComponent(holder2.primaryColor, 90),
                      holder2.cornerRadii
                  ))


            } else {
                // Puts back the plain card background and hides the language icon, in case this
                // holder was last bound on the download page.
                holder2.itemView.findViewById<RelativeLayout>(R.id.card_view).background =
                    ShapeDrawableFactory
                        .create(ResourceManager.helper.getColor(context, R.color.c_ffffff), 0,
                            0, holder2.cornerRadii)

                ViewVisibilityUtils.showHideView(
                    (holder2 as VideoViewHolder).itemView.findViewById<ImageView>(R.id.id_lang_left_icon),
                    false
                )
            }

            // The delete button follows parent mode. The lock check below can still hide it.
            ViewVisibilityUtils.showHideView(
                holder2.itemView.findViewById<ImageView>(R.id.manage_grid_delete_btn),
                ActiveUserType.isParentMode()
            )

            // A free-forever user sees locked videos with the lock image, no delete button and a
            // menu icon faded to 0.3 alpha. Any other case shows the icon at full alpha. This call
            // uses the only-for-free list without the null check that onClick makes.
            if (ActiveUserType.isFREE_FOR_EVER() &&
                !AppDataStore.getInstance().getmOnlyForFreeUserVideoList()
                    .contains(mMetaDatasList[position].mVideoId)
            ) {
                ViewVisibilityUtils.showHideView(
                    holder2.itemView.findViewById<ImageView>(R.id.id_videoLock),
                    true
                )
                if (ActiveUserType.isParentMode()) {
                    ViewVisibilityUtils.showHideView(
                        holder2.itemView.findViewById<ImageView>(R.id.manage_grid_delete_btn),
                        false
                    )
                }
                holder2.itemView.findViewById<ImageView>(R.id.pop_up_text).alpha = 0.3f
            } else {
                ViewVisibilityUtils.showHideView(
                    holder2.itemView.findViewById<ImageView>(R.id.id_videoLock),
                    false
                )
                holder2.itemView.findViewById<ImageView>(R.id.pop_up_text).alpha = 1F
            }


            // Key of the original-quality download in the progress map
            val mVideoId = videoId + "-%-original"


            // Offline means the id is in the downloaded list. It shows the offline label and
            // decides most of the progress bar cases below.
            val offline = AppDataStore.getInstance().downloadedVideoList.contains(videoId)

            ViewVisibilityUtils.showHideView(
                holder2.itemView.findViewById<CustomTextView>(R.id.offline_txt),
                offline
            )

            // For the original-quality video downloading now, the bar shows the stored progress,
            // or is hidden at 0 when no entry exists. The holder is also saved in
            // AppState.mSingletonViewHolder, a single slot that the most recent bind of this video
            // overwrites.
            if (videoId == AppState.OriginalVideoCurrentlyDownloading) {
                Logger.log("CategoryAdapterNew", "1")
                if (offline) {
                    Logger.log("CategoryAdapterNew", "2")
                } else {
                    if (AppState.mVideoDownloadProgressMap.containsKey(mVideoId)) {
                        holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar).progress =
                            AppState.mVideoDownloadProgressMap[mVideoId]!!.toInt()
                        ViewVisibilityUtils.showHideView(
                            holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar),
                            true
                        )
                    } else {
                        holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar).progress =
                            0
                        ViewVisibilityUtils.showHideView(
                            holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar),
                            false
                        )
                    }

                    AppState.mSingletonViewHolder = holder2
                    Logger.log("CategoryAdapterNew", "3")
                }
            } else {
                Logger.log(
                    "CategoryAdapterNew",
                    "0 fdfdfdsf>>>>>>> position " + position + " " + AppState
                        .mVideoDownloadProgressMap.containsKey(mVideoId)
                )
                // A downloaded video hides the bar unless the adapter is in downloaded view.
                if (offline && !isDownloadedView) {
                    ViewVisibilityUtils.showHideView(
                        holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar),
                        false
                    )
                    Logger.log("CategoryAdapterNew", "10 isDownloadedView $isDownloadedView")
                } else {
                    Logger.log("CategoryAdapterNew", "4")
                    // When no download task is running for this id, the bar shows only for
                    // progress from 0 to 99 that also has a "<id>@selected_video_quality"
                    // preference key. For example, 45 with the key shows at 45, while 100 or a
                    // missing key hides the bar.
                    val downloadVideoTasks = AppState.mDownloadVideoTaskAsync
                    if (downloadVideoTasks == null || !downloadVideoTasks.containsKey(videoId)) {
                        if (AppState.mVideoDownloadProgressMap.containsKey(mVideoId) &&
                            (0..99).contains(AppState.mVideoDownloadProgressMap.get(mVideoId))
                        ) {
                            Logger.log("CategoryAdapterNew", "6")
                            if (PreferenceData.getInstance()
                                    .IsKeyContains(videoId + "@selected_video_quality") &&
                                (0..99).contains(AppState.mVideoDownloadProgressMap.get(mVideoId))
                            ) {
                                Logger.log("CategoryAdapterNew", "7")
                                holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar)
                                    .progress =
                                    AppState.mVideoDownloadProgressMap.get(mVideoId)!!.toInt()
                                ViewVisibilityUtils.showHideView(
                                    holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar),
                                    true
                                )
                            } else {
                                holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar)
                                    .progress =
                                    0
                                ViewVisibilityUtils.showHideView(
                                    holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar),
                                    false
                                )
                            }
                        } else {
                            if (AppState.mVideoDownloadProgressMap.containsKey(mVideoId)) {
                                Logger.log(
                                    "CategoryAdapterNew",
                                    "8 isDownloadedView:: $isDownloadedView"
                                )
                            } else {
                                Logger.log(
                                    "CategoryAdapterNew",
                                    "9 isDownloadedView $isDownloadedView"
                                )
                            }
                            // Without partial progress in the map, the bar's visibility follows
                            // isDownloadedView. Its progress value is left at whatever it had
                            // before.
                            ViewVisibilityUtils.showHideView(
                                holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar),
                                isDownloadedView
                            )
                        }
                    } else {
                        // A task is running for this id, so any stored progress from 0 to 99 is
                        // shown. Anything else resets the bar to 0 and hides it.
                        Logger.log("CategoryAdapterNew", "5")
                        if (AppState.mVideoDownloadProgressMap.containsKey(mVideoId) &&
                            (0..99).contains(AppState.mVideoDownloadProgressMap.get(mVideoId))
                        ) {
                            holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar)
                                .progress =
                                AppState.mVideoDownloadProgressMap.get(mVideoId)!!.toInt()
                            ViewVisibilityUtils.showHideView(
                                holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar),
                                true
                            )
                        } else {
                            holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar)
                                .progress =
                                0
                            ViewVisibilityUtils.showHideView(
                                holder2.itemView.findViewById<ProgressBar>(R.id.progress_bar),
                                false
                            )
                        }
                    }
                }
            }



            (holder2 as VideoViewHolder).itemView.findViewById<GlideImageView>(R.id
                .video_thumb_img)
                .load(mMetaDatasList[position].mThumbnailName)


            (holder2 as VideoViewHolder).itemView.findViewById<CustomTextView>(R.id
                .video_tittle_txt)
                .text = mMetaDatasList[position].mDisplayName

            // The title is refreshed only while the popup is closed, so an open popup keeps its
            // title through rebinds.
            if (holder2.popupWindow != null && !holder2.popupWindow.isShowing) {
                // This title is also what the download row compares display names against when it
                // is tapped.
                holder2.popupWindow.contentView
                    .findViewById<CustomTextView>(R.id.title).text =
                    mMetaDatasList[position].mDisplayName
            }
        }
    }

    /**
     * Any view type other than HEADER gets a video card. Video holders take the adapter's context
     * for colours and the popup, while inflation uses the parent's context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        return if (type == HEADER) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_category_header_item, parent, false)
            HeaderViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_category_video_item, parent, false)
            VideoViewHolder(v, context)
        }
    }


    /**
     * The flags are set before the rebind, so every row is drawn with the new mode. clear()
     * empties the previous list object itself, so any other holder of that same object, such as
     * the constructor's caller or an existing filter, sees it emptied. The new list is kept by
     * reference.
     */
    fun refreshPlaylistAdapter(
        itemList: ArrayList<VideoDataClass>,
        isDownloadPage: Boolean,
        isDownloadedView: Boolean,
        mDownloadSelectedLan: Int
    ) {
        this.isDownloadPage = isDownloadPage
        this.isDownloadedView = isDownloadedView
        this.mDownloadSelectedLan = mDownloadSelectedLan
        mMetaDatasList.clear()
        mMetaDatasList = itemList
        myPlaylistId.clear()

        for (vdc in mMetaDatasList) {
            myPlaylistId.add(vdc.mVideoId)
        }
        notifyDataSetChanged()
        // Always reports a non-empty result, even when itemList is empty. The listener gets the
        // new ids and the not-found text is hidden if it is visible.
        videoNotFound(false)
    }

    /**
     * Drops the cached filter. The next getFilter call then builds one over the lists that are
     * current at that point.
     */
    fun setFilterNull() {
        if (userFilter != null) userFilter = null
        else return
    }

    /**
     * HEADER and CHILD are the view-type values that getItemViewType returns and
     * onCreateViewHolder checks.
     */
    companion object {
        const val TAG = "CategoryAdapterNew"
        const val HEADER = 200
        const val CHILD = 201

    }

}
