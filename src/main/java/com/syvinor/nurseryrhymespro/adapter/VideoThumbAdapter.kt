/*
 * Shows video thumbnails as panels whose size follows a given panel height and the aspect ratio of
 * a background drawable. Each holder works out its panel width once when it is created, and then
 * sets the layout of the thumbnail, background, parent view and progress wheel. Type 3 lets bind
 * change each panel's background and left margin by position, and types 3 and 4 use different
 * thumbnail insets. A click plays a sound and passes the adapter position to the
 * ThumbItemListener, with type 3 calling a different listener method from the other types.
 */
package com.syvinor.nurseryrhymespro.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import app.layout.LayoutHelper

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.GlideImageLoader

import listener.ThumbItemListener

class VideoThumbAdapter(private var mVideoList: ArrayList<String>, val mAdapterType: Int,
                        private var mAdaptorPosition: Int, var mThumbPanelHeight: Int,
                        val context: Context, val mThumbListener: ThumbItemListener?)
    : RecyclerView.Adapter<VideoThumbAdapter.ThumbViewHolder>() {

    /**
     * The thumbnail URL for the video id is loaded into the panel image, with the holder's
     * progress wheel shown while it loads.
     */
    override fun onBindViewHolder(holder: ThumbViewHolder, position: Int) {
        with(holder) {

            GlideImageLoader.getInstance().loadImage(AppDataStore.getInstance().
                    getVideoThumbUrl(mVideoList[position]), mPanelImage, mProgressWheel)
            // In type 3 the first panel gets the left background and a margin of 10% of its width,
            // and later panels get the middle background and a margin of -5%, so each overlaps its
            // left neighbour; with a width of 225 these are 22 and -11.
            if (mAdapterType == 3) {
                if (position == 0) {
                    mPanelBgImage!!.background = ResourcesCompat.getDrawable(AppController.getInstance().resources, R.drawable.video_panel_left_bg, null)
                    parentparams?.leftMargin = (mThumbPanelWidth * 0.1).toInt()
                } else {
                    mPanelBgImage!!.background = ResourcesCompat.getDrawable(AppController.getInstance().resources, R.drawable.mid_panel_bg, null)
                    parentparams?.leftMargin = -(mThumbPanelWidth * 0.05).toInt()
                }

                // parentparams is changed in place, and assigning it again is what makes the view
                // lay out with the new margin.
                mParentView!!.layoutParams = parentparams
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbViewHolder {
        var itemView: View? = null
        itemView = LayoutInflater.from(parent.context).inflate(R.layout.video_thumb_image_item, parent, false)
        return ThumbViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mVideoList.size
    }

    /**
     * Only the reference is replaced and no notify call is made, so the new list appears after
     * something like updatePosition calls notifyDataSetChanged.
     */
    fun refreshList(mRefreshList: ArrayList<String>) {
        mVideoList = mRefreshList
    }

    /**
     * Stores the position and rebinds every item.
     */
    fun updatePosition(mPos: Int) {
        mAdaptorPosition = mPos
        notifyDataSetChanged()
    }

    inner class ThumbViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        var mPanelImage: ImageView? = null
        var mPanelBgImage: ImageView? = null
        val mProgressWheel: ProgressWheel
        var mThumbPanelWidth: Int = 0
        private var mNewThumbHeight: Int = 0
        var parentparams: RelativeLayout.LayoutParams? = null
        var mParentView: RelativeLayout? = null

        init {

            mPanelImage = view.findViewById(R.id.video_panel_image) as ImageView?
            mPanelBgImage = view.findViewById(R.id.video_panel_bg) as ImageView?
            mParentView = view.findViewById(R.id.active_card_view) as RelativeLayout?
            mProgressWheel = view.findViewById(R.id.progress_wheel1) as ProgressWheel
            mParentView!!.setOnClickListener(this)

            // Panel width = height / intrinsic height × intrinsic width of mid_panel_bg; for a
            // height of 150 and a 300 x 200 drawable the width is 225. mThumbPanelHeight is read
            // from the adapter at creation, so later changes reach only holders made afterwards.
            mNewThumbHeight = mThumbPanelHeight
            // panel width follows the aspect ratio of the background drawable
            val drawable = ResourcesCompat.getDrawable(view.resources, R.drawable.mid_panel_bg, null)
            val src_w = drawable!!.intrinsicWidth.toFloat()
            val src_h = drawable.intrinsicHeight.toFloat()
            mThumbPanelWidth = (mNewThumbHeight.toFloat() / src_h * src_w).toInt()

            setPanelImage()
            setProgressWheel()
        }

        /**
         * With a null listener the !! throws, and the exception is caught and printed like any
         * other, so the click does nothing.
         */
        private fun getClickedView() {
            try {
                if (mAdapterType == 3) {
                    mThumbListener!!.OnThumbItemClickListener(adapterPosition)
                } else {
                    mThumbListener!!.OnUnlockThumbItemClickListener(adapterPosition)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        /**
         * Insets the thumbnail inside the background: type 3 with width 225 and height 150 gives a
         * 194 x 107 image at left 11 and top 16. Types other than 3 and 4 leave the image's
         * inflated layout params in place.
         */
        private fun setPanelImage() {
            var paly_params: RelativeLayout.LayoutParams? = null
            when (mAdapterType) {
                3 ->
                {
                    paly_params = RelativeLayout.LayoutParams((mThumbPanelWidth / 1.156f).toInt(), (mNewThumbHeight / 1.39f).toInt())
                    paly_params.leftMargin = (mThumbPanelWidth / 19.120f).toInt()
                    paly_params.topMargin = (mNewThumbHeight / 8.828f).toInt()
                }

                4 ->
                    if (DeviceConfig.DeviceScreenSize == "large") {
                        // do for tablet device
                        paly_params = RelativeLayout.LayoutParams((mThumbPanelWidth / 1.156f).toInt(), (mNewThumbHeight / 1.37f).toInt())
                        paly_params.leftMargin = (mThumbPanelWidth / 12.000f).toInt()
                        paly_params.topMargin = (mNewThumbHeight / 5.940f).toInt()
                    } else {
                        paly_params = RelativeLayout.LayoutParams((mThumbPanelWidth / 1.01f).toInt(), (mNewThumbHeight / 1.39f).toInt())
                        paly_params.leftMargin = (mThumbPanelWidth / 30.04f).toInt()
                        paly_params.topMargin = (mNewThumbHeight / 5.740f).toInt()
                    }
                else -> {
                }
            }

            // Background and parent view both span the full panel, and parentparams is kept so
            // bind can change its left margin later.
            val bg_params = RelativeLayout.LayoutParams(mThumbPanelWidth, mNewThumbHeight)
            parentparams = RelativeLayout.LayoutParams(mThumbPanelWidth, mNewThumbHeight)
            mPanelBgImage!!.layoutParams = bg_params
            mParentView!!.layoutParams = parentparams
            paly_params?.let { mPanelImage!!.layoutParams = it }

        }

        private fun setProgressWheel() {
            // The wheel is a square whose side is the panel height / 6.4, 23 px for a height of
            // 150.
            val height = (mNewThumbHeight / 6.40f).toInt()
            val width = (mNewThumbHeight / 6.40f).toInt()
            LayoutHelper.setRelativeLayoutParams(mProgressWheel, width, height)
        }

        override fun onClick(v: View) {

            // The sound plays before the listener is called, even when that call then fails.
            SoundManager.playSound(R.raw.button_click)
            getClickedView()
        }
    }
}
