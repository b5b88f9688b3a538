/*
 * Lists the letter-writing activities of one pack as tiles in a horizontally scrolling grid. The
 * pack arrives as a serializable argument, is read in onCreate and is sorted by PackUtil before it
 * goes to the adapter. Tile clicks come back through this fragment's OnItemClickListener and are
 * forwarded to the hosting context, which must implement that interface and, for onResume, be a
 * WriteActivity. The host asks for a redraw through refreshList, or onResume does it when the
 * activity's letterUpdate flag is set.
 */
package com.syvinor.nurseryrhymespro.learning.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.fragment.BaseFragment2
import com.syvinor.nurseryrhymespro.learning.activity.WriteActivity
import com.syvinor.nurseryrhymespro.learning.adapter.LetterTileAdapter
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import decoration.ItemSpacingDecoration
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import listener.OnItemClickListener
import app.resources.ViewIds

class WriteListFragment : BaseFragment2(), OnItemClickListener {
    private var mPackObj: LearnPackObj? = null
    /**
     * The host context, cast in onAttach; a host that does not implement OnItemClickListener makes
     * that cast throw.
     */
    var listener: OnItemClickListener? = null
    val radius = 20f
    val mStrokeColor = Color.WHITE
    var adapter: LetterTileAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as OnItemClickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments without the pack key throw at once; with no arguments at all mPackObj stays
        // null, and init then fails on the !! of its id.
        if (arguments != null) {
            if (!arguments?.containsKey("learn_pack_obj")!!) {
                throw NullPointerException("Should pass LearnPackObj")
            }
        }
        mPackObj = arguments?.getSerializable("learn_pack_obj") as LearnPackObj?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_write_list, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    fun init() {
        // Lowercase mode is chosen only from the first activity's tracingType; later activities
        // are not checked.
        val isLowercase =
            mPackObj?.activities?.get(0)?.tracingType == "WSLOWERCASE"
        val packId = mPackObj?.id!!
        val localActivityObjs = PackUtil.sortWriteActivity(mPackObj)
        adapter = LetterTileAdapter(context, packId, localActivityObjs, this, isLowercase)
        // In a horizontal GridLayoutManager the span count is the number of rows: two on tablets,
        // one otherwise.
        val gridLayoutManager =
            GridLayoutManager(context, if (DisplayHelper.isTablet()) 2 else 1, RecyclerView.HORIZONTAL, false)
        val writeRecycler: RecyclerView? = requireView().findViewById(ViewIds.WriteRecycler)
        writeRecycler?.layoutManager = gridLayoutManager
        // Spacing is 3% of screen width, so a 1000 px width gives 30 px, and the phone branch adds
        // 2%, or 20 px, as the third decoration argument.
        val initialSpaceInDp = (DeviceConfig.Width * 0.03).toInt()
        if (DisplayHelper.isTablet()) {
            val spaceInDp = (DeviceConfig.Width * 0.03).toInt()
            // On tablets the list also gets the same 30 px value as its last layout argument, and
            // the decoration gets it in its first two positions.
            LayoutHelper.initParams(requireView().findViewById<RecyclerView>(ViewIds.WriteRecycler), 0, 0, 0, spaceInDp)
            requireView().findViewById<RecyclerView?>(ViewIds.WriteRecycler)
                ?.addItemDecoration(ItemSpacingDecoration(spaceInDp, spaceInDp, 0, 0))
            val mRatio = DeviceConfig.DeviceRatio
            if (mRatio > 1.5) {
                val mPadding = LayoutHelper.iconSize()
            } else if (mRatio == 1.5f) {
                val mPadding = LayoutHelper.iconSize()
            } else {
                val mPadding = LayoutHelper.iconSize()
            }
        } else {
            requireView().findViewById<RecyclerView?>(ViewIds.WriteRecycler)?.addItemDecoration(
                ItemSpacingDecoration(initialSpaceInDp, 0, (DeviceConfig.Width * 0.02).toInt(), 0),
            )
        }
        requireView().findViewById<RecyclerView?>(ViewIds.WriteRecycler)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView?>(ViewIds.WriteRecycler)?.adapter = adapter
    }

    /**
     * Forwards tile clicks from the adapter to the host unchanged, with the same position.
     */
    override fun onListItemClicked(position: Int) {
        listener?.onListItemClicked(position)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        val writeActivity = activity as WriteActivity
        // Rebinding all tiles only when the activity reports a letter update avoids a full redraw
        // on every resume.
        if (writeActivity.letterUpdate) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Unlike onResume, redraws every tile without checking letterUpdate.
     */
    fun refreshList() {
        adapter?.notifyDataSetChanged()
    }

    companion object {
        const val TAG = "WriteListFragment"

        /**
         * Packs obj and actType into a one-entry-sized Bundle under the keys that onCreate checks.
         */
        fun getInstance(
            obj: LearnPackObj?,
            actType: String = "",
        ): WriteListFragment {
            val fragment = WriteListFragment()
            val args = Bundle(1)
            args.putSerializable("learn_pack_obj", obj)
            args.putSerializable("learn_pack_type", actType)
            fragment.arguments = args
            return fragment
        }
    }
}
