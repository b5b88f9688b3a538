/*
 * Builds a help overlay: it copies a target view into a bitmap, shows the copy at the target's
 * on-screen position with a label beneath it, and places an animated hand next to it.
 * loadBitmapFromView fills the cached size and position fields, and setParams calls it before
 * computing every layout value that depends on them. Taps on the copy or on dummy_total_lyt go to
 * ParentLoginCallback. setAnimation reports its end to DemoCallback, and setScaleAnimation reports
 * its end through HandAnimationEndListener to FrameCallback.
 */
package com.syvinor.nurseryrhymespro.customview

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.nativejnibridge.JniBitmapHolder
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

import app.layout.DisplayHelper
import app.layout.LayoutHelper
import app.resources.ViewIds

class CustomHandAnimation : RelativeLayout, ViewTreeObserver.OnGlobalLayoutListener {

    var handanim: ImageView? = null
    private var viewWidth = 0
    private var viewHeight = 0
    private var viewTop = 0
    private var viewParentRight = 0
    private var viewRight = 0
    private var mCallback: ParentLoginCallback? = null
    private var mDemo: DemoCallback? = null
    /**
     * internal so that HandAnimationEndListener can call it when the pulse animation finishes.
     */
    internal var mCallContinously: FrameCallback? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    /**
     * Stores the view's width in viewWidth and height in viewHeight on a later layout pass. The
     * listener fires after this returns, so a caller in the same pass still sees the old values.
     */
    private fun getGlobalPos(view: View) {
        val vto = view.viewTreeObserver
        if (vto.isAlive) {
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val location = IntArray(2)
                    view.getLocationInWindow(location)
                    viewWidth = view.width
                    viewHeight = view.height
                    // Removing itself makes the listener run only for the first layout pass after
                    // registration.
                    vto.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    override fun onGlobalLayout() {
    }

    private fun init() {
        View.inflate(context, R.layout.custom_hand_animation, this)
        handanim = findViewById<ImageView>(R.id.handanim)
    }

    /**
     * Caches the target's size and edges only while viewWidth or viewHeight is not positive, so
     * later calls reuse an earlier capture. A target not yet laid out (width 0) gets a 100 by 120
     * fallback. The view is drawn at its own origin onto a bitmap of the cached size, handed to
     * JniBitmapHolder, and that holder's bitmapAndFree result is returned.
     */
    private fun loadBitmapFromView(view: View): Bitmap {

        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = view.width
            viewHeight = view.height
            viewTop = view.top
            viewParentRight = view.rootView.right
            viewRight = view.right
        }
        if (viewWidth == 0) {
            viewHeight = 120
            viewWidth = 100
        }
        val jniBitmapHolder = JniBitmapHolder()
        val returnedBitmap =
            Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)
        jniBitmapHolder.storeBitmap(returnedBitmap)
        returnedBitmap.recycle()
        return jniBitmapHolder.bitmapAndFree
    }

    fun setHandAnimation(x: Int, y: Int, id: Int, height: Int) {
        val drawable = ContextCompat.getDrawable(
            context,
            id
        )
        handanim?.background = drawable
        // Keeps the drawable's aspect ratio at the requested height: 300 high with an intrinsic
        // width of 100 and height of 200 gives 150 wide.
        val calculatedWidth = height.toFloat() / drawable!!.intrinsicHeight * drawable.intrinsicWidth
        LayoutHelper.initParams(handanim, calculatedWidth.toInt(), height, y, x)
        // Runs after the size and offsets are set, passing the end-alignment and
        // horizontal-centering rule constants for the hand to LayoutHelper.removeRule.
        RemoveRule()
    }

    fun RemoveRule() {
        LayoutHelper.removeRule(handanim, RelativeLayout.ALIGN_PARENT_END)
        LayoutHelper.removeRule(handanim, RelativeLayout.CENTER_HORIZONTAL)
    }

    fun setParams(view: View) {
        this.background = ContextCompat.getDrawable(
            context,
            R.drawable.help_overlay_bg
        )

        getGlobalPos(view)
        var relativelayout: RelativeLayout = findViewById(ViewIds.dummy_total_lyt)
        relativelayout.setOnClickListener {
            mCallback?.onParentLoginClicked()
        }
        // The snapshot must come before the layout calls below, because it fills viewWidth,
        // viewHeight, viewTop and the right-edge fields they use.
        val drawable: Drawable = BitmapDrawable(context.resources, loadBitmapFromView(view))
        val imageView = ImageView(context)
        this.addView(imageView)
        imageView.background = drawable
        // viewParentRight - viewRight is the gap between the target's right edge and the root's. A
        // root right of 1080 and a target right of 1000 give 80, which lines the copy up with the
        // target under ALIGN_PARENT_END.
        LayoutHelper.setRelativeLayoutParams(
            imageView,
            viewWidth,
            viewHeight,
            0,
            viewTop,
            viewParentRight - viewRight,
            0,
            RelativeLayout.ALIGN_PARENT_END
        )

        val manageTxt: CustomTextView? = findViewById(ViewIds.dummy_manage_txt)
        manageTxt?.visibility = View.VISIBLE
        // The label text is 35% of the captured height in pixels, so a 100-pixel-high target gives
        // 35px text.
        findViewById<CustomTextView>(ViewIds.dummy_manage_txt).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            viewHeight * 0.35f
        )

        LayoutHelper.setRelativeLayoutParams(
            findViewById<CustomTextView>(ViewIds.dummy_manage_txt),
            if (DisplayHelper.isTablet()) {
                DeviceConfig.Width / 2
            } else {
                (DeviceConfig.Width / 2)
            },
            0, if (DisplayHelper.isTablet()) {
                0
            } else {
                (DeviceConfig.Width * 0.09).toInt()
            },
            viewHeight + viewTop - (-DeviceConfig.Height * 0.055).toInt()
        )


        handanim?.visibility = View.VISIBLE
        val drawable1 = ContextCompat.getDrawable(
            context,
            R.drawable.longpress
        )
        // The hand is 20% of the screen height, and its width keeps the longpress drawable's
        // aspect ratio.
        var calculatedHeight = DeviceConfig.Height * 0.2
        val calculatedWidth =
            (calculatedHeight / drawable1!!.intrinsicHeight) * drawable1.intrinsicWidth
        handanim?.background = drawable1
        // The cast needs handanim to exist with RelativeLayout params from the inflated layout. If
        // handanim is null, this line throws.
        val lp = handanim?.layoutParams as RelativeLayout.LayoutParams
        lp.width = calculatedWidth.toInt()
        lp.height = calculatedHeight.toInt()
        // Subtracting 2.5% of the screen height overlaps the hand onto the copy's lower edge: 100
        // + 20 - 25 = 95 with the numbers above.
        lp.topMargin = viewHeight + viewTop - (DeviceConfig.Height * 0.025).toInt()
        // At a DeviceRatio of 1.5 or more, the margin grows by 10% of viewWidth: 80 + 20 = 100 for
        // a 200-wide target.
        lp.rightMargin =
            if (DeviceConfig.DeviceRatio < 1.5) viewParentRight - viewRight else (viewParentRight - viewRight + viewWidth * 0.1).toInt()
        handanim?.layoutParams = lp
        imageView.setOnClickListener {
            mCallback?.onParentLoginClicked()
        }
    }

    /**
     * Scales the hand from scale to full size about its center. REVERSE flips the direction on
     * each repeat, and the passes total currentRepeatCount + 1. With 3 repeats there are four
     * passes, the last ends at scale, and fillAfter keeps that size. At the end, DemoCallback is
     * notified if it is set.
     */
    fun setAnimation(timing: Long, currentRepeatCount: Int, scale: Float) {
        val anim = ScaleAnimation(
            scale, 1f, scale, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim.fillAfter = true
        anim.duration = timing
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = currentRepeatCount
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                if (mDemo != null)
                    mDemo!!.doHandAnim()
                animation?.cancel()
            }
        })
        handanim?.animation = anim
    }

    /**
     * Runs three chained stages: the hand shrinks to 0 in 500 ms, then grows back to full size in
     * 800 ms after being made visible. Last comes an 1800 ms set of six keyframes, five linear 360
     * ms steps that pulse to 0.8 twice and end at 0. Nothing runs when handanim is null. The
     * listener receives this view as this, because the end action is a Kotlin lambda, not an
     * object.
     */
    fun setScaleAnimation(doShowHandAnimation: Boolean) {
        handanim?.animate()?.scaleX(0.0f)?.scaleY(0.0f)?.setDuration(500)?.withEndAction {
            handanim?.animate()?.scaleX(1.0f)?.scaleY(1.0f)?.setDuration(800)?.withStartAction {
                handanim?.visibility = View.VISIBLE
            }?.withEndAction {
                var anim = AnimatorSet()
                anim.play(
                    ObjectAnimator.ofFloat(
                        handanim,
                        View.SCALE_X,
                        1.0f,
                        0.8f,
                        1.0f,
                        0.8f,
                        1F,
                        0F
                    )
                ).with(
                    ObjectAnimator.ofFloat(
                        handanim,
                        View.SCALE_Y,
                        1.0f,
                        0.8f,
                        1.0f,
                        0.8f,
                        1F,
                        0F
                    )
                )
                anim.interpolator = LinearInterpolator()
                anim.duration = 1800
                anim.addListener(HandAnimationEndListener(this, doShowHandAnimation))
                anim.start()
            }
        }
    }

    /**
     * The callback setters only store the reference. Passing null turns that notification off,
     * since every use is null-guarded.
     */
    fun setCallBack(callback: ParentLoginCallback?) {
        mCallback = callback
    }

    fun setDemoCalllBack(callback: DemoCallback?) {
        mDemo = callback
    }

    fun setFrameCalllBack(callback: FrameCallback?) {
        mCallContinously = callback
    }

    interface ParentLoginCallback {
        fun onParentLoginClicked()
    }

    interface DemoCallback {
        fun doHandAnim()
    }

    interface FrameCallback {
        fun docontinousAnimWithDelay()
    }

}
