/*
 * Builds a tappable header of text and arrow inside this layout and, on tap, lists the entries as
 * rows in a PopupWindow anchored under it. The chained setters only fill fields, so their order
 * barely matters, but the apply calls must come after the setters they read. setDrawableLeft
 * applies at once, and showDD reads the row settings each time it builds the list. mItems and
 * mSelectedPos are shared by the header text, the row builder and the row tap handler, which
 * updates the selection and header before closing the popup and reporting the choice.
 */
package com.syvinor.nurseryrhymespro.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * A text with an arrow that opens a drop-down list below it. The header (child 0) is a
 * RelativeLayout holding the text (a CustomTextView with an optional left drawable) and the arrow.
 * The setters store the look and return the view; refresh, refreshBg and refreshIndicator apply
 * it. The listener hears taps on the header, the list opening and closing, and the picked item.
 */
public class CustomDropDownTextView extends RelativeLayout {

    /**
     * Every callback passes this view's own getId(), so one listener can serve several drop-downs.
     * onStateChange(true) follows each showDD, and onStateChange(false) comes from the popup's
     * dismiss listener, so it fires for every close, including one caused by picking a row.
     */
    public interface DropDownListener {
        void onItemChanged(int viewId, int position, String text);

        void onStateChange(int viewId, boolean isOpen);

        void onTapped(int viewId);
    }

    /** Set by setCallback: the list begins with an entry that is not a choice of its own. */
    public boolean userPickLang = false;
    /** While the list behind is being dragged, taps on the header are ignored. */
    public boolean isRViewScrollStateChanged = false;

    /**
     * Receives the taps and carries the background from refreshBg, so the padding from
     * setViewPadding falls inside that background.
     */
    private final RelativeLayout mHeader;
    private final CustomTextView mTextView;
    private final ImageView mIndicator;
    private DropDownListener mListener;
    /**
     * Non-null only from showDD until dismissDD. A new PopupWindow is built on each open, so look
     * changes made while closed show on the next open.
     */
    private PopupWindow mPopup;
    private ArrayList<String> mItems = new ArrayList<>();
    /**
     * Index of the row drawn as selected. It is not checked against mItems, so an out-of-range
     * value just leaves no row marked.
     */
    private int mSelectedPos = 0;
    private boolean mShowDDOnTapped = true;
    private int mYOffset = 0;
    private Drawable mIndicatorDrawable;
    private int mIndicatorSize = 0;
    private int mIndicatorColor = Color.WHITE;
    /**
     * Row height in pixels, or WRAP_CONTENT so rows size to their text.
     */
    private int mItemHeight = LayoutParams.WRAP_CONTENT;
    private int mCornerRadius = 0;
    /**
     * Unit for mTextSize. A size of 0 makes refresh leave the header text size unchanged.
     */
    private int mTextUnit = TypedValue.COMPLEX_UNIT_PX;
    private float mTextSize = 0;
    /**
     * Row text size in pixels; 0 keeps the CustomTextView default.
     */
    private int mItemTextSize = 0;
    private int mStrokeColor = Color.TRANSPARENT;
    /**
     * A width of 0 draws no border on either the header or the list.
     */
    private int mStrokeWidth = 0;
    private int mItemPadding = 0;
    private int mDividerHeight = 0;
    private int mDividerColor = Color.TRANSPARENT;
    private int mBgColor = Color.TRANSPARENT;
    private int mTextColor = Color.WHITE;
    private int mItemTextColor = Color.BLACK;
    private int mItemBgColor = Color.WHITE;
    private int mTickBgColor = Color.TRANSPARENT;
    private int mItemTextSelColor = Color.BLACK;
    private int mItemHighlightColor = Color.LTGRAY;
    private int mItemBgSelColor = Color.LTGRAY;

    public CustomDropDownTextView(Context context) {
        this(context, null);
    }

    public CustomDropDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new RelativeLayout(context);
        mTextView = new CustomTextView(context);
        mTextView.setSingleLine(true);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        mIndicator = new ImageView(context);
        // The text is laid out START_OF the arrow, which needs an id; generateViewId gives one
        // that will not clash with ids from layout files.
        mIndicator.setId(View.generateViewId());
        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(ALIGN_PARENT_END);
        arrowParams.addRule(CENTER_VERTICAL);
        mHeader.addView(mTextView);
        mHeader.addView(mIndicator, arrowParams);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textParams.addRule(START_OF, mIndicator.getId());
        mTextView.setLayoutParams(textParams);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Taps made while a list behind is being dragged are dropped before the listener hears
        // them. Otherwise onTapped fires first, and the list toggles only while mShowDDOnTapped is
        // set.
        mHeader.setOnClickListener(v -> {
            if (isRViewScrollStateChanged)
                return;
            if (mListener != null)
                mListener.onTapped(getId());
            if (mShowDDOnTapped)
                toggleDD();
        });
    }

    public CustomDropDownTextView setCallback(DropDownListener listener, boolean userPickLang) {
        mListener = listener;
        this.userPickLang = userPickLang;
        return this;
    }

    /**
     * The entries, the selected one, and whether the header takes the selected entry's text.
     */
    public CustomDropDownTextView setDDList(ArrayList<String> items, int selectedPos, boolean updateText) {
        // The caller's list object itself is kept. A null list becomes empty, which makes showDD
        // do nothing.
        mItems = items != null ? items : new ArrayList<>();
        mSelectedPos = selectedPos;
        if (updateText)
            setTextAtPos(selectedPos);
        return this;
    }

    public CustomDropDownTextView setTextAtPos(int pos) {
        // A position outside the list leaves the current text as it is instead of throwing.
        if (pos >= 0 && pos < mItems.size())
            mTextView.setText(mItems.get(pos));
        return this;
    }

    public CustomDropDownTextView setDrawableLeft(int drawableId) {
        return setDrawableLeft(drawableId, 1f);
    }

    /**
     * The drawable (a resource id, 0 for none) is shown left of the text, scale times the text's
     * line height tall.
     */
    public CustomDropDownTextView setDrawableLeft(int drawableId, float scale) {
        Drawable drawable = drawableId != 0 ? getContext().getDrawable(drawableId) : null;
        if (drawable != null) {
            // The icon height is the larger of the line height and the raw mTextSize number,
            // whatever its unit, times scale. For example, line height 40, mTextSize 30 and scale
            // 1.5 give 60.
            int height = (int) (Math.max(mTextView.getLineHeight(), mTextSize) * scale);
            // The width keeps the drawable's aspect ratio: an intrinsic size of 48x24 at height 60
            // gives width 120. A drawable with no positive intrinsic height is drawn square.
            int width = drawable.getIntrinsicHeight() > 0 ? height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() : height;
            drawable.setBounds(0, 0, width, height);
            // The gap between icon and text is half the item padding, so setItemPadding must be
            // called before this to have any effect.
            mTextView.setCompoundDrawablePadding(mItemPadding / 2);
        }
        // Passing a null drawable here also clears any earlier left drawable.
        mTextView.setCompoundDrawables(drawable, null, null, null);
        return this;
    }

    public CustomDropDownTextView setIndicator(Drawable drawable) {
        // mutate keeps the colour filter from refreshIndicator off other drawables that share the
        // same resource state.
        mIndicatorDrawable = drawable != null ? drawable.mutate() : null;
        return this;
    }

    public CustomDropDownTextView resizeIndicator(int size) {
        mIndicatorSize = size;
        return this;
    }

    public CustomDropDownTextView setIndicatorColor(int color) {
        mIndicatorColor = color;
        return this;
    }

    public CustomDropDownTextView refreshIndicator() {
        mIndicator.setImageDrawable(mIndicatorDrawable);
        if (mIndicatorDrawable != null)
            mIndicatorDrawable.setColorFilter(mIndicatorColor, PorterDuff.Mode.SRC_IN);
        // A size of 0 keeps the WRAP_CONTENT params set in the constructor.
        if (mIndicatorSize > 0) {
            mIndicator.getLayoutParams().width = mIndicatorSize;
            mIndicator.getLayoutParams().height = mIndicatorSize;
            mIndicator.requestLayout();
        }
        return this;
    }

    public CustomDropDownTextView setItemHeight(int height) {
        mItemHeight = height;
        return this;
    }

    public CustomDropDownTextView setCornerRadius(int radius) {
        mCornerRadius = radius;
        return this;
    }

    public CustomDropDownTextView setViewTextSize(int unit, float size) {
        mTextUnit = unit;
        mTextSize = size;
        return this;
    }

    public CustomDropDownTextView setItemTextSize(int size) {
        mItemTextSize = size;
        return this;
    }

    public CustomDropDownTextView setStrokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public CustomDropDownTextView setStrokeWidth(int width) {
        mStrokeWidth = width;
        return this;
    }

    public CustomDropDownTextView setItemPadding(int padding) {
        mItemPadding = padding;
        return this;
    }

    /**
     * Pads the header by the item padding, so header and rows line up.
     */
    public CustomDropDownTextView setViewPadding() {
        // Only the left and right sides are padded; top and bottom are reset to 0.
        mHeader.setPadding(mItemPadding, 0, mItemPadding, 0);
        return this;
    }

    public CustomDropDownTextView setDividerHeight(int height) {
        mDividerHeight = height;
        return this;
    }

    public CustomDropDownTextView setDividerColor(int color) {
        mDividerColor = color;
        return this;
    }

    public CustomDropDownTextView setBgColor(int color) {
        mBgColor = color;
        return this;
    }

    public CustomDropDownTextView setTextColor(int color) {
        mTextColor = color;
        return this;
    }

    public CustomDropDownTextView setItemTextColor(int color) {
        mItemTextColor = color;
        return this;
    }

    public CustomDropDownTextView setItemBgColor(int color) {
        mItemBgColor = color;
        return this;
    }

    public CustomDropDownTextView setTickBgColor(int color) {
        mTickBgColor = color;
        return this;
    }

    public CustomDropDownTextView setItemTextSelColor(int color) {
        mItemTextSelColor = color;
        return this;
    }

    public CustomDropDownTextView setItemHighlightColor(int color) {
        mItemHighlightColor = color;
        return this;
    }

    public CustomDropDownTextView setItemBgSelColor(int color) {
        mItemBgSelColor = color;
        return this;
    }

    /**
     * The header's rounded background and border.
     */
    public CustomDropDownTextView refreshBg() {
        // Builds a new drawable from the current background colour, corner radius and stroke, so
        // call it after those setters.
        mHeader.setBackground(rounded(mBgColor));
        return this;
    }

    /**
     * The header's text look; an open list is rebuilt with the current look.
     */
    public CustomDropDownTextView refresh() {
        mTextView.setTextColor(mTextColor);
        if (mTextSize > 0)
            mTextView.setTextSize(mTextUnit, mTextSize);
        // An open list was built with the old settings, so it is closed and rebuilt. The listener
        // then hears onStateChange(false) followed by onStateChange(true).
        if (isDDVisible()) {
            dismissDD();
            showDD();
        }
        return this;
    }

    /**
     * Vertical shift passed to showAsDropDown; it takes effect on the next open.
     */
    public void setYOffSet(int yOffset) {
        mYOffset = yOffset;
    }

    public boolean canShowDDOnTapped() {
        return mShowDDOnTapped;
    }

    public void setShowDDOnTapped(boolean showDDOnTapped) {
        mShowDDOnTapped = showDDOnTapped;
    }

    public boolean isDDVisible() {
        return mPopup != null && mPopup.isShowing();
    }

    public void toggleDD() {
        if (isDDVisible())
            dismissDD();
        else
            showDD();
    }

    public void showDD() {
        // Does nothing when the list is already open, when there are no entries, or before this
        // view has a window token for the popup to anchor to.
        if (isDDVisible() || mItems.isEmpty() || getWindowToken() == null)
            return;
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // The list gets the same corner radius and stroke as the header, filled with the item
        // background colour.
        list.setBackground(rounded(mItemBgColor));
        for (int i = 0; i < mItems.size(); i++) {
            // Dividers go only between rows, so n entries get n-1 dividers, and none when the
            // divider height is 0.
            if (i > 0 && mDividerHeight > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(mDividerColor);
                list.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mDividerHeight));
            }
            list.addView(row(i), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
        }
        // Lets a list taller than the space on screen scroll.
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        // The popup is as wide as this view and is focusable.
        mPopup = new PopupWindow(scroll, getWidth(), LayoutParams.WRAP_CONTENT, true);
        // Transparent, so only the list's rounded background shows.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopup.setOnDismissListener(() -> {
            if (mListener != null)
                mListener.onStateChange(getId(), false);
        });
        mPopup.showAsDropDown(this, 0, mYOffset);
        if (mListener != null)
            mListener.onStateChange(getId(), true);
    }

    public void dismissDD() {
        // dismiss runs the dismiss listener, so onStateChange(false) reaches the listener before
        // mPopup is cleared.
        if (mPopup != null && mPopup.isShowing())
            mPopup.dismiss();
        mPopup = null;
    }

    private View row(final int pos) {
        CustomTextView row = new CustomTextView(getContext());
        // The row at mSelectedPos gets the selected text colour, selected background and tick.
        boolean selected = pos == mSelectedPos;
        row.setText(mItems.get(pos));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setSingleLine(true);
        row.setPadding(mItemPadding, 0, mItemPadding, 0);
        if (mItemTextSize > 0)
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTextSize);
        row.setTextColor(selected ? mItemTextSelColor : mItemTextColor);
        StateListDrawable bg = new StateListDrawable();
        // The pressed state must be added before the empty catch-all state, because
        // StateListDrawable uses the first entry that matches.
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(mItemHighlightColor));
        bg.addState(new int[]{}, new ColorDrawable(selected ? mItemBgSelColor : Color.TRANSPARENT));
        row.setBackground(bg);
        if (selected) {
            // a round tick mark at the end of the chosen row
            GradientDrawable tick = new GradientDrawable();
            tick.setShape(GradientDrawable.OVAL);
            tick.setColor(mTickBgColor);
            // The tick is half the row's pixel text size, at least 1px; for example, 30px text
            // gives a 15px dot.
            int size = Math.max(1, (int) (row.getTextSize() * 0.5f));
            tick.setBounds(0, 0, size, size);
            row.setCompoundDrawables(null, null, tick, null);
        }
        // The selection and header text are updated and the popup is closed before onItemChanged.
        // The listener therefore already sees the new header text, and onStateChange(false)
        // arrives before the pick is reported.
        row.setOnClickListener(v -> {
            mSelectedPos = pos;
            setTextAtPos(pos);
            dismissDD();
            if (mListener != null)
                mListener.onItemChanged(getId(), pos, mItems.get(pos));
        });
        return row;
    }

    /**
     * Shared by the header and the list so their corners and borders match.
     */
    private GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(mCornerRadius);
        if (mStrokeWidth > 0)
            drawable.setStroke(mStrokeWidth, mStrokeColor);
        return drawable;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes an open popup so it does not stay on screen after this view leaves its window.
        dismissDD();
        super.onDetachedFromWindow();
    }
}
