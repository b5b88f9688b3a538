/*
 * Shows a list of video ids as rows on a manage screen, each with a thumbnail, a title and a
 * show/hide toggle. ViewHolder sizes every child view once, in init, from DeviceConfig's screen
 * width, height and ratio. Init order matters because later setters read sizes that earlier ones
 * store. onBindViewHolder looks each id up in AppDataStore, loads its thumbnail and styles the row
 * by whether the id is in the locked list. Taps go to ManageVideosCallBack, while removeAt and
 * updateData change the backing list and tell the RecyclerView.
 */
package com.syvinor.nurseryrhymespro.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.GlideImageLoader
import app.layout.LayoutHelper
import logging.Logger
import listener.OnItemClickListener

/**
 * ManageVideoIdList is the only data source for getItemCount and binding. removeAt edits it in
 * place, so the caller's ArrayList shrinks too.
 */
class ManageVideoAdapter(var context: Context, var ManageVideoIdList: ArrayList<String>, private var manageVideosCallBack: ManageVideosCallBack) : RecyclerView.Adapter<ManageVideoAdapter.ViewHolder>() {
    private val log = "ManageVideoAdapter"
    interface ManageVideosCallBack : OnItemClickListener {
        /**
         * Fired when a row's toggle image is tapped. It passes the position captured at bind time,
         * the holder and that row's video id.
         */
        fun onButtonClicked(position: Int, viewHolder: ViewHolder, mVideoId: String)
    }


    class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        private var mManageListLytWidth: Int? = null
        /**
         * Set by setCellLyt and read by setShowHideButton, so it is still 0 until setCellLyt has
         * run.
         */
        var mCellHeight: Float = 0f
        private var mManageListLytHeight: Int? = null
        /**
         * Null until setThumbParent runs. setTextVideoTitle, setDivider and onBindViewHolder all
         * dereference it with !!.
         */
        var mThumbParentWidth: Int? = null
        private var mThumbParentHeight: Int? = null

        var mShowListParentLyt =
            rootView.findViewById<View>(R.id.play_list_item_parent_lyt) as RelativeLayout?
        private var mThumbParent =
            rootView.findViewById<View>(R.id.thumb_parent) as RelativeLayout?
        var mThumbImg =
            rootView.findViewById<View>(R.id.thumb_img_item) as ImageView?
        var mProgressWheel =
            rootView.findViewById<View>(R.id.progress_wheel) as ProgressWheel?
        var mVideoTitle = rootView.findViewById<View>(R.id.play_list_item_name_txt) as CustomTextView?
        private var mDivider = rootView.findViewById<View>(R.id.divider) as View?
        var mShowHideButton =
            rootView.findViewById<View>(R.id.show_hide_btn_view) as ImageView?
        var toggle_parent =
            rootView.findViewById<View>(R.id.toggle_parent) as RelativeLayout?




        var mShowHideButtonDrawable : Drawable?= null
        var mShowButtonDrawable : Drawable?= null
        private var mCellLyt= rootView.findViewById<View>(R.id.manage_list_cell_lyt) as RelativeLayout?
        var mTextToggle= rootView.findViewById<View>(R.id.text_toggle_btn) as CustomTextView?


        init {
            // For example, a width of 1080 px gives 1080 / 1.112 = 971 px.
            mManageListLytWidth = (DeviceConfig.Width / 1.112f).toInt()
            setTextToggle()
            // For example, a height of 1920 px gives 1920 / 1.6 = 1200 px.
            mManageListLytHeight = (DeviceConfig.Height / 1.6).toInt()
            setParentParams()
            // setCellLyt must precede setShowHideButton, which reads mCellHeight. setThumbParent
            // must precede setTextVideoTitle and setDivider, which read mThumbParentWidth.
            setCellLyt()
            setThumbParent()
            setTextVideoTitle()
            setShowHideButton()
            setDivider()
        }

        private fun setCellLyt() {
            val d : Double
            var sizePerce = 0.18
             d = DeviceConfig.DeviceRatio.toDouble()
             // Screens with a ratio below 1.5 get a shorter cell. With a height of 1200, a ratio
             // of 1.33 gives 168 px and a ratio of 2.0 gives 216 px.
             if(d < 1.5) sizePerce = 0.14
            mCellHeight = mManageListLytHeight!! * sizePerce.toFloat()
            // The view must exist and sit in a RelativeLayout, or this cast throws, because the
            // target type is non-null.
            val rl = mCellLyt?.layoutParams as RelativeLayout.LayoutParams
            rl.height = mCellHeight.toInt()
            mCellLyt?.layoutParams = rl
        }

        private fun setDivider() {
            val rl = mDivider?.layoutParams as RelativeLayout.LayoutParams
            // For example, a thumbnail width of 97 gives a left margin of 17 px and a right margin
            // of 14 px.
            rl.leftMargin = (mThumbParentWidth!! * 0.18).toInt()
            rl.rightMargin = (mThumbParentWidth!! * 0.15).toInt()
            mDivider?.layoutParams = rl
        }

        // Toggle text size depends on the screen aspect ratio and on Tamil locale
        private fun setTextToggle() {
            // For example, a width of 1080 px gives a toggle text width of 93 px.
            LayoutHelper.setRelativeLayoutParams(mTextToggle,((DeviceConfig.Width) * 0.087).toInt())
            mTextToggle?.maxLines = 1
            // There are three bands: above 2.0, from 1.7 to 2.0, and below 1.7. For example, a
            // 2340 px tall screen with ratio 2.16 and a non-"ta" locale gets 0.035 × 2340 ≈ 82 px.
            if (DeviceConfig.DeviceRatio > 2.0f) {
                if (ActiveUserType.getLocaleLanguage() == "ta"){
                    Logger.log("if11","->"+ DeviceConfig.Width + ", "+DeviceConfig.Height)
                    mTextToggle?.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, ((DeviceConfig.Height) * 0.038).toFloat())

                }else {
                    Logger.log("if12","->"+ DeviceConfig.Width + ", "+DeviceConfig.Height)
                    mTextToggle?.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, ((DeviceConfig.Height) * 0.035).toFloat())

                }

            }else if (DeviceConfig.DeviceRatio >= 1.7f) {
                if (ActiveUserType.getLocaleLanguage() == "ta"){
                    Logger.log("if21","->"+ DeviceConfig.Width + ", "+DeviceConfig.Height)
                    mTextToggle?.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, ((DeviceConfig.Height) * 0.038).toFloat())

                }else {
                    Logger.log("if22","->"+ DeviceConfig.Width + ", "+DeviceConfig.Height)
                    mTextToggle?.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, ((DeviceConfig.Height) * 0.032).toFloat())

                }

            }else {
                if (ActiveUserType.getLocaleLanguage() == "ta"){
                    Logger.log("if31","->"+ DeviceConfig.Width + ", "+DeviceConfig.Height)
                    mTextToggle?.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, ((DeviceConfig.Height) * 0.028).toFloat())
                }else {
                    Logger.log("if32","->"+ DeviceConfig.Width + ", "+DeviceConfig.Height)
                    mTextToggle?.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, ((DeviceConfig.Height) * 0.025).toFloat())

                }

            }
        }

        private fun setParentParams() {
            // This view gets its layout params from the RecyclerView, set in onCreateViewHolder. A
            // different parent makes this cast throw.
            val rlP = mShowListParentLyt?.layoutParams as RecyclerView.LayoutParams
            rlP.width = mManageListLytWidth!!
            mShowListParentLyt?.layoutParams = rlP
        }

        private fun setShowHideButton() {
             // Both icons are kept on the holder, so onBindViewHolder can swap between them
             // without loading them again.
             mShowHideButtonDrawable = ContextCompat.getDrawable(
                AppController.getInstance().applicationContext,
                R.drawable.green_hide_icon)
             mShowButtonDrawable = ContextCompat.getDrawable(
                AppController.getInstance().applicationContext,
                R.drawable.show_list_icon)

            // Scale the button width so the icon keeps its aspect ratio at half the cell height
            val mShowHideRatio = (mCellHeight * 0.5f) / (mShowHideButtonDrawable!!.intrinsicHeight).toFloat()
            // For example, with a 216 px cell and an icon 60 wide by 40 high, the ratio is 108 /
            // 40 = 2.7, so the button is 162 px wide.
            val mShowHideButtonWidth = (mShowHideRatio * mShowHideButtonDrawable!!.intrinsicWidth).toInt()
            this.mShowHideButton?.setImageDrawable(mShowHideButtonDrawable)
            mTextToggle?.setText(R.string.show)
            this.mShowHideButton?.tag = 1
            val mShowHideButtonHeight = (mCellHeight * 0.5f).toInt()
            LayoutHelper.setRelativeParams(mShowHideButton!!,mShowHideButtonWidth,mShowHideButtonHeight)
            val mToggleButtonWidth = (DeviceConfig.Width * 0.01f).toInt()
            LayoutHelper.setRelativeParams(toggle_parent,0,0,0,0,mToggleButtonWidth,0)
            var textPerce = 0.45
             // The toggle text height is a fraction of the button height. For example, a ratio of
             // 1.8 picks 0.5, so a 108 px button gets 54 px text.
             if (DeviceConfig.DeviceRatio > 2.0f) {
                textPerce = 0.6
            }else if (DeviceConfig.DeviceRatio >= 1.7f) {
                textPerce = 0.5
            }
            LayoutHelper.setRelativeParams(mTextToggle!!,mShowHideButtonWidth,(mShowHideButtonHeight * textPerce).toInt())
        }

        private fun setTextVideoTitle() {
            // For example, a list width of 971 px gives a title size of 18.4 px.
            mVideoTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mManageListLytWidth!! * 0.019f))
            mVideoTitle?.setTextColor(Color.parseColor("#c465d8"))
            val rl = mVideoTitle?.layoutParams as RelativeLayout.LayoutParams
            rl.width = (mManageListLytWidth!! * 0.75).toInt()
            rl.leftMargin = (mThumbParentWidth!! * 0.18).toInt()
            rl.rightMargin = (mThumbParentWidth!! * 0.18).toInt()
            mVideoTitle?.layoutParams = rl
        }

        private fun setThumbParent() {
            mThumbParentWidth = (mManageListLytWidth!! * 0.1).toInt()
            // Dividing by 1.77 gives about a 16:9 frame. For example, 971 × 0.1 = 97 px wide and
            // 97 / 1.77 = 54 px high. The padding is then 0.54, truncated to 0, so it stays zero
            // below a 100 px height.
            mThumbParentHeight = (mThumbParentWidth!! / (1.77)).toInt()
            val rl = mThumbParent?.layoutParams as RelativeLayout.LayoutParams
            rl.width = mThumbParentWidth!!
            rl.height = mThumbParentHeight!!
            rl.leftMargin = (mManageListLytWidth!! * 0.02).toInt()
            val padding = (mThumbParentHeight!! * 0.01f).toInt()
            mThumbImg?.setPadding(padding,padding,padding,padding)
        }


    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mVideoId = ManageVideoIdList[position]
        Logger.log(log, "mVideoId  $mVideoId")
        // For an empty id, or one without a property list, only the row click listener below is
        // set.
        if (mVideoId.isNotEmpty() && AppDataStore.getInstance().getVideoPropertyList(mVideoId) != null) {
            val videoList = AppDataStore.getInstance().getVideoPropertyList(mVideoId)!!
            val mDisplayName = videoList.getmDisplayName()
            Logger.log(log, "mDisplayName  $mVideoId, $mDisplayName")
            holder.mVideoTitle?.text = mDisplayName
            GlideImageLoader.getInstance().loadRoundedImageCorner(
                AppDataStore.getInstance()
                    .getVideoThumbUrl(mVideoId),
                holder.mThumbImg,
                holder.mProgressWheel,
                (holder.mThumbParentWidth!! * 0.18).toInt()

            )
            // The lambda captures this bind's position. It stays accurate only because list
            // changes rebind the rows.
            holder.mShowHideButton?.setOnClickListener {
                manageVideosCallBack.onButtonClicked(
                    position,
                    holder,
                    mVideoId
                )
            }
            // Hidden (locked) videos are shown faded with a "show" toggle
            if (AppDataStore.getInstance().getmLockedIDList().contains(mVideoId)) {
                holder.mShowHideButton?.setImageDrawable(holder.mShowButtonDrawable)
                holder.mTextToggle?.setText(R.string.show)
                holder.mThumbImg?.alpha = 0.5f
                holder.mShowListParentLyt?.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.background_transparent_white
                    )
                )

                holder.mVideoTitle?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.brown_grey
                    )
                )

                holder.mTextToggle?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.brown_grey
                    )
                )

            } else {
                // Both branches set the same six properties: icon, text, thumbnail alpha,
                // background, title colour and toggle colour. A recycled holder therefore never
                // keeps the other state's look.
                holder.mShowHideButton?.setImageDrawable(holder.mShowHideButtonDrawable)
                holder.mShowListParentLyt?.setBackgroundColor(Color.WHITE)
                holder.mTextToggle?.setText(R.string.hide)
                holder.mThumbImg?.alpha = 1.0f

                holder.mVideoTitle?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.purplish_pink
                    )
                )

                holder.mTextToggle?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.purplish_pink
                    )
                )
            }
        }


        // This is set for every row, including rows skipped by the check above.
        holder.itemView.setOnClickListener {
            manageVideosCallBack.onListItemClicked(
                position
            )
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false lets the root get RecyclerView.LayoutParams,
        // which setParentParams then casts.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.play_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return ManageVideoIdList.size
    }

    fun removeAt(position: Int) {
        // An empty list or a position at or past the end returns without any change.
        if(ManageVideoIdList.size <= 0 || position >= ManageVideoIdList.size)
        return
        ManageVideoIdList.removeAt(position)
        notifyItemRemoved(position)
        // The full refresh rebinds every row. The positions captured by the click lambdas then
        // match the shortened list.
        notifyDataSetChanged()
    }

    fun updateData(mUpdateList: ArrayList<String>) {
        // The adapter now holds the caller's list itself, so later calls to removeAt change that
        // list as well.
        ManageVideoIdList = mUpdateList
        Logger.log(log,"updateData:"+ManageVideoIdList.size)
        notifyDataSetChanged()
    }
}
