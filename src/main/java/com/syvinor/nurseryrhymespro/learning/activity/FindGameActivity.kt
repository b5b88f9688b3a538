/*
 * Hosts a find-letter game screen. onCreate inflates the layout and then calls init, which reads
 * the pack type, pack id, activity object and object list from the intent. It builds a
 * FindLetterFragment from the activity object, sizes the header, title, back button and prev/next
 * arrows from the screen dimensions, and places the fragment in the container. Results from
 * request code 904 go to the fragment's retry, next or exit handlers. The header's right start
 * icon plays a sound and opens the parental screen.
 */
package com.syvinor.nurseryrhymespro.learning.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity
import com.syvinor.nurseryrhymespro.customview.CommonHeader
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils
import com.syvinor.nurseryrhymespro.learning.fragment.FindLetterFragment
import com.syvinor.nurseryrhymespro.learning.fragment.demo.LearnDemoFragment
import com.syvinor.nurseryrhymespro.learning.model.LActFindGameObj
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import app.layout.LayoutHelper
import app.layout.NavigationManager
import logging.Logger
import app.resources.ViewIds

/**
 * Acts as the click listener for its own back, prev and next views and as the callback for the
 * common header.
 */
class FindGameActivity : AppBaseActivity(), View.OnClickListener, CommonHeader.HeaderCallback {
    private var mActType: String? = null
    private var mActId: String? = null
    private var mActObj: LActFindGameObj? = null
    private var mTotalList: ArrayList<Any>? = null
    /**
     * Set once in init and read again in onActivityResult to route results to the running game.
     */
    var mGameFragment: LearnDemoFragment? = null

    companion object {
        const val TAG: String = "FindGameActivity"
    }

    /**
     * Centres the arrows vertically. With a Height of 1080, iconHeight is 162, topMargin is (1080
     * - 162) / 2 = 459 and padding is 27.
     */
    private fun enablePrevNext() {
        val iconHeight = (DeviceConfig.Height * .15).toInt()
        val topMargin = (DeviceConfig.Height - iconHeight) / 2
        val padding = (DeviceConfig.Height * .025).toInt()

        LayoutHelper.initParams(findViewById<ImageView>(ViewIds.next_img), iconHeight, iconHeight, topMargin = topMargin)
        LayoutHelper.padding(findViewById<ImageView>(ViewIds.next_img), padding)
        LayoutHelper.initParams(findViewById<ImageView>(ViewIds.prev_img), iconHeight, iconHeight, topMargin = topMargin)
        LayoutHelper.padding(findViewById<ImageView>(ViewIds.prev_img), padding)
        ViewVisibilityUtils.showHideView(findViewById<ImageView>(ViewIds.next_img), true)
        findViewById<ImageView>(ViewIds.next_img).bringToFront()
        findViewById<ImageView>(ViewIds.prev_img).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.next_img).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.prev_img).setOnClickListener(this)

    }

    private fun init() {
        mActType = intent.getStringExtra("learn_pack_type")
        mActId = intent.getStringExtra("learn_pack_id")
        // A missing extra casts to null here, and the mActObj!! below then throws, so callers must
        // always supply this object.
        mActObj = intent.getSerializableExtra("learn_activity_obj") as LActFindGameObj?
        mTotalList = intent?.getSerializableExtra("learn_activity_objs") as ArrayList<Any>?
        Logger.log(TAG, "obj->$mActObj")

        val dpiString = resources.getString(R.string.check_dp)
        Logger.log("dpiString", "::-> $dpiString")

        val tracingType = mActObj?.tracingType
        if (tracingType == "CHAR")
        {
            mGameFragment = FindLetterFragment.newInstance(mActObj!!)
        }
        else{
            mGameFragment = FindLetterFragment.newInstance(mActObj!!)
        }

        findViewById<ImageView>(ViewIds.next_img).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.prev_img).setOnClickListener(this)

        // For an iconSize of 100, headerHeight is 115 and textSize is (115 * 0.32) truncated to 36
        // pixels.
        val headerHeight = (LayoutHelper.iconSize() * 1.15).toInt()
        val textSize = (headerHeight * .32f).toInt()

        LayoutHelper.backBtnParams(findViewById<ImageView>(ViewIds.back_btn))
        findViewById<ImageView>(ViewIds.back_btn)?.setOnClickListener(this)
        findViewById<CustomTextView>(ViewIds.id_title)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        LayoutHelper.initParams(findViewById<RelativeLayout>(ViewIds.id_game_header), 0, headerHeight)
        // Gives the title 70% of the screen width and 60% of its height, plus further fractions of
        // the width and height as the remaining layout arguments.
        LayoutHelper.initParams(
            findViewById<CustomTextView>(ViewIds.id_title),
            (DeviceConfig.Width * .7).toInt(),
            (DeviceConfig.Height * .6).toInt(),
            (DeviceConfig.Width * .09).toInt(),
            0, 0,
            (DeviceConfig.Height * .025).toInt()
        )

        enablePrevNext()

        val fragment = mGameFragment
        findViewById<FrameLayout>(ViewIds.id_container).setBackgroundColor(Color.TRANSPARENT)
        val ft = supportFragmentManager.beginTransaction()
        // commitAllowingStateLoss lets the commit go ahead even after the state has been saved,
        // but the change can then be lost if the activity is restored.
        ft.replace(R.id.id_container, fragment as LearnDemoFragment).commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 904 is handled. The is check also fails on null, so nothing runs
        // before a FindLetterFragment exists, and result codes other than the three listed are
        // ignored.
        if (requestCode == 904) {
            Logger.log(TAG, "obj::$mActObj")

            if (mGameFragment != null && mGameFragment is FindLetterFragment) {
                val findLetterFragment = mGameFragment as FindLetterFragment
                when (resultCode) {
                    2001 ->{
                        findLetterFragment.OnRetryButtonClick()
                    }

                    2002 -> {
                        findLetterFragment.OnNextButtonClick()
                    }

                    2003 -> {
                        findLetterFragment.OnExitClicked()
                    }

                }


            }

        }
    }

    /**
     * Back closes the screen. The prev and next clicks only log the view id.
     */
    override fun onClick(view: View?) {
        Logger.log("onclick","::${view?.id}")
        when (view?.id) {
            R.id.back_btn -> {
                finish()
            }
            R.id.prev_img -> {
                Logger.log("onclick","::clicked prev${view.id}")
            }

            R.id.next_img -> {
                Logger.log("onclick","::clicked next${view.id}")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView has to come before init, because init calls findViewById on views that it
        // then uses without null checks.
        setContentView(R.layout.activity_find_game)
        init()
    }

    override fun onLeftStartIconClicked() {
        TODO("Not yet implemented")
    }

    override fun onRightStartIconClicked() {
        SoundManager.playSound(R.raw.game_menu)
        val act = NavigationManager.getInstance()
        act.setParentalActivity(this, false, 1802)
    }

    override fun onRightEndIconClicked() {
        TODO("Not yet implemented")
    }
}
