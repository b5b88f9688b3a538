/*
 * Setter calls return the view so they can be chained; postInit then resets the drawing once the
 * view is laid out. start posts the step runnable, which calls advance, and advance posts itself
 * again after each point until stop removes it. advance and onDraw share the stroke and point
 * indices, the growing path and the pen position: advance extends the path and moves the pen,
 * while onDraw paints the picture stretched over the view, the start dots, the path and the
 * indicator. Points are scaled from the picture's pixels to the view's size each time one is used.
 */
package com.syvinor.nurseryrhymespro.learning.customview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.google.gson.Gson
import com.syvinor.nurseryrhymespro.learning.model.PathTraceObj

/**
 * The free-draw demo: over a picture, a line draws itself along the strokes of a tracing JSON
 * (PathTraceObj, points in the picture's pixels), one stroke after the other, and starts over
 * while started. Dots can mark where each stroke begins, and an indicator where the pen is.
 */
class TracingDemoView : View {

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    /**
     * Holds every segment drawn so far in this cycle; only restart clears it, so the line builds
     * up across strokes.
     */
    private val drawnPath = Path()
    private var tracingBitmap: Bitmap? = null
    private var strokes: List<List<PointF>> = emptyList()
    private var showIndicator = true
    private var showDots = true
    private var isRunning = false
    /**
     * strokeIndex and pointIndex name the next point to add; pointIndex goes back to 0 whenever a
     * stroke ends.
     */
    private var strokeIndex = 0
    private var pointIndex = 0
    /**
     * The last point added, in view coordinates; it is null before the first point of a cycle,
     * which hides the indicator.
     */
    private var pen: PointF? = null

    private val step = Runnable { advance() }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setTracingBitmap(bitmap: Bitmap): TracingDemoView = apply { tracingBitmap = bitmap }

    fun setTracingPoints(json: String): TracingDemoView = apply {
        // A null parse result or a missing coordinate list leaves no strokes, and advance then
        // only waits.
        strokes = Gson().fromJson(json, PathTraceObj::class.java)?.coordinate ?: emptyList()
    }

    fun setStrokeColor(color: Int): TracingDemoView = apply {
        linePaint.color = color
        dotPaint.color = color
    }

    fun canShowIndicator(show: Boolean): TracingDemoView = apply { showIndicator = show }

    fun canShowDots(show: Boolean): TracingDemoView = apply { showDots = show }

    /**
     * Line width in dp.
     */
    fun setStrokeSize(size: Int): TracingDemoView = apply {
        // For example, size 4 at density 2.0 gives 8 px; the same width sets the radius of the
        // start dots and, times 1.5, the radius of the indicator (12 px here).
        linePaint.strokeWidth = size * resources.displayMetrics.density
    }

    /**
     * Once laid out, the drawing starts over from the first stroke; onReady runs then.
     */
    fun postInit(onReady: Runnable?) {
        post {
            restart()
            onReady?.run()
        }
    }

    fun start() {
        isRunning = true
        // Removing any pending step first keeps a second start from running two step chains at
        // once, which would double the drawing speed.
        removeCallbacks(step)
        post(step)
    }

    fun stop() {
        isRunning = false
        removeCallbacks(step)
    }

    fun destroy() {
        stop()
        tracingBitmap = null
        strokes = emptyList()
        restart()
    }

    private fun restart() {
        strokeIndex = 0
        pointIndex = 0
        pen = null
        drawnPath.reset()
        invalidate()
    }

    /**
     * One point further along the strokes per frame; after the last stroke the drawing stays a
     * moment and starts over.
     */
    private fun advance() {
        if (!isRunning) return
        // Until strokes, a laid-out width and a picture are all present, the loop keeps checking
        // every frame instead of ending, so data set after start is still picked up.
        if (strokes.isEmpty() || width == 0 || tracingBitmap == null) {
            postDelayed(step, FRAME_DELAY)
            return
        }
        // Runs on the step after the END_DELAY pause: the path is cleared and the next frame
        // begins again at stroke 0.
        if (strokeIndex >= strokes.size) {
            restart()
            postDelayed(step, FRAME_DELAY)
            return
        }
        val stroke = strokes[strokeIndex]
        val point = toView(stroke[pointIndex])
        // The first point of each stroke starts a new subpath, so one stroke's end is not joined
        // to the next stroke's start.
        if (pointIndex == 0) drawnPath.moveTo(point.x, point.y) else drawnPath.lineTo(point.x, point.y)
        pen = point
        pointIndex++
        var delay = FRAME_DELAY
        if (pointIndex >= stroke.size) {
            strokeIndex++
            pointIndex = 0
            // Only the step after the final point of the last stroke waits END_DELAY (1500 ms);
            // every other step waits FRAME_DELAY, so a 50-point stroke takes about 6 s.
            delay = if (strokeIndex >= strokes.size) END_DELAY else FRAME_DELAY
        }
        invalidate()
        postDelayed(step, delay)
    }

    private fun toView(point: PointF): PointF {
        val bitmap = tracingBitmap ?: return point
        // For example, point (300, 200) in a 600x400 picture shown in a 1200x600 view maps to
        // (600, 300); the aspect ratio is not kept, which matches the stretched bitmap in onDraw.
        return PointF(point.x * width / bitmap.width, point.y * height / bitmap.height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = tracingBitmap ?: return
        // A null source rect takes the whole picture and stretches it over the view, the same
        // mapping that toView uses.
        canvas.drawBitmap(bitmap, null, Rect(0, 0, width, height), null)
        if (showDots) {
            strokes.forEach { stroke ->
                stroke.firstOrNull()?.let {
                    val start = toView(it)
                    // Dots sit under the path and appear at the start of every stroke, whether
                    // that stroke has been drawn yet or not.
                    canvas.drawCircle(start.x, start.y, linePaint.strokeWidth, dotPaint)
                }
            }
        }
        canvas.drawPath(drawnPath, linePaint)
        val point = pen
        if (showIndicator && point != null) {
            // Drawn last, so the indicator stays on top of the line.
            canvas.drawCircle(point.x, point.y, linePaint.strokeWidth * 1.5f, indicatorPaint)
        }
    }

    companion object {
        private const val FRAME_DELAY = 120L
        private const val END_DELAY = 1500L
    }
}
