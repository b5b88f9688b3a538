/*
 * Builds a row of tappable menu items, each an icon with an optional NEW badge above a labelled
 * button, and wobbles the tapped icon before reporting it to a callback. Callers fill the list
 * with setItems, often from getHomeIcons or getColoringIcons, set the item height with
 * setViewHeight, and then call refresh. refresh discards every child view, rebuilds one vertical
 * column per item sized from that height, and ends by attaching click listeners through enable.
 * One rotation animator serves all icons, so a tap is ignored while any wobble is still running.
 * destroy cancels that animator and drops the items, the callback and the views.
 */
package com.syvinor.nurseryrhymespro.customview

import logging.Logger
import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import app.ui.ShapeDrawables
import androidx.annotation.Keep
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.learning.customview.LoopAnimImageView
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.SpotifyDataHolder

/**
 * Implements OnClickListener itself; that onClick path is separate from the IconClickListener
 * instances that enable attaches to the built views.
 */
class CustomAnimatedView : LinearLayout, OnClickListener {
    /**
     * Public working copy of the items to show; setItems replaces its contents and refresh reads
     * it, so changes appear only after the next refresh.
     */
    val items: ArrayList<IconObj> = ArrayList()
    /**
     * Height in pixels of one item column; every size in refresh is a fraction of it, so with the
     * default 0 refresh builds zero-sized views.
     */
    private var mItemHeight = 0
    /**
     * One animator shared by every icon and by onClick; a new wobble starts only when it is null
     * or not running, and destroy cancels it.
     */
    private var mRotateAnim: ObjectAnimator? = null
    /**
     * Set by refresh when the music item is hidden; it tells the loop to centre the row at the
     * FUN_LEARNING item, and the loop clears it once that is done.
     */
    private var isBelowLollipop = false
    private var isBelowLollipop1 = true
    /**
     * Receiver of wobble start and end events; while it is null, animations still play but nothing
     * is reported.
     */
    private var mCallback: AnimationCallback? = null

    /**
     * Notified around each icon wobble, when the rotation begins and when it ends, with the item
     * position and its tag string.
     */
    interface AnimationCallback {
        fun onIconAnimateEnd(pos: Int, tag: String)
        fun onIconAnimateStart(pos: Int, tag: String)
    }

    /**
     * Click handler that enable puts on both the container and the label of one column; pos is the
     * column's child index in this view, which skips hidden items, and imageView is the container
     * that gets rotated.
     */
    private inner class IconClickListener(val pos: Int, val imageView: View?) : OnClickListener {
        override fun onClick(v: View?) {
            Logger.log("OnClick111", "" + v)


            // Ignores the tap while any icon is still wobbling, because the animator field is
            // shared by all columns.
            if (mRotateAnim == null || !mRotateAnim!!.isRunning()) {
                // Swings the container left and right twice and back to rest; with 400 ms and a
                // linear interpolator, each of the five segments lasts 80 ms.
                mRotateAnim = ObjectAnimator.ofFloat(
                    this.imageView,
                    "rotation",
                    *floatArrayOf(0.0f, -15.0f, 15.0f, -15.0f, 15.0f, 0.0f)
                )
                mRotateAnim?.setInterpolator(LinearInterpolator())
                mRotateAnim?.setDuration(400)
                mRotateAnim?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        if (mCallback != null) {
                            // The container's tag is the item tag set in refresh, so the string
                            // passed is, for example, VIDEO.
                            mCallback!!.onIconAnimateStart(pos, "" + imageView?.getTag())
                        }
                    }

                    // Fires when the rotation finishes and also on cancel; destroy clears
                    // mCallback before cancelling, so no end is reported then.
                    override fun onAnimationEnd(animation: Animator) {
                        if (mCallback != null) {
                            mCallback!!.onIconAnimateEnd(pos, "" + imageView?.getTag())
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                mRotateAnim?.start()
            }
        }
    }

    constructor(context: Context) : super(context)

    /**
     * Used when the view is inflated from XML; neither constructor builds children, only refresh
     * does.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    fun init() {
    }

    fun setCallback(callback: AnimationCallback?) {
        mCallback = callback
    }

    fun setViewHeight(height: Int) {
        mItemHeight = height
    }

    /**
     * Null or empty input leaves items empty. The IconObj objects are shared with the caller's
     * list, so when refresh clears new, the caller sees it too.
     */
    fun setItems(items: ArrayList<IconObj>?) {
        this.items.clear()
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items)
        }
    }


    /**
     * Rebuilds all children from items; fromScreen equal to FROM_SCREEN_CB adds side margins to
     * each column. For mItemHeight 200 on a phone: itemWidth 170, textViewHeight 36, top and
     * bottom padding 10 each, iconHeight 200 − 56 = 144, textSize 14.4 px, or 11.88 px for Tamil.
     */
    @SuppressLint("DefaultLocale")
    fun refresh(fromScreen: Int) {
        // Old columns go first, so an empty list or a missing context leaves the view blank rather
        // than stale.
        removeAllViews()

        if (this.items.isEmpty() || context == null) {
            return
        }

        // Tamil labels get a smaller font, wider line spacing and extra bottom padding below.
        val isTamil = ActiveUserType.getLocaleLanguage() == "ta"

        // item width relative to the item height
        val spaceRatio = 0.85f

        // text view height relative to the item height
        val spaceRatioForText = 0.18f

        val itemWidth = (spaceRatio * this.mItemHeight).toInt()

        Logger.logCat(
            CustomAnimatedView.TAG,
            "OnClick111 itemWidth:: " + itemWidth + ", mItemHeight:: " + mItemHeight + ", spaceWidth:: " + spaceRatio + ", D.Width:: " + DeviceConfig.Width
        )


        val textViewHeight = (spaceRatioForText * this.mItemHeight).toInt()
        // On tablets the padding is 2.25% of the height (4 px for 200) instead of 5%.
        val iconTopPadding =
            ((if (DisplayHelper.isTablet()) 0.045f * 0.5f else 0.05f) * this.mItemHeight).toInt()
        var iconBottomPadding =
            ((if (DisplayHelper.isTablet()) 0.045f * 0.5f else 0.05f) * this.mItemHeight).toInt()

        val iconHeight = (this.mItemHeight - (textViewHeight + iconBottomPadding + iconTopPadding))
        val textSize = (if (isTamil) 0.33f else 0.4f) * textViewHeight
        val lineSpacingMultiplier = if (isTamil) 1.1f else 1.05f

        // decided before the loop, because MUSIC may come after FUN_LEARNING in the list
        this.isBelowLollipop = this.items.any { it.tag == "MUSIC" } &&
            SpotifyDataHolder.INSTANCE.getSpotifyData() == null

        // Each shown item becomes one vertical column: a RelativeLayout holding the icon and
        // badge, above the label.
        for (item in this.items) {
            // the music item is skipped while no Spotify data is available
            if (item.tag == "MUSIC" && SpotifyDataHolder.INSTANCE.getSpotifyData() == null) {
                // This flag is a field, but it is recomputed at the start of every refresh, so the
                // centring applies in the same pass even when MUSIC comes last.
                this.isBelowLollipop = true
                continue
            }

            // once the music item was skipped, centre the remaining items
            if (this.isBelowLollipop && item.tag == "FUN_LEARNING") {
                // Centres the visible columns, counting all items minus the hidden one: with width
                // 1080, four items and itemWidth 170 the margin is (1080 − 3·170)/2 = 285. A zero
                // or negative result leaves the layout untouched.
                val margin =
                    ((DeviceConfig.Width - (this.items.size - 1) * itemWidth) / 2.0f).toInt()
                if (margin > 0) {
                    LayoutHelper.initParams(this, 0, 0, margin, 0, margin)
                }
                Logger.logCat(
                    TAG,
                    "OnClick111 isBelowLollipop1:: " + this.isBelowLollipop + ", item.tag:: " + item.tag + ", margin:: " + margin
                )
                // Cleared so that only the first FUN_LEARNING triggers centring.
                this.isBelowLollipop = false
                // Clearing new here also hides this item's NEW badge, because the badge is decided
                // later in the same iteration.
                item.new = false
            }


            val itemLayout = LinearLayout(context)
            itemLayout.setGravity(Gravity.CENTER)
            itemLayout.setOrientation(VERTICAL)


            val itemLayoutParams = LayoutParams(itemWidth, this.mItemHeight)
            if (CustomAnimatedView.FROM_SCREEN_CB == fromScreen) {
                // CB columns get equal left and right margins. For itemWidth 170 and a device
                // ratio above 1.9 these are 34 px with two or fewer items or 8 px with more;
                // otherwise they are 25 px or 1 px.
                val horMargin = if (DeviceConfig.DeviceRatio > 1.9)
                    (itemWidth * 0.2f).toInt() else (itemWidth * 0.15f).toInt()
                val customMargin = if (DeviceConfig.DeviceRatio > 1.9)
                    (itemWidth * 0.05f).toInt() else (itemWidth * 0.01f).toInt()

                // The count is of items, including any hidden music entry.
                val margin = if (items.size > 2) customMargin else horMargin

                itemLayoutParams.leftMargin = margin
                itemLayoutParams.rightMargin = margin
            }

            itemLayout.layoutParams = itemLayoutParams


            // type 0 icons get a slightly larger container on phones
            val height = if (item.type == 0 && !DisplayHelper.isTablet())
                (iconHeight * 1.1).toInt() else iconHeight


            // The container is square; for type 0 on phones it is 10% taller than iconHeight, so
            // 158 for 144.
            val imgContainerLayout = RelativeLayout(context)
            imgContainerLayout.setGravity(Gravity.CENTER)
            imgContainerLayout.layoutParams = LinearLayout.LayoutParams(height, height)


            // NEW badge
            val newIcon = ImageView(context)
            // The badge is 42% of iconHeight tall and 1.16 times that wide, 60 by 69 for
            // iconHeight 144. The view is added for every item but gets an image only when
            // item.new is true.
            val w = (iconHeight * 0.42).toInt()
            if (item.new) newIcon.setImageResource(R.drawable.new_icon)
            val superImposeParams = RelativeLayout.LayoutParams((w * 1.16).toInt(), w)
            // Pinned to the container's right edge, with top padding matching the icon's.
            superImposeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            newIcon.layoutParams = superImposeParams
            LayoutHelper.padding(newIcon, 0, iconTopPadding, 0, 0)


            //icon
            val icon: ImageView
            // Type 0 items get a LoopAnimImageView set up from item.folder and sized 1.2 times
            // iconHeight (172 for 144), so it is larger than its container; other types show the
            // static resId at iconHeight.
            if (item.type == 0) {
                val iconWH = (1.2 * iconHeight).toInt()
                icon = LoopAnimImageView(context)
                icon.setAdjustViewBounds(true)
                val iconParams = LinearLayout.LayoutParams(iconWH, iconWH)
                iconParams.bottomMargin = iconBottomPadding
                icon.layoutParams = iconParams
                LayoutHelper.padding(icon, 0, iconTopPadding, 0, 0)
                (icon as LoopAnimImageView).init(1, icon.getContext(), item.folder)
            } else {
                icon = ImageView(context)
                icon.setAdjustViewBounds(true)
                icon.setImageResource(item.resId)
                val iconParams = LinearLayout.LayoutParams(iconHeight, iconHeight)
                iconParams.bottomMargin = iconBottomPadding
                icon.layoutParams = iconParams
                LayoutHelper.padding(icon, 0, iconTopPadding, 0, 0)
            }
            // This tag on the container is what IconClickListener reports to the callback.
            imgContainerLayout.tag = item.tag

            //background of text
            val tvText: CustomTextView = CustomTextView(context)
            // Keeps the label's pressed look tied to its own touches rather than its parent's
            // state.
            tvText.isDuplicateParentStateEnabled = false


            // The background switches between the item's normal and pressed button drawables.
            tvText.background = ShapeDrawables.factory.createStateListFromDrawables(
                tvText.context,
                item.btnResId,
                item.btnPressedResId,
                null,
                null
            )

            //text
            tvText.text = if (item.str != null) item.str else ""
            tvText.setLineSpacing(0f, lineSpacingMultiplier)
            tvText.setTextColor(Color.WHITE)
            tvText.gravity = Gravity.CENTER
            tvText.setShadow(Color.DKGRAY)
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

            tvText.tag = item.tag


            // width follows the proportions of the button drawable
            val bgWidth: Int = LayoutHelper.widthProportional(tvText.context, item.btnResId, textViewHeight)
            val textViewParams = LinearLayout.LayoutParams(bgWidth, textViewHeight)
            tvText.layoutParams = textViewParams



            // adjust the label's margins next to the larger icon
            if (item.type == 0 && !DisplayHelper.isTablet()) {
                // On phones, type 0 labels get minus 7% of bgWidth as the last margin argument to
                // offset the larger container above them.
                LayoutHelper.initParams(tvText, 0, 0, 0, -(bgWidth * 0.07f).toInt())
            }


            //Set text padding
            val textPadding = (bgWidth * 0.05f).toInt()
            // Horizontal padding is 5% of the label width; Tamil labels also get bottom padding of
            // 15% of textViewHeight, 5 px for 36.
            LayoutHelper.padding(
                tvText,
                textPadding,
                0,
                textPadding,
                (if (isTamil) textViewHeight * 0.15f else 0f).toInt()
            )


            // The badge is added after the icon so it is drawn on top of it.
            imgContainerLayout.addView(icon)
            imgContainerLayout.addView(newIcon)

            // Child 0 is the container and child 1 the label; enable relies on this order.
            itemLayout.addView(imgContainerLayout)
            itemLayout.addView(tvText)


            //Add to main container
            addView(itemLayout)
        }

        // Listeners are attached again because every column was just recreated.
        enable(true)
    }

    /**
     * Attaches or removes click handling on every column; both the container and the label of
     * column i get a listener that rotates the container and reports i.
     */
    fun enable(enable: Boolean) {
        if (this.getChildCount() == 0) {
            return
        }
        for (i in 0 until this.getChildCount()) {
            // Each child is cast to LinearLayout, matching the columns that refresh adds.
            val imageView = (getChildAt(i) as LinearLayout?)?.getChildAt(0)
            (getChildAt(i) as LinearLayout?)?.getChildAt(0)
                ?.setOnClickListener(if (enable) IconClickListener(i, imageView) else null)
            (getChildAt(i) as LinearLayout?)?.getChildAt(1)
                ?.setOnClickListener(if (enable) IconClickListener(i, imageView) else null)
        }
    }

    /**
     * Acts only on a LinearLayout whose tag is an Int and wobbles its first child; the start event
     * carries the view's id and the end event the tag as Int, each with the tag's string form.
     */
    override fun onClick(v: View?) {
        Logger.log("OnClick111", "" + v)

        if (v is LinearLayout) {
            val imageView = v.getChildAt(0)
            if (imageView != null && v.getTag() is Int) {

                if (mRotateAnim == null || !mRotateAnim!!.isRunning()) {
                    mRotateAnim = ObjectAnimator.ofFloat(
                        imageView,
                        "rotation",
                        *floatArrayOf(0.0f, -15.0f, 15.0f, -15.0f, 15.0f, 0.0f)
                    )
                    mRotateAnim?.setInterpolator(LinearInterpolator())
                    mRotateAnim?.setDuration(400)
                    mRotateAnim?.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            if (mCallback != null) {
                                mCallback!!.onIconAnimateStart(v.getId(), v.getTag().toString())
                            }
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            if (mCallback != null) {
                                mCallback!!.onIconAnimateEnd(v.getTag() as Int, v.getTag().toString())
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                    mRotateAnim?.start()
                }
            }
        }
    }

    /**
     * Clears the callback before cancelling the animator, because cancel also calls onAnimationEnd
     * and the end event would otherwise reach the callback.
     */
    fun destroy() {
        items.clear()
        mCallback = null
        if (mRotateAnim != null) {
            mRotateAnim!!.cancel()
            mRotateAnim = null
        }
        this.removeAllViews()
    }

    @Keep
    data class IconObj(
        val id: Int,
        val resId: Int,
        val btnResId: Int,
        val btnPressedResId: Int,
        val str: String?,
        var new: Boolean = false,
        val tag: String,
        val folder: String,
        val type: Int
    )

    companion object {
        const val TAG = "CustomAnimatedView"

        /**
         * Values for refresh's fromScreen; only FROM_SCREEN_CB changes the layout.
         */
        val FROM_SCREEN_HOME = 0
        val FROM_SCREEN_CB = 1
        /**
         * Four type 0 home items; the ids are not in list order, and MUSIC comes last, so refresh
         * decides on centring before its loop. A null context gives an empty list.
         */
        fun getHomeIcons(context: Context?): ArrayList<IconObj> {
            if (context == null) {
                return ArrayList()
            }
            val iconObjList = ArrayList<IconObj>()
            iconObjList.add(
                IconObj(
                    id = 0,
                    resId = R.drawable.videos_icon,
                    btnResId = R.drawable.videos_btn,
                    btnPressedResId = R.drawable.videos_pressed,
                    str = context.getString(R.string.home_video),
                    tag = "VIDEO",
                    folder = "videos",
                    type = 0
                )
            )

            iconObjList.add(
                IconObj(
                    id = 2,
                    resId = R.drawable.fun_learning_icon,
                    btnResId = R.drawable.fun_learning_btn,
                    btnPressedResId = R.drawable.fun_learning_pressed,
                    str = context.getString(R.string.home_learning),
                    new = false,
                    tag = "FUN_LEARNING",
                    folder = "learning",
                    type = 0
                )
            )

            iconObjList.add(
                IconObj(
                    id = 3,
                    resId = R.drawable.fun_coloring_icon,
                    btnResId = R.drawable.free_draw_btn,
                    btnPressedResId = R.drawable.free_draw_pressed,
                    str = context.getString(R.string.home_coloring),
                    tag = "FUN_COLORING",
                    folder = "painting",
                    type = 0
                )
            )

            iconObjList.add(
                IconObj(
                    id = 1,
                    resId = R.drawable.music_video,
                    btnResId = R.drawable.music_btn,
                    btnPressedResId = R.drawable.music_pressed,
                    str = context.getString(R.string.home_music),
                    new = false,
                    tag = "MUSIC",
                    folder = "music",
                    type = 0
                )
            )
            return iconObjList
        }

        /**
         * Two type 1 items with static images, so refresh never reads their empty folder.
         */
        fun getColoringIcons(context: Context?): ArrayList<IconObj> {
            if (context == null) {
                return ArrayList()
            }
            val iconObjList = ArrayList<IconObj>()
            iconObjList.add(
                IconObj(
                    id = 0,
                    resId = R.drawable.coloring_book_icon,
                    btnResId = R.drawable.coloring_book_btn,
                    btnPressedResId = R.drawable.coloring_book_pressed,
                    str = context.getString(R.string.coloring_book),
                    tag = "DESIGN_PACK",
                    folder = "",
                    type = 1
                )
            )

            iconObjList.add(
                IconObj(
                    id = 1,
                    resId = R.drawable.free_draw_icon,
                    btnResId = R.drawable.free_draw_btn,
                    btnPressedResId = R.drawable.free_draw_pressed,
                    str = context.getString(R.string.free_draw),
                    tag = "FREE_DRAW",
                    folder = "",
                    type = 1
                )
            )
            return iconObjList
        }
    }
}
