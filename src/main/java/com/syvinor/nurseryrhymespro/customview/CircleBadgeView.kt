/*
 * Shows a colored circle with either a picture or a circular text label on top; the image
 * constructor argument fixes which, and only that child is ever created. The init block copies the
 * constructor values into fields and calls initialize, which adds the children and paints the
 * circle from mColor and the stored size. resetLayout and setDottedLines repaint the circle the
 * same way. The picture setters do nothing in text mode, and setTextParams does nothing in image
 * mode.
 */
package com.syvinor.nurseryrhymespro.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.syvinor.nurseryrhymespro.learning.customview.CircleTextView

import logging.Logger

import kotlin.math.max

class CircleBadgeView(
        context: Context, imageWidth: Int, imageHeight: Int, color: Int, image: Boolean
) : RelativeLayout(context) {
    interface CircleBadgeListener
    private var mCircle: ImageView? = null
    private var mImages: ImageView? = null
    private var mTexts: CircleTextView? = null
    private var mColor = 0
    private var mImageWidth = 0
    private var mImageHeight = 0
    private var mListener: CircleBadgeListener? = null



    private var mDottedLines: DashPathEffect? = null
    private var mLabel = ""
    private var isImage = true




    /**
     * Fills a square bitmap with mColor, strokes a white circle on it, and wraps it as a circular
     * RoundedBitmapDrawable. The side is the larger dimension plus a 45th of it: for 90 by 60,
     * borderWidth is 2.0, paddedSize is 92 and cornerRadius is 45, using integer halving. The
     * stroke is 5.0 wide and centered on the bitmap's edge, so only its inner half lands inside.
     */
    private fun createRoundedBitmapDrawableWithBorder(
            newImgWidth: Int,
            newImgHeight: Int
    ): RoundedBitmapDrawable {
        Logger.log("Width" , mImageWidth.toString())
        Logger.log("Width" , mImageHeight.toString())
        Logger.log("Width" , newImgWidth.toString())
        Logger.log("Width" , newImgHeight.toString())
        val paddingImgWidth = newImgWidth
        val paddingImgHeight = newImgHeight
        val borderWidth = (max(paddingImgWidth, paddingImgHeight) / 45F)
        val cornerRadius = max(paddingImgWidth, paddingImgHeight) / 2

        var paddedSize = (max(paddingImgWidth, paddingImgHeight) + borderWidth).toInt()
        // Zero or negative sizes, such as 0 by 0, give a padded size of 0, which
        // Bitmap.createBitmap rejects, so a 50-pixel square is used instead.
        if (paddedSize <= 0) {
            paddedSize = 50
        }

        val output: Bitmap = Bitmap.createBitmap(
                paddedSize,
                paddedSize,
                Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(output)
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.color = mColor
        canvas.drawPaint(paint)
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.strokeWidth = borderWidth * 2.5f
        paint.color = Color.WHITE
        canvas.drawCircle(canvas.width / 2F, canvas.width / 2F, paddedSize / 2F, paint)

        val roundDrawable = RoundedBitmapDrawableFactory.create(
            resources,
            output

        )


        roundDrawable.cornerRadius = cornerRadius.toFloat()
        roundDrawable.isCircular = true

        return roundDrawable
    }

    private fun initialize() {

        if (isImage) {
            mImages = ImageView(context).apply {
                adjustViewBounds = true
            }
        } else {
            mTexts = CircleTextView(context)
        }
        mCircle = ImageView(context)
        mDottedLines = DashPathEffect(floatArrayOf(8F, 8F), 1F)
        val roundDrawable = createRoundedBitmapDrawableWithBorder(mImageWidth, mImageHeight)
        mCircle!!.setImageDrawable(roundDrawable)
        // The circle is added first, so it draws beneath the picture or text child added next.
        addView(mCircle)
        // Exactly one of mImages and mTexts was created above to match isImage, so the view added
        // here is not null.
        addView(if (isImage) mImages else mTexts)
    }

    fun getLabel(): String {
        return mLabel
    }

    fun resetLayout(color: Int) {
        mColor = color
        val dottedDrawable = createRoundedBitmapDrawableWithBorder(mImageWidth, mImageHeight)
        mCircle?.setImageDrawable(dottedDrawable)
    }

    fun setBlackColor() {
        // SRC_ATOP paints the fixed color only where the picture already has pixels, which keeps
        // its shape. setColorVisible removes this tint.
        if (isImage) mImages?.setColorFilter(
                Color.parseColor("#ff5bcf"),
                PorterDuff.Mode.SRC_ATOP
        )
    }

    fun setCircleColor(color: Int) {
        // ImageView.setColorFilter(Int) tints with SRC_ATOP, so the circle keeps its round shape
        // and takes the given color. setSolidColor does the same.
        mCircle?.setColorFilter(color)
    }

    fun setColorVisible() {
        if (isImage) mImages?.clearColorFilter()
    }

    fun setDottedLines(values: FloatArray?) {
        mDottedLines = DashPathEffect(floatArrayOf(8F, 8F), 1F)
        val dottedDrawable = createRoundedBitmapDrawableWithBorder(mImageWidth, mImageHeight)
        mCircle?.setImageDrawable(dottedDrawable)
    }

    fun setImage(id: Int) {
        if (isImage) mImages?.setImageResource(id)
    }

    fun setImageDraw(Draw: Drawable?) {
        if (isImage) mImages?.setImageDrawable(Draw)
    }

    fun setLabel(label: String) {
        mLabel = label
    }

    fun setListener(listener: CircleBadgeListener) {}
    fun setSolidColor(color: Int) {
        mCircle?.setColorFilter(color)
    }

    fun setTag(iconId: Int) {}
    fun setTextParams(
            concat: String?,
            str: String? = "#00000000",
            borderColor: Int = Color.BLACK,
            width: Int = 200,
            oval: Boolean = false,
            isTouchable: Boolean = false
    ) {
        mTexts?.text = concat
        mTexts?.gravity = Gravity.CENTER
        mTexts?.setTextColor(Color.WHITE)
        // str is forced non-null, so an explicit null argument throws. The default applies only
        // when the argument is omitted.
        mTexts?.setSolidColor(str!!)
        mTexts?.setOvalTextView(oval)
        // The border color is passed as an eight-digit ARGB hex string, so Color.BLACK becomes
        // "#FF000000".
        mTexts?.setStrokeColor(String.format("#%08X", borderColor))
        mTexts?.setDimension(width, width)
        mTexts?.isTouchEnable(isTouchable)
        mTexts?.invalidate()
    }

    /**
     * This block must stay below the property declarations. Kotlin runs initializers in source
     * order, so if it came earlier, the zero and default values above would overwrite its
     * assignments.
     */
    init {
        mColor = color
        mImageWidth = imageWidth
        mImageHeight = imageHeight
        isImage = image
        initialize()
    }
}
