/*
 * Shows learning packs in a RecyclerView and sizes each card once from the screen width when the
 * adapter is built. Items arrive through setItems, which swaps the whole list and redraws
 * everything. Each holder lays out its views once at creation from itemSize. bind then loads the
 * pack image and gives the image view the ribbon, lock and loader views. A click flips the item's
 * selected state and reports the pack to the listener.
 */
package com.syvinor.nurseryrhymespro.learning.adapter

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.layout.LayoutHelper
import listener.ItemClickListener
import app.resources.ViewIds
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.customview.ProgressWheel
import com.syvinor.nurseryrhymespro.learning.customview.AnimatedRelativeLayout
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import com.syvinor.nurseryrhymespro.R

class LearnPackAdapter(val listener: ItemClickListener<LearnPackObj>?) :
    RecyclerView.Adapter<LearnPackAdapter.LearnPackViewHolder>() {

    /**
     * This holds the caller's list itself, not a copy, and is replaced as a whole by setItems.
     */
    private var items: List<LearnPackObj> = emptyList()
    private var itemSize: Int = 0

    init {
        // Taller screens, with DeviceRatio above 2.0, divide the width by 4.15 instead of 4.05; a
        // width of 1080 gives 260 or 266.
        val ratioSplit =
            if (DeviceConfig.DeviceRatio > 2.0) 4.15 else 4.05
        itemSize = (DeviceConfig.Width / ratioSplit).toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LearnPackViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_learn_pack_item, parent, false)
        return LearnPackViewHolder(view)
    }

    override fun onBindViewHolder(holder: LearnPackViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<LearnPackObj>) {
        items = list
        // This is a full refresh with no diffing, so every visible holder is bound again.
        notifyDataSetChanged()
    }

    inner class LearnPackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {

            itemView.setOnClickListener {
                // Selection toggles even when the click is then dropped for a stale position.
                it.isSelected = !it.isSelected
                val pos = adapterPosition
                // Guards against a holder that is being removed, or one whose position lies past a
                // list that has since shrunk.
                if (pos == RecyclerView.NO_POSITION || pos >= items.size) return@setOnClickListener
                // The pack goes in as the third argument; the first two are the same for every
                // click.
                listener?.onItemClick(
                    0,
                    1,
                    items[pos]
                )
            }
            // With itemSize 266: padding 9, widthHeight 248, cardThumbWidth 206, textIconHeight
            // 241.
            val padding = (itemSize * 0.0349).toInt()
            val widthHeight = (itemSize - (padding * 2))
            val cardThumbWidth = (widthHeight * 0.8334).toInt()
            val textIconHeight = (widthHeight * 0.975).toInt()
            // Initialize layouts
            val itemLayout = itemView.findViewById<AnimatedRelativeLayout>(ViewIds.id_lyt_learning)
            // The second size is cardThumbWidth plus about 1.2%, which gives 206 + 2 = 208 in that
            // example.
            LayoutHelper.initParams(
                itemLayout, itemSize, cardThumbWidth + (cardThumbWidth * 0.01223).toInt()
            )
            val textLayout = itemView.findViewById<RelativeLayout>(ViewIds.id_lyt_panel)
            // Used only for the image view further down; with textIconHeight 241 it is 200 * 0.05
            // = 10f, and the image gets (10 * 1.1).toInt() = 11.
            val cornerRadius = (textIconHeight * 0.8336).toInt() * 0.05f
            LayoutHelper.setRelativeLayoutParams(
                textLayout,
                widthHeight,
                cardThumbWidth,
                padding,
                (cardThumbWidth * 0.06223).toInt(),
                padding
            )

            // Sizes the ribbon from itemSize; 266 gives 79, 67 and 5.
            val iconSize = (itemSize * 0.3).toInt()
            LayoutHelper.setRelativeParams(
                itemView.findViewById<ImageView>(ViewIds.id_learn_new_ribbon), iconSize,
                (iconSize * 0.85).toInt(),
                0,
                (iconSize * 0.075).toInt()
            )

            val progressWheel = itemView.findViewById<ProgressWheel>(ViewIds.progressWheel)
            LayoutHelper.setRelativeParams(
                progressWheel, (widthHeight * 0.1).toInt(), (widthHeight * 0.1).toInt()
            )

            // With textIconHeight 241 the lock is 108 wide and 48 high.
            val lockSize = (textIconHeight * 0.45f).toInt()
            val lockHeight = (lockSize * 0.45f).toInt()
            val lockView = itemView.findViewById<ImageView>(ViewIds.id_activityLock)

            LayoutHelper.initParams(
                lockView,
                lockSize,
                lockHeight,
                0,
                (lockHeight * 0.2).toInt(),
                (lockHeight * 0.23).toInt()
            )

            itemView.findViewById<GlideImageView>(ViewIds.img)
                ?.setCornerRadius((cornerRadius * 1.1).toInt())
            val text = itemView.findViewById<CustomTextView>(ViewIds.txt)
            // Pixel units, so the size from LayoutHelper is not scaled again by the font-scale
            // setting.
            text?.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutHelper.secondaryTxtSize())
        }

        fun bind(item: LearnPackObj) {
            // The ribbon shows for every WRITEANDSEE pack as well as any pack flagged new.
            val reverseOrEnable = item.type == "WRITEANDSEE" || item.new
            val visibilityNew = if (reverseOrEnable) View.VISIBLE else View.GONE
            // The lock shows only for FREE_FOR_EVER users, and only when free is null or PackUtil
            // does not report it free; every other user type gets GONE.
            val isPremium =
                (if (ActiveUserType.isFREE_FOR_EVER()) {
                    val free = item.free
                    if (free == null || !PackUtil.getFreeActivity(free)) View.VISIBLE else View.GONE
                } else {
                    View.GONE
                })
            // Each step looks up the image view again, so a layout without ViewIds.img skips them
            // all quietly.
            itemView.findViewById<GlideImageView>(ViewIds.img)?.load(PackUtil.getPackUrl(item))
            itemView.findViewById<GlideImageView>(ViewIds.img)
                ?.setIconVisibility(itemView.findViewById(ViewIds.id_learn_new_ribbon), visibilityNew)
            itemView.findViewById<GlideImageView>(ViewIds.img)
                ?.setIconVisibility(itemView.findViewById(ViewIds.id_activityLock), isPremium)
            itemView.findViewById<GlideImageView>(ViewIds.img)
                ?.setLoaderView(itemView.findViewById<ProgressWheel>(ViewIds.progressWheel))
        }
    }
}
