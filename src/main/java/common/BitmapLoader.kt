package common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import java.io.File

/**
 * Reads image sizes without decoding the pixels, and decodes image files and drawables
 * subsampled to the size they are shown at. Sizes are (width, height) in pixels.
 */
class BitmapLoader {

    fun decodeBitmap(path: String?): Bitmap? = BitmapFactory.decodeFile(path)

    companion object {
        val instance = BitmapLoader()

        fun getImageSize(context: Context, @DrawableRes resId: Int): Pair<Int, Int> {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeResource(context.resources, resId, options)
            return Pair(options.outWidth, options.outHeight)
        }

        fun getImageSize(path: String?): Pair<Int, Int> {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, options)
            return Pair(options.outWidth, options.outHeight)
        }

        fun getSize(context: Context, @DrawableRes resId: Int): android.util.Pair<Int, Int> =
            getImageSize(context, resId).let { android.util.Pair(it.first, it.second) }

        fun getResourceBounds(context: Context, @DrawableRes resId: Int) = getImageSize(context, resId)

        fun getFileBounds(path: String?) = getImageSize(path)

        fun decodeDimensions(path: String?) = getImageSize(path)

        /**
         * The largest power-of-two step down that keeps both sides at least the requested size:
         * a 4000x3000 image asked for 1000x700 is read at a quarter, 1000x750.
         */
        private fun sampleSize(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
            var sample = 1
            if (reqWidth <= 0 || reqHeight <= 0) return sample
            while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
                sample *= 2
            }
            return sample
        }

        fun decodeFile(path: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
            val (width, height) = getImageSize(path)
            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSize(width, height, reqWidth, reqHeight)
            }
            return BitmapFactory.decodeFile(path, options)
        }

        fun decodeResource(context: Context, @DrawableRes resId: Int, reqWidth: Int, reqHeight: Int): Bitmap? {
            val (width, height) = getImageSize(context, resId)
            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSize(width, height, reqWidth, reqHeight)
            }
            return BitmapFactory.decodeResource(context.resources, resId, options)
        }

        fun load(path: String?, reqWidth: Int, reqHeight: Int) = decodeFile(path, reqWidth, reqHeight)

        fun loadBitmap(path: String?): Bitmap? = BitmapFactory.decodeFile(path)

        /** Decodes subsampled, then scales to exactly width x height. */
        fun decodeScaled(path: String?, width: Int, height: Int): Bitmap? {
            val bitmap = decodeFile(path, width, height) ?: return null
            return Bitmap.createScaledBitmap(bitmap, width, height, true)
        }

        /** The image of the file, subsampled to the screen size. */
        @JvmStatic
        fun resizeBitmapFile(file: File): Bitmap? =
            decodeFile(file.absolutePath, DeviceConfig.Width, DeviceConfig.Height)
    }
}
