/*
 * Static builders for GradientDrawable rectangles and for colour and drawable state lists. Every
 * public shape builder ends in one of three private rect overloads. The base overload sets colour
 * and an optional stroke, and the other two add either one radius for all corners or a per-corner
 * radii array. Many public names produce the same shape and differ only in argument types or
 * order. Each call returns a new drawable.
 */
package common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.util.TypedValue;

/**
 * Builds the rounded-rectangle backgrounds and the state lists that the screens set on their
 * views. Colours are ARGB ints, sizes are pixels; a stroke is drawn only with a positive width.
 */
public class ShapeDrawableFactory {

    /**
     * A width of 0 or less leaves the shape without a stroke and ignores strokeColor, which the
     * no-stroke builders rely on by passing 0, 0.
     */
    private static GradientDrawable rect(int bgColor, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(bgColor);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    /**
     * setCornerRadius rounds all four corners alike; the int radius builders reach this overload
     * by widening to float.
     */
    private static GradientDrawable rect(int bgColor, int strokeWidth, int strokeColor, float radius) {
        GradientDrawable drawable = rect(bgColor, strokeWidth, strokeColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** radii: four x/y pairs, top-left, top-right, bottom-right, bottom-left. */
    private static GradientDrawable rect(int bgColor, int strokeWidth, int strokeColor, float[] radii) {
        GradientDrawable drawable = rect(bgColor, strokeWidth, strokeColor);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    public static GradientDrawable create(int color, int radius) {
        return rect(color, 0, 0, radius);
    }

    /**
     * The int and float radius overloads give the same drawable: create(0xFFFFFFFF, 2, 0xFF000000,
     * 8) and create(0xFFFFFFFF, 2, 0xFF000000, 8f) both draw a white rectangle with a 2 px black
     * edge and 8 px corners.
     */
    public static GradientDrawable create(int bgColor, int strokeWidth, int strokeColor, int radius) {
        return rect(bgColor, strokeWidth, strokeColor, radius);
    }

    public static GradientDrawable create(int bgColor, int strokeWidth, int strokeColor, float radius) {
        return rect(bgColor, strokeWidth, strokeColor, radius);
    }

    public static GradientDrawable create(int bgColor, int strokeWidth, int strokeColor, float[] radii) {
        return rect(bgColor, strokeWidth, strokeColor, radii);
    }

    /**
     * createShape, createSolid, createRounded, createRoundedRect, createRoundedBackground, rounded
     * and framedBackground each give the same single-radius shape as the create overload with
     * matching arguments.
     */
    public static GradientDrawable createShape(int color, int radius) {
        return rect(color, 0, 0, radius);
    }

    public static GradientDrawable createShape(int bgColor, int strokeWidth, int strokeColor, float[] radii) {
        return rect(bgColor, strokeWidth, strokeColor, radii);
    }

    public static GradientDrawable createSolid(int bgColor, int strokeWidth, int strokeColor, int radius) {
        return rect(bgColor, strokeWidth, strokeColor, radius);
    }

    public static GradientDrawable createRounded(int color, int radius) {
        return rect(color, 0, 0, radius);
    }

    public static GradientDrawable createRoundedRect(int bgColor, int strokeWidth, int strokeColor, float radius) {
        return rect(bgColor, strokeWidth, strokeColor, radius);
    }

    public static GradientDrawable createRoundedBackground(int bgColor, int strokeWidth, int strokeColor, float radius) {
        return rect(bgColor, strokeWidth, strokeColor, radius);
    }

    public static GradientDrawable createRoundedDrawable(int bgColor, float[] radii) {
        return rect(bgColor, 0, 0, radii);
    }

    public static GradientDrawable createRoundedDrawable(int bgColor, int strokeWidth, int strokeColor, float[] radii) {
        return rect(bgColor, strokeWidth, strokeColor, radii);
    }

    /**
     * Takes strokeColor before strokeWidth, unlike the others, and hands them to rect in rect's
     * order; swapping them at a call site would use a colour as the width.
     */
    public static GradientDrawable createRoundedDrawable(Context context, int bgColor, int strokeColor, int strokeWidth, float radius) {
        return rect(bgColor, strokeWidth, strokeColor, radius);
    }

    public static GradientDrawable createRoundedShape(int bgColor, int strokeWidth, int strokeColor, float[] radii) {
        return rect(bgColor, strokeWidth, strokeColor, radii);
    }

    public static GradientDrawable rounded(int color, int strokeWidth, int strokeColor, float radius) {
        return rect(color, strokeWidth, strokeColor, radius);
    }

    public static GradientDrawable roundedCorners(int color, int strokeWidth, int strokeColor, float[] radii) {
        return rect(color, strokeWidth, strokeColor, radii);
    }

    /** A frame: strokeWidth of strokeColor around bgColor. */
    public static GradientDrawable framedBackground(int bgColor, int strokeWidth, int strokeColor, int radius) {
        return rect(bgColor, strokeWidth, strokeColor, radius);
    }

    /** strokeWidthDp is in dp and is converted to pixels for the screen. */
    public static GradientDrawable strokedBackground(Context context, int radius, int strokeWidthDp, int bgColor, int strokeColor) {
        // Rounded to whole pixels: 2 dp is 4 px at density 2.0 and 3 px at density 1.5.
        int strokeWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthDp,
                context.getResources().getDisplayMetrics()));
        return rect(bgColor, strokeWidth, strokeColor, radius);
    }

    /** Text colours: selectedColor when selected, disabledColor when disabled, else normalColor. */
    public static ColorStateList colors(int normalColor, int selectedColor, int disabledColor) {
        // ColorStateList takes the first matching set, so a view that is both selected and
        // disabled shows selectedColor; the empty set matches everything and must stay last.
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{selectedColor, disabledColor, normalColor});
    }

    /** pressed when pressed, disabled (if given) when disabled, else normal. */
    public static StateListDrawable createStateDrawable(Drawable pressed, Drawable normal, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable also takes the first match, so pressed is checked before disabled;
        // with disabled null, a disabled view falls to normal through the wildcard added last.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        if (disabled != null) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        drawable.addState(StateSet.WILD_CARD, normal);
        return drawable;
    }
}
