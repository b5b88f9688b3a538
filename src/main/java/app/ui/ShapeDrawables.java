/*
 * Builds rectangles, rounded or outlined shapes, ovals, state-dependent drawables and
 * ColorStateLists in code. Every GradientDrawable comes from createDrawable, which sets the fill,
 * an optional stroke and the corners through applyCornerRadius. The FromRes variants first resolve
 * color ids with ResourceManager.helper.getColor, so a missing color becomes 0. State lists add
 * pressed, selected and disabled entries ahead of the default one, because Android uses the first
 * entry whose states match. The static $default methods replace parameters flagged in a bitmask
 * with defaults, then delegate.
 */
package app.ui;

import logging.Logger;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.StateSet;

import app.ui.ResourceManager.ResourceHelper;

public abstract class ShapeDrawables {
    /**
     * The single factory instance; the constructor is private, and internal calls also go through
     * this field.
     */
    public static final ShapeFactory factory = new ShapeFactory();

    public static final class ShapeFactory {

        /**
         * Picks which corners get the radius in applyCornerRadius. START and END mean the left and
         * right corners by fixed array position, not by layout direction.
         */
        public enum CornerType {
            NONE,
            ALL,
            START,
            TOP,
            END,
            BOTTOM,
        }

        private ShapeFactory() {
        }

        /**
         * Makes a filled rectangle with corners set by cornerType. If NotFoundException is caught,
         * a blank drawable is built instead (transparent fill, no stroke, radius 0), so callers
         * such as createCircle can call setShape on the result directly.
         */
        private final GradientDrawable createDrawable(int bgColor, int strokeWidth, int strokeColor, float radius, CornerType cornerType) {
            GradientDrawable gradientDrawable;
            try {
                GradientDrawable gradientDrawable3 = new GradientDrawable();
                gradientDrawable3.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable3.setColor(bgColor);
                // A color of 0, which is also what an unresolved color resource gives, means no
                // outline; e.g. width 2 with color 0 draws none.
                if (strokeWidth > 0 && strokeColor != 0) {
                    gradientDrawable3.setStroke(strokeWidth, strokeColor);
                }
                factory.applyCornerRadius(gradientDrawable3, radius, cornerType);
                gradientDrawable = gradientDrawable3;
            } catch (Resources.NotFoundException e) {
                Logger.e("DrawableManager", "draw:: " + e.getLocalizedMessage());
                gradientDrawable = null;
            }
            if (gradientDrawable != null) {
                return gradientDrawable;
            }
            return factory.createDrawable(0, 0, 0, 0.0f, CornerType.ALL);
        }

        /**
         * A null context short-circuits to the blank drawable. Otherwise both color ids are
         * resolved, and 0 is used for any that is missing.
         */
        private final GradientDrawable createDrawableFromRes(Context context, int bgColorRes, int strokeWidth, int strokeColorRes, float radius, CornerType cornerType) {
            if (context == null) {
                Logger.e("DrawableManager", "draw:: context null");
                return factory.createDrawable(0, 0, 0, 0.0f, CornerType.ALL);
            }
            return factory.createDrawable(ResourceManager.helper.getColor(context, bgColorRes), strokeWidth, ResourceManager.helper.getColor(context, strokeColorRes), radius, cornerType);
        }

        /**
         * The arrays follow GradientDrawable's order (top-left, top-right, bottom-right,
         * bottom-left), each corner as an x and a y radius. A null drawable is ignored for every
         * type.
         */
        private final void applyCornerRadius(GradientDrawable drawable, float radius, CornerType cornerType) {
            switch (cornerType) {
                case NONE:
                    if (drawable == null) {
                        return;
                    }
                    drawable.setCornerRadius(0.0f);
                    return;
                case ALL:
                    if (drawable == null) {
                        return;
                    }
                    drawable.setCornerRadius(radius);
                    return;
                case START:
                    if (drawable == null) {
                        return;
                    }
                    // START rounds top-left (indices 0-1) and bottom-left (6-7); e.g. radius 8
                    // gives {8,8,0,0,0,0,8,8}.
                    drawable.setCornerRadii(new float[]{radius, radius, 0.0f, 0.0f, 0.0f, 0.0f, radius, radius});
                    return;
                case END:
                    if (drawable == null) {
                        return;
                    }
                    // END rounds top-right and bottom-right, at indices 2 to 5.
                    drawable.setCornerRadii(new float[]{0.0f, 0.0f, radius, radius, radius, radius, 0.0f, 0.0f});
                    return;
                case TOP:
                    if (drawable == null) {
                        return;
                    }
                    // TOP rounds the first two corners; BOTTOM below rounds the last two.
                    drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f});
                    return;
                case BOTTOM:
                    if (drawable == null) {
                        return;
                    }
                    drawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, radius, radius, radius, radius});
                    return;
                default:
                    return;
            }
        }

        /**
         * Fills a rectangle through its Paint. Only the intrinsic height is set, so the width
         * follows the bounds the drawable is given.
         */
        public final ShapeDrawable createRect(int height, int color) {
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
            shapeDrawable.setIntrinsicHeight(height);
            shapeDrawable.getPaint().setColor(color);
            return shapeDrawable;
        }

        /**
         * Passes stroke width and color as 0, so the shape has no outline.
         */
        public final GradientDrawable createRounded(int bgColor, float radius, CornerType cornerType) {
            return createDrawable(bgColor, 0, 0, radius, cornerType);
        }

        /**
         * When the 4 bit of mask is set, cornerType becomes ALL; e.g. mask 4 with TOP still rounds
         * all four corners.
         */
        public static GradientDrawable createRounded$default(ShapeFactory shapeFactory, int bgColor, float radius, CornerType cornerType, int mask, Object obj) {
            if ((mask & 4) != 0) {
                cornerType = CornerType.ALL;
            }
            return shapeFactory.createRounded(bgColor, radius, cornerType);
        }

        public final GradientDrawable createRoundedFromRes(Context context, int bgColorRes, float radius, CornerType cornerType) {
            return createDrawableFromRes(context, bgColorRes, 0, 0, radius, cornerType);
        }

        /**
         * Here the 8 bit stands for cornerType, one position later than in createRounded$default
         * because context comes first. It also selects ALL.
         */
        public static GradientDrawable createRoundedFromRes$default(ShapeFactory shapeFactory, Context context, int bgColorRes, float radius, CornerType cornerType, int mask, Object obj) {
            if ((mask & 8) != 0) {
                cornerType = CornerType.ALL;
            }
            return shapeFactory.createRoundedFromRes(context, bgColorRes, radius, cornerType);
        }

        /**
         * The fill color is 0, so the inside is transparent and only the outline can show.
         */
        public final GradientDrawable createStroke(int strokeWidth, int strokeColor, float radius, CornerType cornerType) {
            return createDrawable(0, strokeWidth, strokeColor, radius, cornerType);
        }

        /**
         * The 8 bit of mask sets cornerType to ALL.
         */
        public static GradientDrawable createStroke$default(ShapeFactory shapeFactory, int strokeWidth, int strokeColor, float radius, CornerType cornerType, int mask, Object obj) {
            if ((mask & 8) != 0) {
                cornerType = CornerType.ALL;
            }
            return shapeFactory.createStroke(strokeWidth, strokeColor, radius, cornerType);
        }

        /**
         * Built as an unrounded rectangle and then switched to OVAL, which fills the bounds, so it
         * is a circle only when the bounds are square.
         */
        public final GradientDrawable createCircle(int bgColor, int strokeWidth, int strokeColor) {
            GradientDrawable createDrawable = createDrawable(bgColor, strokeWidth, strokeColor, 0.0f, CornerType.NONE);
            createDrawable.setShape(GradientDrawable.OVAL);
            return createDrawable;
        }

        /**
         * For a null context, the blank fallback drawable is the one turned into an oval.
         */
        public final GradientDrawable createCircleFromRes(Context context, int bgColorRes, int strokeWidth, int strokeColorRes) {
            GradientDrawable createDrawableFromRes = createDrawableFromRes(context, bgColorRes, strokeWidth, strokeColorRes, 0.0f, CornerType.NONE);
            createDrawableFromRes.setShape(GradientDrawable.OVAL);
            return createDrawableFromRes;
        }

        /**
         * Returns null for a null context. Each missing state color falls back to normalRes; e.g.
         * normal A with selected B gives {A, B, A, A}. If normalRes is also null, getColor logs
         * and supplies 0.
         */
        public final ColorStateList createColorStateList(Context context, Integer normalRes, Integer pressedRes, Integer selectedRes, Integer disabledRes) {
            int[][] states;
            if (context == null) {
                Logger.e("DrawableManager", "colorList:: context is null");
                return null;
            }
            int[] pressedState = {android.R.attr.state_pressed};
            int[] selectedState = {android.R.attr.state_selected};
            // A negative attribute matches when that state is off, so this entry applies to
            // disabled views.
            int[] disabledState = {-android.R.attr.state_enabled};
            int[] defaultState = new int[0];
            // With only normalRes given, every state takes that color.
            if (normalRes != null && pressedRes == null && selectedRes == null && disabledRes == null) {
                states = new int[][]{pressedState, selectedState, disabledState, defaultState};
                int[] colors = new int[4];
                colors[0] = ResourceManager.helper.getColor(context, normalRes);
                colors[1] = ResourceManager.helper.getColor(context, normalRes);
                colors[2] = ResourceManager.helper.getColor(context, normalRes);
                colors[3] = ResourceManager.helper.getColor(context, normalRes);

                return new ColorStateList(states, colors);
            } else {
                // The first matching set wins, so a view that is both pressed and selected shows
                // the pressed color; the empty set placed last matches everything else.
                states = new int[][]{pressedState, selectedState, disabledState, defaultState};
                int[] colors = new int[4];
                ResourceHelper resourceHelper = ResourceManager.helper;
                if (pressedRes == null) {
                    pressedRes = normalRes;
                }
                colors[0] = resourceHelper.getColor(context, pressedRes);
                ResourceHelper resourceHelper2 = ResourceManager.helper;
                if (selectedRes == null) {
                    selectedRes = normalRes;
                }
                colors[1] = resourceHelper2.getColor(context, selectedRes);
                ResourceHelper resourceHelper3 = ResourceManager.helper;
                if (disabledRes == null) {
                    disabledRes = normalRes;
                }
                colors[2] = resourceHelper3.getColor(context, disabledRes);
                colors[3] = ResourceManager.helper.getColor(context, normalRes);
                return new ColorStateList(states, colors);
            }
        }

        /**
         * Uses the same state order with raw colors. A null state color falls back to normalColor,
         * and a null normalColor to 0, so all nulls give four transparent entries.
         */
        public final ColorStateList createColorStateListFromColors(Integer normalColor, Integer pressedColor, Integer selectedColor, Integer disabledColor) {
            return new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_enabled}, new int[0]}, new int[]{pressedColor != null ? pressedColor.intValue() : normalColor != null ? normalColor.intValue() : 0, selectedColor != null ? selectedColor.intValue() : normalColor != null ? normalColor.intValue() : 0, disabledColor != null ? disabledColor.intValue() : normalColor != null ? normalColor.intValue() : 0, normalColor != null ? normalColor.intValue() : 0});
        }

        /**
         * Returns null when normalColor is null. Each non-null state color gets its own shape, and
         * all shapes share the stroke and corners. The wildcard entry goes last as the fallback,
         * because any entry after it could never be chosen.
         */
        public final StateListDrawable createStateList(Integer normalColor, Integer pressedColor, Integer selectedColor, Integer disabledColor, int strokeWidth, int strokeColor, float radius, CornerType cornerType) {
            if (normalColor == null) {
                return null;
            }
            StateListDrawable stateListDrawable = new StateListDrawable();
            if (pressedColor != null) {
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, factory.createDrawable(pressedColor.intValue(), strokeWidth, strokeColor, radius, cornerType));
            }
            if (selectedColor != null) {
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, factory.createDrawable(selectedColor.intValue(), strokeWidth, strokeColor, radius, cornerType));
            }
            if (disabledColor != null) {
                stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, factory.createDrawable(disabledColor.intValue(), strokeWidth, strokeColor, radius, cornerType));
            }
            stateListDrawable.addState(StateSet.WILD_CARD, factory.createDrawable(normalColor.intValue(), strokeWidth, strokeColor, radius, cornerType));
            return stateListDrawable;
        }

        /**
         * Each set bit replaces one parameter: 16 sets strokeWidth to 0, 32 sets strokeColor to 0,
         * 64 sets radius to 0 and 128 sets cornerType to NONE. For example, mask 80 (16+64) zeroes
         * width and radius but keeps the color and corner type.
         */
        public static StateListDrawable createStateList$default(ShapeFactory shapeFactory, Integer normalColor, Integer pressedColor, Integer selectedColor, Integer disabledColor, int strokeWidth, int strokeColor, float radius, CornerType cornerType, int mask, Object obj) {
            return shapeFactory.createStateList(normalColor, pressedColor, selectedColor, disabledColor, (mask & 16) != 0 ? 0 : strokeWidth, (mask & 32) != 0 ? 0 : strokeColor, (mask & 64) != 0 ? 0.0f : radius, (mask & 128) != 0 ? CornerType.NONE : cornerType);
        }

        /**
         * Null res ids stay null, so createStateList omits those states. A null context makes
         * getColor return 0 rather than null, so a non-null normalRes still yields a list of
         * transparent shapes.
         */
        public final StateListDrawable createStateListFromRes(Context context, Integer normalRes, Integer pressedRes, Integer selectedRes, Integer disabledRes, int strokeWidth, int strokeColorRes, float radius, CornerType cornerType) {
            Integer normalColor;
            Integer pressedColor;
            Integer selectedColor;
            Integer disabledColor;
            if (normalRes != null) {
                normalColor = Integer.valueOf(ResourceManager.helper.getColor(context, normalRes.intValue()));
            } else {
                normalColor = null;
            }
            if (pressedRes != null) {
                pressedColor = Integer.valueOf(ResourceManager.helper.getColor(context, pressedRes.intValue()));
            } else {
                pressedColor = null;
            }
            if (selectedRes != null) {
                selectedColor = Integer.valueOf(ResourceManager.helper.getColor(context, selectedRes.intValue()));
            } else {
                selectedColor = null;
            }
            if (disabledRes != null) {
                disabledColor = Integer.valueOf(ResourceManager.helper.getColor(context, disabledRes.intValue()));
            } else {
                disabledColor = null;
            }
            // A missing stroke color resource gives 0, which createDrawable treats as no stroke.
            return createStateList(normalColor, pressedColor, selectedColor, disabledColor, strokeWidth, ResourceManager.helper.getColor(context, strokeColorRes), radius, cornerType);
        }

        /**
         * The bits sit one place higher than in createStateList$default because of context: 32
         * strokeWidth, 64 strokeColorRes, 128 radius, 256 cornerType set to NONE.
         */
        public static StateListDrawable createStateListFromRes$default(ShapeFactory shapeFactory, Context context, Integer normalRes, Integer pressedRes, Integer selectedRes, Integer disabledRes, int strokeWidth, int strokeColorRes, float radius, CornerType cornerType, int mask, Object obj) {
            return shapeFactory.createStateListFromRes(context, normalRes, pressedRes, selectedRes, disabledRes, (mask & 32) != 0 ? 0 : strokeWidth, (mask & 64) != 0 ? 0 : strokeColorRes, (mask & 128) != 0 ? 0.0f : radius, (mask & 256) != 0 ? CornerType.NONE : cornerType);
        }

        /**
         * Returns null for a null context or when normalRes loads no drawable. Otherwise only
         * states whose ids load a drawable get entries, and the normal drawable goes in the
         * wildcard entry added last.
         */
        public final StateListDrawable createStateListFromDrawables(Context context, Integer normalRes, Integer pressedRes, Integer selectedRes, Integer disabledRes) {
            if (context == null) {
                return null;
            }
            if ((normalRes != null ? ResourceManager.helper.getDrawable(context, normalRes) : null) == null) {
                return null;
            }
            StateListDrawable stateListDrawable2 = new StateListDrawable();
            // getDrawable returns null after logging for a null id, so that state is left out.
            Drawable drawable = ResourceManager.helper.getDrawable(context, pressedRes);
            if (drawable != null) {
                stateListDrawable2.addState(new int[]{android.R.attr.state_pressed}, drawable);
            }
            Drawable drawable2 = ResourceManager.helper.getDrawable(context, selectedRes);
            if (drawable2 != null) {
                stateListDrawable2.addState(new int[]{android.R.attr.state_selected}, drawable2);
            }
            Drawable drawable3 = ResourceManager.helper.getDrawable(context, disabledRes);
            if (drawable3 != null) {
                stateListDrawable2.addState(new int[]{-android.R.attr.state_enabled}, drawable3);
            }
            stateListDrawable2.addState(StateSet.WILD_CARD, ResourceManager.helper.getDrawable(context, normalRes));
            return stateListDrawable2;
        }
    }
}
