/*
 * Paints a full-screen decorative background behind this layout's children. It draws three layers
 * in order: solid fill colors, then an optional two-color vertical gradient, then filled circles
 * whose position and size are fractions of DeviceConfig.Width and DeviceConfig.Height. Callers set
 * the layers with the chainable setters or with one of the two preset methods. They then call
 * refresh so that onDraw repaints.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

public class CircledBgLayout extends RelativeLayout {

    private static final String TAG = "CirclesBgLayout";
    /**
     * Each color fills the whole canvas in array order, so a later translucent color tints the
     * earlier ones.
     */
    private int[] mBgColors;
    /**
     * Used only when it holds exactly two colors: top color, then bottom color.
     */
    private int[] mBgShades;
    private List<CircleShape> mCircleObjs = new ArrayList<>();

    private boolean centerBright = false;

    public CircledBgLayout(android.content.Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; clearing this flag lets the background layers be
        // painted.
        setWillNotDraw(false);
    }

    /**
     * Uses the current language's primary color as the bubble color.
     */
    public void settingDefaultBg(android.content.Context context) {
        settingDefaultBg(context, ContextCompat.getColor(context, LanguageVO.getInstance().mLangPrimaryColor));
    }

    public CircledBgLayout(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Preset with a white base, a faint bubble-color tint and nine circles. A null context returns
     * before any state changes.
     */
    public void settingDefaultBg(android.content.Context context, int bubbleColor) {
        int[] color;
        int circleColor = Color.WHITE;
        if (context == null) return;
        color = new int[2];
        color[0] = Color.WHITE;
        // Alpha is on the 0–255 scale, so a value of 10 leaves only a faint tint over the white
        // fill.
        color[1] = androidx.core.graphics.ColorUtils.setAlphaComponent(bubbleColor, 10);
        bubbleColor = androidx.core.graphics.ColorUtils.setAlphaComponent(bubbleColor, 15);
        // This local list hides the field; it takes effect only when setCircleObjs installs it
        // below.
        List<CircleShape> mCircleObjs = new ArrayList<>();

        mCircleObjs.add(new CircleShape(0.282f, 0.880f, 0.24f, circleColor));
        mCircleObjs.add(new CircleShape(0.000f, 0.129f, 0.129f, circleColor));
        mCircleObjs.add(new CircleShape(0.900f, 0.350f, 0.175f, bubbleColor));
        mCircleObjs.add(new CircleShape(0.940f, 0.975f, 0.135f, circleColor));

        mCircleObjs.add(new CircleShape(0.595f, 0.700f, 0.067f, bubbleColor));
        mCircleObjs.add(new CircleShape(0.000f, 0.000f, 0.124f, bubbleColor));
        mCircleObjs.add(new CircleShape(0.978f, 0.350f, 0.067f, bubbleColor));
        mCircleObjs.add(new CircleShape(0.660f, 0.143f, 0.191f, bubbleColor));
        mCircleObjs.add(new CircleShape(0.225f, 0.463f, 0.180f, bubbleColor));

        setBgColors(color);
        // Clears any gradient from an earlier drawDefaultBg call so it doesn't cover the tinted
        // fill.
        setBgShades(null);
        setCircleObjs(mCircleObjs);


        refresh();
    }

    private void drawBgColors(Canvas canvas) {

        if (mBgColors != null && mBgColors.length != 0) {

            // drawPaint covers the entire clip area, so every color repaints the whole view and
            // the last one is drawn on top.
            for (int mBgColor : mBgColors) {
                Paint mPaint = new Paint();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mBgColor);
                canvas.drawPaint(mPaint);
            }

        }

    }

    private void drawBgShades(Canvas canvas) {

        if (mBgShades != null && mBgShades.length == 2) {
            Paint mPaint = new Paint();
            // The gradient runs from y=0 to the device height. MIRROR reflects it back if the view
            // is taller than that.
            mPaint.setShader(new LinearGradient(0f, 0f, 0f, DeviceConfig.Height, mBgShades[0],
                    mBgShades[1], Shader.TileMode.MIRROR));
            canvas.drawPaint(mPaint);
        }

    }

    /**
     * Radius scales with width only, so circles stay round. For example, with Width 1000 and
     * Height 600, (0.282, 0.880, 0.24) draws a circle at (282, 528) with radius 240.
     */
    private void drawCircles(Canvas canvas) {

        if (mCircleObjs == null || mCircleObjs.isEmpty()) return;

        // One Paint is reused for every circle; only its color changes per shape.
        Paint mPaint = new Paint();

        for (CircleShape mCircleShape : mCircleObjs) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mCircleShape.getColor());
            canvas.drawCircle(DeviceConfig.Width * mCircleShape.getCx(),
                    DeviceConfig.Height * mCircleShape.getCy(),
                    DeviceConfig.Width * mCircleShape.getRadius(), mPaint);
        }

    }

    /**
     * Gradient preset: nulls the solid colors so the two shades form the base, and draws nine
     * circles in one color on top.
     */
    public void drawDefaultBg(int shade1, int shade2, int circleColor) {

        List<CircleShape> list = new ArrayList<>();
        list.add(new CircleShape(0.000f, 0.000f, 0.124f, circleColor));
        list.add(new CircleShape(0.282f, 0.880f, 0.31f, circleColor));
        list.add(new CircleShape(0.225f, 0.463f, 0.180f, circleColor));
        list.add(new CircleShape(0.000f, 1.000f, 0.129f, circleColor));
        list.add(new CircleShape(0.660f, 0.143f, 0.191f, circleColor));
        list.add(new CircleShape(0.900f, 0.350f, 0.175f, circleColor));
        list.add(new CircleShape(0.978f, 0.350f, 0.067f, circleColor));
        list.add(new CircleShape(0.940f, 0.975f, 0.135f, circleColor));
        list.add(new CircleShape(0.558f, 0.700f, 0.067f, circleColor));

        setBgShades(new int[]{shade1, shade2}).setBgColors(null).setCircleObjs(list).refresh();

    }

    public CircledBgLayout enableRadialGradient(boolean centerBright) {
        this.centerBright = centerBright;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: each layer paints over the one before it, so the circles end up above the
        // fills.
        drawBgColors(canvas);
        drawBgShades(canvas);
        drawCircles(canvas);
    }

    /**
     * Setters only store references; nothing changes on screen until this schedules a redraw.
     */
    public void refresh() {
        invalidate();
    }

    public CircledBgLayout setBgColors(int[] mBgColors) {
        this.mBgColors = mBgColors;
        return this;
    }

    public CircledBgLayout setBgShades(int[] mBgShades) {
        this.mBgShades = mBgShades;
        return this;
    }

    public CircledBgLayout setCircleObjs(List<CircleShape> mCircleObjs) {
        this.mCircleObjs = mCircleObjs;
        return this;
    }

    /**
     * Holds cx and cy as fractions of screen width and height, and radius as a fraction of screen
     * width. The private getters can still be read by the enclosing class.
     */
    public static class CircleShape {

        private float cx, cy, radius;
        private int color;

        public CircleShape(float cx, float cy, float radius, int color) {
            this.cx = cx;
            this.cy = cy;
            this.radius = radius;
            this.color = color;
        }

        private int getColor() {
            return color;
        }

        private float getCx() {
            return cx;
        }

        private float getCy() {
            return cy;
        }

        private float getRadius() {
            return radius;
        }

    }
}
