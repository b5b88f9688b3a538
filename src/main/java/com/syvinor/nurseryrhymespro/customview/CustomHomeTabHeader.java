/*
 * Builds a tab header with a row of menu labels, a logo and, when enabled, a language drop-down,
 * all sized from the header height and the screen width. setMenuHeaders is the entry point and
 * must run first: it fills the label row, sizes the logo and drop-down, then shrinks the row to
 * the width they leave. Label taps and drop-down picks are debounced through one shared timestamp
 * and passed on to the HomeTabListener. SetSelectedHeader and refreshLangDD restyle the built
 * views later, and refreshLangDD also fades the header background to the language color.
 */
package com.syvinor.nurseryrhymespro.customview;

import logging.Logger;
import common.ShapeDrawableFactory;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.application.AppController;
import com.syvinor.nurseryrhymespro.games.Utility.ViewVisibilityUtils;
import com.syvinor.nurseryrhymespro.model.LanguageVO;
import com.syvinor.nurseryrhymespro.user.ActiveUserType;
import com.syvinor.nurseryrhymespro.utility.AppUtils;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import listener.HomeTabListener;

import app.layout.LayoutHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomHomeTabHeader extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, CustomDropDownTextView.DropDownListener {

    public ImageView mChuChuLogo;
    public int mDdBgWidth, mItemPadding, mDdBgMargin;
    int mChuChuLogoHeight;
    RelativeLayout mDropDownLytBg, mMenuNamesParams;
    private HomeTabListener mHomeTabListener;
    FragmentActivity mContext;
    private int headerHeight = LayoutHelper.INSTANCE.headerHeight();
    private CustomDropDownTextView mCustomDropDownTxt;
    private LinearLayout mMenuTextLayout;
    private ArrayList<String> mMenuNames = new ArrayList<>();
    /**
     * mSelectedTag is the index of the white, selected label. txtFontSize is 1.9% of the screen
     * width in pixels, e.g. a width of 1080 gives 20.
     */
    private int mChuChuLogoWidth, mSelectedTag, txtFontSize = (int) (DeviceConfig.Width * 0.019);
    /**
     * Shared by onClick and onItemChanged, so a recent tab tap also suppresses a language pick,
     * and an accepted pick suppresses tab taps.
     */
    private long mLastClickTime = 0;
    private boolean mLanguageVisibility = true;
    /**
     * Set in setMenuHeaders before setDropdownMenu runs, because setDropdownMenu reads it to size
     * the drop-down background.
     */
    private int mDropDownWidth;

    public CustomHomeTabHeader(Context context) {
        super(context);


    }

    public CustomHomeTabHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setMenuHeaders(FragmentActivity parentContext, String Menus[], HomeTabListener tabListener, boolean isLanguageVisible) {
        mContext = parentContext;
        // Stored before setTabChuChuLogoParams runs, because that method reads it to choose the
        // logo's margins.
        mLanguageVisibility = isLanguageVisible;
        setOnClickListener(this);
        mHomeTabListener = tabListener;
        setMenuHeadParams();

        mMenuNames.clear();
        // Menus needs at least two entries, because the loop below compares every name with the
        // second one.
        mMenuNames.addAll(Arrays.asList(Menus));

        mMenuTextLayout = (LinearLayout) findViewById(R.id.custom_head_Menu_layout);
        Drawable indicatorItem = ContextCompat.getDrawable(AppController.getInstance().getApplicationContext(), R.drawable.mand_back_selected);
        // Example: a headerHeight of 100 gives (int)66 * 0.87 = 57.42, which is truncated to 57.
        float indicatorHeight = (int) ((int) (headerHeight * 0.66f) * 0.87f);
        // The width keeps the drawable's aspect ratio at that height, so a 100x50 drawable gives
        // 57/50*100 = 114. With a null drawable the float math yields NaN, which casts to 0.
        int indicatorWidth = (int) ((indicatorHeight / (indicatorItem != null ? indicatorItem.getIntrinsicHeight() : 0)) * (indicatorItem != null ? indicatorItem.getIntrinsicWidth() : 0));
        // Adds 30% of the header height, e.g. 114 + 30 = 144. The result sizes the drop-down
        // background and reduces the width of the label row.
        indicatorWidth += (int) (headerHeight * 0.3f);
        mDropDownWidth = indicatorWidth;

        if (mMenuTextLayout.getChildCount() >= 0) {
            mMenuTextLayout.removeAllViews();
        }
        for (int i = 0; i < mMenuNames.size(); i++) {
            RelativeLayout menuItemLayout = new RelativeLayout(parentContext);
            // Tag and id are both the position. onClick forwards only ids 0 to 3, and
            // SetSelectedHeader looks children up by this index.
            menuItemLayout.setTag(i);
            menuItemLayout.setId(i);
            menuItemLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            menuItemLayout.setGravity(Gravity.CENTER_VERTICAL);
            mMenuTextLayout.addView(menuItemLayout);
            // While this preference is true the label gets no click listener, and
            // setMenuClick(true) attaches it later.
            boolean CategoryFirstTime = PreferenceData.getInstance().getBooleanData("CategoryFirstTime");
            menuItemLayout.setOnClickListener(CategoryFirstTime ? null : this);

            CustomTextDesign customMenuText = new CustomTextDesign(parentContext);

            Logger.debug("playlist name", mMenuNames.get(i));
            // The label whose name equals the second entry starts out white and becomes
            // mSelectedTag. If names repeat, the last match wins.
            if (mMenuNames.get(i).equals(mMenuNames.get(1))) {
                mSelectedTag = i;
                customMenuText.SetAttributes(parentContext, txtFontSize, mMenuNames.get(i).toUpperCase(), ContextCompat.getColor(parentContext, android.R.color.white), false);
            } else {
                customMenuText.SetAttributes(parentContext, txtFontSize, mMenuNames.get(i).toUpperCase(), ContextCompat.getColor(parentContext, R.color.menu_unselected_text), false);
            }
            menuItemLayout.addView(customMenuText);

            RelativeLayout.LayoutParams kk = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The horizontal margin on each side is 1.5% of the screen width on devices over 6
            // inches, and 1% otherwise.
            kk.rightMargin = kk.leftMargin = (int) (DeviceConfig.Width * (DeviceConfig.DeviceInch > 6.0 ? 0.015 : 0.010));
            customMenuText.setGravity(Gravity.CENTER_VERTICAL);
            customMenuText.setLayoutParams(kk);
        }

        // Runs before the width calculation below because it sets mChuChuLogoWidth.
        setTabChuChuLogoParams();


        if (mLanguageVisibility) {
            setDropdownMenu();
        } else {
            // With the drop-down hidden, mItemPadding is not recomputed and keeps its earlier
            // value, 0 on the first call.
            findViewById(R.id.customDropDownTxt).setVisibility(GONE);

        }

        float logoOffsetWidth = mChuChuLogoWidth / 1.1f;
        // mItemPadding and mChuChuLogoWidth are set above, by setDropdownMenu and
        // setTabChuChuLogoParams.
        int tabLayoutWidth = (int) (DeviceConfig.Width - (indicatorWidth + mItemPadding + logoOffsetWidth));

        ((RelativeLayout.LayoutParams) mMenuTextLayout.getLayoutParams()).width = tabLayoutWidth;
        // Example: a 1080 screen with indicatorWidth 144, padding 8 and a 110 px logo gives 1080 -
        // (144 + 8 + 100) = 828. requestLayout is needed because the width was changed in place on
        // the existing params.
        mMenuTextLayout.requestLayout();
    }

    /**
     * Sizes and fills the language drop-down. The width is always 27% of the screen width, and
     * only the text height fraction of headerHeight varies. That fraction is 0.22 on large
     * screens, 0.26 on other screens or 0.22 under 4 inches, and 0.23 whenever the aspect ratio is
     * below 1.5, which overrides the others.
     */
    private void setDropdownMenu() {
        int dropDownWidth = (int) (DeviceConfig.Width * 0.27);
        int dropDownHeight = (int) (headerHeight * 0.22);
        if (!DeviceConfig.DeviceScreenSize.equals("large")) {
            dropDownWidth = (int) (DeviceConfig.Width * 0.27);
            dropDownHeight = (int) (headerHeight * 0.26);
            if (DeviceConfig.DeviceInch < 4.0) {
                dropDownWidth = (int) (DeviceConfig.Width * 0.27);
                dropDownHeight = (int) (headerHeight * 0.22);
            }
        }
        if (DeviceConfig.DeviceRatio < 1.5) {
            dropDownWidth = (int) (DeviceConfig.Width * 0.27);
            dropDownHeight = (int) (headerHeight * 0.23);
        }


        // Example: a 1080 screen gives dropDownWidth 291, padding (int)8.73 = 8, and a background
        // width of 144 + 24 = 168.
        mItemPadding = (int) (dropDownWidth * 0.03f);
        mDdBgWidth = (int) (mDropDownWidth + (mItemPadding * 3f));


        mCustomDropDownTxt = (CustomDropDownTextView) findViewById(R.id.customDropDownTxt);
        mDropDownLytBg = (RelativeLayout) findViewById(R.id.languageDdBg);

        List<String> Language_Id_List = Arrays.asList(LanguageVO.getInstance().languageIdsList);
        // This is the active language's position in languageIdsList, or -1 if it is absent. With
        // the +1 offset below, an unmatched -1 selects the first entry, Edit Language.
        int selectedLanguagePos = Language_Id_List.indexOf(ActiveUserType.getLanguage());

        RelativeLayout languageddSelDropDownMenu = (RelativeLayout) findViewById(R.id.langDDSelDropDownMenu);

        // The margin is 10% of dropDownWidth but is kept above the navigation bar size, e.g. 29
        // against a 48 bar becomes 49.
        mDdBgMargin = (int) (dropDownWidth * 0.10);
        int navBarSize = AppUtils.getNavBarSize(getContext());
        if (mDdBgMargin < navBarSize)
            mDdBgMargin = navBarSize + 1;

        // The drop-down and both backgrounds get the same last margin so they line up. The
        // backgrounds are slightly taller, at 70% against 66% of the header height.
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mCustomDropDownTxt, dropDownWidth, (int) (headerHeight * 0.66), 0, 0, mDdBgMargin);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mDropDownLytBg, mDdBgWidth, (int) (headerHeight * 0.7), 0, 0, mDdBgMargin);
        LayoutHelper.INSTANCE.setRelativeLayoutParams(languageddSelDropDownMenu, mDdBgWidth, (int) (headerHeight * 0.7), 0, 0, mDdBgMargin);

        mCustomDropDownTxt.setTag(201826);
        // With the empty default set, the list ends up holding only Edit Language.
        Set<String> storedLanguageIds = PreferenceData.getInstance().getStringSet("choosed_video_lag", new HashSet<>());
        ArrayList<String> dropDownNames = new ArrayList<>();
        Logger.log("dsfdlfjdsjf", "${aa.size}" + storedLanguageIds.size());
        Logger.log("dsfdlfjdsjf", "${bb}" + storedLanguageIds);
        Logger.log("dsfdlfjdsjf", "${ActiveUserType.getLanguage()}" + ActiveUserType.getLanguage());
        Logger.log("dsfdlfjdsjf", "${selectedLanguagePos}" + selectedLanguagePos);
        List<String> languageNames = Arrays.asList(getResources().getStringArray(R.array.languages_name_id));

        // Each stored string must parse as an int, or parseInt throws, and must index
        // languages_name_id. When it equals the active language's position, the position is
        // remapped to that entry's index in dropDownNames. List order follows the set's iteration order.
        for (String languageId : storedLanguageIds) {
            int languageIndex = Integer.parseInt(languageId);
            if (selectedLanguagePos == languageIndex) {
                selectedLanguagePos = dropDownNames.size();
            }
            dropDownNames.add(languageNames.get(languageIndex));
        }
        // Worked example: stored {"2","5"} with active position 5 gives dropDownNames [Edit Language, name2,
        // name5]. The position becomes 1, then 2 after the +1 below that accounts for this prefix.
        dropDownNames.add(0, "Edit Language");

        selectedLanguagePos = selectedLanguagePos + 1;
        Logger.log("dsfdlfjdsjf", "${}" + dropDownNames);
        Logger.log("dsfdlfjdsjf", "${aft}" + selectedLanguagePos);

        // Registers this header as the DropDownListener, so picks arrive in onItemChanged and
        // open/close changes arrive in onStateChange. setDDList receives the shifted selection
        // position.
        mCustomDropDownTxt.setCallback(CustomHomeTabHeader.this, true)
                .setIndicator(ContextCompat.getDrawable(getContext(), R.drawable.mand_next))
                .setItemHeight((int) (headerHeight * 0.66f))
                .setIndicatorColor(-1)
                .resizeIndicator((int) (headerHeight * 0.30))
                .refreshIndicator()
                .setCornerRadius((int) (headerHeight * 0.3f))
                .setViewTextSize(TypedValue.COMPLEX_UNIT_PX, dropDownHeight)
                .setItemPadding(mItemPadding)
                .setItemTextColor(-1)
                .setItemHighlightColor(-1)
                .setItemTextSelColor(-1)
                .setViewPadding()
                .setDividerHeight(1)
                .setDDList(dropDownNames, selectedLanguagePos, true);


        // Colors are applied after the list is built, using the language's primary color.
        refreshLangDD(ContextCompat.getColor(getContext(), LanguageVO.getInstance().mLangPrimaryColor));

    }


    /**
     * Swaps the highlight: the label at tag turns white and the previously selected label returns
     * to the unselected color. tag must be a valid child index, and a tag equal to mSelectedTag
     * changes nothing.
     */
    public void SetSelectedHeader(Context context, int tag) {

        Logger.debug("CustomHomeTabHeader ", "SetSelectedHeader tag = " + tag + ", mSelectedTag = " + mSelectedTag);
        if (mSelectedTag != tag) {
            RelativeLayout unSelectSender = (RelativeLayout) mMenuTextLayout.getChildAt(tag);
            CustomTextDesign customMenuText = (CustomTextDesign) unSelectSender.getChildAt(0);
            customMenuText.SetSelectedColor(customMenuText, txtFontSize, mMenuNames.get(tag).toUpperCase(), ContextCompat.getColor(context, android.R.color.white), false);

            RelativeLayout selectSender = (RelativeLayout) mMenuTextLayout.getChildAt(mSelectedTag);
            CustomTextDesign customSelectionMenuText = (CustomTextDesign) selectSender.getChildAt(0);
            customSelectionMenuText.SetSelectedColor(customSelectionMenuText, txtFontSize, mMenuNames.get(mSelectedTag).toUpperCase(), ContextCompat.getColor(context, R.color.menu_unselected_text), false);

            mSelectedTag = tag;
        }
    }


    /**
     * Fades the view's background from startColor to endColor over 500 ms, interpolating each ARGB
     * channel and setting the color on every frame.
     */
    public void colorChangeAnimation(View view, int startColor, int endColor) {

        ValueAnimator internal = ValueAnimator.ofArgb(startColor, endColor);
        internal.setDuration(500);

        internal.addUpdateListener(valueAnimator -> {
            int animatedValue = (int) valueAnimator.getAnimatedValue();
            view.setBackgroundColor(animatedValue);
        });
        internal.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });

        internal.start();
    }


    /**
     * Returns the name for a selected tag of 1, 2 or 3. A tag of 0 or any tag above 3 falls back
     * to the second name.
     */
    public String getHeaderSelectedLabel() {
        String menuName = mMenuNames.get(1);
        if (mSelectedTag == 1) {
            menuName = mMenuNames.get(1);
        } else if (mSelectedTag == 2) {
            menuName = mMenuNames.get(2);
        } else if (mSelectedTag == 3) {
            menuName = mMenuNames.get(3);
        }
        return menuName;
    }

    @Override
    public void onClick(View arg0) {

        // Drops taps that come less than 300 ms after the last accepted tap or language pick.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 300) {
            return;
        }
        // The timestamp is updated before the id check, so taps on other ids also restart the
        // window.
        mLastClickTime = SystemClock.elapsedRealtime();

        // Menu items use their index as view id
        switch (arg0.getId()) {
            case 0:
            case 1:
            case 2:
            case 3:
                mHomeTabListener.onHeaderTabClick(arg0);
                break;

            default:
                break;
        }
        Logger.debug("CustomHomeTabHeader ", "onClick " + "");
    }

    /**
     * Only turns clicks on, and false leaves the current listeners as they are. It attaches the
     * listeners that setMenuHeaders skipped while CategoryFirstTime was set.
     */
    public void setMenuClick(Boolean isMenuClickable) {
        if (isMenuClickable) {
            setOnClickListener(this);
            for (int i = 0; i < mMenuTextLayout.getChildCount(); i++) {
                mMenuTextLayout.getChildAt(i).setOnClickListener(this);
            }
        }
    }

    /**
     * Sets the height on the existing params in place and does not request a layout itself.
     */
    public void setMenuHeadParams() {
        mMenuNamesParams = (RelativeLayout) findViewById(R.id.custom_head_Menu_layout_params);
        ViewGroup.LayoutParams params = mMenuNamesParams.getLayoutParams();
        params.height = headerHeight;
    }

    public void setTabChuChuLogoParams() {
        mChuChuLogo = (ImageView) findViewById(R.id.tabHeadchuChuTv);
        Drawable chuChuLogo = ContextCompat.getDrawable(getContext(), R.drawable.syvinor_updated_logo);
        // The logo height is 72% of the header height under 4 inches and 80% otherwise. The width
        // keeps the drawable's aspect ratio, e.g. 80 tall on a 200x100 drawable gives 160.
        mChuChuLogoHeight = (int) (headerHeight * (DeviceConfig.DeviceInch < 4.0 ? 0.72f : 0.8f));
        mChuChuLogoWidth = (int) (((float) mChuChuLogoHeight / chuChuLogo.getIntrinsicHeight()) * chuChuLogo.getIntrinsicWidth());
        mChuChuLogo.setBackground(chuChuLogo);

        int logoAreaWidth = (int) (DeviceConfig.Width * 0.2f);
        // topMargin is 4% of the screen width, raised to one past the navigation bar size when it
        // is smaller.
        int topMargin = (int) (logoAreaWidth * 0.2);
        int navBarSize = AppUtils.getNavBarSize(getContext());

        topMargin = topMargin < navBarSize ? navBarSize + 1 : topMargin;

        if (mLanguageVisibility) {
            // With the drop-down shown, the last argument adds the logo area width divided by 2.6
            // to that margin, e.g. 43 + 83 = 126 on a 1080 screen.
            LayoutHelper.INSTANCE.setRelativeLayoutParams(mChuChuLogo, mChuChuLogoWidth, mChuChuLogoHeight, 0, 0, (int) (topMargin + (logoAreaWidth / 2.6f)));
        } else {
            LayoutHelper.INSTANCE.setRelativeLayoutParams(mChuChuLogo, mChuChuLogoWidth, mChuChuLogoHeight);
        }

        // The logo is hidden in parent mode.
        ViewVisibilityUtils.showHideView(mChuChuLogo, !ActiveUserType.isParentMode());

        // The empty listener makes the logo clickable, so its taps are consumed and do not reach
        // views behind it.
        mChuChuLogo.setOnClickListener((view) -> {
        });
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves the touch to normal handling.
        return false;
    }

    @Override
    public void onItemChanged(int pos, int langId, String langTxt) {
        // Shares mLastClickTime with onClick, so a pick within 400 ms of the last accepted tap or
        // pick is ignored.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 400) {
            return;
        }

        // When userPickLang is set, position 0 is the Edit Language entry and is reported with a
        // fixed code. This branch does not update the timestamp.
        if (mCustomDropDownTxt.userPickLang && langId == 0) {
            mHomeTabListener.onLanguageClick(211030);
        } else {
            mLastClickTime = SystemClock.elapsedRealtime();
            // When userPickLang is set, a nonzero id is shifted down by one to undo the Edit
            // Language prefix, e.g. 3 becomes 2.
            langId = langId == 0 || !mCustomDropDownTxt.userPickLang ? langId : langId - 1;
            mHomeTabListener.onLanguageClick(langId);
        }

    }

    @Override
    public void onStateChange(int state, boolean isOpen) {

        if (isOpen) {
            mDropDownLytBg.setVisibility(VISIBLE);
        } else {
            mDropDownLytBg.setVisibility(GONE);
        }
        // The text view's own background is reset to transparent on every open or close.
        mCustomDropDownTxt.setBackgroundColor(0);
    }

    @Override
    public void onTapped(int pos) {
    }

    /**
     * Recolors the drop-down and header for the active language. color goes to the text and to
     * selected and highlighted items. The language background color goes to the items, and at
     * alpha 30 of 255 to the dividers. The active language must be in languageIdsList, because its
     * position indexes that array for the flag.
     */
    public void refreshLangDD(int color) {
        List<String> Language_Id_List = Arrays.asList(LanguageVO.getInstance().languageIdsList);
        int langPos = Language_Id_List.indexOf(ActiveUserType.getLanguage());
        int bgColor = ContextCompat.getColor(getContext(), LanguageVO.getInstance().mLangDDBgColor);

        mCustomDropDownTxt.setIndicatorColor(-1)
                .refreshIndicator()
                .setTextColor(color)
                .setDividerColor(ColorUtils.setAlphaComponent(bgColor, 30))
                .setItemBgColor(bgColor)
                .setItemBgSelColor(color)
                .setItemHighlightColor(color)
                .refreshIndicator()
                .setDrawableLeft(LanguageVO.getInstance().getLangFlag(getContext(), LanguageVO.getInstance().languageIdsList[langPos], "oval"))
                .refreshBg()
                .refresh();

        mDropDownLytBg.setVisibility(GONE);
        mCustomDropDownTxt.setBackgroundColor(0);

        // The eight radii round the first two corners by 30% of the header height and leave the
        // last two at 0.
        mDropDownLytBg.setBackground(ShapeDrawableFactory.createRoundedDrawable(bgColor, 0, -1,
                new float[]{headerHeight * 0.3f, headerHeight * 0.3f, headerHeight * 0.3f, headerHeight * 0.3f, 0, 0, 0, 0}));

        // An existing background must be a ColorDrawable, whose color becomes the start of the
        // fade. The first call sets the color directly.
        if (mMenuNamesParams.getBackground() != null) {
            Drawable mdrawable = mMenuNamesParams.getBackground();
            int oldColor = ((ColorDrawable) mdrawable).getColor();
            colorChangeAnimation(mMenuNamesParams, oldColor, color);
        } else {
            mMenuNamesParams.setBackgroundColor(color);
        }
    }

    /**
     * Puts the logo back at its computed size, with 1 as the last margin argument.
     */
    public void resetLogoParams() {
        LayoutHelper.INSTANCE.setRelativeLayoutParams(mChuChuLogo, mChuChuLogoWidth, mChuChuLogoHeight, 0, 0, 1);
    }
}
