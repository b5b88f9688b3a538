/*
 * Sizes and places one ImageView per tracing character inside a parent ViewGroup, and converts
 * each character's stroke coordinates from bitmap space into screen space for that layout. A
 * caller gets an object from getInstance, then calls setWordImageWidth or setDemoWordImageWidth
 * once. That call decodes every character bitmap, loads its point JSON into mPointPath, records
 * widths and doubled bitmap sizes, and adds the views. It then walks the characters in order
 * through setMargins and setPointArraySet. The results stay in shared lists read by character
 * index: mArraySet holds one screen-space point list per stroke in character order, and
 * mPointScale holds one scale per character.
 */
package com.syvinor.nurseryrhymespro.learning.util

import common.BitmapLoader
import logging.Logger

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.syvinor.nurseryrhymespro.learning.manager.LanguageDataLoader
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig
import com.syvinor.nurseryrhymespro.learning.model.LActTracingCharObj
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj
import com.syvinor.nurseryrhymespro.learning.model.PathTraceObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil as ActivityTypeUtil
import com.syvinor.nurseryrhymespro.nativejnibridge.JniBitmapHolder
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

import com.google.gson.Gson

class TracingUtilClass {

    private var mPackObjList : ArrayList<LActTracingCharObj> = ArrayList()
    private var mWidthArray : ArrayList<Int> = ArrayList()
    private var mPointPath : ArrayList<String> = ArrayList()
    private var mBitmapPointArray : ArrayList<Point> = ArrayList()
    val mArraySet : ArrayList<ArrayList<PointF>> = java.util.ArrayList()
    private var mLeft : Int = 0
     var mTempLeft : Int = 0
    private var mCheckCount : Int = 0
    private var mTop : Int = 0
    private var leftM : Int = 0
    private var parentHeight : Int = 0
    private var mBitmapImage: Bitmap? = null
    var imageWidth : Int = 0
    private var minY: Float = 0f
    var imageHeight : Int = 0
    var mPointScale : ArrayList<Float> = ArrayList()
    var mWordImage: ImageView? = null

    /**
     * Converts 153 rows of the most recently decoded bitmap into display height at the current
     * imageHeight scale; throws if no bitmap has been loaded yet.
     */
    val getHolderHeight : () -> Int =  {(imageHeight.toFloat() / (mBitmapImage!!.height) * 153).toInt() }

    /**
     * Parses character i's stored JSON again on every call and returns its stroke count; i must
     * index a path loaded by a setup call.
     */
    val getSize :  (Int) -> Int =  { i: Int -> Gson().fromJson<PathTraceObj>(mPointPath[i], PathTraceObj::class.java).coordinate.size }

    /**
     * Reads the continuity flag of character i's path, and falls back to false only while no path
     * has been loaded.
     */
    val isFreeFlow :  (Int) -> Boolean =  { i: Int ->
                if(mPointPath.isNotEmpty()) Gson().fromJson<PathTraceObj>(mPointPath[i],PathTraceObj::class.java).isContinuous
                 else false
        }


     /**
      * Keeps the full width and cuts a horizontal band whose top and bottom rows come from
      * LearnActivityConfig for the given type. minY is a field so setPointArraySet can later shift
      * points up by the removed top band. Returns null when the band's bottom is above its top.
      */
     val getCroppedBitmap : (String, Bitmap) -> Bitmap? =  { tracingType: String, sourceBitmap: Bitmap ->
        minY = sourceBitmap.height.toFloat()
        val minX = 0
        val maxX = sourceBitmap.width.toFloat()

        LearnActivityConfig.getCropValue(tracingType,sourceBitmap.height).let {
            minY = it.first.toFloat()
            val maxY = it.second.toFloat()
                val width = maxX - minX
                val height = (maxY - minY)

                // Create a new bitmap that saves the specific regions
                  if(!(width < 0 || maxY < minY)){
                      Bitmap.createBitmap(sourceBitmap, minX, minY.toInt(), width.toInt(), height.toInt())
                  } else null
        }
    }

    /**
     * Always reads the first loaded path, however many characters were set up.
     */
    fun getAnchorPoints(): ArrayList<PointF> {
        return Gson().fromJson<PathTraceObj>(this.mPointPath[0], PathTraceObj::class.java).anchorPoint
    }

    /**
     * Must run for indexes 0, 1, 2 and so on, in order. setMargins advances leftM and appends to
     * mPointScale, and setPointArraySet then reads mPointScale[i], mLeft and mTop as just set.
     */
    private fun setCalculationsForWord(view: ImageView, i: Int) {
        setMargins(i)
        setPointArraySet(i)

        val relativeLayout = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        relativeLayout.width = mWidthArray[i]
        relativeLayout.height = imageHeight
        relativeLayout.topMargin = mTop
        relativeLayout.leftMargin = mLeft

        view.layoutParams = relativeLayout
    }
    /**
     * mLeft is the running sum of earlier widths plus the centering offset; widths 300 and 250
     * with mTempLeft 50 give lefts 50 and 350. The scale maps doubled-bitmap x units to display
     * pixels: a 200 px wide bitmap stored as 400 and shown 300 wide gives 0.75.
     */
    private fun setMargins(i: Int) {
        mLeft = leftM + mTempLeft
        val size = mPackObjList.size
        // Centers vertically, e.g. parent 1000 and image 850 give 75.
        mTop = ((parentHeight - imageHeight) / 2.0f).toInt()
        leftM += mWidthArray[i]
        mPointScale.add((1.0f / mBitmapPointArray[i].x) * mWidthArray[i])
    }

    /**
     * Each stroke's points are scaled, moved by this character's left and top margins, shifted
     * right by imageOffsetX and up by the cropped-off band, then appended to mArraySet as a new
     * entry.
     */
    private fun setPointArraySet(i: Int) {
        val temp: ArrayList<ArrayList<PointF>> = ArrayList()
        temp.addAll(Gson().fromJson<PathTraceObj>(mPointPath[i], PathTraceObj::class.java).coordinate)
        // Integer division of display width by the doubled bitmap height truncates, e.g. 425 / 400
        // = 1.
        val imageOffsetX = mWidthArray[i] / mBitmapPointArray[i].y
        // Scales minY from bitmap rows to display pixels using the last decoded bitmap: minY 50,
        // imageHeight 600 and cropped height 300 give 100. When no crop ran, minY keeps its prior
        // value, which is 0 on a new object.
        val imageOffsetY =
            ((imageHeight.toFloat() / (mBitmapImage!!.height)) * minY).toInt()
        val size = temp.size
        for (i2 in 0 until size) {
            val arrayList: ArrayList<PointF> = ArrayList()
            // Counts strokes across all characters.
            mCheckCount++
            val size2 = temp[i2].size
            for (i3 in 0 until size2) {
                arrayList.add(
                    PointF(
                        ((temp[i2][i3].x * mPointScale[i]) + mLeft + imageOffsetX),
                        (((temp[i2][i3].y * mPointScale[i]) + mTop) - imageOffsetY)
                    )
                )
            }
            mArraySet.add(arrayList)
        }
    }

    /**
     * Only drops the companion's reference; this object's lists are left as they are.
     */
    fun clearInstance() {
        mInstance ?: return
        mInstance = null
    }

    companion object {
        private var mInstance: TracingUtilClass? = null

        /**
         * Always builds a new object and replaces the stored one, so each call starts with empty
         * lists and zeroed offsets.
         */
        fun getInstance(): TracingUtilClass {
            mInstance = TracingUtilClass()
            return mInstance!!
        }
    }

    /**
     * Follows the same steps as setWordImageWidth, but also stores each created view in
     * mWordImage, which ends up holding the last character's view.
     */
    fun setDemoWordImageWidth(
        mActObj: LActTracingObj,
        viewGroup: ViewGroup,
        context: Context,
        parentHeight: Int,
        imageWidth: Int,
        isModeC: Boolean = false
    ) {
        // Lists are appended to, not cleared, while leftM, mLeft and mTop are reset, so the
        // per-index data lines up only on a new object used once.
        mPackObjList.addAll(mActObj.charObjs!!)
        var i2 = 0
        var j = 0
        this.parentHeight = parentHeight
        leftM = 0
        mLeft = 0
        mTop = 0
        // With several characters, height shrinks by 5% of the parent per character: 3 characters
        // in a 1000 px parent give 850. A single character uses a fixed fraction chosen by mode,
        // activity type and DeviceConfig.DeviceRatio.
        imageHeight = if (mPackObjList.size > 1) {
            (parentHeight.toFloat() * (1 - ((mPackObjList.size) * .05f))).toInt()
        } else if (isModeC) {
            (parentHeight.toFloat() * (.9f)).toInt()
        } else if (ActivityTypeUtil.isShapeActivity(mActObj.type, mActObj.tracingType)) {
            if (DeviceConfig.DeviceRatio < 1.5f) {
                (parentHeight.toFloat() * (.65f)).toInt()
            } else {
                (parentHeight.toFloat() * (.70f)).toInt()
            }
        } else {
            if (DeviceConfig.DeviceRatio < 1.5f) {
                (parentHeight.toFloat() * (.8f)).toInt()
            } else {
                (parentHeight.toFloat() * (.85f)).toInt()
            }
        }
        // Floor at 35%: 14 characters would give 300 of 1000 and are raised to 350, and 20 or more
        // would otherwise go negative.
        if (imageHeight < parentHeight * 0.35f){
            imageHeight = ( parentHeight * 0.35f).toInt()

        }
        var totalWidth = 0
        for (obj in mPackObjList) {
            val jniBitmapHolder = JniBitmapHolder()
            jniBitmapHolder.storeBitmap(BitmapLoader.instance.decodeBitmap(obj.tracingDrawablePath))
            // Cropping applies only to a lone character in a word or lowercase-alphabet activity.
            mBitmapImage = if (mPackObjList.size == 1 && (ActivityTypeUtil.isTracingWordActivity(mActObj) || ActivityTypeUtil.isLowercaseAlphabetActivity(
                    mActObj.type,
                    mActObj.tracingType
                ))
            ) getCroppedBitmap(obj.alignmentType, jniBitmapHolder.getBitmap()) else  jniBitmapHolder.getBitmap()
            // Doubling both sides keeps the aspect ratio; mPointScale divides by the doubled width
            // and imageOffsetX by the doubled height.
            i2 = mBitmapImage!!.width * 2
            j = mBitmapImage!!.height * 2
            Logger.log("mBitmapImage ", "$j, $j")
            mBitmapPointArray.add(Point(i2, j))
            jniBitmapHolder.freeBitmap()
            mPointPath.add(LanguageDataLoader.loadJSONFromPath(context, obj.tracingPointsPath)!!)

            // Width follows the bitmap's aspect ratio at imageHeight: a 100x200 bitmap gives 850 /
            // 400 * 200 = 425. Above the imageWidth parameter, width is clamped and imageHeight
            // recomputed, so a width of 400 gives a height of 800. The lowered height then carries
            // into later characters.
            this.imageWidth = ((imageHeight.toFloat() / j.toFloat()) * i2.toFloat()).toInt()
            if (this.imageWidth > imageWidth) {
                this.imageWidth = imageWidth
                imageHeight = ((imageWidth.toFloat() / i2.toFloat()) * j.toFloat()).toInt()
            }
            totalWidth += this.imageWidth
            mWidthArray.add(this.imageWidth)
            mWordImage = ImageView(context)
            mWordImage?.setImageBitmap(mBitmapImage!!)
            viewGroup.addView(mWordImage!!)
        }

        // Centers the row horizontally. This goes negative when the summed widths exceed
        // imageWidth, since the clamp is checked per character.
        mTempLeft = ((imageWidth - totalWidth) / 2)
        var i = 0
        for (obj in mPackObjList) {
            // Children are fetched by position from 0, so the group must contain only the views
            // added above, in order.
            setCalculationsForWord(viewGroup.getChildAt(i) as ImageView, i)
            i++
        }
    }

    /**
     * Keeps no reference to the created views; each is reachable only as a child of viewGroup,
     * where positioning later finds it by index.
     */
    fun setWordImageWidth(
        mActObj: LActTracingObj,
        viewGroup: ViewGroup,
        context: Context,
        parentHeight: Int,
        imageWidth: Int,
        isModeC: Boolean = false
    ){
        mPackObjList.addAll(mActObj.charObjs!!)
        var i2 = 0
        var j = 0
        this.parentHeight = parentHeight
        leftM = 0
        mLeft = 0
        mTop = 0
        // Same height rules as the demo setup; the result is only a starting height, which the
        // width clamp below may lower.
        imageHeight = if (mPackObjList.size > 1) {
            (parentHeight.toFloat() * (1 - ((mPackObjList.size) * .05f))).toInt()
        } else if (isModeC) {
            (parentHeight.toFloat() * (.9f)).toInt()
        } else if (ActivityTypeUtil.isShapeActivity(mActObj.type, mActObj.tracingType)) {
            if (DeviceConfig.DeviceRatio < 1.5f) {
                (parentHeight.toFloat() * (.65f)).toInt()
            } else {
                (parentHeight.toFloat() * (.70f)).toInt()
            }
        } else {
            if (DeviceConfig.DeviceRatio < 1.5f) {
                (parentHeight.toFloat() * (.8f)).toInt()
            } else {
                (parentHeight.toFloat() * (.85f)).toInt()
            }
        }
        if (imageHeight < parentHeight * 0.35f){
            imageHeight = ( parentHeight * 0.35f).toInt()

        }
        var totalWidth = 0
        for (obj in mPackObjList) {
            val jniBitmapHolder = JniBitmapHolder()
            jniBitmapHolder.storeBitmap(BitmapLoader.instance.decodeBitmap(obj.tracingDrawablePath))
            mBitmapImage = if (mPackObjList.size == 1 && (ActivityTypeUtil.isTracingWordActivity(mActObj) || ActivityTypeUtil.isLowercaseAlphabetActivity(
                    mActObj.type,
                    mActObj.tracingType
                ))
            ) getCroppedBitmap(obj.alignmentType, jniBitmapHolder.getBitmap()) else  jniBitmapHolder.getBitmap()
            i2 = mBitmapImage!!.width * 2
            j = mBitmapImage!!.height * 2
            Logger.log("mBitmapImage ", "$j, $j")
            mBitmapPointArray.add(Point(i2, j))
            jniBitmapHolder.freeBitmap()
            mPointPath.add(LanguageDataLoader.loadJSONFromPath(context, obj.tracingPointsPath)!!)

            // Clamps per character as in the demo setup; totalWidth sums the final widths for
            // centering.
            this.imageWidth = ((imageHeight.toFloat() / j.toFloat()) * i2.toFloat()).toInt()
            if (this.imageWidth > imageWidth) {
                this.imageWidth = imageWidth
                imageHeight = ((imageWidth.toFloat() / i2.toFloat()) * j.toFloat()).toInt()
            }
            totalWidth += this.imageWidth
            mWidthArray.add(this.imageWidth)
            val imageView = ImageView(context)
            imageView.setImageBitmap(mBitmapImage!!)
            viewGroup.addView(imageView)
        }

        mTempLeft = ((imageWidth - totalWidth) / 2)
        var i = 0
        for (obj in mPackObjList) {
            setCalculationsForWord(viewGroup.getChildAt(i) as ImageView, i)
            i++
        }
    }

}
