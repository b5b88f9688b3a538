/*
 * Wraps Glide so screens can load remote URLs or drawable resources into an ImageView, reached
 * through one lazily created shared instance. Each URL loader shows a ProgressWheel before the
 * request starts. A RequestListener then hides the wheel and reveals the ImageView once the image
 * is ready. On failure the listener returns false, so Glide's own failure handling runs and the
 * views keep their current visibility. The loaders differ in caching (full disk cache, Glide's
 * default, or none), in corner rounding, and in whether the request follows the view's context or
 * the application object. getDrawableSize reads a resource's pixel size without decoding its
 * pixels.
 */
package com.syvinor.nurseryrhymespro.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.customview.ProgressWheel;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import logging.Logger;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class GlideImageLoader  extends GlideModuleConfiguration{

    /**
     * Tag passed to Logger so these URL log lines can be filtered.
     */
    final String logTag = "GlideImageLoader";

    /**
     * Shared instance, created by the first getInstance call and reused afterwards.
     */
    private static com.syvinor.nurseryrhymespro.utility.GlideImageLoader mInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static com.syvinor.nurseryrhymespro.utility.GlideImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new com.syvinor.nurseryrhymespro.utility.GlideImageLoader();
        }
        return mInstance;

    }

    /**
     * Returns {width, height} in pixels for a drawable resource. With inJustDecodeBounds set,
     * BitmapFactory parses only the image header and allocates no bitmap, filling outWidth and
     * outHeight. If decoding fails, both are -1, so callers should treat non-positive values as
     * unknown.
     */
    public int[] getDrawableSize(Context context, int resourceId) {
        int[] widthAndHeight = new int[2];
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        widthAndHeight[0] = options.outWidth;
        widthAndHeight[1] = options.outHeight;
        return widthAndHeight;
    }


    public void loadFromResources(Activity activity, int resourceId, ImageView view) {

        // Glide.with(activity) binds the request to the activity lifecycle, so it is paused or
        // cleared along with the activity.
        Glide.with(activity)
                .load(resourceId)
                .into(view);
    }




    /**
     * Loads url with Glide's default caching. The wheel is optional here: a null wheel is skipped
     * both when showing it and when hiding it.
     */
    public void loadImage(String url, final ImageView imgView, final ProgressWheel mProgressWheel) {

        Logger.log(logTag, "Key key url " + url);

        if(mProgressWheel!=null)
        mProgressWheel.setVisibility(View.VISIBLE);

        // The application object is the Glide context, so the request is not tied to the calling
        // screen's lifecycle. It still ends when imgView is given another request.
        Glide.with(AppController.getInstance()).load(url)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its normal failure handling for
                        // the target. The wheel is not hidden on this path.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        if(mProgressWheel!=null)
                        mProgressWheel.setVisibility(View.GONE);
                        imgView.setVisibility(View.VISIBLE);

                        // Returning false lets Glide set the drawable on imgView itself once the
                        // views are shown.
                        return false;
                    }

                }).into(imgView);
    }


    /**
     * Loads url with center crop plus top-corner rounding from CornerRadiusHelper, built from
     * context, radius and margin, and caches on disk with DiskCacheStrategy.ALL. Unlike loadImage,
     * the wheel is used without a null check, so it must be non-null.
     */
    public void loadIndividualRoundedImageCorner(String url, final ImageView imgView, Context context, final ProgressWheel mProgressWheel, int radius, int margin) {

        mProgressWheel.setVisibility(View.VISIBLE);
        Glide.with(imgView.getContext())
                .asDrawable()
                .load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.bitmapTransform(new CornerRadiusHelper(context, radius,margin, CornerRadiusHelper.Corner.TOP))) // Corner radius
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        mProgressWheel.setVisibility(View.GONE);
                        imgView.setVisibility(View.VISIBLE);
                        return false;

                    }
                })
               .into(imgView);
    }


    /**
     * Rounds all four corners by radius pixels but neither reads nor writes the disk or memory
     * cache, so every call fetches url again.
     */
    public void loadRoundedImageCornerNoCache(String url, final ImageView imgView, final ProgressWheel mProgressWheel, int radius) {

        // Visibility here goes through ViewVisibilityUtils rather than direct setVisibility calls.
        ViewVisibilityUtils.showHideView(mProgressWheel,true);

        Glide.with(imgView.getContext())
                .asDrawable()
                .load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                  .apply(RequestOptions.skipMemoryCacheOf(true)) //Skip cache
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            ViewVisibilityUtils.showHideView(mProgressWheel,false);
                        ViewVisibilityUtils.showHideView(imgView,true);

                        return false;
                    }

                })
                .into(imgView);

    }



    /**
     * Rounds all four corners by radius pixels. DiskCacheStrategy.ALL keeps both the fetched data
     * and the rounded result on disk, so a repeat load of the same url and radius can skip both
     * the download and the transform.
     */
    public void loadRoundedImageCorner(String url, final ImageView imgView, final ProgressWheel mProgressWheel, int radius) {

        ViewVisibilityUtils.showHideView(mProgressWheel,true);

        Glide.with(imgView.getContext())
                .asDrawable()
                .load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        ViewVisibilityUtils.showHideView(mProgressWheel,false);
                        ViewVisibilityUtils.showHideView(imgView,true);
                        return false;
                    }
                })
                .into(imgView);

    }


    /**
     * Uncached like loadRoundedImageCornerNoCache, with no transformation, and bound to the
     * application object. The wheel must be non-null.
     */
    public void loadPackImage(String url, final ImageView imgView, final ProgressWheel mProgressWheel) {

        Logger.log(logTag, "Key key loadPackImage url " + url);

        mProgressWheel.setVisibility(View.VISIBLE);
        Glide.with(AppController.getInstance()).load(url)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true)) //Skip cache
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        mProgressWheel.setVisibility(View.GONE);
                        imgView.setVisibility(View.VISIBLE);

                        return false;
                    }

                }).into(imgView);
    }

    /**
     * Same flow as loadPackImage but with Glide's default caching, so a repeated url can be served
     * from memory or disk.
     */
    public void loadColoringPackImage(String url, final ImageView imgView, final ProgressWheel mProgressWheel) {

        Logger.log(logTag, "Key key loadColoringPackImage url " + url);

        mProgressWheel.setVisibility(View.VISIBLE);
        Glide.with(AppController.getInstance()).load(url)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        mProgressWheel.setVisibility(View.GONE);
                        imgView.setVisibility(View.VISIBLE);

                        return false;
                    }

                }).into(imgView);
    }

}
