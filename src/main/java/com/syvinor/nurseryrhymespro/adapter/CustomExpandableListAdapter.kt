/*
 * Supplies the group and child rows of an expandable list, where groups are category keys from
 * expandableListTitle and children are the item keys stored under each category in
 * expandableListDetail. Each child key is shown as its AppDataStore display name when that store
 * reports it valid, and rows whose key is in currentPlayList are drawn dimmed with a different
 * icon. All row, icon and text sizes are derived from the list's pixel height and width passed at
 * construction. Searching goes through a lazily built ExpandableListFilter that has this adapter
 * as its listener; searchArray swaps in the filtered map and tells ResultListener whether anything
 * matched.
 */
package com.syvinor.nurseryrhymespro.adapter

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import app.layout.DisplayHelper
import app.layout.LayoutHelper
import logging.Logger
import com.syvinor.nurseryrhymespro.R
import android.animation.AnimatorListenerAdapter
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.model.LanguageVO
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.AppUtils
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.utility.Search.ExpandableListFilter
import com.syvinor.nurseryrhymespro.utility.CategoryRepository

/**
 * mExpandableListHeight and mExpandableListWidth are the base for every row dimension.
 * mselectedLanguage must be non-null whenever a group row is bound, because getCatDisplayName
 * dereferences it with !!.
 */
class CustomExpandableListAdapter(
    private val context: Context,
    expandableListTitle: List<String>?,
    expandableListDetail: LinkedHashMap<String, List<String>>,
    currentPlayList: ArrayList<String>?,
    private val mExpandableListHeight: Int,
    private val mExpandableListWidth: Int,
    private val resultForSearch: ResultListener,
    private var mselectedLanguage: String?) : BaseExpandableListAdapter(),
    Filterable,
    ExpandableListFilter.OnExpandableSearchListener {
    private val inflater: LayoutInflater
    /**
     * getKey resolves a title only when this list's size equals the size of expandableListDetail,
     * so the two must be replaced together.
     */
    var expandableListTitle: List<String>?
    var expandableListDetail: LinkedHashMap<String, List<String>>
    /**
     * This is built on the first getFilter call and kept afterwards. setFilterNull drops it so
     * that the next getFilter builds a filter over the current data.
     */
    private var searchFilter: ExpandableListFilter? = null
    /**
     * A null or empty list means that no child row is dimmed.
     */
    private var currentPlayList: ArrayList<String>?

    init {
        this.expandableListTitle = expandableListTitle
        this.expandableListDetail = expandableListDetail
        inflater = LayoutInflater.from(context)
        this.currentPlayList = currentPlayList
        Logger.log(TAG, ">CustomExpandableListAdapter>>" + this.expandableListDetail.size)
    }


    /**
     * This returns the repository's localized name for the category. It falls back to the raw name
     * when the lookup gives null or empty; for example, an unmapped "animals" is returned
     * unchanged.
     */
    private fun getCatDisplayName(mCatName : String) : String
    {var mCatName= mCatName
        Logger.log(TAG,"mCatName  " + mCatName)
        val mDisplay  = CategoryRepository.getCategoryDisplayName(mselectedLanguage!!, mCatName)
        if (!AppUtils.isNullOrEmpty(mDisplay))
         mCatName  = mDisplay!!
        return mCatName
    }

    /**
     * This rotates the view by 180 degrees; when the animation ends, the listener replaces the
     * view's background with the collapse drawable. The drawable argument plays no part.
     */
    private fun setRotationOnExpand(view: View, img: Drawable?) {
        val rotationAnimationListener = RotationAnimationListener(view)
        rotationAnimationListener.setStartAnim(view)
    }

    /**
     * rotationBy is relative, so each call adds another half turn to whatever rotation the view
     * already has.
     */
    private inner class RotationAnimationListener(private val view: View) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.background = ContextCompat.getDrawable(view.context,
                    R.drawable.lto_btn_collapse)
        }

        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
        }

        // Turns the view half a turn, reporting to this listener
        fun setStartAnim(view: View) {
            view.animate().rotationBy(180f).setListener(this).start()
        }
    }

    /**
     * The key comes from getKey. A non-empty key that AppDataStore reports as valid is replaced by
     * its display name; otherwise the key itself is returned, which is null when either position
     * is out of range.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any? {
        val keyKey = getKey(listPosition, expandedListPosition)
        return if (!AppUtils.isNullOrEmpty(keyKey) && AppDataStore.getInstance().getVideoPropertyKeyValid(
                keyKey)) {
            AppDataStore.getInstance().getVideoPropertyList(
                keyKey).getmDisplayName()
        } else keyKey
    }

    /**
     * The id is only the position inside the group, so children of different groups share ids;
     * this is why hasStableIds returns false.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    override fun getChildView(listPosition: Int,
                              expandedListPosition: Int,
                              isLastChild: Boolean,
                              convertView: View?,
                              parent: ViewGroup
    ): View? {
        var convertView = convertView
        val expandedListText = getChild(listPosition, expandedListPosition) as String?
        var holder: ChildHolder? = null
        // Inflation and sizing happen only for a fresh view. Recycled views get their holder back
        // from the tag, so the sizes are computed once per view.
        if (null == convertView) {
            holder = ChildHolder()
            convertView = inflater.inflate(R.layout.sub_row_view, parent, false)
            holder.mChildLayout = convertView.findViewById(R.id.sub_row_root)
            holder.mChildTitleText = convertView.findViewById(R.id.sub_row_txt)
            holder.mChildImg = convertView.findViewById(R.id.sub_row_img)
            holder.mChildImg?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            holder.mChildTitleText?.setTextColor(Color.WHITE)

            // For example, a list 1000 px high and 600 px wide gives child rows that are 140 px
            // high and 540 px wide.
            val mHeight = (0.14 * mExpandableListHeight).toInt()
            val mWidth = (0.9 * mExpandableListWidth).toInt()

            LayoutHelper.initParams(holder.mChildLayout,
                mWidth,
                mHeight,
                mHeight,
                0)

            val mTextSize = (0.8f * mWidth).toInt()

            LayoutHelper.initParams(holder.mChildTitleText, mTextSize)

            // The icon is 60% of the row height, and its width keeps the drawable's intrinsic
            // aspect ratio. For example, with a 140 px row the icon is 84 px high, and a 48x64
            // intrinsic drawable gives 84 / 64 * 48 = 63 px wide.
            val mImgWidth = 0.60f * mHeight
            val image = ContextCompat.getDrawable(parent.context, R.drawable.lto_btn_collapse)

            LayoutHelper.initParams(
                holder.mChildImg,
                (mImgWidth / image!!.intrinsicHeight * image.intrinsicWidth).toInt(),
                mImgWidth.toInt(),
                0,
                0)

            // Tablets with DeviceRatio above 1.5 use 39% of the row height; other devices use 44%,
            // or 33% when the ratio is below 1.5. With a 140 px row that is 54.6, 61.6 or 46.2 px.
            // A tablet at exactly 1.5 takes the 44% branch.
            if (DisplayHelper.isTablet() && DeviceConfig.DeviceRatio > 1.5f) {
                holder.mChildTitleText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.39f * mHeight)
            } else {
                var mFontRatio = 0.44f
                if (DeviceConfig.DeviceRatio < 1.5) {
                    mFontRatio = 0.33f
                }
                holder.mChildTitleText?.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mFontRatio * mHeight)
            }

            // The font is applied once per inflated view, in bold only when the active language is
            // "tamil".
            holder.mChildTitleText?.setTypeface(ResourcesCompat.getFont(parent.context,
                R.font.comic_sans),
                if (ActiveUserType.getLanguage() == "tamil") Typeface.BOLD else Typeface.NORMAL)

            convertView.tag = holder
        } else {
            holder = convertView!!.tag as ChildHolder
        }
        // Both branches set the icon and the alpha on every bind, because a recycled view may
        // still carry the previous row's state. Keys in the playlist get the collapse drawable at
        // half opacity, and all other keys get the uncheck drawable at full opacity.
        if (currentPlayList != null && currentPlayList!!.size > 0 && currentPlayList!!.contains(
                getKey(listPosition, expandedListPosition))) {
            if (holder != null && holder.mChildImg != null)
                holder.mChildImg?.setImageDrawable(ContextCompat.getDrawable(parent.context,
                    R.drawable.lto_btn_collapse));
            if (holder != null && holder.mChildImg != null)
                holder.mChildImg?.setAlpha(0.5f)
            if (holder != null && holder.mChildTitleText != null)
                holder.mChildTitleText?.setAlpha(0.5f)
        } else {
            if (holder != null && holder.mChildImg != null)
                holder.mChildImg?.setImageDrawable(ContextCompat.getDrawable(parent.context,
                    R.drawable.lto_icon_off_uncheck));
            if (holder != null && holder.mChildImg != null)
                holder.mChildImg?.setAlpha(1f)
            if (holder != null && holder.mChildTitleText != null)
                holder.mChildTitleText?.setAlpha(1f)
        }
        if (holder != null && holder.mChildTitleText != null)
            holder.mChildTitleText?.setText(expandedListText);

        return convertView
    }

    override fun getChildrenCount(listPosition: Int): Int {
        // This returns 0 when the position is past the titles or the title has no entry in the
        // map. expandableListTitle must be non-null here.
        Logger.log(TAG,"getChildrenCount " + "  groupposition " + listPosition + " expandableListTitle.size() " + expandableListTitle!!.size)
        return if (expandableListTitle!!.size > listPosition && expandableListDetail.containsKey(
                expandableListTitle!![listPosition])) {
            (expandableListDetail[expandableListTitle!![listPosition]])!!.size
        } else 0

    }

    /**
     * The filter is given the lists that are current when it is created. refreshView never touches
     * searchFilter, so after new data arrives only setFilterNull lets a later getFilter see that
     * data.
     */
    override fun getFilter(): Filter {
        if (searchFilter == null) {
            searchFilter = ExpandableListFilter(this,
                this.expandableListTitle,
                this.expandableListDetail)
        }

        return searchFilter as ExpandableListFilter
    }


    /**
     * This returns null instead of throwing when the position is out of range or the titles are
     * null.
     */
    override fun getGroup(listPosition: Int): Any? {
        return if (expandableListTitle != null && expandableListTitle!!.size > listPosition) {
            expandableListTitle!![listPosition]
        } else null

    }


    /**
     * This requires expandableListTitle to be non-null; unlike getGroup, it has no null check.
     */
    override fun getGroupCount(): Int {
        return expandableListTitle!!.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getGroupView(listPosition: Int,
                              isExpanded: Boolean,
                              convertView: View?,
                              parent: ViewGroup
    ): View? {
        var convertView = convertView
        val listTitle =  getGroup(listPosition) as String?
        var holder: GroupHolder? = null
        if (null == convertView) {
            holder = GroupHolder()
            convertView = inflater.inflate(R.layout.root_row_view, parent, false)
            holder.mGroupLayout = convertView.findViewById(R.id.row_root)
            holder.mGroupTitle = convertView.findViewById(R.id.row_txt)
            holder.mGroupImg = convertView.findViewById(R.id.row_img)
            // The background color is set only at inflation, so recycled rows keep the color they
            // were created with.
            holder.mGroupLayout?.setBackgroundColor(
                    ContextCompat.getColor(context,
                    LanguageVO.getInstance().mLangPrimaryColor))
            // For example, a list 1000 px high gives 150 px group rows, a 60 px value passed to
            // both the title and the icon, and a 90 px-high icon.
            val mHeight = (0.15f * mExpandableListHeight).toInt()
            LayoutHelper.initParams(holder.mGroupLayout, mExpandableListWidth, mHeight, 0, 0)

            val mPadding = (0.4f * mHeight).toInt()
            LayoutHelper.initParams(holder.mGroupTitle, 0, 0, mPadding, 0)

            var mImgWidth = 0.6f * mHeight;
            var mImgHeight = mImgWidth;
            val image = ContextCompat.getDrawable(parent.context,
                R.drawable.lto_btn_collapse)
            LayoutHelper.initParams(holder.mGroupImg,
                (mImgWidth / image!!.intrinsicHeight * image.intrinsicWidth).toInt(),
                mImgHeight.toInt(),
                mPadding,
                0)
            // The title text is 49% of the row height, and a second call replaces it with 41% when
            // DeviceRatio is below 1.5; with a 150 px row that is 73.5 or 61.5 px.
            holder.mGroupTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                0.49f * mHeight)

            if(DeviceConfig.DeviceRatio < 1.5)
            holder.mGroupTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                0.41f * mHeight)

            holder.mGroupTitle?.setTypeface(ResourcesCompat.getFont(parent.context,
                R.font.comic_sans),
                if (ActiveUserType.getLanguage() == "tamil") Typeface.BOLD else Typeface.NORMAL)
            convertView.tag = holder
        } else {
            holder = convertView!!.tag as GroupHolder
        }
        // The title becomes "name(count)", where count is the number of children. It is set only
        // when the map holds the title, so otherwise a recycled view keeps its old text. The
        // composed string is passed through getCatDisplayName once more.
        if (expandableListDetail != null && expandableListDetail.containsKey(listTitle)) {
            var mTitle = getCatDisplayName(listTitle!!) + "(" + expandableListDetail.get(listTitle)!!.size + ")"
            holder?.mGroupTitle?.setText(getCatDisplayName(mTitle))
        }
        // The icon background follows isExpanded on every bind: the collapse drawable when
        // expanded, the uncheck drawable when collapsed.
        if (isExpanded) {
            holder?.mGroupImg?.setBackground(
                    ContextCompat.getDrawable(parent.context, R.drawable.lto_btn_collapse));
        } else {
            holder?.mGroupImg?.setBackground(ContextCompat.getDrawable(parent.context,
                R.drawable.lto_icon_off_uncheck))
        }

        return convertView
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

    /**
     * These holders cache the views found at inflation and are stored in the row's tag, so
     * rebinding skips the findViewById calls.
     */
    private class ChildHolder {
        var mChildLayout: RelativeLayout? = null
        var mChildImg: ImageView? = null
        var mChildTitleText: CustomTextView? = null
    }

    private class GroupHolder {
        var mGroupLayout: LinearLayout? = null
        var mGroupImg: ImageView? = null
        var mGroupTitle: CustomTextView? = null
    }

    /**
     * This replaces the references to all of the data and the language, but redraws only when
     * isNotify is true. An existing search filter keeps its earlier lists.
     */
    fun refreshView(expandableListTitle: List<String>,
                    expandableListDetail: LinkedHashMap<String, List<String>>,
                    currentPlayList: ArrayList<String>?,
                    isNotify: Boolean,
                    mselectedLng: String?
    ) {
        Logger.log(TAG, ">RefreshView22>>" + expandableListDetail.size)
        this.expandableListTitle = expandableListTitle
        this.expandableListDetail = expandableListDetail
        this.currentPlayList = currentPlayList
        this.mselectedLanguage = mselectedLng
        if (isNotify) {
            notifyDataSetChanged()
        }
    }

    /**
     * There is no notify here, so a changed playlist shows only when rows are next bound.
     */
    fun refreshCurrentList(currentPlayList: ArrayList<String>?) {
        this.currentPlayList = currentPlayList
    }

    /**
     * This is reached through OnExpandableSearchListener. A non-empty result becomes the adapter's
     * data, with titles taken from the map's keys in insertion order, so the title and map sizes
     * match as getKey requires. An empty result leaves the previous rows displayed and only
     * reports true.
     */
    override fun searchArray(expandableListDetail2: LinkedHashMap<String, List<String>>) {
        val isEmpty: Boolean
        if (expandableListDetail2.size > 0) {
            refreshView(ArrayList(expandableListDetail2.keys),
                    expandableListDetail2,
                    currentPlayList,
                    true,
                    mselectedLanguage)
            Logger.log("customExpandable", " expandableListDetail2.keySet() " + expandableListDetail2.keys + " expandableListDetail2 " + expandableListDetail2)
            isEmpty = false
        } else {
            isEmpty = true
        }
        resultForSearch.resultFlag(isEmpty)
    }

    fun setFilterNull() {
        if (searchFilter != null) {
            searchFilter = null
        }
    }

    /**
     * This returns null when rootPos is out of range, the title and map sizes differ, the title is
     * missing from the map, or childPos is out of range. For example, with titles [A, B] and map
     * {A: [x, y], B: [z]}, getKey(0, 1) gives "y" and getKey(1, 1) gives null.
     */
    fun getKey(rootPos: Int, childPos: Int): String? {

        var mKeyStr: String? = null
        var mCatKey: String? = null

        if (expandableListTitle!!.size > rootPos && expandableListDetail.size == expandableListTitle!!.size) {
            mKeyStr = expandableListTitle!!.get(rootPos)
        }

        if (!AppUtils.isNullOrEmpty(mKeyStr) && expandableListDetail.containsKey(mKeyStr)) {

            if (expandableListDetail.get(mKeyStr)!!.size > childPos) {
                mCatKey = expandableListDetail.get(mKeyStr)!!.get(childPos)
            }
        }

        return mCatKey
    }


    /**
     * resultFlag receives true when a search matched nothing and false when the filtered data was
     * applied.
     */
    interface ResultListener {

        fun resultFlag(isResultEmpty: Boolean)
    }

    companion object {

        const val TAG = "CustomExpandableListAdapter"
    }

}
