/*
 * Shows a full-screen screen that invites the user to unlock content. onCreate inflates the layout
 * and runs init. init reads the "unlock_type" extra, sizes the unlock and close buttons, and
 * builds a layered picture from ImageViews chosen by device class and intro type. The unlock
 * button opens NavigationManager's subscription screen, and onActivityResult handles one result
 * code when that flow returns. An OutOfMemoryError while building the images closes the screen.
 */
package com.syvinor.nurseryrhymespro.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import app.layout.NavigationManager
import java.util.Random

class UnlockEverything : AppBaseActivity() {

    companion object {
        const val TYPE_VIDEO: Int = 0
        const val TYPE_LEARNING: Int = 1
        const val TYPE_COLORING: Int = 2
        const val TYPE_SPOTIFY: Int = 3
    }

    /**
     * Holds the requested content type from the launching intent, defaulting to TYPE_VIDEO when
     * the extra is absent.
     */
    private var type: Int = TYPE_VIDEO

    fun init() {
        try {
            type = intent.getIntExtra("unlock_type", TYPE_VIDEO)

            // Resets this stored counter to 0 every time the screen is initialised.
            PreferenceData.getInstance().setData("unLockSessionCount", 0)

            // Size the unlock button relative to the screen
            LayoutHelper.initParams(
                /*view = */findViewById<ImageView>(R.id.unlock_button),
                /*width = */(DeviceConfig.Width * .5 * .6).toInt(),
                /*height = */(DeviceConfig.Height * .5 * .6).toInt()
            )

            // reposition and resize close button
            val closeSize = if (DisplayHelper.isTablet()) (LayoutHelper.iconSize() * 0.7).toInt() else LayoutHelper.iconSize()
            // With an iconSize of 100, a tablet gets a 70 by 70 button and a phone a 100 by 100
            // one; the trailing values are 0, 12 and 12 in both cases.
            LayoutHelper.initParams(
                /*view = */findViewById<ImageView>(R.id.close_btn),
                /*width = */closeSize,
                /*height = */closeSize,
                0,
                (LayoutHelper.iconSize() * 0.12f).toInt(),
                (LayoutHelper.iconSize() * 0.12f).toInt()
            )

            // Starts the subscription flow through NavigationManager; its result comes back
            // through onActivityResult.
            findViewById<ImageView>(R.id.unlock_button).setOnClickListener(View.OnClickListener { NavigationManager.getInstance().setSubscriptionActivity(this@UnlockEverything, true) })
            var introType: Int = TYPE_VIDEO
            // Maps the requested type to one of two themes. Video stays video and learning stays
            // learning. Coloring, spotify or any other value picks 0 or 1 at random, so video or
            // learning with equal odds.
            if (type != TYPE_VIDEO) {
                introType = if (type == TYPE_LEARNING) {
                    TYPE_LEARNING
                } else {
                    Random().nextInt(2)
                }
            }

            // All views are created up front, though each branch adds only some of them; views
            // added later draw above earlier ones.
            val relativeLayout: RelativeLayout = RelativeLayout(this)
            val bgView: ImageView = ImageView(this)
            val mainView: ImageView = ImageView(this)
            val content3View: ImageView = ImageView(this)
            val content2View: ImageView = ImageView(this)
            val content1View: ImageView = ImageView(this)
            val comicView: ImageView = ImageView(this)
            val leftCharView: ImageView = ImageView(this)
            val rightCharView: ImageView = ImageView(this)
            // Tablets get only a background and one main image, while phones get a layered scene
            // with a header and characters.
            if (DisplayHelper.isTablet()) {
                val RESOURCE_INDECIES = introType != TYPE_VIDEO
                bgView.setBackgroundResource(if (RESOURCE_INDECIES) R.drawable.unlock_learning_bg else R.drawable.unlock_video_bg)
                mainView.setImageResource(if (introType == TYPE_VIDEO) R.drawable.unlock_video_main else R.drawable.unlock_learning_main)
                relativeLayout.addView(bgView)
                relativeLayout.addView(mainView)
            } else {
                if (introType == TYPE_VIDEO) {
                    bgView.setBackgroundResource(R.drawable.unlock_video_bg)
                    mainView.setImageResource(R.drawable.unlock_video_cloud)
                    comicView.setImageResource(R.drawable.unlock_video_header)
                    leftCharView.setImageResource(R.drawable.unlock_video_leftchar)
                    rightCharView.setImageResource(R.drawable.unlock_video_rightchar)
                    relativeLayout.addView(bgView)
                    relativeLayout.addView(mainView)
                    relativeLayout.addView(comicView)
                } else {
                    bgView.setBackgroundResource(R.drawable.unlock_learning_bg)
                    content3View.setImageResource(R.drawable.fun_learnng_cloud)
                    content2View.setImageResource(R.drawable.unlock_funlearning_content)
                    content1View.setBackgroundResource(R.drawable.unlock_funlearning_contentshade)
                    comicView.setImageResource(R.drawable.unlock_funlearning_header)
                    leftCharView.setImageResource(R.drawable.unlock_funlearning_leftchar)
                    rightCharView.setImageResource(R.drawable.unlock_funlearning_rightchar)
                    relativeLayout.addView(bgView)
                    relativeLayout.addView(content3View)
                    relativeLayout.addView(content2View)
                    relativeLayout.addView(content1View)
                    relativeLayout.addView(comicView)
                }
                // Both phone themes add the two character images last, so they sit above every
                // other layer.
                relativeLayout.addView(leftCharView)
                relativeLayout.addView(rightCharView)
            }
            // Puts the finished scene into the container from the inflated layout.
            findViewById<RelativeLayout>(R.id.unlock_img).addView(relativeLayout)
        } catch (e: OutOfMemoryError) {
            finish()
        }

        // This listener is set outside the try, so it is also attached after an OutOfMemoryError
        // has already called finish().
        findViewById<ImageView>(R.id.close_btn).setOnClickListener(View.OnClickListener {
            SoundManager.playSound(R.raw.gamebuttonclicked)
            finish()
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this result code is handled. For a subscribed user the result is forwarded with
        // NextScreen 20185 and ScreenOpenFrom false; otherwise the screen closes. Any other code
        // leaves the screen open.
        if (resultCode == 20184) {
            if (ActiveUserType.isSubscribedUser) {
                val intent = Intent()
                intent.putExtra("NextScreen", 20185)
                intent.putExtra("ScreenOpenFrom", false)
                NavigationManager.getInstance().setActivityResult(this, 20184, intent)
            } else finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_unlock_everything)
        // onCreate already runs on the UI thread, so runOnUiThread calls init at once, after
        // setContentView has made the views findable.
        runOnUiThread(object : Runnable {
            override fun run() {
                init()
            }
        })
    }
}
