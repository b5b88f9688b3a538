/*
 * Shows one saved playlist, decoded from a JSON "MyListModel" argument. The user can reorder it by
 * dragging or shuffling and start playback from its first entry. onViewCreated runs init, which
 * sizes every view from DeviceConfig, filters locked videos out of the list and wires a
 * PlaylistAdapter to an ItemTouchHelper. Shuffle clicks reorder myPlaylists and push it to the
 * adapter, while play-all saves the adapter's order through updateMyPlayListDb and then opens the
 * video player. Saving only happens while the companion-level isShuffled flag is set through
 * setShuffled; each save clears it.
 */
package com.syvinor.nurseryrhymespro.fragment

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.layout.LayoutHelper
import app.layout.NavigationManager
import app.layout.PlistManager
import app.ui.ResourceManager
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.CategoryActivity
import com.syvinor.nurseryrhymespro.adapter.PlaylistAdapter
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomButtonView
import com.syvinor.nurseryrhymespro.customview.CustomPanelView
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.roomdb.MyListModel
import com.syvinor.nurseryrhymespro.roomdb.MyListViewModel
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.LockedVideoFilter
import listener.ButtonClickListener
import listener.FragmentListener
import listener.ItemClickListener
import notification.DragStartListener
import notification.ItemTouchCallback
import logging.Logger
import java.util.Calendar
import java.util.Collections
import java.util.Locale

class MyPlaylistFragment : BaseFragment(),
    View.OnClickListener, ButtonClickListener, ItemClickListener<Any>, DragStartListener,
    View.OnTouchListener {

    private var viewModel: MyListViewModel? = null
    private var myListModel: MyListModel? = null
    private var mPlayListManageListAdapter: PlaylistAdapter? = null
    /**
     * Video names shown in the list. init replaces this reference with the filtered result, and
     * setAdapterList hands that filtered list to the adapter, so init must finish filtering before
     * the adapter is built.
     */
    private var myPlaylists = ArrayList<String>()
    /**
     * Set in init from screen size and reused for the list, the header row, icon sizes and the
     * panel.
     */
    private var mRecyclerListViewWidth = 0
    private var mRecyclerListViewHeight = 0
    /**
     * Primary colour of the current language. It tints the shuffle icon and the title, and at
     * alpha 70 it becomes the panel background.
     */
    private var mLanguageColor = 0
    /**
     * Read from arguments. Together with a list named "Favorites", it sends saves to the
     * favourites store instead of Room.
     */
    private var isDefaultList = false
    private var listFragListener: FragmentListener? = null
    /**
     * Created in setAdapterList and null before that, hence the safe call in onStartDrag.
     */
    private var mItemTouchHelper: ItemTouchHelper? = null

    /**
     * Blocks a second player launch from repeated play-all taps until onResume clears it.
     */
    private var isDoubleTapped = false


    fun setListener(listener: FragmentListener) {
        listFragListener = listener
    }

    /**
     * Runs last in init, so the primary colour set here overrides the detail_icon_color that init
     * gives the title earlier.
     */
    private fun refreshTheme() {
        val b = requireView().findViewById<CustomButtonView>(R.id.playlist_play_all)
        b.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                LanguageVO.getInstance().mLangAccentColor
            )
        )
        val shufImg: ImageView = requireView().findViewById(R.id.id_shuffle_btn)

        shufImg.setColorFilter(mLanguageColor)

        val playlistTitle: CustomTextView = requireView().findViewById(R.id.id_my_playlist_text)
        playlistTitle.setTextColor(mLanguageColor)
    }

    /**
     * The list is drawn at 1/1.1 of the panel height, e.g. 1305 / 1.1 gives 1186 px. The
     * ItemTouchCallback and the RecyclerView share one adapter, so drag moves and shuffles act on
     * the same list.
     */
    private fun setAdapterList() {
        Logger.log(TAG, "mRecyclerListViewWidth" + mRecyclerListViewWidth + "::" + mRecyclerListViewHeight)
        val listViewId = R.id.id_playlist_recycler_list

        LayoutHelper.initParams(
            requireView().findViewById(listViewId),
            mRecyclerListViewWidth, (mRecyclerListViewHeight / 1.1).toInt()
        )
        requireView().findViewById<RecyclerView>(listViewId).setHasFixedSize(true)

        requireView().findViewById<RecyclerView>(listViewId).layoutManager =
            LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(listViewId).setOnTouchListener(this)

        mPlayListManageListAdapter = PlaylistAdapter(this, myPlaylists)

        requireView().findViewById<RecyclerView>(listViewId).adapter = mPlayListManageListAdapter

        val callback = ItemTouchCallback(mPlayListManageListAdapter)
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper!!.attachToRecyclerView(requireView().findViewById(listViewId))
    }

    /**
     * Acts only for free users whose current activity is a CategoryActivity; in every other case
     * it does nothing.
     */
    fun GoToPlaylistFragment() {
        if (ActiveUserType.isFreeUser()) {
            val activity = AppController.getInstance().currentActivity
            if (activity is CategoryActivity) {
                val categoryActivity = activity as CategoryActivity?
                categoryActivity!!.callFragment(PlaylistFragment(), null)
            }
        }
    }

    fun init() {
        // 94% of screen width, e.g. 1080 gives 1015.
        mRecyclerListViewWidth = (0.94 * DeviceConfig.Width).toInt()

        // Taller screens (ratio 1.5 or more) get a smaller share, e.g. ratio 1.78 and height 1920
        // give 0.68 * 1920 = 1305.
        mRecyclerListViewHeight =
            ((if (DeviceConfig.DeviceRatio < 1.5) 0.74 else 0.68) * DeviceConfig.Height).toInt()

        mLanguageColor =
            ContextCompat.getColor(requireActivity(), LanguageVO.getInstance().mLangPrimaryColor)

        myListModel = AppUtils.getGsonParser()
            .fromJson(arguments?.getString("MyListModel"), MyListModel::class.java)

        viewModel = ViewModelProviders.of(requireActivity()).get(MyListViewModel::class.java)

        // Throws if the "MyListModel" argument is missing or decodes to null. newInstance does not
        // set it, so the caller must add it before the view is created.
        myPlaylists.addAll(myListModel!!.videoListName)
        myPlaylists = LockedVideoFilter.removeLockedVideos(myPlaylists)
        isDefaultList = requireArguments().getBoolean("isDefaultList")

        // Header row height, e.g. 0.175 * 1920 = 336 on a tall screen.
        val lytHeight =
            ((if (DeviceConfig.DeviceRatio < 1.5) 0.148 else 0.175) * DeviceConfig.Height).toInt()

        LayoutHelper.initParams(
            requireView().findViewById(R.id.id_detail_option_lyt),
            mRecyclerListViewWidth, lytHeight, 0, 0
        )

//        title
        requireView().findViewById<CustomTextView>(R.id.id_my_playlist_text).text =
            myListModel?.listName

        requireView().findViewById<CustomTextView>(R.id.id_my_playlist_text)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.detail_icon_color))

        // Title text is sized to 28% of the header height, e.g. 94 px for 336.
        requireView().findViewById<CustomTextView>(R.id.id_my_playlist_text)
            .setAutoTextSize(0, 0.28f * lytHeight)

        LayoutHelper.initParams(
            requireView().findViewById(R.id.id_my_playlist_text),
            (0.76 * mRecyclerListViewWidth).toInt(), 0, 0
        )

//        btn_shuffel
        var shuffleIcon: Drawable? = ResourceManager.helper.getDrawable(activity, R.drawable.shuffle_icon)

        val shuffleImgWidth = (0.043 * mRecyclerListViewWidth).toInt()

        // Keeps the icon's aspect ratio: width 0.043 * 1015 = 43, and a 64x48 icon gives 43 / 64 *
        // 48 = 32.
        val shuffleImgHeight =
            (shuffleImgWidth.toFloat() / shuffleIcon!!.intrinsicWidth * shuffleIcon!!.intrinsicHeight).toInt()

        LayoutHelper.initParams(
            requireView().findViewById(R.id.id_shuffle_btn),
            shuffleImgWidth, shuffleImgHeight, 0, 0, (0.020 * mRecyclerListViewWidth).toInt(), 0
        )

        requireView().findViewById<ImageView>(R.id.id_shuffle_btn).setImageDrawable(shuffleIcon)
        requireView().findViewById<ImageView>(R.id.id_shuffle_btn).setOnClickListener(this)

//        playAll btn
        shuffleIcon = ResourceManager.helper.getDrawable(context, R.drawable.play_all_icon)  // Play Icon
        val playAllWidth = (0.177 * mRecyclerListViewWidth).toInt()

        // If the drawable is null, both sizes fall back to 0, so 0f / 0 is NaN and toInt turns it
        // into 0.
        val playAllHeight =
            (playAllWidth.toFloat() / (shuffleIcon?.intrinsicWidth ?: 0) * (shuffleIcon?.intrinsicHeight ?: 0)).toInt()

        // Button label size is 36% of the button height.
        requireView().findViewById<CustomButtonView>(R.id.playlist_play_all).setAttributes(
            activity, playAllWidth, playAllHeight, this,
            getString(R.string.play_all_string), R.array.btn_download_states, 0.36f * playAllHeight
        )
        LayoutHelper.initParams(
            requireView().findViewById(R.id.playlist_play_all),
            playAllWidth, playAllHeight
        )


        // Alpha 70 of 255 leaves the language colour mostly transparent over the white second
        // colour.
        requireView().findViewById<CustomPanelView>(R.id.id_playlist_view).setAttributes(
            mRecyclerListViewWidth, mRecyclerListViewHeight,
            ColorUtils.setAlphaComponent(mLanguageColor, 70), Color.WHITE
        )

        setAdapterList()

        refreshTheme()
    }

    /**
     * Does nothing unless isShuffled is set, and clears the flag before writing, so a failed file
     * write is not retried on the next call.
     */
    fun updateMyPlayListDb() {
        if (isShuffled) {
            isShuffled = false
            if (isDefaultList) {
                // Compares upper-cased names, so "favorites" in any case counts. This branch
                // writes only to AppDataStore and the plist file and returns without updating
                // Room.
                if (myListModel?.listName?.uppercase(Locale.getDefault()) == "Favorites".uppercase(Locale.getDefault())) {
                    Logger.log(TAG, " onSave <>" + mPlayListManageListAdapter?.mMyPlaylist)
                    AppDataStore.getInstance().favVideoList = mPlayListManageListAdapter?.mMyPlaylist
                    try {
                        // The file receives the list's toString form, not a structured encoding.
                        PlistManager.getInstance().writeVideoIdArrayFile(
                            activity,
                            mPlayListManageListAdapter?.mMyPlaylist.toString(),
                            PlistManager.getInstance().mFavVideoIdList
                        )
                        Logger.log(TAG, " onSaved <>" + mPlayListManageListAdapter?.mMyPlaylist?.size)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return
                }
            }
            // Other lists get a fresh timestamp and the adapter's current order, then are updated
            // through the activity-scoped view model.
            myListModel?.date = Calendar.getInstance().time

            myListModel?.videoListName = mPlayListManageListAdapter?.mMyPlaylist

            viewModel?.update(myListModel)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.my_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.id_shuffle_btn -> {
                Logger.log(TAG, " Shuffle Clicked ")
                SoundManager.playSound(R.raw.sfx_click)
                // Lists of zero or one item are left alone, since shuffling them changes nothing.
                if (myPlaylists.size > 1) {
                    // A 1 ms fade to 0.85 alpha defers the shuffle to the animation end. Alpha is
                    // then restored, the list is shuffled in place, given to the adapter and
                    // scrolled back to the top.
                    requireView()
                        .findViewById<RecyclerView>(R.id.id_playlist_recycler_list)
                        .animate()
                        .alpha(0.85f)
                        .setDuration(1)
                        .withEndAction {
                            requireView().findViewById<RecyclerView>(R.id.id_playlist_recycler_list)
                                .animate().alpha(1f)
                            Collections.shuffle(myPlaylists)
                            mPlayListManageListAdapter?.refreshShuffleList(myPlaylists)
                            requireView().findViewById<RecyclerView>(R.id.id_playlist_recycler_list)
                                .scrollToPosition(0)
                        }.start()
                }
            }
        }
    }

    override fun onTouch(v: View?, event: MotionEvent?) : Boolean {
        when (v?.id) {
            // After a finger lifts from the list, the adapter's shuffleEnd runs 50 ms later on the
            // main thread.
            R.id.id_playlist_recycler_list -> when(event?.action) {
                MotionEvent.ACTION_UP -> {
                    Handler(Looper.getMainLooper()).postDelayed({
                        mPlayListManageListAdapter?.shuffleEnd()
                    },50)
                }
            }
        }
        // Returning false leaves the event unconsumed, so scrolling and ItemTouchHelper drags
        // still work.
        return false
    }

    fun OnInfoBtnClickedListener(position: Int) {

    }

    fun OnDeleteBtnClickedListener(position: Int) {

    }

    fun OnManagePlayClickedListener(position: Int) {

    }

    /**
     * eventType is ignored. Saving comes first so the stored order matches what is about to play.
     */
    override fun onButtonClick(eventType: Int) {
        updateMyPlayListDb()
        SoundManager.playSound(R.raw.start)

        // Needs a non-empty adapter list, because the first entry becomes the starting videoId.
        if (!isDoubleTapped && !mPlayListManageListAdapter?.mMyPlaylist.isNullOrEmpty()) {
            isDoubleTapped = true
            val bundle = Bundle()
            val videoId =
                mPlayListManageListAdapter?.mMyPlaylist?.get(0)

            bundle.putStringArrayList(
                "myPlaylist",
                mPlayListManageListAdapter?.mMyPlaylist
            )

            bundle.putString("videoId", videoId)
            // The label is the playlist title string inserted into the quotes format string, using
            // English locale rules.
            val playingFrom =
                String.format(
                    Locale.ENGLISH,
                    getString(R.string.txt_string_quotes),
                    getString(R.string.my_playlist_string)
                )

            bundle.putString("playingFromKey", playingFrom)
            bundle.putBoolean("isRecommendedList", false)
            bundle.putString("player_language", ActiveUserType.getLanguage())
            NavigationManager.getInstance().setVideoPlayerActivity(activity, bundle)
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from the player lets play-all launch it again.
        isDoubleTapped = false
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // Called back from the adapter when a row's drag starts, forwarding that row to the
        // ItemTouchHelper.
        mItemTouchHelper?.startDrag(viewHolder)
    }

    companion object {

        const val TAG = "MyFavListFragment"


        /**
         * Kept in the companion, so all instances share it for the life of the process.
         */
        private var isShuffled = false


        /**
         * Sets only isDefaultList; init also needs a "MyListModel" JSON string in the same
         * arguments.
         */
        fun newInstance(isDefaultList: Boolean): MyPlaylistFragment {
            val fragment = MyPlaylistFragment()
            val args = Bundle()
            args.putBoolean("isDefaultList", isDefaultList)
            fragment.arguments = args
            return fragment
        }

        fun isShuffled(): Boolean = isShuffled

        fun setShuffled(value: Boolean) {
            isShuffled = value
        }



    }
}
