/*
 * Displays exactly one list item: a holder that hosts a CustomAnimatedView filled with the home
 * icons and passes its animation start and end callbacks on to the listener given to the
 * constructor. The holder does all its setup in its init block, so binding has nothing to do.
 * setItemHeight must be called before the holder is created for its height to apply. Attach and
 * detach set and clear the inflater, and getChildCount reports the icon count captured when the
 * holder was built.
 */
package com.syvinor.nurseryrhymespro.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomAnimatedView
import app.layout.LayoutHelper
import app.resources.ViewIds

class CustomAnimatedViewAdapter(var context: Context, val listener: CustomAnimatedView.AnimationCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var recycler: RecyclerView? = null
        /**
         * Read only while the holder is being created, so later changes do not resize a holder
         * that already exists.
         */
        var mFrameHeight:Int = 0
        private var mInflater: LayoutInflater? = null
    /**
     * Stays 0 until the holder's init block runs.
     */
    private var itemChildCount: Int = 0


    init {
        mInflater = LayoutInflater.from(context)
        // With stable ids, getItemId returns 1 for the only item.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View? = null
        if (mInflater != null) {
            view = mInflater!!.inflate(R.layout.custom_animated_icon_layout, parent, false)
        }
        // Inflation needs mInflater, which detach and destroy set to null and attach restores,
        // so holders can be created only while the adapter is attached.
        return CustomAnimatedViewHolder(view!!)
    }


    inner class CustomAnimatedViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView),
        CustomAnimatedView.AnimationCallback {

        init {

            // The view's height comes from mFrameHeight at this moment.
            LayoutHelper.initParams(
                itemView.findViewById<CustomAnimatedView>(ViewIds.icon_layout),
                0,
                mFrameHeight,
                0,0)
            itemView.findViewById<CustomAnimatedView>(ViewIds.icon_layout).setCallback(this)
            itemView.findViewById<CustomAnimatedView>(ViewIds.icon_layout).setItems(
                CustomAnimatedView.getHomeIcons(context)
            )
            itemView.findViewById<CustomAnimatedView>(ViewIds.icon_layout).setViewHeight(mFrameHeight)
            // Refreshes only after the callback, items and height are set, so it works with the
            // final configuration.
            itemView.findViewById<CustomAnimatedView>(ViewIds.icon_layout).refresh(CustomAnimatedView.FROM_SCREEN_HOME)
            // Read after the refresh so the count matches the icons it built.
            itemChildCount = itemView.findViewById<CustomAnimatedView>(ViewIds.icon_layout).getChildCount()
        }


        /**
         * Passes the callback straight through, unchanged, to the adapter's listener.
         */
        override fun onIconAnimateStart(resId: Int, tag: String) {
            listener.onIconAnimateStart(resId, tag)
        }


        override fun onIconAnimateEnd(resId: Int, tag: String) {
           listener.onIconAnimateEnd(resId, tag)
        }

    }

    override fun getItemCount(): Int {
       // Always one item, so position is always 0.
       return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }



    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mInflater = null
    }


    fun destroy() {
        mInflater = null
        recycler = null
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recycler = recyclerView
        mInflater = LayoutInflater.from(context)
    }

    override fun getItemViewType(position: Int): Int {
        // With a single item, the view type is always 0.
        return position
    }

    override fun getItemId(position: Int): Long {
        return 1
    }


    fun setItemHeight(heightItem: Int) {
        mFrameHeight = heightItem
    }

    /**
     * Returns 0 until the holder has been created.
     */
    fun getChildCount(): Int {
        return itemChildCount
    }

    fun resumeLoopAnim() {
    }

    companion object {
        const val mTag = "CustomAnimatedViewAdapter"
    }
}
