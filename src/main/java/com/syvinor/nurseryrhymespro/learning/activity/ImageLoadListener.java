/*
 * Glide request listener that, on a failed image load, posts a snack bar onto the activity's main
 * list view. The snack bar uses the activity's caption string and the current language's gradient
 * color, and stays for 2000 ms. A shared BooleanRef ensures that at most one snack bar is shown
 * per flag object. Both callbacks return false, so Glide's own handling of the request continues.
 */
package com.syvinor.nurseryrhymespro.learning.activity;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.DataSource;

import app.resources.ViewIds;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.model.LanguageVO;

import kotlin.jvm.internal.Ref;

// Shows the network snack bar once when the pack thumbnail fails to load
public final class ImageLoadListener implements RequestListener<Drawable> {
    /**
     * The caller creates this flag and may share it between requests; after it is set to true,
     * later failures do nothing.
     */
    final Ref.BooleanRef displayed;
    final LearnChildActivity2 activity;

    ImageLoadListener(final Ref.BooleanRef displayed, final LearnChildActivity2 activity) {
        this.displayed = displayed;
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object obj, Target<Drawable> target, boolean z) {
        try {
            Ref.BooleanRef displayedFlag = displayed;
            if (!displayedFlag.element) {
                // The flag is set before the post is queued, so a second failure arriving before
                // the Runnable runs cannot queue another snack bar.
                displayedFlag.element = true;
                View mainRecycler = activity.findViewById(ViewIds.mainRecycler);
                final LearnChildActivity2 learnChildActivity = activity;
                // Posting to the list view defers the snack bar to that view's message queue
                // instead of showing it inside the Glide callback.
                mainRecycler.post(new Runnable() {
                    @Override
                    public final void run() {
                        learnChildActivity.showSnackBar(learnChildActivity.getString(R.string.snac_extract_caption),
                                ContextCompat.getColor(learnChildActivity, LanguageVO.getInstance().mLangGradientColor), 2000);
                    }
                });
                return false;
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object obj, Target<Drawable> target, DataSource dataSource, boolean z) {
        // Success needs no action; returning false lets Glide deliver the drawable to its target
        // as usual.
        return false;
    }
}
