/*
 * strokes, strokeChars and charColors are filled together by getPointsFromActivity. Finished
 * strokes are copied into mBitmap, the stroke in progress is rebuilt in activePath at each step,
 * and demoPath holds the hint. One main-thread handler runs the demo loop, the hint loop and the
 * idle timer, and removing a runnable ends its loop. setObj and setIsAutoAnimating must come
 * before getPointsFromActivity, because it reads the fallback colour and chooses between demo and
 * touch mode there. setWidthHeight must come before the first finished stroke, or that stroke is
 * not kept; a new size also clears every pending handler callback.
 */
package com.syvinor.nurseryrhymespro.learning.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvinor.nurseryrhymespro.learning.model.LActTracingCharObj;
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj;
import com.syvinor.nurseryrhymespro.learning.util.TracingUtilClass;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.RegexValidator;

import java.util.ArrayList;

/**
 * The tracing pad laid over the character images. It takes the strokes that TracingUtilClass
 * worked out for the characters (screen points, stroke after stroke) and a round holder image
 * that marks where to go on.
 * <p>
 * Touch mode: the child draws each stroke from its start along its points; the part followed
 * stays painted in the character's tracing colour. Finishing a character of a word tells
 * onSingleLetterFinished, finishing the last stroke onFinishDrawing. A touch away from the holder
 * asks for the instructions again (onManualTraceStart). After a pause without touch the holder
 * shows the way along the current stroke by itself (onAutoTraceStart, then onManualTraceStart).
 * <p>
 * Auto mode (the demos): the holder draws every stroke by itself; at the end the callback is
 * told onTracingRestart, or onOneShotStop in one-shot mode. A touch is reported as
 * onClickedFromOutside.
 */
public class PaintView extends RelativeLayout {

    public interface CallBack {
        /**
         * position is the index of the character that owns the last stroke.
         */
        void onFinishDrawing(int position);

        void onManualTraceStart();

        void onAutoTraceStart();

        void onOneShotStop();

        /**
         * index is the character whose last stroke was just traced.
         */
        void onSingleLetterFinished(int index);

        void onTracingRestart();

        /**
         * This is only called in auto mode, on a finger going down, so touch-mode callers can
         * leave it empty.
         */
        default void onClickedFromOutside() {
        }
    }

    /** Idle time before the holder shows the way. */
    private static final long HAND_ANIM_DELAY = 6000L;
    /**
     * 16 ms per step, about 60 steps a second, for both the demo and the hint.
     */
    private static final long FRAME_DELAY = 16L;
    /**
     * This is the pause the demo takes between strokes; a cursive demo skips it within one
     * character.
     */
    private static final long STROKE_PAUSE = 300L;
    /** Segments looked at ahead of the traced point, so a quick finger is still followed. */
    private static final int LOOK_AHEAD = 6;

    /**
     * Every runnable is posted to the main looper, so the steps and the touch handling run one
     * after another on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView holderImage;
    /**
     * paint draws both the traced strokes and the finished ones; demoPaint draws the faint hint.
     */
    private final Paint paint = new Paint();
    private final Paint demoPaint = new Paint();
    /**
     * activePath is rebuilt from the stroke's first point at every step rather than extended.
     */
    private final Path activePath = new Path();
    private final Path demoPath = new Path();
    /**
     * strokeChars.get(i) is the character of strokes.get(i), and charColors is indexed by
     * character, so colorOf goes from stroke to character to colour.
     */
    private final ArrayList<ArrayList<PointF>> strokes = new ArrayList<>();
    private final ArrayList<Integer> strokeChars = new ArrayList<>();
    private final ArrayList<Integer> charColors = new ArrayList<>();
    /**
     * mBitmap keeps the finished strokes and is drawn under activePath in onDraw.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private CallBack callBack;
    private TracingUtilClass tracingUtil;
    private LActTracingObj mActObj;

    private boolean isAutoAnimating = false;
    private boolean isCursiveDemo = false;
    private boolean isCursiveLetter = false;
    private boolean isLinkedObject = false;
    private boolean isOneShot = false;
    private boolean isStopTracing = false;
    /**
     * When false, the demo loop stops where it is until setStartAnimating(true) posts it again.
     */
    private boolean isStartAnimating = true;
    private boolean isTouchEnabled = false;
    private boolean isTouchTracing = false;
    private boolean isTracingFinished = false;
    private boolean isHintRunning = false;
    private float holderSize;
    private int activeColor = Color.WHITE;
    /**
     * This is the distance from the stroke within which a finger counts as on it; it is 0.75 of
     * the holder size.
     */
    private float tolerance;

    /** The traced point of the current stroke: segment index and the part of it done. */
    private int currentStroke = 0;
    private int currentPoint = 0;
    private float progressT = 0f;

    /** The point the holder moves along by itself (auto mode and the hint). */
    private int autoStroke = 0;
    private int autoPoint = 0;
    private float autoT = 0f;

    private final Runnable autoStep = new Runnable() {
        @Override
        public void run() {
            stepAuto();
        }
    };
    private final Runnable hintStep = new Runnable() {
        @Override
        public void run() {
            stepHint();
        }
    };
    private final Runnable handAnimTimer = new Runnable() {
        @Override
        public void run() {
            startHint();
        }
    };

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless this is turned off, and the strokes are drawn there.
        setWillNotDraw(false);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // demoPaint copies the stroke style, cap and join; both widths are set later from the
        // holder size.
        demoPaint.set(paint);
        holderImage = new ImageView(context);
        holderImage.setVisibility(View.INVISIBLE);
        // The holder has size 0 until placeHolder applies holderSize.
        addView(holderImage, new RelativeLayout.LayoutParams(0, 0));
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public ImageView getHolderImage() {
        return holderImage;
    }

    public void setIsAutoAnimating(boolean isAutoAnimating) {
        this.isAutoAnimating = isAutoAnimating;
    }

    /**
     * A cursive demo draws the strokes of a character without a pause between them.
     */
    public void SetCursiveDemo(boolean isCursiveDemo) {
        this.isCursiveDemo = isCursiveDemo;
    }

    /**
     * The strokes of a cursive letter or of a linked object are one line: the finger may go on
     * from one stroke into the next without being lifted.
     */
    public void setCursiveLetter1(boolean isCursiveLetter) {
        this.isCursiveLetter = isCursiveLetter;
    }

    public void setLinkedObject1(boolean isLinkedObject) {
        this.isLinkedObject = isLinkedObject;
    }

    /**
     * Its tracing colour paints the characters that have none of their own.
     */
    public void setObj(LActTracingObj obj) {
        this.mActObj = obj;
    }

    public void setIsOneShot(boolean isOneShot) {
        this.isOneShot = isOneShot;
    }

    /**
     * True stops the holder and wipes what was drawn; setAutoAnimationValues draws again.
     */
    public void setIsStopTracing(boolean isStopTracing) {
        this.isStopTracing = isStopTracing;
        if (isStopTracing) {
            handler.removeCallbacks(autoStep);
            eraseDrawing();
        }
    }

    /**
     * Lets the holder move by itself again after clearHolderAnimation.
     */
    public void setStartAnimating(boolean isStartAnimating) {
        this.isStartAnimating = isStartAnimating;
        // It resumes only in auto mode with strokes left; removing the callback first keeps the
        // loop from being posted twice.
        if (isStartAnimating && isAutoAnimating && !strokes.isEmpty() && autoStroke < strokes.size()) {
            handler.removeCallbacks(autoStep);
            handler.post(autoStep);
        }
    }

    /**
     * Sizes the pad and its drawing.
     */
    public void setWidthHeight(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
        // A zero or negative size keeps the current bitmap.
        if (width <= 0 || height <= 0) return;
        // The bitmap is only rebuilt on a size change. clearBitmap also drops all pending handler
        // work, so resizing stops a running demo, hint or timer.
        if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            clearBitmap();
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }
    }

    /**
     * Takes the strokes of the characters from tracingUtil (which has laid the characters out)
     * and puts the holder on the start of the first one. isTouchEnabled: the child traces;
     * otherwise the holder draws by itself when auto animating.
     */
    public void getPointsFromActivity(ArrayList<LActTracingCharObj> charObjs, boolean isTouchEnabled, TracingUtilClass tracingUtil) {
        this.tracingUtil = tracingUtil;
        this.isTouchEnabled = isTouchEnabled;
        // Any loop or timer left from the previous characters is dropped before the lists are
        // refilled.
        handler.removeCallbacksAndMessages(null);
        strokes.clear();
        strokeChars.clear();
        charColors.clear();
        ArrayList<ArrayList<PointF>> arraySet = tracingUtil.getMArraySet();
        // This colour is used by characters whose own tracing colour is not valid.
        int fallback = RegexValidator.INSTANCE.returnValidColor(mActObj != null ? mActObj.getTracingColor() : null, Color.WHITE);
        int index = 0;
        // arraySet holds the strokes of all characters in sequence, and getGetSize gives each
        // character's count. With 3 and 2 strokes, entries 0 to 2 belong to character 0 and 3 to 4
        // to character 1.
        for (int c = 0; c < charObjs.size(); c++) {
            int count = tracingUtil.getGetSize().invoke(c);
            for (int k = 0; k < count && index < arraySet.size(); k++, index++) {
                // Empty strokes are skipped but index still moves on, so the next character's
                // strokes still line up.
                if (arraySet.get(index).isEmpty()) continue;
                strokes.add(arraySet.get(index));
                strokeChars.add(c);
            }
            // One colour is added per character even when all its strokes were empty, so
            // charColors stays indexed by character.
            charColors.add(RegexValidator.INSTANCE.returnValidColor(charObjs.get(c).getTracingColor(), fallback));
        }
        // With no image height the holder is 8% of the screen height, for example 86.4 px at 1080;
        // the tolerance is then 64.8 px and the line width 51.84 px.
        holderSize = tracingUtil.getImageHeight() > 0 ? tracingUtil.getGetHolderHeight().invoke() : DeviceConfig.Height * 0.08f;
        tolerance = holderSize * 0.75f;
        paint.setStrokeWidth(holderSize * 0.6f);
        demoPaint.setStrokeWidth(holderSize * 0.6f);
        currentStroke = 0;
        currentPoint = 0;
        progressT = 0f;
        isTracingFinished = false;
        isTouchTracing = false;
        isHintRunning = false;
        demoPath.reset();
        eraseDrawing();
        // With nothing to trace, the holder is not placed, shown or timed.
        if (strokes.isEmpty()) return;
        holderImage.setImageDrawable(holderDrawable(colorOf(0)));
        placeHolder(strokes.get(0).get(0));
        holderImage.setVisibility(View.VISIBLE);
        if (isAutoAnimating) {
            startAuto();
        } else {
            startHolderPulse();
            restartHandAnimTimer();
        }
    }

    public boolean isTracingFinished() {
        return isTracingFinished;
    }

    /**
     * Stops the holder's own movement (the demo or the hint) and puts it back on the traced point.
     */
    public void finishedDemoAnimation() {
        handler.removeCallbacks(autoStep);
        handler.removeCallbacks(hintStep);
        isHintRunning = false;
        demoPath.reset();
        if (!strokes.isEmpty() && !isTracingFinished) placeHolder(tracedPoint());
        invalidate();
    }

    /**
     * Starts over: auto mode draws everything again from the first stroke, touch mode waits
     * for the child again before showing the way.
     */
    public void setAutoAnimationValues() {
        isStopTracing = false;
        if (isAutoAnimating) {
            startAuto();
        } else {
            restartHandAnimTimer();
        }
    }

    public void clearHolderAnimation() {
        holderImage.clearAnimation();
        handler.removeCallbacks(autoStep);
        handler.removeCallbacks(hintStep);
        // Only a running hint moves the holder back; otherwise it stays where the demo left it.
        if (isHintRunning) {
            isHintRunning = false;
            demoPath.reset();
            if (!strokes.isEmpty() && !isTracingFinished) placeHolder(tracedPoint());
            invalidate();
        }
    }

    public void stopHandAnimTimer() {
        handler.removeCallbacks(handAnimTimer);
    }

    /**
     * Forgets the strokes and what was drawn; getPointsFromActivity sets up the next ones.
     */
    public void resetPaintView() {
        // The bitmap is kept but erased, so the next characters need no new setWidthHeight.
        handler.removeCallbacksAndMessages(null);
        holderImage.clearAnimation();
        holderImage.setVisibility(View.INVISIBLE);
        strokes.clear();
        strokeChars.clear();
        charColors.clear();
        isTracingFinished = false;
        isTouchTracing = false;
        isHintRunning = false;
        demoPath.reset();
        eraseDrawing();
    }

    public void clearBitmap() {
        handler.removeCallbacksAndMessages(null);
        if (mBitmap != null) {
            // After recycling, drawStroke finds no canvas and keeps no finished strokes until
            // setWidthHeight builds a new bitmap.
            mBitmap.recycle();
            mBitmap = null;
            mCanvas = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While stopped, the finished strokes and the active stroke are hidden, but demoPath is
        // still drawn.
        if (!isStopTracing) {
            if (mBitmap != null) canvas.drawBitmap(mBitmap, 0f, 0f, null);
            // activeColor is set by follow or stepAuto to the colour of the stroke being drawn.
            paint.setColor(activeColor);
            canvas.drawPath(activePath, paint);
        }
        canvas.drawPath(demoPath, demoPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In auto mode false lets the touch reach the views beneath; only the finger going down is
        // reported.
        if (isAutoAnimating) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && callBack != null) callBack.onClickedFromOutside();
            return false;
        }
        // Answering false to a finger going down means the view gets no more events of that
        // gesture.
        if (!isTouchEnabled || isTracingFinished || strokes.isEmpty()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopHandAnimTimer();
                // hinted is read before finishHint, because finishHint already calls
                // onManualTraceStart; without this check the callback would fire twice.
                boolean hinted = isHintRunning;
                if (isHintRunning) finishHint();
                PointF point = tracedPoint();
                // Only a touch near the traced point starts tracing; a touch anywhere else just
                // asks for the instructions again.
                if (distance(x, y, point.x, point.y) <= tolerance) {
                    isTouchTracing = true;
                    holderImage.clearAnimation();
                    follow(x, y);
                } else {
                    isTouchTracing = false;
                    if (callBack != null && !hinted) callBack.onManualTraceStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isTouchTracing) follow(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouchTracing = false;
                // Lifting mid-stroke keeps the progress; the holder pulses and the idle timer
                // starts again.
                if (!isTracingFinished) {
                    startHolderPulse();
                    restartHandAnimTimer();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the traced point forward to the farthest spot near the finger, a few segments ahead at
     * most. A finger that has left the stroke stops tracing until it comes back down.
     */
    private void follow(float x, float y) {
        ArrayList<PointF> stroke = strokes.get(currentStroke);
        // A one-point stroke counts as done at the first touch on it.
        if (stroke.size() == 1) {
            strokeDone();
            return;
        }
        boolean moved = false;
        // stroke.size() - 2 is the last segment. With currentPoint 3 and 20 points, segments 3 to
        // 9 are checked.
        int last = Math.min(stroke.size() - 2, currentPoint + LOOK_AHEAD);
        for (int i = currentPoint; i <= last; i++) {
            PointF a = stroke.get(i);
            PointF b = stroke.get(i + 1);
            float t = project(x, y, a, b);
            // A match must be near the finger and ahead of the traced point, either on a later
            // segment or further along the current one, so tracing never goes back. The loop keeps
            // the last match, the farthest one.
            if (distance(x, y, a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t) <= tolerance
                    && (i > currentPoint || t > progressT)) {
                currentPoint = i;
                progressT = t;
                moved = true;
            }
        }
        PointF traced = tracedPoint();
        // A finger that made no progress and is more than twice the tolerance away ends tracing;
        // between one and two tolerances it keeps tracing without moving the point.
        if (!moved && distance(x, y, traced.x, traced.y) > tolerance * 2) {
            isTouchTracing = false;
            return;
        }
        // Reaching 98% of the last segment finishes the stroke, so the finger need not hit the
        // exact end point.
        if (currentPoint == stroke.size() - 2 && progressT >= 0.98f) {
            strokeDone();
            return;
        }
        activeColor = colorOf(currentStroke);
        polyline(activePath, stroke, currentPoint, traced);
        placeHolder(traced);
        invalidate();
    }

    private void strokeDone() {
        // The character is read before currentStroke moves on.
        int charIndex = strokeChars.get(currentStroke);
        drawStroke(strokes.get(currentStroke), colorOf(currentStroke));
        activePath.reset();
        currentStroke++;
        currentPoint = 0;
        progressT = 0f;
        // After the last stroke the holder is hidden and the timer stopped before onFinishDrawing,
        // so no hint can start afterwards.
        if (currentStroke >= strokes.size()) {
            isTracingFinished = true;
            isTouchTracing = false;
            holderImage.clearAnimation();
            holderImage.setVisibility(View.INVISIBLE);
            stopHandAnimTimer();
            invalidate();
            if (callBack != null) callBack.onFinishDrawing(charIndex);
            return;
        }
        // When the next stroke belongs to another character, onSingleLetterFinished is called.
        // Unless the strokes are continuous, the finger must be lifted and put down on the new
        // start.
        if (strokeChars.get(currentStroke) != charIndex) {
            if (callBack != null) callBack.onSingleLetterFinished(charIndex);
            if (!isContinuous(charIndex)) isTouchTracing = false;
        } else if (!isContinuous(charIndex)) {
            isTouchTracing = false;
        }
        // The holder takes the next stroke's colour and moves to its first point.
        holderImage.setImageDrawable(holderDrawable(colorOf(currentStroke)));
        placeHolder(strokes.get(currentStroke).get(0));
        invalidate();
    }

    private boolean isContinuous(int charIndex) {
        // isFreeFlow lets tracingUtil mark a single character as continuous.
        return isCursiveLetter || isLinkedObject
                || (tracingUtil != null && tracingUtil.isFreeFlow().invoke(charIndex));
    }

    private void startAuto() {
        handler.removeCallbacks(autoStep);
        autoStroke = 0;
        autoPoint = 0;
        autoT = 0f;
        // Each demo run wipes the bitmap and starts from a clean pad.
        eraseDrawing();
        if (strokes.isEmpty()) return;
        placeHolder(strokes.get(0).get(0));
        holderImage.setVisibility(View.VISIBLE);
        // If isStartAnimating is false, the holder waits at the first point until
        // setStartAnimating(true).
        if (isStartAnimating) handler.postDelayed(autoStep, STROKE_PAUSE);
    }

    private void stepAuto() {
        // Each of these ends the loop without posting it again; setStartAnimating or
        // setAutoAnimationValues starts it again.
        if (!isAutoAnimating || isStopTracing || !isStartAnimating || autoStroke >= strokes.size()) return;
        ArrayList<PointF> stroke = strokes.get(autoStroke);
        // The step is 10% of the holder per frame, for example 8.64 px every 16 ms for an 86.4 px
        // holder.
        boolean done = moveAlong(stroke, holderSize * 0.1f);
        PointF point = autoPointOf(stroke);
        if (!done) {
            activeColor = colorOf(autoStroke);
            polyline(activePath, stroke, autoPoint, point);
            placeHolder(point);
            invalidate();
            handler.postDelayed(autoStep, FRAME_DELAY);
            return;
        }
        drawStroke(stroke, colorOf(autoStroke));
        activePath.reset();
        // Whether the next stroke belongs to the same character is checked before autoStroke moves
        // on.
        boolean sameChar = autoStroke + 1 < strokes.size() && strokeChars.get(autoStroke + 1).equals(strokeChars.get(autoStroke));
        autoStroke++;
        autoPoint = 0;
        autoT = 0f;
        if (autoStroke >= strokes.size()) {
            placeHolder(point);
            invalidate();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This check drops the call if tracing stopped or startAuto set autoStroke
                    // back to 0 during the one-second wait.
                    if (callBack == null || isStopTracing || autoStroke < strokes.size()) return;
                    if (isOneShot) callBack.onOneShotStop();
                    else callBack.onTracingRestart();
                }
            }, 1000L);
            return;
        }
        placeHolder(strokes.get(autoStroke).get(0));
        invalidate();
        // A cursive demo goes straight into the next stroke of the same character; otherwise it
        // waits 300 ms.
        handler.postDelayed(autoStep, isCursiveDemo && sameChar ? FRAME_DELAY : STROKE_PAUSE);
    }

    private void startHint() {
        // No hint starts while the child is tracing or after the last stroke.
        if (callBack == null || isTracingFinished || isTouchTracing || strokes.isEmpty()) return;
        isHintRunning = true;
        holderImage.clearAnimation();
        callBack.onAutoTraceStart();
        // The hint goes on from the traced point, not from the stroke's start.
        autoStroke = currentStroke;
        autoPoint = currentPoint;
        autoT = progressT;
        demoPaint.setColor(colorOf(currentStroke));
        // The alpha is set after the colour, which resets it; 110 of 255 makes the hint faint.
        demoPaint.setAlpha(110);
        handler.postDelayed(hintStep, FRAME_DELAY);
    }

    private void stepHint() {
        if (!isHintRunning) return;
        ArrayList<PointF> stroke = strokes.get(autoStroke);
        // At 8% per frame the hint moves more slowly than the demo, for example 6.9 px per frame
        // for an 86.4 px holder.
        boolean done = moveAlong(stroke, holderSize * 0.08f);
        PointF point = autoPointOf(stroke);
        polyline(demoPath, stroke, autoPoint, point);
        placeHolder(point);
        invalidate();
        // The hint covers only the current stroke: at its end it waits 500 ms, then hands back to
        // the child. The inner check skips this if a touch ended the hint meanwhile.
        if (done) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isHintRunning) return;
                    finishHint();
                    startHolderPulse();
                    restartHandAnimTimer();
                }
            }, 500L);
        } else {
            handler.postDelayed(hintStep, FRAME_DELAY);
        }
    }

    private void finishHint() {
        isHintRunning = false;
        handler.removeCallbacks(hintStep);
        demoPath.reset();
        placeHolder(tracedPoint());
        invalidate();
        if (callBack != null) callBack.onManualTraceStart();
    }

    private void restartHandAnimTimer() {
        handler.removeCallbacks(handAnimTimer);
        // The timer only runs in touch mode while strokes are left to trace.
        if (!isAutoAnimating && isTouchEnabled && !isTracingFinished && !strokes.isEmpty()) {
            handler.postDelayed(handAnimTimer, HAND_ANIM_DELAY);
        }
    }

    private void startHolderPulse() {
        // The pulse grows the holder to 1.2 times its size around its centre and back, 600 ms each
        // way, until clearAnimation.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(600);
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        holderImage.startAnimation(pulse);
    }

    /**
     * Moves the auto point by step pixels along the stroke; true once it reaches the end.
     */
    private boolean moveAlong(ArrayList<PointF> stroke, float step) {
        if (stroke.size() < 2) return true;
        // At least 1 px per step, so a tiny holder still moves.
        float left = Math.max(step, 1f);
        while (autoPoint < stroke.size() - 1) {
            PointF a = stroke.get(autoPoint);
            PointF b = stroke.get(autoPoint + 1);
            float length = distance(a.x, a.y, b.x, b.y);
            float remaining = length * (1f - autoT);
            // For a 20 px segment at autoT 0.5 and a step of 8, the remaining 10 px is more than
            // 8, so autoT becomes 0.9. The next step uses up the last 2 px and carries 6 px into
            // the next segment. Zero-length segments are passed over.
            if (length == 0f || remaining <= left) {
                left -= remaining;
                autoPoint++;
                autoT = 0f;
            } else {
                autoT += left / length;
                return false;
            }
        }
        // The point parks at the end of the last segment, so autoPointOf returns the stroke's last
        // point.
        autoPoint = stroke.size() - 2;
        autoT = 1f;
        return true;
    }

    private PointF autoPointOf(ArrayList<PointF> stroke) {
        if (stroke.size() < 2) return stroke.get(0);
        return lerp(stroke.get(autoPoint), stroke.get(autoPoint + 1), autoT);
    }

    private PointF tracedPoint() {
        // The clamp keeps the index in range once currentStroke has moved past the last stroke.
        ArrayList<PointF> stroke = strokes.get(Math.min(currentStroke, strokes.size() - 1));
        if (stroke.size() < 2) return stroke.get(0);
        return lerp(stroke.get(currentPoint), stroke.get(currentPoint + 1), progressT);
    }

    private void polyline(Path path, ArrayList<PointF> stroke, int lastIndex, PointF end) {
        path.reset();
        path.moveTo(stroke.get(0).x, stroke.get(0).y);
        // The path runs through the points up to lastIndex, then ends at the given point, which
        // may lie partway along the next segment.
        for (int i = 1; i <= lastIndex && i < stroke.size(); i++) {
            path.lineTo(stroke.get(i).x, stroke.get(i).y);
        }
        path.lineTo(end.x, end.y);
    }

    private void drawStroke(ArrayList<PointF> stroke, int color) {
        // Without a bitmap the finished stroke is not kept on the pad.
        if (mCanvas == null) return;
        Path path = new Path();
        polyline(path, stroke, stroke.size() - 1, stroke.get(stroke.size() - 1));
        paint.setColor(color);
        mCanvas.drawPath(path, paint);
    }

    private void eraseDrawing() {
        activePath.reset();
        if (mBitmap != null) mBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * The stroke's character picks the colour from charColors.
     */
    private int colorOf(int strokeIndex) {
        return charColors.get(strokeChars.get(strokeIndex));
    }

    private void placeHolder(PointF point) {
        ViewGroup.LayoutParams params = holderImage.getLayoutParams();
        // The layout params change only when the size does, so moving the holder each frame needs
        // no new layout.
        if (params.width != (int) holderSize) {
            params.width = (int) holderSize;
            params.height = (int) holderSize;
            holderImage.setLayoutParams(params);
        }
        // The holder is centred on the point.
        holderImage.setX(point.x - holderSize / 2f);
        holderImage.setY(point.y - holderSize / 2f);
    }

    private GradientDrawable holderDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        // The white ring is 8% of the holder but at least 2 px.
        drawable.setStroke(Math.max(2, (int) (holderSize * 0.08f)), Color.WHITE);
        return drawable;
    }

    private static float project(float x, float y, PointF a, PointF b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float lengthSquared = dx * dx + dy * dy;
        // A zero-length segment returns 1, so a repeated point counts as passed.
        if (lengthSquared == 0f) return 1f;
        // t is the finger's place along the segment, clamped to it. For a at (0,0), b at (10,0)
        // and the finger at (4,3), t is 0.4 and the nearest point (4,0) is 3 px away.
        float t = ((x - a.x) * dx + (y - a.y) * dy) / lengthSquared;
        return Math.max(0f, Math.min(1f, t));
    }

    private static PointF lerp(PointF a, PointF b, float t) {
        return new PointF(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }
}
