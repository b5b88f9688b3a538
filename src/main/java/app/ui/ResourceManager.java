/*
 * Wraps Android lookups of colors, drawables and strings. In most methods a null context, a null
 * id or a missing resource is logged and answered with a fallback (0, null or a default string)
 * instead of an exception. All access goes through the one ResourceHelper instance in the static
 * field helper. Each ByName method turns a name into an id with findResourceId and passes it to
 * the id-based method of the same kind. getDrawableScaled and setCompoundDrawables branch on the
 * same SDK boundary, so a drawable sized by one is shown at that size by the other.
 */
package app.ui;

import logging.Logger;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public abstract class ResourceManager {
    /**
     * The only instance, since the constructor is private; ShapeDrawables also reaches its lookups
     * through this field.
     */
    public static final ResourceHelper helper = new ResourceHelper();

    public static final class ResourceHelper {
        private ResourceHelper() {
        }

        /**
         * Returns 0 when context or its Resources is null. Resources.getIdentifier also yields 0
         * for an unknown name, so callers cannot tell these cases apart.
         */
        private final int findResourceId(Context context, String resourceType, String resourceName) {
            Resources resources;
            if (context != null && (resources = context.getResources()) != null) {
                return resources.getIdentifier(resourceName, resourceType, context.getPackageName());
            }
            return 0;
        }

        /**
         * Returns a new BitmapDrawable whose bitmap is a copy scaled to exactly width by height
         * pixels. It returns null for a non-positive size, or when no bitmap loads, which includes
         * a null context because getDrawable then returns null.
         */
        public final Drawable getScaledDrawable(Context context, Integer drawableResId, int width, int height) {
            Bitmap createScaledBitmap;
            if (width <= 0 || height <= 0) {
                Logger.log("ResourceManager", "NullPointerException:: getDrawableUsingName -> width:: " + width);
                Logger.log("ResourceManager", "NullPointerException:: getDrawableUsingName -> height:: " + height);
                return null;
            }
            BitmapDrawable bitmapDrawable = (BitmapDrawable) helper.getDrawable(context, drawableResId);
            Bitmap bitmap = null;
            if (bitmapDrawable != null) {
                bitmap = bitmapDrawable.getBitmap();
            }
            if (bitmap == null) {
                return null;
            }
            Resources resources = null;
            if (context != null) {
                resources = context.getResources();
            }
            // The true flag requests bilinear filtering, which smooths the resized image.
            createScaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            return new BitmapDrawable(resources, createScaledBitmap);
        }

        /**
         * Returns 0 for a null context or id, and also after logging when the id is not found.
         * Since 0 is also transparent, a failure looks like a transparent color; in ShapeDrawables
         * a 0 stroke color means no outline.
         */
        public final int getColor(Context context, Integer resId) {
            int color = 0;
            if (context != null && resId != null) {
                try {
                    color = ContextCompat.getColor(context, resId.intValue());
                } catch (Resources.NotFoundException e) {
                    Logger.log("ResourceManager", "NotFoundException:: getColor -> " + e.getLocalizedMessage());
                }
                return color;
            }
            Logger.log("ResourceManager", "NullPointerException:: getColor -> context:: " + context);
            Logger.log("ResourceManager", "NullPointerException:: getColor -> resId:: " + resId);
            return 0;
        }

        public final int getColorByName(Context context, String resName) {
            // An unknown name gives id 0; that lookup throws NotFoundException inside getColor,
            // which catches it and returns 0.
            return getColor(context, Integer.valueOf(findResourceId(context, "color", resName)));
        }

        /**
         * Follows the same contract as getColor but returns null where getColor returns 0.
         */
        public final Drawable getDrawable(Context context, Integer resId) {
            Drawable drawable = null;
            if (context != null && resId != null) {
                try {
                    drawable = ContextCompat.getDrawable(context, resId.intValue());
                } catch (Resources.NotFoundException e) {
                    Logger.log("ResourceManager", "NotFoundException:: getDrawable -> " + e.getLocalizedMessage());
                }
                return drawable;
            }
            Logger.log("ResourceManager", "NullPointerException:: getDrawable -> context:: " + context);
            Logger.log("ResourceManager", "NullPointerException:: getDrawable -> resId:: " + resId);
            return null;
        }

        public final Drawable getDrawableByName(Context context, String resourceName) {
            return getDrawable(context, Integer.valueOf(findResourceId(context, "drawable", resourceName)));
        }

        /**
         * Logs every argument and returns null when any argument is null or either size is not
         * positive.
         */
        public final Drawable getDrawableScaled(Context context, Integer drawableResId, int width, int height) {
            Drawable drawable;
            if (context != null && drawableResId != null && width > 0 && height > 0) {
                // At or below O the pixels are copied into a rescaled bitmap. Above O the original
                // drawable is kept and only its bounds are set, e.g. width 24 and height 16 give
                // the rectangle 0,0 to 24,16.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    return getScaledDrawable(context, drawableResId, width, height);
                }
                drawable = ResourcesCompat.getDrawable(context.getResources(), drawableResId.intValue(), null);
                if (drawable != null) {
                    drawable.setBounds(new Rect(0, 0, width, height));
                    return drawable;
                }
                return drawable;
            }
            Log.e("ResourceManager", "NullPointerException:: getDrawableUsingName -> context:: " + context);
            Log.e("ResourceManager", "NullPointerException:: getDrawableUsingName -> resId:: " + drawableResId);
            Log.e("ResourceManager", "NullPointerException:: getDrawableUsingName -> width:: " + width);
            Log.e("ResourceManager", "NullPointerException:: getDrawableUsingName -> height:: " + height);
            drawable = null;
            return drawable;
        }

        /**
         * Falls back to defaultValue on a null argument, on NotFoundException and on
         * IllegalStateException. Each path turns a null defaultValue into "", so failures never
         * return null.
         */
        public final String getString(Context context, Integer resId, String defaultValue) {
            String str;
            if (context == null || resId == null) {
                Logger.log("ResourceManager", "NullPointerException:: getString -> context:: " + context);
                Logger.log("ResourceManager", "NullPointerException:: getString -> resId:: " + resId);
                if (defaultValue == null) {
                    defaultValue = "";
                }
                return defaultValue;
            }
            try {
                str = context.getString(resId.intValue());
                return str;
            } catch (Resources.NotFoundException e) {
                Logger.log("ResourceManager", "NotFoundException:: getString -> " + e.getLocalizedMessage());
                if (defaultValue == null) {
                    defaultValue = "";
                }
            } catch (IllegalStateException e) {
                Logger.log("ResourceManager", "IllegalStateException:: getString -> " + e.getLocalizedMessage());
                if (defaultValue == null) {
                    defaultValue = "";
                }
            }
            return defaultValue;
        }

        /**
         * When the 4 bit of mask is set, defaultValue becomes "" before delegating; e.g. mask 4
         * with "x" passes "".
         */
        public static String getString$default(ResourceHelper resourceHelper, Context context, Integer resId, String defaultValue, int mask, Object obj) {
            if ((mask & 4) != 0) {
                defaultValue = "";
            }
            return resourceHelper.getString(context, resId, defaultValue);
        }

        public final String getStringByName(Context context, String resName, String defaultValue) {
            return getString(context, Integer.valueOf(findResourceId(context, "string", resName)), defaultValue);
        }

        /**
         * Does nothing for a null textView. Above O the drawables keep their current bounds, so
         * they must already be bounded, as getDrawableScaled does. At or below O their intrinsic
         * size becomes their bounds, which matches the rescaled bitmap.
         */
        public final void setCompoundDrawables(TextView textView, Drawable left, Drawable top, Drawable right, Drawable bottom) {
            if (textView == null) {
                return;
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                textView.setCompoundDrawables(left, top, right, bottom);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
            }
        }
    }
}
