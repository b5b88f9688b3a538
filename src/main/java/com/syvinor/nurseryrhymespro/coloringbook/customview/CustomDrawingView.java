/*
 * Lets a finger paint strokes onto an offscreen ARGB bitmap, created on the first onSizeChanged,
 * which onDraw copies over the view's background picture, so the picture itself is never painted
 * on. Brush mode joins touch points with quadratic curves through their midpoints. Crayon mode
 * feeds events to a GestureDetector whose listener stamps a textured, randomly rotated brush
 * bitmap along the scroll. Each finished stroke becomes a DrawState in paths, and currentIndex
 * counts how many are drawn: undo clears the bitmap and replays one fewer, and redo draws the next
 * one on top. mSeekbarLayout is used on every touch and the listener on every saved stroke, so
 * rectangleseeklayout and setListener must be called first.
 */
package com.syvinor.nurseryrhymespro.coloringbook.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.coloringbook.model.DrawState;
import com.syvinor.nurseryrhymespro.coloringbook.utility.RotatePoint;
import com.syvinor.nurseryrhymespro.learning.text.StrokeManager;

import java.util.ArrayList;

public class CustomDrawingView extends View {
    /**
     * Id of the pointer whose moves are drawn in brush mode; it is set to INVALID_POINTER_ID when
     * that pointer lifts, which makes the next down start a fresh point list.
     */
    int mActivePointer;
    private Bitmap bitmap;
    //canvas to draw our path for the touch event and also to save the annotations
    private Canvas canvas;
    //current color which user is using for painting
    private int currentColor;
    //boolean to check the mode whether brush or eraser
    public boolean erase = false;
    //UndoRedoListener interface
    UndoRedoListener undoRedoListener;
    //current path index
    public int currentIndex = 0;


    /**
     * When true and erase is off, touches go to the gesture detector that stamps the brush bitmap
     * instead of to the curve drawing.
     */
    public Boolean crayonMode = false;

    //boolean to check if mode is touchable
    public boolean isTouchable = true;
    //ArrayList of paths
    public ArrayList<DrawState> paths = new ArrayList<>();
    /**
     * Color picked by the user; assignCurrentColor copies it back into currentColor after erase
     * mode has replaced that with white.
     */
    public int mSelectedColor;
    /**
     * Stamp bitmap cached across undo and redo replays; it is rebuilt when a crayon stroke was
     * saved with a different width.
     */
    Bitmap tempBrushBitmap = null;
    private GestureDetector brushGestureDetector = null;
    private BrushGestureListener brushGestureListener = null;
    /**
     * Stroke width in px for brush mode; crayon strokes take their size from setTextureBitmap
     * instead.
     */
    private int brushSize = 12;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Live crayon stamp built by setTextureBitmap; halfBrushBitmapWidth recenters each stamp on
     * the touch point, and brushDistance is the spacing between stamps.
     */
    private Bitmap brushBitmap = null;
    private int halfBrushBitmapWidth;
    private int brushDistance;
    /**
     * Points of the stroke in progress; undo and redo also point this at saved strokes' lists
     * while replaying.
     */
    private ArrayList<PointF> currentPoints;
    /**
     * Rotation of each crayon stamp, kept index for index with currentPoints so a replay rotates
     * every stamp as it was drawn.
     */
    private ArrayList<RotatePoint> rotatePoints;

    /**
     * Bounding box of brush-mode points; a minX of 0 counts as unset, so the next point seeds all
     * four bounds.
     */
    public int minX = 0;
    public int minY = 0;

    public int maxX = 0;
    public int maxY = 0;
    private StrokeManager strokeManager;
    RelativeLayout mSeekbarLayout;
    public int mRecyclerPositionView;


    //constructor
    public CustomDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        initFun();
    }

    /**
     * Each point widens the bounding box, and once three points exist the newest three are drawn
     * as one curve section. For example, after p0, p1 and p2, drawSection(0) draws from mid(p0,p1)
     * to mid(p1,p2).
     */
    private void addPointAndDraw(PointF touchPoint) {
        if (currentPoints == null) return;

        if (minX == 0) {
            minX = (int) touchPoint.x;
            maxX = (int) touchPoint.x;

            minY = (int) touchPoint.y;
            maxY = (int) touchPoint.y;
        }

        // A point can only lower a minimum or raise a maximum, not both, because after seeding
        // each minimum is at most its maximum.
        if ((minX >= touchPoint.x))
            minX = (int) touchPoint.x;
        else if (maxX < touchPoint.x)
            maxX = (int) touchPoint.x;

        if ((minY >= touchPoint.y))
            minY = (int) touchPoint.y;
        else if (maxY < touchPoint.y)
            maxY = (int) touchPoint.y;

        currentPoints.add(touchPoint);

        // Fewer than three points cannot form a section, so nothing is drawn yet.
        if (currentPoints.size() < 3)
            return;

        drawSection(currentPoints.size() - 3); // draw last section

    }

    /**
     * Builds a square stamp brushSize px wide from the brush drawable. The scaled copy is filled
     * with opaque black, then DST_OUT removes that black wherever the drawable is opaque, so the
     * stamp's alpha is the inverse of the drawable's: a drawable pixel at alpha 0.25 leaves black
     * at 0.75. The paint's color filter later turns this black into the stroke color.
     */
    private Bitmap casualStroke(int brushSize) {
        Drawable image = getResources().getDrawable(R.drawable.brush);
        int newWidth = brushSize;
        int newHeight = brushSize;

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) image).getBitmap(), newWidth, newHeight, false);
        Bitmap mutableBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas();
        Bitmap finalBitmap = mutableBitmap;
        canvas.setBitmap(finalBitmap);
        Paint paint = new Paint();
        canvas.drawPaint(paint);

        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(scaledBitmap, 0, 0, paint);

        return finalBitmap;

    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When not touchable, the event goes to the default View handling and nothing is drawn or
        // forwarded.
        if(!isTouchable) return super.onTouchEvent(event);
        // Any touch hides the seekbar panel, so mSeekbarLayout must have been set through
        // rectangleseeklayout before the first touch.
        if (mSeekbarLayout.getVisibility() == View.VISIBLE) {
            mSeekbarLayout.setVisibility(View.GONE);
        }
        if (currentIndex == 0 && erase && paths.size() > 0) {
            undoRedoListener.eraseIconNormal();
        }
        int action = MotionEventCompat.getActionMasked(event);
        // In crayon mode the gesture detector does the drawing; only an unmasked ACTION_UP saves
        // the stroke, flagged as crayon so its rotations are kept.
        if (crayonMode && !erase) {
            brushGestureDetector.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                pathAddToList(true);
            }

        } else {

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A first down, or a down after the stroke was saved, starts a new point list.
                    // The three points 1 pixel apart make even a tap draw one section.
                    if (action == MotionEvent.ACTION_DOWN || mActivePointer == MotionEvent.INVALID_POINTER_ID)
                        currentPoints = new ArrayList<PointF>();
                    addPointAndDraw(new PointF(event.getX() - 1, event.getY() - 1));
                    addPointAndDraw(new PointF(event.getX(), event.getY()));
                    addPointAndDraw(new PointF(event.getX() + 1, event.getY() + 1));
                    // The active pointer becomes the id of pointer index 0, the same pointer whose
                    // coordinates were just added.
                    mActivePointer = event.getPointerId(0);
                    if (undoRedoListener != null)
                        undoRedoListener.touchDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // For a move, the action index is 0. The historical samples and the current
                    // position of pointer 0 are added.
                    int pointerIndex = MotionEventCompat.getActionIndex(event);
                    int pointerId = event.getPointerId(pointerIndex);

                    // Moves are drawn only while the active pointer is down; after its up the id
                    // is invalid and no move matches it.
                    if (pointerId == mActivePointer) {
                        final int historySize = event.getHistorySize();

                        for (int i = 0; i < historySize; i++) {
                            addPointAndDraw(new PointF(event.getHistoricalX(0, i), event.getHistoricalY(0, i)));
                        }
                        addPointAndDraw(new PointF(event.getX(0), event.getY(0)));

                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    int pointerIndex2 = MotionEventCompat.getActionIndex(event);
                    int pointerId2 = event.getPointerId(pointerIndex2);

                    // Only lifting the active pointer saves the stroke; lifting another finger
                    // just reports touchUp.
                    if (pointerId2 == mActivePointer) {
                        pathAddToList(false);
                        mActivePointer = MotionEvent.INVALID_POINTER_ID;
                    }
                    if (undoRedoListener != null)
                        undoRedoListener.touchUp();
                    break;
            }
        }

        // Every event, in both modes, is also passed to the stroke manager when one is set.
        if (strokeManager != null) {
            strokeManager.addNewTouchEvent(event);
        }

        invalidate();
        return true;
    }

    /**
     * Draws the curve for points i, i+1 and i+2: a quadratic from mid(p[i],p[i+1]) with control
     * p[i+1] to mid(p[i+1],p[i+2]), so each section starts where the previous one ended and the
     * joins stay smooth. Example: (0,0), (10,0), (10,10) gives a curve from (5,0) to (10,5) bent
     * toward (10,0). Indexes past size minus 3 are skipped, which lets replays call this for every
     * point.
     */
    private void drawSection(int i) {
        if (i > currentPoints.size() - 3) return;

        // Multiplying by 0xFF000000 zeroes the paint's own RGB and the add term supplies
        // currentColor, so the section is drawn in exactly currentColor.
        paint.setColorFilter(new LightingColorFilter(0xFF000000, currentColor));

        paint.setStrokeWidth(brushSize);

        PointF previousMid = new PointF((currentPoints.get(i).x + currentPoints.get(i + 1).x) / 2, (currentPoints.get(i).y + currentPoints.get(i + 1).y) / 2);
        PointF mid1 = currentPoints.get(i + 1);
        PointF mid2 = new PointF((currentPoints.get(i + 1).x + currentPoints.get(i + 2).x) / 2, (currentPoints.get(i + 1).y + currentPoints.get(i + 2).y) / 2);

        Path section = new Path();
        section.moveTo(previousMid.x, previousMid.y);
        section.quadTo(mid1.x, mid1.y,
                mid2.x, mid2.y);
        canvas.drawPath(section, paint);
    }

    /**
     * Saves the stroke in progress as a DrawState at currentIndex, first dropping undone strokes
     * beyond it. Example: with 5 paths and currentIndex 3, paths 4 and 3 are removed, the new one
     * is appended, and currentIndex ends at 4.
     */
    private void pathAddToList(boolean crayonColor) {

        //below loop removes the path data if user has pressed undo
        boolean removeRedo = false;
        while (currentIndex < paths.size()) {
            paths.remove(paths.size() - 1);
            removeRedo = true;
        }
        if (removeRedo) {
            undoRedoListener.redoIsAvailable(false);
        }
        undoRedoListener.imageAlreadySaved();

        //below line adds the current points in the path and also its paint object
        DrawState draw = new DrawState();

        // Crayon strokes record the stamp width, which equals the size passed to setTextureBitmap,
        // so a replay can rebuild a matching stamp.
        draw.setBrushSize(crayonColor ? brushBitmap.getWidth() : brushSize);
        draw.setCrayonMode(crayonColor);
        draw.setCurrentColor(currentColor);
        draw.setPoints(currentPoints);
        draw.setRotatePoints(crayonColor ? rotatePoints : null);
        paths.add(draw);
        currentIndex = paths.size();
        // Undo is announced only on the step from an empty history to one stroke.
        if (currentIndex == 1) {
            undoRedoListener.undoIsAvailable(true);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // Only the stroke bitmap is drawn here; the picture being colored is the view
            // background, which View draws beneath it.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap is made only once, at the first size, and keeps that size on later changes;
        // canvas stays null until then.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas();
            canvas.setBitmap(bitmap);
        }
    }


    public void initFun() {
        erase = false;
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(brushSize);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);


    }

    /**
     * Undoes by redrawing rather than removing. The stroke bitmap is cleared, and after the
     * decrement paths 0 to currentIndex-1 are replayed: currentIndex 3 becomes 2, and paths 0 and
     * 1 are drawn again. The undone DrawState stays in paths for redo. The live color, size and
     * filter are saved first and restored afterwards because replaying overwrites them.
     */
    public void undoAnnotation() {
        try {

            int color = currentColor;
            int size = brushSize;
            if (currentIndex < 1) {
                return;
            }
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


            // Redo becomes available only when undoing from the newest stroke.
            if (currentIndex == paths.size()) {
                undoRedoListener.redoIsAvailable(true);
            }
            currentIndex--;


            //loops reads the paths data(paths,color,paint) and redraws the user drawing
            for (int i = 0; i < currentIndex; i++) {

                DrawState ds = paths.get(i);
                currentPoints = ds.getPoints();
                currentColor = ds.getCurrentColor();

                boolean crayonMode = ds.getCrayonMode();
                if (crayonMode) {
                    rotatePoints = ds.getRotatePoints();

                    paint.setColorFilter(new LightingColorFilter(0xFFFFFFFF, currentColor));
                }

                brushSize = ds.getBrushSize();

                // The cached stamp is built on first need and rebuilt for a crayon stroke whose
                // saved width differs from it.
                if (tempBrushBitmap == null) tempBrushBitmap = casualStroke(brushSize);
                else if (crayonMode && tempBrushBitmap.getWidth() != brushSize)
                    tempBrushBitmap = casualStroke(brushSize);

                // Brush strokes call drawSection for every point, which draws only sections 0 to
                // size-3, as when they were made; crayon strokes stamp at each point.
                for (int f = 0; f < currentPoints.size(); f++) {
                    if (crayonMode) {
                        // save and restore keep each stamp's rotation from carrying over to the
                        // next draw.
                        canvas.save();
                        if (rotatePoints != null && f <rotatePoints.size() ) {
                            RotatePoint rotatePoint = rotatePoints.get(f);
                            canvas.rotate(rotatePoint.degree, rotatePoint.px, rotatePoint.py);
                        }

                        canvas.drawBitmap(tempBrushBitmap, currentPoints.get(f).x, currentPoints.get(f).y, paint);
                        canvas.restore();

                    } else drawSection(f);

                }

            }
            currentColor = color;
            brushSize = size;
            paint.setColorFilter(new LightingColorFilter(0xFFFFFFFF, currentColor));
            invalidate();
            // Back at zero strokes, undo is disabled.
            if (currentIndex < 1) {
                undoRedoListener.undoIsAvailable(false);
            }
        }catch (Exception e){

        }
    }


    /**
     * Draws only paths[currentIndex] on top of the bitmap, since every earlier stroke is already
     * there, then advances currentIndex. Example: at 2 of 4 paths it draws path 2 and moves to 3;
     * reaching 4 disables redo.
     */
    public void redoAnnotation() {

        try {
            int color = currentColor;
            int size = brushSize;

            if (currentIndex >= paths.size()) {
                return;
            }
            //undo becomes available again once the first path is redrawn
            if (currentIndex == 0) {
                undoRedoListener.undoIsAvailable(true);
            }

            DrawState ds = paths.get(currentIndex);
            currentPoints = ds.getPoints();
            currentColor = ds.getCurrentColor();
            brushSize = ds.getBrushSize();

            boolean crayonMode = ds.getCrayonMode();
            // The crayon color filter and stamp are set up here; brush sections set their own
            // filter in drawSection.
            if (crayonMode) {
                rotatePoints = ds.getRotatePoints();

                paint.setColorFilter(new LightingColorFilter(0xFFFFFFFF, currentColor));

                if (tempBrushBitmap == null) tempBrushBitmap = casualStroke(brushSize);
                else if (crayonMode && tempBrushBitmap.getWidth() != brushSize)
                    tempBrushBitmap = casualStroke(brushSize);
            }

            for (int f = 0; f < currentPoints.size(); f++) {

                if (crayonMode) {
                    canvas.save();
                    if (rotatePoints != null && f < rotatePoints.size()) {
                        RotatePoint rotatePoint = rotatePoints.get(f);
                        canvas.rotate(rotatePoint.degree, rotatePoint.px, rotatePoint.py);
                    }

                    canvas.drawBitmap(tempBrushBitmap, currentPoints.get(f).x, currentPoints.get(f).y, paint);
                    canvas.restore();

                } else drawSection(f);

            }
            currentIndex++;
            currentColor = color;
            brushSize = size;
            paint.setColorFilter(new LightingColorFilter(0xFFFFFFFF, currentColor));
            invalidate();
            if (currentIndex == paths.size()) {
                undoRedoListener.redoIsAvailable(false);
            }
        }catch (Exception ignore){

        }
    }

    /**
     * Wipes strokes and history, also swaps the background picture for plain white, then turns
     * erase off; it does nothing before the canvas exists.
     */
    public void clearAnnotation() {
        if (canvas != null) {
            if (bitmap != null) {
                setBackground(null);
                setBackgroundColor(Color.WHITE);
            }

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            paths.clear();

            currentIndex = 0;
            undoRedoListener.undoIsAvailable(false);
            undoRedoListener.redoIsAvailable(false);
            setErase(false);
            invalidate();
        }
    }


    public int getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }


    /**
     * Shows the picture to color as the background; the stroke bitmap is untouched, and a null
     * picture only triggers a redraw.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            setBackground(new BitmapDrawable(getResources(), bitmap));
        }
        invalidate();
    }


    /**
     * Erasing paints white rather than clearing pixels, by switching currentColor to white.
     * Turning erase off rebinds the filter to the current color, which stays white until
     * assignCurrentColor or setColor restores the pick; setTextureBitmap calls assignCurrentColor
     * first for this reason.
     */
    public void setErase(boolean isErase) {
        this.erase = isErase;
        if (erase) {
            currentColor = Color.WHITE;
        } else {
            paint.setColorFilter(new LightingColorFilter(0xFFFFFFFF, getCurrentColor()));
            paint.setXfermode(null);
        }
    }


    public boolean isTouchable() {
        return isTouchable;
    }

    public void setTouchable(boolean touchable) {
        isTouchable = touchable;
    }


    public void setListener(UndoRedoListener listener) {
        this.undoRedoListener = listener;
    }

    public interface UndoRedoListener {
        void undoIsAvailable(boolean isAvailable);

        void eraseIconNormal();

        void redoIsAvailable(boolean isAvailable);

        void imageAlreadySaved();

        void touchDown();

        void touchUp();

    }

    /**
     * Returns the stroke bitmap alone, without the background picture.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }


    /**
     * Stamps the crayon brush: onDown starts new point and rotation lists with one unrotated
     * stamp, and onScroll fills the distance moved with further stamps.
     */
    class BrushGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            currentPoints = new ArrayList<PointF>();
            rotatePoints = new ArrayList<RotatePoint>();

            // Subtracting half the stamp width centers the stamp on the finger.
            float x = motionEvent.getX() - halfBrushBitmapWidth;
            float y = motionEvent.getY() - halfBrushBitmapWidth;
            currentPoints.add(new PointF(x, y));

            rotatePoints.add(new RotatePoint(0, x, y));
            canvas.drawBitmap(brushBitmap, x, y, paint);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
            float x = motionEvent1.getX();
            float y = motionEvent1.getY();

            float xDir = 0f;
            float yDir = 0f;
            float stepX = 0f;
            float stepY = 0f;


            // GestureDetector gives distanceX and distanceY as previous minus current position, so
            // (xDir, yDir) is the unit vector from the current point back toward the previous one.
            float hypotenuse = (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));

            xDir = distanceX / hypotenuse;
            yDir = distanceY / hypotenuse;


            // stamp the brush bitmap every brushDistance along the scroll direction
            while (Math.abs(stepX) <= Math.abs(distanceX) && Math.abs(stepY) <= Math.abs(distanceY)) {


                // Stamps step brushDistance at a time from the current point until either step
                // exceeds the distance moved. Example: distanceX 0, distanceY 25 and brushDistance
                // 10 give stamps at offsets 10, 20 and 30, the last one slightly past the previous
                // point.
                stepX = stepX + (brushDistance * xDir);

                stepY = stepY + (brushDistance * yDir);

                if (rotatePoints != null) {

                    canvas.save();
                    // Each stamp gets a random angle from 0 up to 10000 degrees around its center,
                    // stored so that undo and redo reproduce it.
                    rotatePoints.add(new RotatePoint((float) (Math.random() * 10000), x + stepX, y + stepY));

                    RotatePoint rotatePoint = rotatePoints.get(rotatePoints.size() - 1);
                    canvas.rotate(rotatePoint.degree, rotatePoint.px, rotatePoint.py);

                    currentPoints.add(new PointF(x + stepX - halfBrushBitmapWidth, y + stepY - halfBrushBitmapWidth));
                    PointF pointF = currentPoints.get(currentPoints.size() - 1);
                    canvas.drawBitmap(brushBitmap, pointF.x, pointF.y, paint);
                    canvas.restore();
                }


                invalidate();

            }
            return true;
        }
    }


    public void setStrokeManager(StrokeManager strokeManager) {
        this.strokeManager = strokeManager;
    }


    /**
     * Affects brush-mode width only; crayon size comes from setTextureBitmap.
     */
    public void setSizeForBrush(int value) {
        brushSize = value;
        paint.setStrokeWidth(brushSize);

    }

    /**
     * Switches between crayon and brush modes and always leaves erase off. The int is the stamp's
     * side in px and also sets the stamp spacing to a quarter of it, so 40 gives 10 px spacing and
     * the stamps overlap. The gesture detector is built once and reused.
     */
    public void setTextureBitmap(boolean isBitmap, int prevOffsetValueprogress) {
        assignCurrentColor();
        crayonMode = isBitmap;
        setErase(false);
        if (crayonMode) {
            if (brushGestureDetector == null) {
                brushGestureListener = new BrushGestureListener();
                brushGestureDetector = new GestureDetector(brushGestureListener);
            }

            brushBitmap = casualStroke(prevOffsetValueprogress);
            halfBrushBitmapWidth = brushBitmap.getWidth() / 2;
            brushDistance = prevOffsetValueprogress / 4;


        }
    }

    public void assignCurrentColor() {
        this.currentColor = this.mSelectedColor;
    }

    /**
     * Sets both the picked and the live color; the white multiplier keeps drawn pixels and adds
     * the color, turning the black crayon stamp into that color.
     */
    public void setColor(int mSelectedColor) {
        this.mSelectedColor = mSelectedColor;
        this.currentColor = mSelectedColor;
        paint.setColorFilter(new LightingColorFilter(0xFFFFFFFF, mSelectedColor));
    }

    public void rectangleseeklayout(RelativeLayout mSeekbarLayout){
        this.mSeekbarLayout = mSeekbarLayout;
    }

}
