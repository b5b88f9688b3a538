/*
 * Supplies the app-wide Glide configuration: a 10 MB in-memory LRU cache and debug-level logging,
 * with Glide's default components left unchanged.
 */
package com.syvinor.nurseryrhymespro.utility;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

@GlideModule
public class GlideModuleConfiguration  extends AppGlideModule {

    /** {@inheritDoc} */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

         // 1024 * 1024 * 10 = 10,485,760 bytes.
         int cacheSizeBytes = 1024 * 1024 * 10; // 10 MB
         builder.setMemoryCache(new LruResourceCache(cacheSizeBytes));

        // 3 is android.util.Log.DEBUG.
        builder.setLogLevel(3);
    }

    /** {@inheritDoc} */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

}
