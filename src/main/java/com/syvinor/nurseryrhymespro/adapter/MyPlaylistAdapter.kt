/*
 * Backs an editable playlist of video id strings, kept in the adapter's own copy of the list. Each
 * row shows the video's display name from AppDataStore, a drag handle and a close button, all
 * sized from 44.8% of the device width once when the holder is built. Pressing the drag handle
 * sets a dragging flag and asks the DragStartListener to start a drag; onItemMove then swaps
 * entries as the row is moved, and notifyDataSetChange refreshes the whole list once afterwards.
 * Delete and row taps are passed to the ManageAdapterCallback with the row's current adapter
 * position; the adapter does not remove anything itself.
 */
package com.syvinor.nurseryrhymespro.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.os.SystemClock
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import app.layout.LayoutHelper
import app.resources.ViewIds
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.GlideImageLoader
import listener.OnItemClickListener
import java.util.Collections
import notification.DragStartListener
import notification.ItemTouchAdapter
import notification.ItemTouchViewHolder

class MyPlaylistAdapter(
    dragStartListener: DragStartListener,
    adapter: ManageAdapterCallback?,
    mContext: Context,
    myPlaylist: ArrayList<String>
) :
    RecyclerView.Adapter<MyPlaylistAdapter.PlaylistItemViewHolder>(),
    ItemTouchAdapter {
    var mMyPlaylist: ArrayList<String> = ArrayList()
    /**
     * Written by every holder's Initialize; all holders derive it from the same inputs, so the
     * last one built leaves the same value.
     */
    var rowHeight = 0
    private val mContext: Context
    private val mDragStartListener: DragStartListener
    private val mManageAdapterCallback: ManageAdapterCallback?
    private var mLastClickTime: Long = 0

    init {
        this.mDragStartListener = dragStartListener
        mManageAdapterCallback = adapter
        this.mContext = mContext
        // Copies the ids so later changes to the caller's list do not change this adapter's list.
        if (myPlaylist.size >= 0) {
            mMyPlaylist.addAll(myPlaylist)
        }
    }

    inner class PlaylistItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        ItemTouchViewHolder, View.OnTouchListener {
        private var mIconWidth = 0
        private var mIconHeight = 0
        private var mPanelWidth = 0
        private fun Initialize() {
            itemView.findViewById<ImageView>(ViewIds.id_drag).setOnTouchListener(this)
            // Example: with a device width of 1000, the panel is 448 wide, icons are 448 * 0.072 =
            // 32 wide and spacing is 13.
            mPanelWidth = (DeviceConfig.Width * 0.448).toInt()
            val idrag_icon_size = GlideImageLoader.getInstance().getDrawableSize(
                mContext,
                R.drawable.bg_toy_empty
            )
            LayoutHelper.initParams(
                itemView.findViewById<LinearLayout>(ViewIds.playlistPanel),
                mPanelWidth
            )
            LayoutHelper.initParams(
                itemView.findViewById<View>(ViewIds.id_list_content_panel),
                mPanelWidth
            )

            mIconWidth = (mPanelWidth * 0.072).toInt()
            // Scales icon height by the ratio of the two values returned for bg_toy_empty; if they
            // were 100 and 80, height is 32 / 100 * 80 = 25, giving a row height of 40.
            mIconHeight = (mIconWidth.toFloat() / idrag_icon_size[0] * idrag_icon_size[1]).toInt()
            val spacing = (mPanelWidth * 0.03f).toInt()
            itemView.findViewById<View>(ViewIds.id_list_content_panel).setBackgroundColor(
                ColorUtils.setAlphaComponent(
                    ContextCompat.getColor(
                        mContext,
                        LanguageVO.getInstance().mLangPrimaryColor
                    ), 30
                )
            )
            rowHeight = (mIconHeight * 1.6f).toInt()
            var mObj = itemView.findViewById<RelativeLayout>(ViewIds.id_list_panel)
                .layoutParams as RecyclerView.LayoutParams
            // Row height is set directly on the layout params, so every row is 1.6 times the icon
            // height.
            mObj.height = rowHeight
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(ViewIds.id_drag),
                mIconWidth, mIconHeight, spacing, 0, spacing
            )
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(ViewIds.id_close),
                mIconWidth, mIconHeight, spacing, 0, spacing
            )
            LayoutHelper.initParams(
                itemView.findViewById<CustomTextView>(ViewIds.id_video_title),
                (mPanelWidth * 0.742).toInt()
            )
            // Title text is 60% of the icon height in pixels, so it scales with the row.
            itemView.findViewById<CustomTextView>(ViewIds.id_video_title)
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, mIconHeight * 0.6f)
            val textColor = ContextCompat.getColor(
                mContext,
                LanguageVO.getInstance().mLangTxtColor
            )

            itemView.findViewById<ImageView>(ViewIds.id_drag)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        AppController.getInstance().applicationContext,
                        R.drawable.icon_pl_drag
                    )
                )
            // Both icons are tinted with the language text color, matching the title.
            itemView.findViewById<ImageView>(ViewIds.id_drag)
                .setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)

            itemView.findViewById<ImageView>(ViewIds.id_close)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        AppController.getInstance().applicationContext,
                        R.drawable.icon_cross_n
                    )
                )
            itemView.findViewById<ImageView>(ViewIds.id_close)
                .setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)

            itemView.findViewById<CustomTextView>(ViewIds.id_video_title).setTextColor(textColor)

        }

        override fun onItemSelected() {}
        override fun onItemClear() {}

        /**
         * Only ACTION_DOWN on the drag handle starts a drag and consumes the event; every other
         * touch returns false.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (v.id == R.id.id_drag) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Marks that a drag happened, so a later notifyDataSetChange call knows to
                    // refresh.
                    IsDragging = true
                    mDragStartListener.onStartDrag(this)
                    return true
                }
            }
            return false
        }

        /**
         * Layout runs once per holder at creation, not on each bind.
         */
        init {
            Initialize()
        }
    }

    override fun onBindViewHolder(holder: PlaylistItemViewHolder, position: Int) {
        // Ids without valid video properties are not bound. Their title is cleared, and their
        // listeners stay as set by the holder's last bind.
        if (!AppDataStore.getInstance().getVideoPropertyKeyValid(mMyPlaylist[position])) {
            holder.itemView.findViewById<CustomTextView>(ViewIds.id_video_title).text = ""
            return
        }

        (holder.itemView.findViewById<CustomTextView>(ViewIds.id_video_title)).text = AppDataStore.getInstance().getVideoPropertyList(
            mMyPlaylist[position]
        ).getmDisplayName()
        // Hidden when there is only one item, since there is nothing to reorder.
        holder.itemView.findViewById<ImageView>(ViewIds.id_drag).visibility =
            if (mMyPlaylist.size > 1) View.VISIBLE else View.GONE
        holder.itemView.findViewById<ImageView>(ViewIds.id_close).setOnClickListener {
            SoundManager.playSound(R.raw.sfx_click)
            // Taps within 1000 ms of the last accepted one are ignored, though the click sound
            // still plays; taps at 5000 and 5600 ms pass only the first.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return@setOnClickListener
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            if (mManageAdapterCallback != null) {
                // The position is read at tap time, so it reflects moves made after this bind.
                mManageAdapterCallback.OnDeleteBtnClickedListener(holder.adapterPosition)
            }
        }
        // Makes the handle clickable with no action, so taps on it are not taken as row taps.
        holder.itemView.findViewById<ImageView>(ViewIds.id_drag).setOnClickListener { }
        holder.itemView.setOnClickListener {
            if (mManageAdapterCallback != null) {
                mManageAdapterCallback.onListItemClicked(holder.adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PlaylistItemViewHolder {
        val mItemRow = PlaylistItemViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.adapter_my_playlist, viewGroup, false
            )
        )
        return mItemRow
    }

    /**
     * Appends to the end and refreshes every row, which also updates drag handle visibility on all
     * rows.
     */
    fun addItems(videoid: String) {
        mMyPlaylist.add(videoid)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mMyPlaylist.size
    }

    /**
     * Refreshes only after a drag has started, then clears the flag, so repeated calls refresh
     * once.
     */
    fun notifyDataSetChange() {
        if (IsDragging) {
            IsDragging = false
            notifyDataSetChanged()
        }
    }

    private var IsDragging: Boolean = false

    /**
     * Swipe dismissal does nothing here; removal goes through the close button callback.
     */
    override fun onItemDismiss(position: Int) {
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Swaps the two entries, so the list order follows the row as it is dragged.
        Collections.swap(mMyPlaylist, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return false
    }

    /**
     * The host gets the tapped row's position and is left to remove the entry.
     */
    interface ManageAdapterCallback : OnItemClickListener {
        fun OnDeleteBtnClickedListener(pos: Int)
    }
}
