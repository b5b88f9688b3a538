/*
 * Runs the demo round of a memory or matching game. onCreate reads the game object from the
 * arguments, and onViewCreated starts BackgroundGameStore for its level. The store's
 * onBackGroundEnd callback hands back image names to leave out, then runs init on the UI thread.
 * init picks random image names, turns them into pairs and passes them to LearningAnimView once it
 * has been laid out. A touch-hand hint can play over the board; when its frame callback fires, the
 * hand is removed and the board's own animation starts.
 */
package com.syvinor.nurseryrhymespro.learning.fragment.demo

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.application.AppController
import com.syvinor.nurseryrhymespro.customview.CustomHandAnimation
import com.syvinor.nurseryrhymespro.games.Utility.BackgroundGameStore
import com.syvinor.nurseryrhymespro.games.Utility.GameCountDownTimer
import com.syvinor.nurseryrhymespro.learning.customview.LearningAnimView
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj
import com.syvinor.nurseryrhymespro.learning.model.LMatchingGameObj
import com.syvinor.nurseryrhymespro.learning.model.LMemoryGameObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.utility.UiThreadUtil
import app.layout.LayoutHelper
import java.io.File
import java.util.Collections
import java.util.Random

class DemoGameFragment : LearnDemoFragment(),
    LearningAnimView.OnDemoGameViewCreateListener, BackgroundGameStore.GameListCallback, CustomHandAnimation.FrameCallback {

    val randImages: ArrayList<String> = ArrayList()
    val usedImages: ArrayList<String> = ArrayList()
    private var obj: LActGameObj? = null
    private var mChildView: View? = null
    private var mCountDownTimer: GameCountDownTimer? = null
    private var mDifficulty: String? = null
    private var handAnimation: CustomHandAnimation? = null
    private var doShowHandAnimation: Boolean = false
    private var count = 1

    /**
     * Looked up again on every access through view, so it is null before onCreateView and after
     * the view is gone; posted blocks read it afresh.
     */
    private val animView: LearningAnimView?
        get() = view?.findViewById(R.id.animView)

    /**
     * Appends the list in reverse, so every name appears twice in mirrored order, e.g. [a, b, c]
     * gives [a, b, c, c, b, a]; no shuffling happens here.
     */
    private fun addDuplicateImages(list: ArrayList<String>): ArrayList<String> {
        val mn = ArrayList(list)
        for (i in list.size - 1 downTo 0) {
            mn.add(list[i])
        }
        return mn
    }

    /**
     * Draws random indices until count distinct names are collected, so repeated names in list
     * count once; list is expected to hold at least count distinct names, and an empty list gives
     * an empty result.
     */
    private fun getRandomImages(
        list: ArrayList<String>, count: Int
    ): ArrayList<String> {
        val mRandomImages = arrayListOf<String>()
        val random = Random()
        if (list.isNotEmpty()) {
            var rand: Int

            while (mRandomImages.size < count) {
                rand = random.nextInt(list.size)
                if (!mRandomImages.contains(list[rand])) {
                    mRandomImages.add(list[rand])
                }

            }
        }

        return mRandomImages
    }

    /**
     * The host activity must implement DemoPlayCallback; any other host fails here, at attach
     * time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            callback = context as DemoPlayCallback?
        } catch (e: ClassCastException) {
            throw ClassCastException("Should implement DemoLoadingFragment.Callback")
        }

    }

    /**
     * May arrive off the main thread, hence the post to the UI thread; it does nothing once the
     * fragment is detached. The names given replace usedImages and are excluded by init.
     */
    override fun onBackGroundEnd(imgs: ArrayList<String>?) {
        if (activity == null || !isAdded) {
            return
        }
        usedImages.clear()
        imgs?.let { usedImages.addAll(it) }
        UiThreadUtil.runOnUiThread { init() }
    }

    /**
     * Clears the "DemoFirstTime" flag so later demos skip the hand in init, and zeroes count so
     * onDemoGameViewCreate does not show it either.
     */
    override fun onClickedFromOutside() {
        super.onClickedFromOutside()
        count=0
        PreferenceData.getInstance().setBooleanData("DemoFirstTime",false)
        animView?.clearCounter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInstance always sets this key; a fragment created any other way fails in onCreate.
        if (arguments == null || !arguments!!
                .containsKey("learn_activity_obj")
        ) {
            throw NullPointerException("Should pass LearningItemObj")
        }

        obj = arguments?.getSerializable("learn_activity_obj") as LActGameObj?
        doShowHandAnimation=PreferenceData.getInstance().getBooleanData("DemoFirstTime", true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mChildView = inflater.inflate(R.layout.learning_demo_fragment, container, false)
        return mChildView
    }

    /**
     * Relies on init having set mDifficulty before the view reports creation. The hand shows here
     * only once, while count is still 1, and only when init did not already show it.
     */
    override fun onDemoGameViewCreate() {
        animView?.startTimer(requireContext(), mDifficulty!!, 121000L)
        if(count==1 && !doShowHandAnimation){
            count=0
            animView!!.isHandAnimPlaying=true
            setHandAnimation()
        }
    }

    /**
     * Reads the view through mChildView rather than view, which may already be null at this point;
     * BackgroundGameStore is shared, so destroying it ends its callbacks to this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        val anim = mChildView?.findViewById<LearningAnimView>(R.id.animView)
        anim?.clearHandler()
        mChildView = null
        obj = null
        randImages.clear()
        anim?.clearCounter()
        mCountDownTimer = null
        mDifficulty = null
        BackgroundGameStore.destroy()
    }

    override fun onNetworkChanged(connected: Boolean) {}

    /**
     * The play button is a square of 12.5% of the screen height, e.g. 135 px on a 1080 px screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        BackgroundGameStore.init(
            "Game",
            obj?.levelId,
            this
        )

        val playImage = view.findViewById<ImageView>(R.id.demo_play_btn)
        val size = (DeviceConfig.Height * 0.125).toInt()
        LayoutHelper.initParams(playImage, size, size)
    }


    private fun init() {
        if (obj == null) {
            return
        }

        val who = obj?.demoType
        val list = arrayListOf<String>()

        // The back button uses the pack's own image for the game type when that file exists,
        // otherwise a bundled drawable.
        obj?.let {
            val path = PackUtil.getGameModePath(it, activity)

            val imgPath = if (obj?.gameType is LMemoryGameObj)
                "$path" + "MemoryBackButton.png"
            else "$path" + "MatchingBackButton.png"

            val file = File(imgPath)

            if (file.exists()) {
                activity?.findViewById<ImageView>(R.id.back_btn)?.setImageDrawable(Drawable.createFromPath(imgPath))
            } else {
                activity?.findViewById<ImageView>(R.id.back_btn)?.setImageResource(R.drawable.memory_close)
            }
        }

        // Starts from all image names of the level's items; names the store returned are removed
        // so the demo shows other pictures.
        obj?.let {  it.mItemsDetails?.let {  it.mImageName?.let { names -> list.addAll(names) } } }

        if (usedImages.isNotEmpty()) {
            list.removeAll(usedImages)
        }

        when (obj?.gameType) {
            is LMemoryGameObj -> {
                val gameObj = obj?.gameType as LMemoryGameObj
                mDifficulty = gameObj.difficulty
                // Half of totalDemoImages distinct names, doubled into pairs, e.g. 8 cards from 4
                // names.
                randImages.addAll(getRandomImages(list, gameObj.totalDemoImages / 2))

                // Posted so the view has been measured and its width and height are set before
                // AnimProperty reads them.
                animView?.post {

                    animView?.setListener(this)
                    animView?.let {
                        val property = LearningAnimView.AnimProperty(animView!!.width, animView!!.height, addDuplicateImages(randImages),
                                who, gameObj.totalDemoImages, obj?.id, obj?.mItemsDetails, mDifficulty, "")

                        it.setAttributes(property)
                    }
                    animView?.startMemoryTimer(requireContext(), mDifficulty!!, 121000L)
                }
            }

            is LMatchingGameObj -> {
                val gameObj = obj?.gameType as LMatchingGameObj
                mDifficulty = gameObj.difficulty

                if (gameObj.difficulty == "HARD") {
                    // Hard mode adds one extra image that is left without a pair
                    randImages.addAll(getRandomImages(list, gameObj.totalDemoImages / 2 + 1))
                    val mMn = addDuplicateImages(randImages)

                    // With totalDemoImages 8: the five names a–e duplicate to
                    // [a,b,c,d,e,e,d,c,b,a]; removing index 4 gives [a,b,c,d,e,d,c,b,a], and
                    // swapping 4 and 5 gives [a,b,c,d,d,e,c,b,a], nine cards with e single.
                    mMn.removeAt(gameObj.totalDemoImages / 2)
                    Collections.swap(
                        mMn,
                        gameObj.totalDemoImages / 2,
                        gameObj.totalDemoImages / 2 + 1
                    )

                    animView?.post {

                        animView?.setListener(this)

                        animView?.let {
                            val property = LearningAnimView.AnimProperty(animView!!.width, animView!!.height, mMn,
                                    who, gameObj.totalDemoImages, obj?.id, obj?.mItemsDetails, mDifficulty, obj?.colorDetails)

                            it.setAttributes(property)
                        }
                        animView?.startTimer(requireContext(), mDifficulty!!, 121000L)
                    }
                } else {
                    randImages.addAll(getRandomImages(list, gameObj.totalDemoImages / 2))

                    animView?.post {

                        animView?.setListener(this)

                        animView?.let {
                            val property = LearningAnimView.AnimProperty(animView!!.width, animView!!.height, addDuplicateImages(randImages),
                                    who, gameObj.totalDemoImages, obj?.id, obj?.mItemsDetails, mDifficulty, obj?.colorDetails)

                            it.setAttributes(property)
                        }
                    }
                }
            }
        }
        setAlphaAnimation()
        if(doShowHandAnimation){
            animView!!.isHandAnimPlaying=true
            setHandAnimation()
        }
    }

    companion object {
        /**
         * Packs the game object under the key onCreate checks for.
         */
        fun getInstance(obj: LActGameObj): DemoGameFragment {
            val fragment = DemoGameFragment()
            val args = Bundle()
            args.putSerializable("learn_activity_obj", obj)
            fragment.arguments = args
            return fragment
        }
    }

    private fun setAlphaAnimation(){
    }
    /**
     * Builds the hand on the application context inside hand_anim_parent. Sizes follow the screen,
     * e.g. 1920 x 1080: mWidth 1344, mFinalHeight 756 − 54 = 702, mHandSize 351; left and top then
     * centre the hand from its proportional width.
     */
    private fun setHandAnimation(){

        handAnimation= CustomHandAnimation(AppController.getInstance().applicationContext)
        view?.findViewById<RelativeLayout>(R.id.hand_anim_parent)?.addView(handAnimation)
        val mWidth=DeviceConfig.Width*0.7f
        val mHeight=DeviceConfig.Height
        val mFinalHeight=(mHeight*0.7f-mHeight*0.025f*2).toInt()
        val mHandSize=(mFinalHeight*0.5f).toInt()

        val newHandSize=LayoutHelper.widthProportional(context, R.drawable.touch, mHandSize)
        val left=(mWidth/2-0.25f*newHandSize).toInt()
        val top =(mFinalHeight/2-newHandSize*0.05f).toInt()
        handAnimation?.setHandAnimation(top, left, R.drawable.touch, mHandSize)
        handAnimation?.setFrameCalllBack(this)
        handAnimation?.setScaleAnimation(doShowHandAnimation)


    }

    /**
     * Frame callback of the hand: the hand view is removed and dropped before isHandAnimPlaying is
     * cleared and the board's animation starts.
     */
    override fun docontinousAnimWithDelay() {
        if (handAnimation!= null) {
            view?.findViewById<RelativeLayout>(R.id.hand_anim_parent)?.removeView(handAnimation)
            handAnimation = null
        }
        animView?.isHandAnimPlaying=false
        animView?.setAnimation()
    }
}
