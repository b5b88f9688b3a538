package com.syvinor.nurseryrhymespro.learning.customview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import android.graphics.Bitmap
import com.syvinor.nurseryrhymespro.utility.CornerRadiusHelper

/**
 * An image view that loads its picture from a URL or path with Glide. The loader view shows while
 * a load runs; the icon views get their visibility once the picture is in; the callback hears
 * the loaded drawable. The setters return the view so that they can be chained.
 */
open class GlideImageView : AppCompatImageView {

    interface ImageCallback {
        fun imgWidth(drawable: Drawable?)
    }

    private var mLoaderView: View? = null
    private var mCallback: ImageCallback? = null
    private var mTransformation: Transformation<Bitmap>? = null
    private var mWidth = 0
    private var mHeight = 0
    private var mVersionKey: Any? = null
    private val mIcons = LinkedHashMap<View, Int>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setLoaderView(loaderView: View?): GlideImageView {
        mLoaderView = loaderView
        return this
    }

    fun callBack(callback: ImageCallback?): GlideImageView {
        mCallback = callback
        return this
    }

    fun setCornerRadius(radius: Int): GlideImageView {
        mTransformation = if (radius > 0) RoundedCorners(radius) else null
        return this
    }

    fun setCornerRadius(radius: Int, corner: CornerRadiusHelper.Corner): GlideImageView {
        mTransformation = CornerRadiusHelper(context, radius, 0, corner)
        return this
    }

    fun setCornerRadius(radius: Float, corner: CornerRadiusHelper.Corner): GlideImageView =
        setCornerRadius(radius.toInt(), corner)

    /**
     * The size the picture is decoded at; 0 keeps the view's own size.
     */
    fun resize(width: Int, height: Int): GlideImageView {
        mWidth = width
        mHeight = height
        return this
    }

    /**
     * A changed key makes the next load skip the cached copy of the same path.
     */
    fun setVersionKey(versionKey: Any?): GlideImageView {
        mVersionKey = versionKey
        return this
    }

    /**
     * The icon is hidden while a load runs and gets this visibility when the picture is in.
     */
    fun setIconVisibility(icon: View?, visibility: Int): GlideImageView {
        if (icon != null) {
            mIcons[icon] = visibility
            if (mLoaderView?.visibility != View.VISIBLE) icon.visibility = visibility
        }
        return this
    }

    /**
     * Stops a running load and lets go of the loader, icons and callback.
     */
    fun destroy() {
        Glide.with(this).clear(this)
        mLoaderView = null
        mCallback = null
        mIcons.clear()
    }

    fun load(url: Any?) {
        mLoaderView?.visibility = View.VISIBLE
        for (icon in mIcons.keys) icon.visibility = View.GONE
        var options = RequestOptions()
        mTransformation?.let { options = options.transform(it) }
        if (mWidth > 0 && mHeight > 0) options = options.override(mWidth, mHeight)
        mVersionKey?.let { options = options.signature(ObjectKey(it)) }
        Glide.with(this).load(url).apply(options)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    mLoaderView?.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    mLoaderView?.visibility = View.GONE
                    for ((icon, visibility) in mIcons) icon.visibility = visibility
                    mCallback?.imgWidth(resource)
                    return false
                }
            })
            .into(this)
    }
}
