/*
 * Shows a list of strings as bulleted rows in a RecyclerView. Each holder sizes its bullet,
 * margins and text from DeviceConfig.Width once, in its constructor, and paints the bullet with
 * the color id given to the adapter. At bind time a row holding an anchor closing tag is rendered
 * as HTML with tappable links, and any other row is set as plain text.
 */
package com.syvinor.nurseryrhymespro.adapter;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;
import common.ShapeDrawableFactory;

import app.layout.LayoutHelper;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

public class AppFeaturesAdapter extends RecyclerView.Adapter<AppFeaturesAdapter.AppFeatureViewHolder> {


    private List<String> mList = new ArrayList<>();
    private Activity mContext;

    private int mColorId;


    @Override
    public AppFeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppFeatureViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.layout_app_features, parent, false));
    }

    @Override
    public void onBindViewHolder(AppFeatureViewHolder holder, int position) {

        String mReadMore = mList.get(position);


        // Only strings containing a closing anchor tag go through AppUtils.buildHTMLText.
        // LinkMovementMethod is what makes those links respond to taps.
        if (!mReadMore.contains("</a>")) {
            holder.mText.setText(mReadMore);
        } else {
            holder.mText.setLinkTextColor(ContextCompat.getColor(mContext, R.color.zyded_text_color));
            AppUtils.buildHTMLText(holder.mText, mReadMore);
            holder.mText.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    @Override
    public int getItemCount() {
        // The list comes straight from the constructor and may be null, which gives an empty list.
        return mList != null ? mList.size() : 0;
    }

    class AppFeatureViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView mText;
        private View mBullet;

        public AppFeatureViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.row_text);
            mBullet = itemView.findViewById(R.id.bullet_view);
            init(this);
        }

        void init(AppFeatureViewHolder holder) {
            if (holder == null) {
                return;
            }

            // Bullet and text sizes scale with the screen width.
            int _width_bullet = (int) (DeviceConfig.Width * 0.02);
            // Worked example: with Width 1080 the bullet unit is 21 and the text size is 20 px.
            // The bullet view is 12 by 12 with 6 passed as its offset, the side margins are 20,
            // and the top and bottom margins are 10.
            int _textSize = (int) (0.98f * _width_bullet);
            LayoutHelper.INSTANCE.setRelativeLayoutParams(holder.mBullet, (int) (0.6f * _width_bullet), (int) (0.6f * _width_bullet), 0, (int) (0.3f * _width_bullet));
            // The cast holds because the row is inflated against the RecyclerView parent, which
            // supplies RecyclerView.LayoutParams. The margins are written into that object in
            // place.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.leftMargin = _textSize;
            params.topMargin = _textSize / 2;
            params.rightMargin = _textSize;
            params.bottomMargin = _textSize / 2;

            LayoutHelper.INSTANCE.setRelativeLayoutParams(holder.mText, 0, 0, _textSize);
            Logger.log("AppFeaturesAdapter ", "setTypefaces Display language sizes " + mContext.getResources().getDisplayMetrics().density * 14);

            holder.mText.setFontStyle(0);
            holder.mText.setLineSpacing(0f, 1.3f);
            // Pixel units, so the computed size is not scaled again by the font scale.
            holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
            // Half the bullet unit, 10 in the example above, goes to the drawable factory with the
            // adapter's color id.
            holder.mBullet.setBackground(ShapeDrawableFactory.create(mColorId, (int) (_width_bullet / 2)));
        }

    }

    /**
     * The list is kept by reference, not copied.
     */
    public AppFeaturesAdapter(Activity mContext, List<String> mList, int mColorId) {
        this.mContext = mContext;
        this.mList = mList;
        this.mColorId = mColorId;
    }
}
