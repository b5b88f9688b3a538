/*
 * The ring's bounds live in oval, which recalculate refits whenever the stroke width or the view
 * size changes. onDraw paints the full track and then either a quarter arc turned by the spinner's
 * angle or a sweep for the progress. setProgress cancels the spinner before storing the clamped
 * value, while updateProgress only stores it, so calling updateProgress during the turning leaves
 * the turning arc on screen. destroy stops the spinner and sets the progress back to 0.
 */
package com.syvinor.nurseryrhymespro.learning.customview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * A download ring: a faint track with an arc in the primary colour that fills with the progress
 * (0..100), or, while the progress isn't known (intermediate), a short arc that keeps turning.
 */
class CCircularLoaderView : View {

    /**
     * The track gets the primary colour at alpha 60 in setPrimaryColor, so it shows faintly behind
     * the arc.
     */
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val oval = RectF()
    private var progress = 0
    private var isIntermediate = false
    private var spinAngle = 0f
    private var spinner: ValueAnimator? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * This runs after the paint fields above are built, so the setters can use them. The default
     * stroke is 4 dp, for example 12 px at density 3.
     */
    init {
        setStrokeSize(resources.displayMetrics.density * 4)
        setPrimaryColor(Color.WHITE)
    }

    fun setPrimaryColor(color: Int) {
        arcPaint.color = color
        trackPaint.color = color
        // Alpha is set after the colour because setting a colour also sets its alpha; 60 of 255 is
        // about 24% opaque.
        trackPaint.alpha = 60
        invalidate()
    }

    fun setStrokeSize(size: Float) {
        arcPaint.strokeWidth = size
        trackPaint.strokeWidth = size
        // A new stroke width changes the half-stroke inset, so the oval is fitted again.
        recalculate()
    }

    /**
     * Shows the progress; ends the intermediate turning.
     */
    fun setProgress(progress: Int) {
        stop()
        updateProgress(progress)
    }

    fun updateProgress(progress: Int) {
        // Values outside the range are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    fun intermediate() {
        // A second call while it is already turning returns here, so only one animator runs.
        if (isIntermediate) return
        isIntermediate = true
        // One turn per second at an even speed, repeated until stop cancels it.
        spinner = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                spinAngle = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stop() {
        isIntermediate = false
        spinner?.cancel()
        spinner = null
        invalidate()
    }

    /**
     * Fits the ring to the view's size again, inside half the stroke.
     */
    fun recalculate() {
        val inset = arcPaint.strokeWidth / 2
        // For a 100 px view with no padding and a 12 px stroke, the oval spans 6 to 94, so the
        // stroke's outer edge meets the bounds.
        oval.set(paddingLeft + inset, paddingTop + inset, width - paddingRight - inset, height - paddingBottom - inset)
        invalidate()
    }

    fun destroy() {
        stop()
        progress = 0
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        recalculate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawOval(oval, trackPaint)
        if (isIntermediate) {
            // -90 degrees is the top of the ring, so a 90 degree arc starts at the top and is
            // turned by spinAngle.
            canvas.drawArc(oval, spinAngle - 90f, 90f, false, arcPaint)
        } else if (progress > 0) {
            // 3.6 degrees per percent: 25 sweeps 90 degrees clockwise from the top. A progress of
            // 0 leaves only the track.
            canvas.drawArc(oval, -90f, progress * 3.6f, false, arcPaint)
        }
    }
}
