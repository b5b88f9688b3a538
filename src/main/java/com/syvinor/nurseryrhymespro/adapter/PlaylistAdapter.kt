/*
 * Shows a user playlist of video ids as rows that can be reordered by dragging, each row with a
 * title, a rounded thumbnail and a drag handle. The adapter keeps its own ArrayList copied from
 * the constructor list, and onItemMove swaps entries in it as a drag proceeds, so the list order
 * always matches the rows on screen. Dragging starts only when the holder's touch listener on the
 * handle sees ACTION_DOWN and hands the holder to the DragStartListener. refreshShuffleList
 * replaces the whole contents, and shuffleEnd clears the flag that onItemMove sets.
 */
package com.syvinor.nurseryrhymespro.adapter

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.layout.LayoutHelper
import app.resources.ViewIds

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.fragment.MyPlaylistFragment
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.GlideImageLoader

import notification.DragStartListener
import notification.ItemTouchAdapter
import notification.ItemTouchViewHolder

import java.util.Collections

class PlaylistAdapter (dragStartListener: DragStartListener, mMyPlaylists: List<String>)
    : RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>(), ItemTouchAdapter {

    /**
     * The adapter's own list, separate from the constructor argument, so swaps never reorder the
     * caller's list.
     */
    var mMyPlaylist: ArrayList<String> = ArrayList()
    /**
     * Set by onItemMove and cleared by shuffleEnd.
     */
    private var isDragged = false
    private var mDragStartListener: DragStartListener = dragStartListener

    init {
        mMyPlaylist.addAll(mMyPlaylists)
    }

    /**
     * Binds a row by looking up the title and thumbnail URL for the video id at this position in
     * AppDataStore; any exception while binding is printed and the row keeps whatever it showed
     * before.
     */
    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        try {
            with(holder) {
                val strVideoId = mMyPlaylist[position]
                itemView.findViewById<CustomTextView>(ViewIds.id_playlist_video_text).text =
                        AppDataStore.getInstance().getVideoPropertyList(strVideoId).getmDisplayName()
                // The drag handle is hidden when the list has at most one entry, so a single row
                // offers nothing to reorder.
                if (mMyPlaylist.size <= 1) {
                    itemView.findViewById<ImageView>(ViewIds.id_playlist_video_length).visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(ViewIds.id_playlist_video_length).visibility = View.VISIBLE
                }
                val videoThumb: String = AppDataStore.getInstance().getVideoThumbUrl(strVideoId)
                // The corner radius is 18% of the holder's thumbnail width, for example 18 px when
                // mThumbParentWidth is 100.
                GlideImageLoader.getInstance().loadRoundedImageCorner(videoThumb,
                        itemView.findViewById<ImageView>(ViewIds.id_playlist_thumb_img),
                        itemView.findViewById<ProgressWheel>(ViewIds.id_playlist_progress_wheel),
                        (mThumbParentWidth * 0.18).toInt()
                )

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        var itemView: View? = null
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it to the parent, which RecyclerView does itself.
        itemView = LayoutInflater.from(parent.context).inflate(R.layout
                .adapter_playlist_video_thumb_item, parent, false)

        return PlaylistViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mMyPlaylist.size
    }

    override fun onItemDismiss(pos: Int) {

    }

    /**
     * Swaps the two entries and tells RecyclerView about the move; drag callbacks arrive one step
     * at a time, so a long drag becomes a chain of swaps.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {

        Collections.swap(mMyPlaylist, fromPosition, toPosition)

        notifyItemMoved(fromPosition, toPosition)
        // Marks the playlist order as changed in the fragment's static state.
        MyPlaylistFragment.setShuffled(true)

        isDragged = true

        return false
    }

    fun shuffleEnd() {
        if (isDragged) {
            isDragged = false
        }
    }


    inner class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnTouchListener, ItemTouchViewHolder {

        /**
         * Sizes come from the screen, not the parent view: for a 1600 x 1100 screen the list area
         * is 1000 x 1000, the thumbnail is 100 wide and 100 / 1.77 = 56 tall.
         */
        private val mManageListLytHeight: Int = (DeviceConfig.Height / 1.6f).toInt()
        private val mManageListLytWidth: Double = (DeviceConfig.Width / 1.1f).toInt().toDouble()
        private val mThumbParentHeight: Int
        // thumb image width set as 10% of Adapter width, and image height as thumb width / 1.77
        var mThumbParentWidth: Int = (mManageListLytWidth * 0.1f).toInt()

        init {
            // Must run before initializeUserInterface, which reads mThumbParentHeight.
            mThumbParentHeight = (mThumbParentWidth / 1.77f).toInt()
            initializeUserInterface(itemView)
        }

        private fun initializeUserInterface(view: View) {
            // Layout personalize
            with(view) {
                LayoutHelper.initParams(
                        findViewById<RelativeLayout>(ViewIds.id_playlist_manage_list),
                        0, 0, 0,
                        (mThumbParentHeight * 0.02f).toInt(),
                        0, (mThumbParentHeight * 0.02f).toInt())
                LayoutHelper.initParams(
                        findViewById<RelativeLayout>(ViewIds.id_playlist_thumb_parent),
                        mThumbParentWidth, mThumbParentHeight,
                        (mManageListLytWidth * 0.02).toInt(),
                        (mManageListLytHeight * 0.02).toInt(), 0,
                        (mThumbParentHeight * 0.02f).toInt()
                )
                // Text size is in raw pixels at 1.9% of the list width, 19 px for a width of 1000.
                findViewById<CustomTextView>(ViewIds.id_playlist_video_text)
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                (mManageListLytWidth * 0.019f).toFloat())
                LayoutHelper.initParams(
                        findViewById<CustomTextView>(
                                ViewIds.id_playlist_video_text),
                        (mManageListLytWidth * 0.8).toInt(), 0,
                        (mThumbParentWidth * 0.18).toInt(), 0,
                        (mThumbParentWidth * 0.18).toInt()
                )
                LayoutHelper.initParams(
                        findViewById<ImageView>(ViewIds.id_playlist_video_length),
                        mThumbParentWidth / 2, mThumbParentWidth / 2,
                        (mThumbParentWidth * 0.15).toInt(), 0, 0
                )

                findViewById<ImageView>(ViewIds.id_playlist_video_length)
                        .setImageDrawable(ContextCompat.getDrawable(AppController.getInstance().applicationContext, R.drawable.drag_icon))
                // mLangTxtColor is a color resource id, resolved here and used to tint both the
                // drag icon and the title.
                val mColor: Int = LanguageVO.getInstance().mLangTxtColor
                val mColorTheme: Int = ContextCompat.getColor(itemView.context, mColor)
                findViewById<ImageView>(ViewIds.id_playlist_video_length).setColorFilter(mColorTheme)
                findViewById<CustomTextView>(ViewIds.id_playlist_video_text).setTextColor(mColorTheme)

                // set drag listener
                findViewById<ImageView>(ViewIds.id_playlist_video_length)
                        .setOnTouchListener(this@PlaylistViewHolder)
            }
        }

        override fun onItemSelected() {

        }

        override fun onItemClear() {

        }

        /**
         * Touching the handle starts the drag right away, with no long press; returning true on
         * ACTION_DOWN consumes the gesture, and other actions return false.
         */
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                mDragStartListener?.onStartDrag(this)
                return true
            }
            return false
        }
    }

    /**
     * The parameter shadows the field, so this. is needed; the same list instance is cleared and
     * refilled, then every row is rebound.
     */
    fun refreshShuffleList(mMyPlaylist: List<String>) {
        this.mMyPlaylist.clear()
        this.mMyPlaylist.addAll(mMyPlaylist)
        notifyDataSetChanged()
    }

}
