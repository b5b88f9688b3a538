/*
 * Binds a list of learning items into cells that show either a thumbnail or a text label, with a
 * background marking whether each item is completed. The cell type is chosen for the whole list
 * from mActType, not per item, and onCreateViewHolder inflates the matching layout. On each bind,
 * a holder scans completedPackList for a report whose activity, parent and unique ids match the
 * item through PackUtil. It then builds the background from entries of colors. setActType,
 * setColors and setCompletedPackList are read at bind time, so they must be set before cells are
 * bound.
 */
package com.syvinor.nurseryrhymespro.learning.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.LayoutHelper;
import app.resources.ViewIds;

import com.syvinor.nurseryrhymespro.R;
import com.syvinor.nurseryrhymespro.customview.CustomTextView;
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView;
import com.syvinor.nurseryrhymespro.learning.model.LActCBObj;
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj;
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj;
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj;
import com.syvinor.nurseryrhymespro.learning.util.PackUtil;
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReport;
import com.syvinor.nurseryrhymespro.utility.DeviceConfig;

import common.ShapeDrawableFactory;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class ProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String mTag = "ProgressAdapter";

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    public static final int TYPE_ALPHABET = 105;
    public static final int TYPE_IMAGE = 106;

    public static final Companion Companion = new Companion(null);

    private Context context;
    /**
     * Kept by reference, not copied, so changes to the caller's list show up on later binds.
     */
    private ArrayList<Object> items;

    private LayoutInflater mInflater;
    private List<? extends ProgressReport> completedPackList;
    /**
     * Colour strings parsed with Color.parseColor. Binding reads indexes 9 and 10, so the list
     * needs at least 11 entries.
     */
    private List<String> colors;
    private String mActType;


    public ProgressAdapter(Context context, ArrayList<Object> l) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(l, "l");
        this.context = context;
        this.items = l;
        this.mInflater = LayoutInflater.from(context);
        setHasStableIds(true);
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are each item's hashCode, so stable ids hold only while items hash stably and
        // distinctly.
        return items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored: mixed, shape and word packs give TYPE_IMAGE to every cell, and any
        // other act type gives TYPE_ALPHABET.
        return PackUtil.Companion.isMixedPack(mActType) ||
                PackUtil.Companion.isShapePack(mActType)
                || PackUtil.Companion.isWordPack(mActType) ?
                TYPE_IMAGE : TYPE_ALPHABET;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Object obj = items.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "l[position]");
        if (holder instanceof ImageViewHolder) {
            GlideImageView alphaImg = holder.itemView.findViewById(ViewIds.mixed_pack_img);
            // The thumbnail comes from whichever of the four known types the item is; any other
            // object loads an empty string.
            if (alphaImg != null)
                alphaImg.load(obj instanceof LearnActivityObj ? (((LearnActivityObj) obj).getThumb()) : obj instanceof LActTracingObj ? ((LActTracingObj) obj).getThumb() :
                        obj instanceof LActGameObj ? ((LActGameObj) obj).getThumb() : obj instanceof LActCBObj ? ((LActCBObj) obj).getThumb() : "");
            ImageViewHolder viewHolder = (ImageViewHolder) holder;
            viewHolder.updatePack(viewHolder, obj);
        } else if (holder instanceof AlphabetViewHolder) {
            CustomTextView alphaTv;
            // Only LearnActivityObj and LActTracingObj set the text; other items leave the text
            // view as it was.
            if (obj instanceof LearnActivityObj) {
                alphaTv = holder.itemView.findViewById(ViewIds.alphabets_text);
                if (alphaTv != null)
                    alphaTv.setText(((LearnActivityObj) obj).getTracingObject());
            } else if (obj instanceof LActTracingObj) {
                alphaTv = holder.itemView.findViewById(ViewIds.alphabets_text);
                if (alphaTv != null)
                    alphaTv.setText(((LActTracingObj) obj).getTracingObject());
            }

            AlphabetViewHolder viewHolder = (AlphabetViewHolder) holder;
            viewHolder.updatePack(viewHolder, obj);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Any view type other than TYPE_ALPHABET gets the image layout.
        if (viewType == TYPE_ALPHABET) {
            View view = mInflater != null ? mInflater.inflate(R.layout.alphabet_item, parent, false) : null;
            Intrinsics.checkNotNull(view);
            return new AlphabetViewHolder(view);
        } else {
            View view = mInflater != null ? mInflater.inflate(R.layout.mixed_pack_item, parent, false) : null;
            Intrinsics.checkNotNull(view);
            return new ImageViewHolder(view);
        }
    }

    public final void setActType(String actType) {
        mActType = actType;
    }

    public final void setColors(List<String> colors) {
        this.colors = colors;
    }

    public final void setCompletedPackList(List<? extends ProgressReport> completedPackList) {
        this.completedPackList = completedPackList;
    }

    public final void setContext(Context context) {
        // A null context throws here, as it does in the constructor.
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        this.context = context;
    }


    public final class ImageViewHolder extends RecyclerView.ViewHolder {

        /**
         * One percent of screen height, truncated: 10 px at 1080. It is passed four times to
         * initParams here and twice to framedBackground.
         */
        private final int padding = (int) (DeviceConfig.Height * 0.01);

        public ImageViewHolder(View rootView) {
            super(rootView);
            Intrinsics.checkNotNullParameter(rootView, "rootView");
            GlideImageView alphaTv = rootView.findViewById(ViewIds.mixed_pack_img);
            LayoutHelper.INSTANCE.initParams(alphaTv, 0, 0, padding, padding, padding, padding);
        }

        public final void updatePack(ImageViewHolder holder, Object obj) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            Intrinsics.checkNotNullParameter(obj, "obj");
            // Linear scan that stops at the first report matching all three ids. A null list
            // leaves the item marked not completed.
            List<? extends ProgressReport> completedList = completedPackList;
            boolean isPackCompleted = false;
            if (completedList != null) {
                for (ProgressReport it : completedList) {
                    if (Intrinsics.areEqual(it.getActivityId(), PackUtil.Companion.getActivityId(obj)) &&
                            Intrinsics.areEqual(it.getParentId(), PackUtil.Companion.getParentId(obj)) &&
                            Intrinsics.areEqual(it.getUniqueId(), PackUtil.Companion.getUniqueId(obj))) {
                        isPackCompleted = true;
                        break;
                    }
                }
            }

            View view = holder.itemView.findViewById(ViewIds.mixed_frame);
            // Completed items pass 0 and -1. Others pass colors[10] with alpha 80 of 255 and
            // colors[10] opaque, so "#FF5722" gives 0x50FF5722 and 0xFFFF5722.
            if (view != null)
                view.setBackground(ShapeDrawableFactory.framedBackground(isPackCompleted ? 0 :
                        ColorUtils.setAlphaComponent(Color.parseColor(colors != null ? colors.get(10) : null), 80), padding, isPackCompleted ? -1 : Color.parseColor(colors != null ? colors.get(10) : null), padding));
        }
    }

    public final class AlphabetViewHolder extends RecyclerView.ViewHolder {

        private final int padding = (int) (DeviceConfig.Height * 0.01);

        public AlphabetViewHolder(View rootView) {
            super(rootView);
            Intrinsics.checkNotNullParameter(rootView, "rootView");
            CustomTextView alphaTv = rootView.findViewById(ViewIds.alphabets_text);
            // Text size is 5% of screen height in pixels, which is 54 px at 1080.
            if (alphaTv != null)
                alphaTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (DeviceConfig.Height * 0.05));
        }

        public final void updatePack(AlphabetViewHolder holder, Object obj) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            Intrinsics.checkNotNullParameter(obj, "obj");
            // Same three-id match as in ImageViewHolder.updatePack.
            List<? extends ProgressReport> completedList = completedPackList;
            boolean isPackCompleted = false;
            if (completedList != null) {
                for (ProgressReport it : completedList) {
                    if (Intrinsics.areEqual(it.getActivityId(), PackUtil.Companion.getActivityId(obj))
                            && Intrinsics.areEqual(it.getParentId(), PackUtil.Companion.getParentId(obj))
                            && Intrinsics.areEqual(it.getUniqueId(), PackUtil.Companion.getUniqueId(obj))) {
                        isPackCompleted = true;
                        break;
                    }
                }
            }

            View view = holder.itemView.findViewById(ViewIds.alphabets_text);
            // Completed items use colors[9] with -1 as the last argument; others use colors[10]
            // with 0. The third argument is always 1, and padding is 1% of screen height.
            if (view != null)
                view.setBackground(ShapeDrawableFactory.strokedBackground(context, padding, 1, Color.parseColor(isPackCompleted ?
                        colors != null ? colors.get(9) : null : colors != null ? colors.get(10) : null), isPackCompleted ?
                        -1 : 0));

        }

    }

    /**
     * Has no members. The public constructor that takes a DefaultConstructorMarker only calls the
     * private one, and the static Companion field is the one instance made here.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
