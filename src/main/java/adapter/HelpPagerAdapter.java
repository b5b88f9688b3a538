/*
 * Supplies a ViewPager with one full-size ImageView per drawable id. Each page is built when the
 * pager asks for it and removed when the pager drops it. The ImageView itself is the key object
 * that instantiateItem returns, which is why isViewFromObject compares by identity.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages of the help and app-features screens: one picture (a drawable id) per page. Help pages fit
 * the picture inside the page; feature pages fill the page with it.
 */
public class HelpPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final int[] mDrawables;
    private final boolean mIsHelpScreen;

    public HelpPagerAdapter(Context context, int[] drawables, Boolean isHelpScreen) {
        mContext = context;
        mDrawables = drawables;
        // A null flag counts as false, so pages default to the cropped feature style.
        mIsHelpScreen = isHelpScreen != null && isHelpScreen;
    }

    @Override
    public int getCount() {
        return mDrawables.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView page = new ImageView(mContext);
        page.setScaleType(mIsHelpScreen ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        // An id of 0 loads no image and leaves an empty page, which still counts toward getCount.
        if (mDrawables[position] != 0)
            page.setImageResource(mDrawables[position]);
        // MATCH_PARENT on both axes lets the scale type chosen above act on the whole page area.
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
