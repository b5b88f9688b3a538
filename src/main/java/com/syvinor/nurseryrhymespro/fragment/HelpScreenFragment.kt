/*
 * Shows a paged help or features screen with one indicator dot per page. The companion factory
 * copies resource ids from a typed array into the fragment arguments, and when the view is
 * created, initialize reads them back, sets up the close button, the indicator layout and the
 * pager adapter, and only then setDotsLayoutParam builds the dots. The dots depend on the page
 * list and the flag that initialize has already loaded. When a page is selected, every dot is
 * reset and the current one is highlighted. The boolean flag chooses the dot drawables and sizing,
 * and adds a footer background only in the non-help mode.
 */
package com.syvinor.nurseryrhymespro.fragment

import adapter.HelpPagerAdapter
import android.content.res.TypedArray
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import app.layout.LayoutHelper
import app.resources.ViewIds
import app.ui.ResourceManager
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import listener.DialogActionListener
import com.syvinor.nurseryrhymespro.R

class HelpScreenFragment : BaseFragment2(), ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * One dot per page, indexed by pager position; stays null until setDotsLayoutParam runs.
     */
    private var mDotImg: Array<ImageView?>? = null
    private var mPagerAdapter: HelpPagerAdapter? = null
    /**
     * Drawable resource ids, one per page; empty until arguments are read.
     */
    private var mFeaturesList = IntArray(0)
    private var mSettingsCallbackListener: DialogActionListener? = null
    /**
     * Read from arguments; true selects the help dot drawables and fixed margins, false the
     * features drawables, scaled sizes and the footer background.
     */
    private var isHelpScreen: Boolean? = null

    /**
     * Without a listener, close taps do nothing, because onClick calls it through a safe call.
     */
    fun setCloseButtonClickedListener(mSettingsCallbackListener: DialogActionListener) {
        this.mSettingsCallbackListener = mSettingsCallbackListener
    }

    private fun initialize() {
        if (arguments != null && arguments!!.containsKey("helpScreen")) {
            // Keeps the current array if the stored value is null.
            mFeaturesList = arguments?.getIntArray("helpScreen") ?: mFeaturesList
            isHelpScreen = arguments?.getBoolean("Is_help_screen")
        }
        requireView().findViewById<ImageView>(ViewIds.id_help_screen_close_btn)
            .setOnClickListener(this)
        LayoutHelper.backBtnParams(requireView().findViewById(ViewIds.id_help_screen_close_btn))

        // The last argument is 1% of the device width, truncated: 1080 px gives 10 px.
        LayoutHelper.setRelativeLayoutParams(
            requireView().findViewById(ViewIds.id_indicator_layout),
            0, 0, 0, 0, 0, (DeviceConfig.Width * 0.01f).toInt()
        )

        // Built only once per instance, so a recreated view reuses the same adapter.
        if (mPagerAdapter == null) {
            mPagerAdapter = HelpPagerAdapter(activity!!, mFeaturesList, isHelpScreen)
        }

        if (!isHelpScreen!!) {
            // Footer background behind the page indicator
            requireView().findViewById<LinearLayout>(ViewIds.id_indicator_layout)
                ?.background = context?.let { ResourceManager.helper.getDrawable(it, R.drawable.help_indicator_footer_bg) }
        }
        requireView().findViewById<ViewPager>(ViewIds.id_help_screen_pager).adapter =
            mPagerAdapter
        requireView().findViewById<ViewPager>(ViewIds.id_help_screen_pager)
            .addOnPageChangeListener(this)
    }

    private fun setDotsLayoutParam() {
        mDotImg = arrayOfNulls(mFeaturesList.size)
        for (i in mFeaturesList.indices) {
            mDotImg!![i] = ImageView(activity)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (!isHelpScreen!!) {
                // Dots are 3.2% of width and height; every dot after the first gets a negative
                // left margin so neighbours overlap, e.g. width 1080 gives 34 px dots overlapping
                // by 13 px.
                params.width = (DeviceConfig.Width * .032).toInt()
                params.height = (DeviceConfig.Height * .032).toInt()
                if (i == 0) params.leftMargin =
                    0 else params.leftMargin = -(DeviceConfig.Width*.0125).toInt()
            } else {
                // Help mode uses a fixed 6 px left gap in raw pixels and centres each dot.
                params.setMargins(6, 0, 0, 0)
                params.gravity = Gravity.CENTER

            }
            requireView().findViewById<LinearLayout>(ViewIds.id_indicator_layout)
                ?.addView(mDotImg!![i], params)
            // Unselected dot
            mDotImg?.get(i)?.setImageDrawable(
                ResourceManager.helper.getDrawable(
                    context,
                    if (isHelpScreen!!) R.drawable.help_dot_normal else R.drawable.help_dot_normal_features
                )
            )
        }
        // Selected dot for the first page
        mDotImg!![0]?.setImageDrawable(
            ResourceManager.helper.getDrawable(context,
                if (isHelpScreen!!) R.drawable.help_dot_selected
                else R.drawable.help_dot_selected_features
            )
        )
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Position indexes mDotImg directly, so the adapter's page count must match mFeaturesList. All
     * dots are reset before one is highlighted, which keeps exactly one dot selected.
     */
    override fun onPageSelected(position: Int) {
        for (i in mFeaturesList.indices) {
            mDotImg?.get(i)?.setImageDrawable(
                ResourceManager.helper.getDrawable(
                    context,
                    if (isHelpScreen!!) R.drawable.help_dot_normal else R.drawable.help_dot_normal_features
                )
            )
        }
        mDotImg!![position]?.setImageDrawable(
            ResourceManager.helper.getDrawable(context,
                if (isHelpScreen!!) R.drawable.help_dot_selected
                else R.drawable.help_dot_selected_features
            )
        )
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
        setDotsLayoutParam()

    }

    companion object {
        fun getInstance(
            tArray: TypedArray,
            isHelpScreen: Boolean = false,
        ): HelpScreenFragment {
            val fragment = HelpScreenFragment()
            val args = Bundle()
            args.putBoolean("Is_help_screen", isHelpScreen)
            // getResourceId returns 0 for entries that are not resources. The typed array is
            // recycled after copying, so the caller must not use it afterwards.
            val drawablesList = IntArray(tArray.length())
            for (i in drawablesList.indices) {
                drawablesList[i] = tArray.getResourceId(i, 0)
            }
            tArray.recycle()
            args.putIntArray("helpScreen", drawablesList)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onClick(view: View?) {
        // Compares against a fresh lookup of the close button; only that view sends code 1000.
        if (view == requireView().findViewById<ImageView>(ViewIds.id_help_screen_close_btn)) {
            mSettingsCallbackListener?.onButtonClicked(1000)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_help_screen, container, false)
    }
}
