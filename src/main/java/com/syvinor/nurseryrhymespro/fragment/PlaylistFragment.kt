/*
 * Shows a grid of playlists that combines generated, non-editable lists with lists stored through
 * a shared view model. onViewCreated runs init, which sets up the grid and adapter and subscribes
 * to the view model's LiveData. Each emission rebuilds myList. In child mode the generated lists
 * come first, and in parent mode only Favorites comes first. The stored lists follow, and the
 * result goes to the adapter. NonEditListCount records how many generated entries lead myList, so
 * refreshAdapter can strip and regenerate them. The fragment also receives the adapter's menu
 * callbacks and forwards fragment navigation to whichever host activity is current.
 */
package com.syvinor.nurseryrhymespro.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.CategoryActivity
import com.syvinor.nurseryrhymespro.activity.ManageSettingsActivity
import com.syvinor.nurseryrhymespro.adapter.PlaylistAdapter2
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.MyListWrapper
import com.syvinor.nurseryrhymespro.roomdb.MyListModel
import com.syvinor.nurseryrhymespro.roomdb.MyListViewModel
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.InAppEvent
import com.syvinor.nurseryrhymespro.utility.InAppEventHolder
import com.syvinor.nurseryrhymespro.utility.LockedVideoFilter
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.CategoryRepository
import com.google.gson.Gson
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import app.layout.PlistManager
import listener.FragmentListener
import logging.Logger
import app.resources.ViewIds
import app.ui.ResourceManager
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import org.json.JSONObject

class PlaylistFragment : BaseFragment2(), FragmentListener {
    private var playlistAdapter: PlaylistAdapter2? = null
    /**
     * Count of generated wrappers at the head of myList. Every read of defaultPlayList resets it
     * to zero and counts again, and refreshAdapter uses it to know how many head entries to
     * remove.
     */
    private var NonEditListCount = 0
    private var viewModel: MyListViewModel? = null
    /**
     * The single list handed to the adapter. It is cleared and refilled in place on each LiveData
     * emission and edited in place by refreshAdapter.
     */
    private val myList = ArrayList<MyListWrapper>()
    /**
     * Category names passed to CategoryRepository.getClassicVideos. Each one that returns videos
     * becomes its own generated playlist, in this order.
     */
    val DefaultPlayListArray: ArrayList<String> = arrayListOf("BABY TAKU & FAMILY", "STORYTIME")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init calls requireView, which throws before a view exists, so it runs here after
        // inflation rather than in onCreateView.
        init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_playlist, container, false)
    }

    fun init() {
        // The last argument is 3% of the device height; for a height of 2000 this gives 60.
        LayoutHelper.initParams(
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView), 0, 0, 0,
            (DeviceConfig.Height * 0.030f).toInt()
        )
        // Devices under 4 inches get two columns, and all others get three.
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = GridLayoutManager(activity, if (DeviceConfig.DeviceInch < 4.0) 2 else 3)
        playlistAdapter = PlaylistAdapter2(activity!!, this)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = playlistAdapter
        val fragmentActivity = activity!!
        // The view model is scoped to the activity, so its LiveData is shared with other fragments
        // of the same activity. The observer below is tied to the activity's lifecycle, not the
        // fragment's.
        viewModel = ViewModelProviders.of(fragmentActivity).get(MyListViewModel::class.java)
        viewModel?.let { it ->
            if (it.itemAndPersonList.hasActiveObservers()) {
                it.itemAndPersonList.removeObservers(fragmentActivity)
            }

            it.itemAndPersonList.observe(fragmentActivity) { `object` ->
                if (`object` != null && playlistAdapter != null) {
                    // The cast assumes the emitted value is an ArrayList of MyListModel; any other
                    // type throws here.
                    val localList: ArrayList<MyListModel> = `object` as ArrayList<MyListModel>
                    if (myList.size > 0) {
                        myList.clear()
                    }

                    // After the clear above, the size check always passes, so in child mode every
                    // emission puts the full generated set first.
                    if (myList.size == 0 && !ActiveUserType.isParentMode()) {
                        myList.addAll(defaultPlayList)
                    }

                    // Parent mode gets only the Favorites list and does not touch
                    // NonEditListCount.
                    if (ActiveUserType.isParentMode()) {
                        val myListWrapper = favoritePlayList
                        if (myListWrapper != null) {
                            myList.add(myListWrapper)
                        }
                    }

                    // Stored lists are wrapped with false, whereas every generated list is wrapped
                    // with true.
                    for (i in localList.indices) {
                        myList.add(MyListWrapper(localList[i], false))
                    }

                    // The no-privilege message is shown for an empty list only in child mode. In
                    // parent mode an empty list leaves its visibility as it was.
                    if (myList.size <= 0) {
                        if (!ActiveUserType.isParentMode()) requireView().findViewById<CustomTextView>(ViewIds.id_no_privilege).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<CustomTextView>(ViewIds.id_no_privilege).visibility = View.GONE
                    }

                    if (playlistAdapter != null) playlistAdapter!!.filterMyPlayList(myList)
                }
            }
        }
    }

    override fun OnItemMenuClicked(viewHolder: PlaylistAdapter2.PlaylistViewHolder, videoId: String) {
        Logger.info(TAG, "OnItemMenuClicked " + videoId)
        val popupWindow: PopupWindow = viewHolder.popupWindow

        // The first menu row is visible only when the holder's isShowPlaylist is set.
        ViewVisibilityUtils.showHideView(viewHolder.mDownloadTxt, viewHolder.isShowPlaylist)

        setBind(viewHolder.mDownloadTxt, getString(R.string.playlist_show_title))
        setBind(viewHolder.mFavTxt, getString(R.string.playlist_edit_title))
        setBind(viewHolder.mMenuTitleTxt, videoId)

        if (DisplayHelper.isTablet()) {
            var playlistEditImage = viewHolder.itemView.findViewById<View>(ViewIds.plist_image_view) as ImageView
            // The popup rises above the anchor by a share of the panel height. For a panel height
            // of 400 the offset is -184 with isShowPlaylist set and -92 without it.
            popupWindow.showAsDropDown(playlistEditImage, 0,
                (-viewHolder.mVideoPanelHeight * 0.46 * (if (viewHolder.isShowPlaylist) 1.0 else 0.5)).toInt(), Gravity.END)
            DisplayHelper.setDimBackground(popupWindow, 0.5f)
        } else {
            // On phones the popup is a bottom sheet with a cancel row and a darker dim than the
            // tablet dropdown.
            setBind(viewHolder.mCancelTxt, getString(R.string.cancel_btn))
            popupWindow.setAnimationStyle(R.style.DialogAnimationUpDown)
            popupWindow.showAtLocation(viewHolder.itemView, Gravity.BOTTOM, 0, 0)
            DisplayHelper.setDimBackground(popupWindow, 0.75f)
        }
    }

    /**
     * Only logs the favorites count; no other action is taken.
     */
    override fun OnItemShowClickedListener(viewHolder: PlaylistAdapter2.PlaylistViewHolder, videoId: String) {
        Logger.info(TAG, "OnItemShowClicked getFavVideoList size = " + AppDataStore.getInstance().favVideoList.size)
    }

    override fun OnItemFavoriteClicked(viewHolder: PlaylistAdapter2.PlaylistViewHolder, videoId: String) {
        Logger.info(TAG, "OnItemFavoriteClicked getFavVideoList size = " + AppDataStore.getInstance().favVideoList.size)
    }

    /**
     * Every read builds the generated playlists from scratch and reshuffles their contents. The
     * order is Recommended, Favorites, Trending, Popular, each DefaultPlayListArray category, then
     * the in-app event list. One scratch list is filled per source and cleared after use. A source
     * that yields nothing adds no playlist and no count.
     */
    private val defaultPlayList: ArrayList<MyListWrapper>
        get() {
            if (NonEditListCount > 0) {
                NonEditListCount = 0
            }

            val list: ArrayList<MyListWrapper> = ArrayList()
            val localList: ArrayList<String> = ArrayList()
            val popularList = CategoryRepository.getPopularListForPlayList("RecommendVideoList")
            if (popularList != null) {
                localList.addAll(popularList)
            }

            if (localList.size > 0) {
                Collections.shuffle(localList)
                list.add(MyListWrapper(MyListModel(setDefaultPlaylistTitle("Recommended"), localList, false, Calendar.getInstance().time), true))
                NonEditListCount++
                localList.clear()
            }

            val myList = favoritePlayList
            if (myList != null) {
                list.add(myList)
                NonEditListCount++
            }

            val language: String = ActiveUserType.getLanguage()
            val trendingVideos = CategoryRepository.getTrendingVideos(language)
            // A null result throws here, outside the try below, so the exception leaves the getter
            // and reaches its caller.
            localList.addAll(trendingVideos!!)
            if (localList.size > 0) {
                Collections.shuffle(localList)
                list.add(MyListWrapper(MyListModel(setDefaultPlaylistTitle("Trending"), localList, false, Calendar.getInstance().time), true))
                NonEditListCount++
                Logger.info(TAG, "TRENDING list $localList")
                localList.clear()
            }

            val playList = CategoryRepository.getPopularListForPlayList("PopularVideoList")
            localList.addAll(playList!!)
            Logger.info(TAG, "POPULAR list " + localList.size)
            if (localList.size > 0) {
                Collections.shuffle(localList)
                list.add(MyListWrapper(MyListModel(setDefaultPlaylistTitle("Popular"), localList, false, Calendar.getInstance().time), true))
                NonEditListCount++
                localList.clear()
            }

            // Any exception from the category or event steps stops the remaining steps. Lists
            // already added are still returned.
            try {
                for (i in DefaultPlayListArray.indices) {
                    localList.addAll(CategoryRepository.getClassicVideos(DefaultPlayListArray[i], ActiveUserType.getLanguage())!!)
                    if (localList.size > 0) {
                        Collections.shuffle(localList)
                        list.add(MyListWrapper(MyListModel(setDefaultPlaylistTitle(DefaultPlayListArray[i]), localList, false, Calendar.getInstance().time), true))
                        NonEditListCount++
                        localList.clear()
                    }
                }

                val inAppEventTitle = PreferenceData.getInstance().getStringData("deeplink_inappeventTitle")

                // The event details are loaded from the cached plist file only when not already
                // held. The response must have status_code 200 and an "inappevent" key, and parse
                // failures are silently ignored.
                if (InAppEventHolder.INSTANCE.inAppEventDetails == null) {
                    try {
                        val jsonPlistData = PlistManager.getInstance().readPlistDataFromFile(context, PlistManager.getInstance().mPlistAPIFileName)
                        if (jsonPlistData != null) {
                            val jsonObject = JSONObject(jsonPlistData)
                            if (jsonObject.optInt("status_code") == 200) {
                                if (jsonObject.has("inappevent")) {
                                    Logger.debug("dfdsfsf", "inAppEventDetails null loaded ")
                                    InAppEventHolder.INSTANCE.inAppEventDetails = Gson().fromJson(
                                        jsonObject.optString("inappevent"),
                                        InAppEvent::class.java
                                    )
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }

                // The event list is added only when showevent is 1 and a deep-link title is
                // stored. It uses that title as is, not through setDefaultPlaylistTitle.
                if (InAppEventHolder.INSTANCE.inAppEventDetails != null) {
                    if (InAppEventHolder.INSTANCE.inAppEventDetails?.showevent == 1) {
                        if (!AppUtils.isNullOrEmpty(inAppEventTitle)) {
                            val inAppEventList = inAppEventTitle?.let { CategoryRepository.getInAppEventListFromFile(it, false) }
                            if (inAppEventList != null) localList.addAll(inAppEventList)
                            if (localList.size > 0) {
                                list.add(MyListWrapper(MyListModel(inAppEventTitle, localList, false, Calendar.getInstance().time), true))
                                NonEditListCount++
                                localList.clear()
                            }
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            return list
        }

    private fun setBind(customTextView: CustomTextView?, str: String) {
        if (customTextView != null) {
            customTextView!!.text = str
        }
    }

    /**
     * Navigation is delegated to the current activity only if it is a CategoryActivity or a
     * ManageSettingsActivity; otherwise nothing is shown. This fragment then registers itself as
     * listener on the create or edit playlist fragment.
     */
    override fun callFragment(myFragment: Fragment, myListModel: MyListModel?) {
        if (AppController.getInstance().getCurrentActivity() is CategoryActivity) {
            (AppController.getInstance().getCurrentActivity() as? CategoryActivity)?.also { categoryActivity ->
                categoryActivity.callFragment(myFragment, myListModel)
            }
        } else if (AppController.getInstance().getCurrentActivity() is ManageSettingsActivity) {
            (AppController.getInstance().getCurrentActivity() as? ManageSettingsActivity)?.also { controlActivity ->
                controlActivity.callFragment(myFragment, myListModel)
            }
        }

        if (myFragment is CreatePlaylistFragment) {
            myFragment.setListener(this)
        }

        if (myFragment is MyPlaylistFragment) {
            myFragment.setListener(this)
        }
    }

    /**
     * Works on a copy of the stored favorites, removes locked videos and shuffles the rest. It
     * returns null when the list is empty either before or after filtering.
     */
    private val favoritePlayList: MyListWrapper?
        get() {
            val favVideoList = ArrayList(AppDataStore.getInstance().favVideoList)
            if (favVideoList.size > 0) {
                // Remove locked videos
                LockedVideoFilter.removeLockedVideos(favVideoList)

                Collections.shuffle(favVideoList)
                if (favVideoList.size > 0) {
                    val tempList = MyListWrapper(
                        MyListModel(
                            setDefaultPlaylistTitle("Favorites"),
                            favVideoList,
                            false, Calendar.getInstance().time
                        ), true
                    )
                    favVideoList.clear()
                    return tempList
                }
            }
            return null
        }

    /**
     * In child mode, replaces the generated head of myList with a fresh set and keeps the stored
     * lists after it. In both modes it resubmits myList to the adapter.
     */
    fun refreshAdapter() {
        if (!ActiveUserType.isParentMode()) {
            // Drop the default playlists added earlier before adding fresh ones at the top
            if (NonEditListCount >= 1) {
                // Removes indices from NonEditListCount-1 down to 0. With a count of 3 and five
                // entries, it removes indices 2, 1 and 0 and leaves the two stored lists.
                var i: Int = NonEditListCount - 1
                while (myList.size > i) {
                    if (i < 0) {
                        break
                    }

                    myList.removeAt(i)
                    --i
                }
            }

            // Reading defaultPlayList resets and recounts NonEditListCount for the next refresh.
            val list = defaultPlayList
            if (list.size > 0) {
                // Inserting at index 0 from last to first keeps the order. For [A, B, C] it
                // inserts C, then B, then A, which gives A, B, C ahead of the stored lists.
                for (j in list.size - 1 downTo 0) {
                    myList.add(0, list.get(j))
                }
            }
        }

        if (playlistAdapter != null) {
            if (playlistAdapter != null) playlistAdapter!!.filterMyPlayList(myList)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The observer was registered with the activity as owner, so it would outlive this
        // fragment unless removed here.
        val genreList = viewModel?.itemAndPersonList
        genreList?.also { mList ->
            activity?.let { mList.removeObservers(it) }
        }
    }

    /**
     * Builds a resource name from the lowercased title and passes the uppercased title as the
     * third argument. For example, "Trending" looks up "playlist_trending_title" with "TRENDING".
     * Both case changes use the default locale.
     */
    fun setDefaultPlaylistTitle(mDefaultPlaylistTitle: String): String {
        return ResourceManager.helper.getStringByName(
                context, "playlist_" + mDefaultPlaylistTitle.lowercase(Locale.getDefault()) + "_title", mDefaultPlaylistTitle.uppercase(Locale.getDefault()))
    }

    companion object {
        const val TAG = "PlaylistFragment"

        fun newInstance(): PlaylistFragment {
            return PlaylistFragment()
        }
    }
}
