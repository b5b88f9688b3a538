/*
 * Paints background images for tiles in place. Each painter fills the caller's bitmap with a
 * color, may overlay a repeating drawable tile and a 2-pixel white border, may copy the result
 * into a rounded-corner bitmap, and wraps it in a BitmapDrawable. The bitmap must be mutable,
 * because Canvas draws into it directly. Public entry points set the shared semiAlpha flag first
 * and then call a private painter that reads it. The flag is object-wide state, so the
 * set-then-draw order within each call matters.
 */
package com.syvinor.nurseryrhymespro.learning.util

import logging.Logger
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader.TileMode
import android.graphics.drawable.BitmapDrawable
import com.syvinor.nurseryrhymespro.R

object TileBitmapHelper {

    // Set by each public entry point right before the shared drawing code reads it.
    private var semiAlpha : Boolean = false
    private val stops = listOf(0.0f, 0.5f, 1.0f).toFloatArray()

    /**
     * This overload takes the tile opacity from the caller and applies it only below 255. It draws
     * no border, does no rounding, and does not read semiAlpha.
     */
    private fun processingBitmap2(alpha: Int,
                          context: Context?,
                          resourceId: Int,
                          obj: Bitmap,
                          color: Int,
                          login: Boolean = true,
                          isTile: Boolean = false
    ): BitmapDrawable? {
        Logger.log("processingBitmap", "obj frame.width height -> ${obj.width}, ${obj.height}")
        context ?: return null
        val wa = obj.width
        val height = obj.height
        val canvas = Canvas(obj)
        // Paints the color over every pixel with normal blending. An opaque color hides whatever
        // the bitmap held before.
        canvas.drawColor(color)

        // A resource id of 0 means no tile overlay, so only the color fill is returned.
        if (resourceId != 0) {
            val bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId)
            val paint = Paint()
            val shader = BitmapShader(bitmap, TileMode.REPEAT, TileMode.REPEAT)
            if (alpha < 255)
                paint.setAlpha(alpha)
            paint.setAntiAlias(true)
            paint.setShader(shader)
            canvas.drawRect(RectF(0f, 0f, wa.toFloat(), height.toFloat()), paint)
        }
        return BitmapDrawable(context.getResources(), obj)
    }

    /**
     * Draws the layerop_2x tile at reduced opacity (semiAlpha), with a border. The trailing `true`
     * lands in the login parameter.
     */
    @JvmStatic
    fun tiles(color: Int, context: Context, BitmapAndFree: Bitmap): BitmapDrawable? {
        semiAlpha = true
        return processingBitmap(context, R.drawable.layerop_2x, BitmapAndFree, color, true)
    }

    /**
     * Passes resource 0, so only the color fill happens. isTile is forwarded into the login
     * position.
     */
    fun blendBg(context: Context, color: Int, isTile: Boolean = true, newBitmap: Bitmap): BitmapDrawable? {
        semiAlpha = false
        return processingBitmap(context, 0, newBitmap, color, isTile)
    }

    /**
     * Draws the tile at full opacity, or at 85 of 255 when semiAlpha is set. A white border is
     * then stroked 2 pixels in from each edge. Example: 100×50 gives the rectangle (2,2)–(98,48).
     * The same bitmap is returned, wrapped.
     */
    private fun processingBitmap(
        context: Context?,
        resourceId: Int,
        obj: Bitmap,
        color: Int,
        login: Boolean = true,
        isTile: Boolean = false
    ): BitmapDrawable? {
        Logger.log("processingBitmap", "obj frame.width height -> ${obj.width}, ${obj.height}")
        context ?: return null
        val wa = obj.width
        val height = obj.height
        val canvas = Canvas(obj)
        canvas.drawColor(color)

        if (resourceId != 0) {
            val bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId)
            val paint = Paint()
            val shader = BitmapShader(bitmap, TileMode.REPEAT, TileMode.REPEAT)
            if (semiAlpha)
                paint.setAlpha(85)
            paint.setAntiAlias(true)
            paint.setShader(shader)

            canvas.drawRect(RectF(0f, 0f, wa.toFloat(), height.toFloat()), paint)

            // The border reuses the tile paint with its shader cleared.
            paint.setShader(null)
            paint.setStyle(Paint.Style.STROKE)
            paint.setColor(Color.WHITE)
            paint.setStrokeWidth(2f)
            paint.setStrokeCap(Paint.Cap.ROUND)
            canvas.drawRect(RectF(2f, 2f ,wa.toFloat() - 2f, height.toFloat() - 2f), paint)

        }
        return BitmapDrawable(context.getResources(), obj)
    }
    /**
     * Same as the other blendBg, but with a nullable context; a null context returns null before
     * any drawing.
     */
    fun blendBg(context: Context?, newBitmap: Bitmap, color: Int,  isTile: Boolean = true): BitmapDrawable? {
        semiAlpha = false
        return processingBitmap(context, 0, newBitmap, color, isTile)
    }
    /**
     * Same drawing as processingBitmap. The wrapped bitmap is a new copy with 10-pixel rounded
     * corners, and the painted input is left unrounded.
     */
    private fun processingBitmap1(
        context: Context?,
        resourceId: Int,
        obj: Bitmap,
        color: Int,
        login: Boolean = true,
        isTile: Boolean = false
    ): BitmapDrawable? {
        Logger.log("processingBitmap", "obj frame.width height -> ${obj.width}, ${obj.height}")
        context ?: return null
        val wa = obj.width
        val height = obj.height
        val canvas = Canvas(obj)
        canvas.drawColor(color)

        if (resourceId != 0) {
            val bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId)
            val paint = Paint()
            val shader = BitmapShader(bitmap, TileMode.REPEAT, TileMode.REPEAT)
            if (semiAlpha)
                paint.setAlpha(85)
            paint.setAntiAlias(true)
            paint.setShader(shader)

            canvas.drawRect(RectF(0f, 0f, wa.toFloat(), height.toFloat()), paint)

            // The border reuses the tile paint with its shader cleared.
            paint.setShader(null)
            paint.setStyle(Paint.Style.STROKE)
            paint.setColor(Color.WHITE)
            paint.setStrokeWidth(2f)
            paint.setStrokeCap(Paint.Cap.ROUND)
            canvas.drawRect(RectF(2f, 2f ,wa.toFloat() - 2f, height.toFloat() - 2f), paint)

        }
        return BitmapDrawable(context.getResources(), getRoundedCornerBitmap(obj, 10))
    }

    /**
     * Same as processingBitmap1, except the semi-transparent opacity is 45 rather than 85.
     */
    private fun processingBitmap2(
        context: Context?,
        resourceId: Int,
        obj: Bitmap,
        color: Int,
        login: Boolean = true,
        isTile: Boolean = false
    ): BitmapDrawable? {

        Logger.log("processingBitmap", "obj frame.width height -> ${obj.width}, ${obj.height}")
        context ?: return null
        val wa = obj.width
        val height = obj.height
        val canvas = Canvas(obj)

        canvas.drawColor(color)

        if (resourceId != 0) {

            val bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId)
            val paint = Paint()
            val shader = BitmapShader(bitmap, TileMode.REPEAT, TileMode.REPEAT)
            if (semiAlpha) {
                paint.setAlpha(45)
            }

            paint.setAntiAlias(true)
            paint.setShader(shader)

            canvas.drawRect(RectF(0f, 0f, wa.toFloat(), height.toFloat()), paint)

            // The border reuses the tile paint with its shader cleared.
            paint.setShader(null)
            paint.setStyle(Paint.Style.STROKE)
            paint.setColor(Color.WHITE)
            paint.setStrokeWidth(2f)
            paint.setStrokeCap(Paint.Cap.ROUND)
            canvas.drawRect(RectF(2f, 2f ,wa.toFloat() - 2f, height.toFloat() - 2f), paint)

        }

        return BitmapDrawable(context.resources, getRoundedCornerBitmap(obj,10))
    }

    /**
     * Draws an opaque rounded rectangle into a new ARGB_8888 bitmap. SRC_IN then keeps source
     * pixels only where that shape was drawn, so the corners come out transparent. The input
     * bitmap is not changed.
     */
    fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)

        val roundPx = pixels.toFloat()

        paint.isAntiAlias = true
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }


    /**
     * Full-opacity tile_mask overlay with a border. isLearn and isCustomFont go into the login and
     * isTile positions.
     */
    fun tiles(context: Context, color: Int, newBitmap: Bitmap, isCustomFont: Boolean = false, drawable: Int = R.drawable.tile_mask, isLearn: Boolean = true): BitmapDrawable? {
        semiAlpha = false
        return processingBitmap(context, drawable, newBitmap, color, isLearn, isCustomFont)
    }


    /**
     * Like tiles, but the stroke drawable is the default and the result is the rounded copy.
     */
    fun tiles1(context: Context, color: Int, newBitmap: Bitmap, isCustomFont: Boolean = false, drawable: Int = R.drawable.stroke, isLearn: Boolean = true): BitmapDrawable? {
        semiAlpha = false
        return processingBitmap1(context, drawable, newBitmap, color, isLearn, isCustomFont)
    }


    /**
     * semiAlpha is set, but the alpha overload uses the caller's alpha instead. No border is drawn
     * and no rounding is done.
     */
    @JvmStatic
    fun tiles2(alpha: Int, context: Context, color: Int, newBitmap: Bitmap, resourceId: Int,  isCustomFont: Boolean = false, isLearn: Boolean = true): BitmapDrawable? {
        semiAlpha = true
        return processingBitmap2(alpha, context, resourceId, newBitmap, color, isLearn, isCustomFont)
    }


    /**
     * Fixes the drawable to layerop_2x, with the caller's alpha.
     */
    fun tiles3(alpha: Int, context: Context, color: Int, newBitmap: Bitmap): BitmapDrawable? {
        semiAlpha = true
        return processingBitmap2(alpha, context, R.drawable.layerop_2x, newBitmap, color, true)
    }


    /**
     * Uses opacity 45 with a border and returns the rounded copy.
     */
    fun tilesLearn(context: Context, color: Int, newBitmap: Bitmap, isCustomFont: Boolean = false, drawable: Int = R.drawable.stroke, isLearn: Boolean = true): BitmapDrawable? {
        semiAlpha = true
        return processingBitmap2( context, drawable, newBitmap, color, isLearn, isCustomFont)
    }




}
