/*
 * Shows a full-screen, non-cancellable announcement of new videos, learning packs or learning
 * activities. A companion factory stores the kind and the list in the arguments. Once the view
 * exists, init turns them into adapter items and a singular or plural message, and initializeViews
 * then sizes every part from DeviceConfig and fills a horizontal RecyclerView. A close, panel,
 * open-button or item tap plays a sound, reports one code to the host's WhatsNewListener and
 * dismisses. onAttach requires the host to implement that listener.
 */
package com.syvinor.nurseryrhymespro.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import listener.ItemClickListener
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.adapter.WhatsNewAdapter
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomButtonView
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.model.LNewPackObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import decoration.ItemSpacingDecoration
import app.layout.LayoutHelper
import listener.ButtonClickListener
import app.resources.ViewIds
import java.util.Locale

class WhatsNewVideoDialog : BaseDialogFragment(), View.OnClickListener, ButtonClickListener, ItemClickListener<Any> {
    var mAdapter: WhatsNewAdapter? = null
    private var mListener: WhatsNewListener? = null
    /**
     * Holds one of the TYPE_ constants read from the arguments; it is also the result code sent
     * back for any tap that is not the close button.
     */
    private var type = 0
    /**
     * Holds video properties or LNewPackObj entries in the order of the argument list, and is
     * handed to the adapter.
     */
    private val items = ArrayList<Any>()
    /**
     * The message chosen in init; it stays empty when the type matches no branch.
     */
    private var mDesc: String? = ""
    private fun init() {
        // getInt returns 0 for a missing key, so a dialog built without a factory has type 0, no
        // items and an empty message.
        type = arguments?.getInt(PARAM_TYPE) ?: type
        when (type) {
            TYPE_NEW_VIDEOS -> {
                // The list written by putStringArrayList is read back as a Serializable ArrayList.
                val videos = arguments?.getSerializable(PARAM_LIST) as ArrayList<String>?
                for (path in videos ?: ArrayList()) {
                    // Paths with no stored video property are skipped.
                    val video = AppDataStore.getInstance().getVideoPropertyList(path)
                    video?.let {
                        items.add(it)
                    }
                }
                // With nothing to show, the dialog dismisses itself. Any exception from dismiss is
                // printed, and the code below still runs.
                if (items.isEmpty()) {
                    try {
                        dismiss()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                // The plural text is used only for two or more items; a single item, or none, gets
                // the singular text.
                mDesc = resources.getString(if (items.size > 1) R.string.whats_new_video_msg_plural else R.string.whats_new_video_msg)
            }
            TYPE_NEW_LEARNING_PACKS -> {
                val packList =
                    arguments?.getSerializable(PARAM_LIST) as ArrayList<LNewPackObj>?
                for (pack in packList ?: ArrayList()) {
                    // Replaces each pack's thumb with the URL built from its id and old thumb, so
                    // the adapter receives the built value.
                    pack.thumb = PackUtil.getPackUrl(pack.id, pack.thumb)
                    items.add(pack)
                }
                mDesc = resources.getString(if (items.size > 1) R.string.whats_new_pack_msg_plural else R.string.whats_new_pack_msg)
            }
            TYPE_NEW_LEARNING_ACTIVITIES -> {
                val activities =
                    arguments?.getSerializable(PARAM_LIST) as ArrayList<LNewPackObj>?
                for (model in activities ?: ArrayList()) {
                    // Activities build their thumbnail URL from the parent pack id as well as
                    // their own id.
                    model.thumb = PackUtil.getActivityUrl(model.parentId, model.id, model.thumb)
                    items.add(model)
                }
                mDesc = resources.getString(if (items.size > 1) R.string.whats_new_activity_msg_plural else R.string.whats_new_activity_msg)
            }
        }
        initializeViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_whats_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initializeViews() {
        // Skips all sizing when detached, leaving the views as inflated.
        if (activity == null) return
        // Selects the larger description text on tablets.
        val isLauded = activity?.resources?.getBoolean(R.bool.is_tablet) ?: true
        val mContainerDrawable = ResourcesCompat.getDrawable(
            AppController.getInstance().resources,
            R.drawable.upgrade_box, null
        )
        val mCloseDrawable = ResourcesCompat.getDrawable(
            AppController.getInstance().resources,
            R.drawable.downloads_close, null
        )
        val mOpenDrawable = ContextCompat.getDrawable(
            AppController.getInstance().applicationContext,
            R.drawable.button_bg
        )
        val mContainerWidth: Int
        val mContainerHeight: Int
        val mTitleWidth: Int
        val mDescWidth: Int
        val mTitleY: Int
        val mBtnOpenWidth: Int
        val mBtnOpenHeight: Int
        val mCloseWidth: Int
        val mCloseHeight: Int
        val mCloseX: Int
        val mCloseY: Int
        val mDescTextSize: Float
        val mDescY: Int
        val mTitleTextSize: Float
        val mRvHeight: Int
        var mRvWidth: Int
        val mRvY: Int
        val padding: Int
        // Screens with a ratio under 1.5 use 85% of the height for the container, and all others
        // use 80%. The width keeps upgrade_box's aspect: at 1080 px high and ratio 1.78 the height
        // is 864, and a 1200x800 drawable gives a width of 1296.
        if (DeviceConfig.DeviceRatio < 1.5) {
            mContainerHeight = (DeviceConfig.Height * 0.85f).toInt()
            mContainerWidth = (mContainerHeight / (mContainerDrawable?.intrinsicHeight ?: 0).toFloat() *
                (mContainerDrawable?.intrinsicWidth ?: 0)).toInt()
        } else {
            mContainerHeight = (DeviceConfig.Height * 0.80f).toInt()
            mContainerWidth = (mContainerHeight / (mContainerDrawable?.intrinsicHeight ?: 0).toFloat() *
                (mContainerDrawable?.intrinsicWidth ?: 0)).toInt()
        }
        // The close button is 10% of the screen height, with its width scaled by its drawable's
        // aspect.
        mCloseHeight = (DeviceConfig.Height * 0.10f).toInt()
        mCloseWidth = (mCloseHeight.toFloat() / AppUtils.setDrawableHeight(mCloseDrawable) *
            AppUtils.setDrawableWidth(mCloseDrawable)).toInt()
        // Places the close button 40% of its own height above the top of a vertically centred
        // container: (1080 - 864) / 2 = 108, minus 43.2, gives 64.
        mCloseY = (((DeviceConfig.Height - mContainerHeight) / 2.0f) - (mCloseHeight * 0.4)).toInt()
        // A negative offset of a 22nd of the container width plus half the close width; for a 1296
        // px container that is 58 plus half the button.
        mCloseX = -(mContainerWidth / 22 + mCloseWidth / 2)
        mTitleWidth = (mContainerWidth / 2.49f).toInt()
        // The title height is the container height over 6.86 (864 gives 125), and its text is 56%
        // of that height.
        mTitleY = (mContainerHeight / 6.86).toInt()
        mTitleTextSize = (mTitleY * 0.56f)
        // Passed below as the description's height, at 14% of the container.
        mDescY = (mContainerHeight * 0.14f).toInt()
        mDescTextSize = if (isLauded) (DeviceConfig.Height * 0.05f) else (DeviceConfig.Height * 0.04f)
        mDescWidth = (mContainerWidth * 0.87f).toInt()
        // The open button is the container width over 3.31 and keeps button_bg's aspect.
        mBtnOpenWidth = (mContainerWidth / 3.31f).toInt()
        mBtnOpenHeight = (mBtnOpenWidth.toFloat() / AppUtils.setDrawableWidth(mOpenDrawable) *
            AppUtils.setDrawableHeight(mOpenDrawable)).toInt()
        // The list width defaults to the container width over 1.125, and item spacing to 1% of the
        // container width (1152 and 12 for 1296).
        mRvWidth = (mContainerWidth / 1.125f).toInt()
        var itemPadding = (mContainerWidth * 0.01f).toInt()
        // Packs and activities hide the open button and give the list 58% of the container height,
        // with spacing of 2.5% of the width. Videos get 38% and keep 1% spacing. Both start at 33%
        // down.
        if (type == TYPE_NEW_LEARNING_PACKS || type == TYPE_NEW_LEARNING_ACTIVITIES) {
            ViewVisibilityUtils.showHideView(requireView().findViewById<CustomButtonView>(ViewIds.btn_open), false)
            mRvHeight = (mContainerHeight * 0.58).toInt()
            mRvY = (mContainerHeight * 0.33).toInt()
            padding = (mContainerWidth * 0.025f).toInt()
            itemPadding = padding
        } else {
            mRvY = (mContainerHeight * 0.33).toInt()
            mRvHeight = (mContainerHeight * 0.38).toInt()
        }
        // The list only gets a fixed width once it holds more items than fit unscrolled
        if (type == TYPE_NEW_LEARNING_PACKS || type == TYPE_NEW_LEARNING_ACTIVITIES) {
            // Packs keep the width at more than one item and videos at more than two; otherwise
            // the width passed is 0.
            mRvWidth = if (items.size > 1) mRvWidth else 0
        } else {
            mRvWidth = if (items.size > 2) mRvWidth else 0
        }
        LayoutHelper.initParams(requireView().findViewById<RecyclerView>(ViewIds.recycler), mRvWidth, mRvHeight, 0, mRvY)
        // The adapter receives the list height and this class as its item click listener.
        mAdapter = WhatsNewAdapter(activity, items, mRvHeight, this)
        LayoutHelper.initParams(requireView().findViewById<RelativeLayout>(ViewIds.whats_new_lyt), mContainerWidth, mContainerHeight)
        LayoutHelper.initParams(requireView().findViewById<ImageButton>(ViewIds.btn_close), mCloseWidth, mCloseHeight, mCloseX, mCloseY)
        LayoutHelper.initParams(requireView().findViewById<CustomTextView>(ViewIds.whats_new_txt), mTitleWidth, mTitleY, 0, (mContainerHeight / 39.07f).toInt())
        LayoutHelper.initParams(requireView().findViewById<CustomTextView>(ViewIds.whats_new_desc), 0, mDescY, 0, (mContainerHeight * 0.18f).toInt())
        // Only the last value, the container height over 8.15, is non-zero here.
        LayoutHelper.initParams(requireView().findViewById<CustomButtonView>(ViewIds.btn_open), 0, 0, 0, 0, 0, (mContainerHeight / 8.15f).toInt())
        LayoutHelper.initParams(requireView().findViewById<CustomTextView>(ViewIds.whats_new_desc), mDescWidth)
        requireView().findViewById<RecyclerView>(ViewIds.recycler)?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.recycler)?.addItemDecoration(ItemSpacingDecoration(0, itemPadding))
        requireView().findViewById<RecyclerView>(ViewIds.recycler).setAdapter(mAdapter)
        // The open label is upper-cased in the default locale, with text at 10% of the button
        // width; clicks arrive through onButtonClick.
        requireView().findViewById<CustomButtonView>(ViewIds.btn_open).setAttributes(activity, mBtnOpenWidth, mBtnOpenHeight, this, getString(R.string.al_open_btn).uppercase(Locale.getDefault()), R.array.btn_primary_states, (mBtnOpenWidth * 0.10f))
        requireView().findViewById<CustomTextView>(ViewIds.whats_new_desc)?.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, mDescTextSize)
        requireView().findViewById<CustomTextView>(ViewIds.whats_new_txt)?.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize)
        requireView().findViewById<TextView>(ViewIds.whats_new_desc)?.text = mDesc
        // Close button and panel clicks go through onClick to onButtonClick with the view's id.
        requireView().findViewById<ImageButton>(ViewIds.btn_close)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.whats_new_panel)?.setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Rethrows the failed cast with a message naming the interface the host must implement.
        mListener = try {
            context as WhatsNewListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Should implement this \"WhatsNewListener\"")
        }
    }

    override fun onStart() {
        // Before super.onStart, turns off window animations, makes the background transparent,
        // blocks back-press and outside-touch dismissal, and stretches the window to full screen.
        if (dialog != null) {
            val window = dialog?.window
            window?.setWindowAnimations(0)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isCancelable = false
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        super.onStart()
    }

    /**
     * RESULT_CANCELED is 0 while the types are 1 to 3, so the host can tell a close from an open
     * of each kind.
     */
    override fun onButtonClick(id: Int) {
        SoundManager.playSound(R.raw.balloon_pop)
        // Closing reports a cancel; any other button reports the dialog's type
        mListener?.callbackResult(if (R.id.btn_close == id) Activity.RESULT_CANCELED else type)
        // Dismisses only after the host has received the result.
        dismiss()
    }

    override fun onClick(v: View) {
        onButtonClick(v.id)
    }

    interface WhatsNewListener {
        fun callbackResult(code: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies a frameless style with ThemeOverlay_MyDialog before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.ThemeOverlay_MyDialog)
    }

    override fun onItemClick(position: Int, itemId: Int, item: Any) {
        // Every item tap is reported as the dialog's type, because 1 is not the close button's
        // resource id; position and item are not read.
        onButtonClick(1)
    }

    companion object {
        const val TAG = "WhatsNewVideoDialogFragment"
        const val TYPE_NEW_VIDEOS = 1
        const val TYPE_NEW_LEARNING_PACKS = 2
        const val TYPE_NEW_LEARNING_ACTIVITIES = 3
        private const val PARAM_TYPE = "type"
        private const val PARAM_LIST = "list"
        /**
         * Builds a dialog whose arguments hold TYPE_NEW_VIDEOS and the given file paths.
         */
        fun getVideoInstance(
            paths: ArrayList<String>,
        ): WhatsNewVideoDialog {
            return WhatsNewVideoDialog().apply {
                arguments = Bundle(2).apply {
                    putInt(PARAM_TYPE, TYPE_NEW_VIDEOS)
                    putStringArrayList(PARAM_LIST, paths)
                }
            }
        }

        /**
         * The given type selects the branch of init that reads the list; the two learning types
         * treat the list as LNewPackObj entries.
         */
        fun geLearningPacksInstance(
            packList: ArrayList<LNewPackObj>, type: Int
        ): WhatsNewVideoDialog {
            return WhatsNewVideoDialog().apply {
                arguments = Bundle(1).apply {
                    putInt(PARAM_TYPE, type)
                    putSerializable(PARAM_LIST, packList)
                }
            }
        }
    }
}
