/*
 * Shows a horizontal strip of pack thumbnails in a bouncy RecyclerView, backed by the fragment's
 * own packs list, which is handed to the adapter. getInstance stores the pack type, screen type,
 * start position, an integer id and optional items in the arguments. onCreate reads them back and
 * copies the items into packs. onViewCreated then builds the layout manager, adapter, spacing and
 * size, and scrolls to the selected thumbnail. The host context must implement
 * ItemClickListener<Any>, and later changes go through the addPack, addPacks and updatePack
 * methods.
 */
package com.syvinor.nurseryrhymespro.learning.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.commons.overscroll.RecyclerViewBouncy
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import com.syvinor.nurseryrhymespro.learning.adapter.LearnThumbAdapter
import com.syvinor.nurseryrhymespro.utility.LinearSmoothScrollManager
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import decoration.ItemSpacingDecoration
import app.layout.LayoutHelper
import listener.ItemClickListener
import app.resources.ViewIds

/**
 * The fragment registers itself as the recycler's item touch listener so it can block touches on
 * the thumbnails.
 */
class PackListFragment : BaseFragment2(), RecyclerView.OnItemTouchListener {

    // When true, touch events on the recycler are intercepted
    var isThumbsDisabled: Boolean = false
    /**
     * Null until initRecyclerView runs; calculateRecyclerSize passes the computed widths to it
     * when present.
     */
    var llm: LinearSmoothScrollManager? = null
    private var mAdapter: LearnThumbAdapter? = null
    private var mItemClickCallback: ItemClickListener<Any>? = null
    private var mPackType: String? = null
    private var mScreenType: String? = null
    private var mScrollRunnable: Runnable? = null
    /**
     * The adapter constructor receives this same list object, so the mutators below change the
     * list in place and then notify the adapter.
     */
    val packs = ArrayList<Any>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            @Suppress("UNCHECKED_CAST")
            mItemClickCallback = context as ItemClickListener<Any>

        } catch (e: ClassCastException) {
            // A host that does not implement the listener fails here at attach time, before any
            // click can be delivered.
            throw ClassCastException("Should implement OnItemClickedListener<Any>")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The pack type becomes an empty string when the key is missing, and null when there are
        // no arguments at all.
        mPackType = arguments?.getString("learn_pack_type", "")
        mScreenType = arguments?.getString("screenType", "fn_learning")
        @Suppress("UNCHECKED_CAST")
        val extra = arguments?.getSerializable("learn_activity_objs") as java.util.ArrayList<Any>?
        if(extra != null)
            packs.addAll(extra)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_pack_list, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Recycler View
        initRecyclerView()
    }

    fun addPack(packs: Any?, isNotify:Boolean = true) {
        if(packs == null)
            return

        this.packs.add(packs)

        if(isNotify)
            // Only the new last slot is reported here, and the recycler width is not recalculated.
            mAdapter?.notifyItemInserted(this.packs.size - 1)
    }

    /**
     * The index must lie between 0 and size, or ArrayList throws. Every later item shifts, so the
     * whole data set is refreshed.
     */
    fun addPack(index: Int, packs: Any?, isNotify:Boolean = true) {
        if(packs == null)
            return

        this.packs.add(index, packs)

        calculateRecyclerSize(this.packs.size)

        if(isNotify)
            mAdapter?.notifyDataSetChanged()
    }

    /**
     * The new items are appended, the recycler is resized for the new total, and the whole data
     * set is refreshed.
     */
    fun addPacks(packs: List<Any>?, isNotify:Boolean = true) {
        if(packs == null)
            return

        this.packs.addAll(packs)

        calculateRecyclerSize(this.packs.size)

        if(isNotify)
            mAdapter?.notifyDataSetChanged()
    }

    fun updatePack(index: Int, packs: Any?, isNotify:Boolean = true) {
        // Nothing happens for an index out of range or for a slot that currently holds null.
        if(packs == null || this.packs.getOrNull(index) == null)
            return

        this.packs[index] = packs

        if(isNotify)
            mAdapter?.notifyItemChanged(index)
    }

    fun getPack(index: Int): Any? {
        return packs.getOrNull(index)
    }

    val currPack: Any?
        get() = getPack(this.currentPosition)

    /**
     * Falls back to 0 when there is no adapter, for example before the view exists or after it is
     * destroyed.
     */
    val currentPosition: Int
        get() = mAdapter?.selPos ?: 0

    val recycler: RecyclerView?
        get() = requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)

    val thumbAdapter: LearnThumbAdapter?
        get() = mAdapter

    /**
     * For example, a frame width of 200 and a spacing of 10 give a layout width of 220. With 5
     * items the recycler width is 1100, which is clamped to a screen width of 1080. The height is
     * always 32% of the screen height. The method does nothing while the frame width is 0 or there
     * is no adapter.
     */
    private fun calculateRecyclerSize(itemCount:Int){
        if((mAdapter?.mFrameWidth ?: 0) == 0)
            return

        val layoutWidth = (mAdapter?.mFrameWidth ?: 0) + resources.getDimensionPixelSize(R.dimen.learning_thumb_spacing) * 2
        val recyclerWidth = layoutWidth * itemCount
        llm?.setRecyclerWidth(layoutWidth, recyclerWidth)

        val recycler = requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)
        LayoutHelper.initParams(
            recycler,
            if(recyclerWidth < DeviceConfig.Width)recyclerWidth else DeviceConfig.Width, // handle horizontal empty space while item count is low
            (DeviceConfig.Height * 0.32f).toInt()
        )
    }

    private fun initRecyclerView(){
        // Returns without building the recycler when the fragment has no context.
        if(context == null)
            return

        llm = LinearSmoothScrollManager(requireContext(), RecyclerView.HORIZONTAL, false)
        mAdapter = LearnThumbAdapter(requireContext(), mPackType, this.packs, mItemClickCallback, mScreenType)
        // Items are 29% of the screen height, which leaves room inside the recycler's 32% height.
        mAdapter?.setItemHeight((DeviceConfig.Height * 0.29).toInt())

        // The first sizing takes the integer_id argument as the item count, not packs.size.
        calculateRecyclerSize(arguments?.getInt("com.syvinor.nurseryrhymespro.constant.key.integer_id", 0) ?: 0)
        mAdapter?.updateSelPos(arguments?.getInt("position", 0) ?: 0)

        requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)?.addOnItemTouchListener(this)
        requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)?.layoutManager = llm
        // With no item animator, notifyItemChanged and inserts update without animation.
        requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)?.itemAnimator = null

        // The two branches differ only in the third spacing value: FUN COLORING uses the full
        // thumb spacing, and every other type uses the tail spacing dimension.
        when(mPackType){
            "FUN COLORING"->{
                requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)?.addItemDecoration(
                    ItemSpacingDecoration(
                        resources.getDimensionPixelSize(R.dimen.learning_thumb_spacing),
                        resources.getDimensionPixelSize(R.dimen.learning_thumb_spacing_half),
                        resources.getDimensionPixelSize(R.dimen.learning_thumb_spacing),
                        0
                    )
                )
            }
            else->{
                requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)?.addItemDecoration(
                    ItemSpacingDecoration(
                        resources.getDimensionPixelSize(R.dimen.learning_thumb_spacing),
                        resources.getDimensionPixelSize(R.dimen.learning_thumb_spacing_half),
                        resources.getDimensionPixelSize(R.dimen.learning_thumb_spacing_tail),
                        0
                    )
                )
            }
        }



        // The adapter is attached after the layout manager and the decoration are in place.
        requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)!!.adapter = mAdapter

        // Skipped when the list is empty or the pack is a CB or free-draw pack. The recycler first
        // jumps to the selection, and a posted smooth scroll then runs after the current layout
        // pass.
        if(this.packs.isNotEmpty() && !PackUtil.isCBPack(mPackType) && !PackUtil.isFreeDrawPack(mPackType)) {
            requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)?.scrollToPosition(mAdapter?.selPos ?: 0)
            val scroll = Runnable {
                if (!isRemoving && !isDetached)
                    requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)?.smoothScrollToPosition(mAdapter?.selPos ?: 0)
            }
            // Kept so that onDestroyView can cancel it if it has not run yet.
            mScrollRunnable = scroll
            requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)?.post(scroll)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This is the list the adapter holds, so it is cleared before the adapter is destroyed and
        // detached.
        this.packs.clear()

        mAdapter?.destroy()
        mAdapter = null

        requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)?.adapter = null

        // This drops the pending posted smooth scroll.
        mScrollRunnable?.let { requireView().findViewById<RecyclerViewBouncy>(ViewIds.recycler)?.removeCallbacks(it) }
        mScrollRunnable = null
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Returning true sends the rest of the gesture to onTouchEvent, which ignores it, so
        // thumbnails get no clicks and the list does not scroll.
        return isThumbsDisabled
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    companion object {

        /**
         * The activityObjs list is stored only when it is non-null; otherwise onCreate leaves
         * packs empty until the add methods are called.
         */
        fun getInstance(learnPackType: String?, position: Int = 0, activityObjs: ArrayList<Any>? = null, integerId:Int = 0, mScreenType: String):PackListFragment {
            return PackListFragment().apply {
                arguments = Bundle().apply {
                    putString("learn_pack_type", learnPackType)
                    putString("screenType", mScreenType)
                    putInt("position", position)
                    putInt("com.syvinor.nurseryrhymespro.constant.key.integer_id", integerId)

                    if(activityObjs != null)
                        putSerializable("learn_activity_objs", activityObjs)
                }
            }
        }
    }
}
