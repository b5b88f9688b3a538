/*
 * Binds a list of LearnActivityObj letters to fixed-size RecyclerView tiles. Each tile shows the
 * letter, a lock icon, a colored background and either a saved drawing or a large letter.
 * ItemViewHolder sizes the child views once, using itemWidth and itemHeight. onBindViewHolder then
 * fills in content, fonts, colors and margins for each position. Tile size is computed at
 * construction from DeviceConfig. The color order is shuffled once per adapter, so colors stay
 * stable while scrolling but differ between adapter instances.
 */
package com.syvinor.nurseryrhymespro.learning.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.layout.DisplayHelper
import app.layout.LayoutHelper
import app.layout.PlistManager
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.learning.customview.GlideImageView
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.learning.util.TileBitmapHelper
import com.syvinor.nurseryrhymespro.nativejnibridge.JniBitmapHolder
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import com.syvinor.nurseryrhymespro.utility.DeviceConfig
import listener.OnItemClickListener
import java.io.File
import java.util.ArrayList
import java.util.Random

class LetterTileAdapter(
    val mContext: Context?,
    var pack_Id: String,
    private var Letters: ArrayList<LearnActivityObj>,
    val listener: OnItemClickListener,
    val smallCase: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val rnd: Random = Random()
    /**
     * Default tile width is 35% of screen width, and the height keeps a 1.31 ratio: a width of
     * 1000 gives 350 by 267.
     */
    var itemWidth: Int = (0.35f * DeviceConfig.Width).toInt()
    var itemHeight: Int = (this.itemWidth / 1.31).toInt()
    /**
     * Palette is read by position modulo its size, not by the rnd field.
     */
    private val colorsArray: Array<Int> = arrayOf<Int>(
        Color.argb(255, 255, 59, 48),
        Color.argb(255, 255, 69, 58),
        Color.argb(255, 255, 149, 0),
        Color.argb(255, 255, 159, 10),
        Color.argb(255, 255, 204, 0),
        Color.argb(255, 255, 214, 10),
        Color.argb(255, 52, 199, 89),
        Color.argb(255, 48, 209, 88),
        Color.argb(255, 0, 199, 190),
        Color.argb(255, 60, 167, 210),
        Color.argb(255, 80, 137, 190),
        Color.argb(255, 230, 110, 40),
        Color.argb(255, 255, 89, 58),
        Color.argb(255, 102, 212, 207),
        Color.argb(255, 48, 176, 199),
        Color.argb(255, 64, 200, 224),
        Color.argb(255, 50, 173, 230),
        Color.argb(255, 100, 210, 255),
        Color.argb(255, 0, 122, 255),
        Color.argb(255, 10, 132, 255),
        Color.argb(255, 88, 86, 214),
        Color.argb(255, 94, 92, 230),
        Color.argb(255, 175, 82, 222),
        Color.argb(255, 191, 90, 242),
        Color.argb(255, 255, 45, 85),
        Color.argb(255, 255, 55, 95)
    )
    private val centerTxt: Array<String> = arrayOf<String>("b", "d", "t", "f", "h", "k", "l")
    private val centerTxt2: Array<String> = arrayOf<String>("b", "d", "f", "h", "k", "l", "t")
    private val centerTxt3: Array<String> = arrayOf<String>("g", "j", "p", "q", "y")
    private val jniBitmapHolder: JniBitmapHolder = JniBitmapHolder()
    private var mInflater: LayoutInflater? = LayoutInflater.from(this.mContext)
    private val muktamalar = arrayOf<String>("j", "t", "u")


    /**
     * Runs before any holder exists, so ItemViewHolder always sees the final tile size. On tablets
     * with DeviceRatio above 1.5, the size is driven by height instead: a height of 800 gives 280
     * tall by 366 wide.
     */
    init {
        this.colorsArray.shuffle()
        if (DisplayHelper.isTablet() && DeviceConfig.DeviceRatio > 1.5) {
            this.itemHeight = (DeviceConfig.Height * 0.35f).toInt()
            this.itemWidth = (this.itemHeight * 1.31).toInt()
        }
    }

    /**
     * Returns the same color for the same position every time: with 26 colors, position 27 takes
     * index 1.
     */
    private fun getRandomColor(pos: Int): Int {
        return colorsArray[pos % colorsArray.size]
    }

    override fun getItemCount(): Int {
        return Letters.size
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the position
     * that created it. Per-letter margins set in onBindViewHolder therefore never carry over to
     * another letter.
     */
    override fun getItemViewType(i: Int): Int {
        return i
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val item = Letters.get(i)

        val letter: String? = item.title

        // In small case, letters listed in muktamalar get a different font for the small corner
        // label.
        val typeface = if (smallCase && muktamalar.contains(letter)) {
            ResourcesCompat.getFont(mContext!!, R.font.gothicxc)!!
        } else {
            ResourcesCompat.getFont(mContext!!, R.font.gothicc)!!
        }

        // The lock is shown only for FREE_FOR_EVER users on items that are not free. A null free
        // value counts as locked.
        if (ActiveUserType.isFREE_FOR_EVER) {
            if (item.free != null && PackUtil.getFreeActivity(item.free!!)) {
                holder.itemView.findViewById<ImageView>(R.id.id_videoLock)
                    .setVisibility(View.GONE)
            } else {
                holder.itemView.findViewById<ImageView>(R.id.id_videoLock)
                    .setVisibility(View.VISIBLE)
            }
        } else {
            holder.itemView.findViewById<ImageView>(R.id.id_videoLock).setVisibility(View.GONE)
        }


        holder.itemView.findViewById<TextView>(R.id.raw_txt).setTypeface(typeface)
        holder.itemView.findViewById<TextView>(R.id.raw_txt).text = letter

        // Looks for a drawing saved as Draw_<pack_Id>_<letter>.PNG under the WriteAndSee folder of
        // external storage.
        val imageFileName = "Draw_" + pack_Id + "_" + "${letter}" + ".PNG"

        val dir = File(
            File(PlistManager.getInstance().extStoragePath, PlistManager.getInstance().WriteAndSee),
            imageFileName
        )
        if (dir.exists()) {
            // Skipping both Glide caches makes every bind read the file as it is now on disk, so a
            // drawing that was redrawn is shown.
            Glide.with(mContext!!).load(dir)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .into(holder.itemView.findViewById<GlideImageView>(R.id.kids_img_txt))
        } else {
            // Only in small case: letters outside centerTxt2 are pulled up by 8% of tile width,
            // and descender letters in centerTxt3 by 15%. With a width of 350 that gives -28 or
            // -52 pixels. Letters in centerTxt2 keep the layout from ItemViewHolder.
            if (smallCase && !centerTxt2.contains(letter)) {
                var marginTop = -(0.08 * itemWidth).toInt()

                if (centerTxt3.contains(letter)) {
                    marginTop = -(0.15 * itemWidth).toInt()
                }

                LayoutHelper.initParams(
                    holder.itemView.findViewById<TextView>(R.id.kids_txt),
                    (0.85 * itemWidth).toInt(),
                    (0.95f * itemHeight).toInt(),
                    (0.05 * itemWidth).toInt()
                    , marginTop
                    , (0.05 * itemWidth).toInt()
                    , (0.05 * itemWidth).toInt()
                )
            }

            val tfSmall = if (smallCase) {
                ResourcesCompat.getFont(mContext!!, R.font.gothamc)!!
            } else {
                ResourcesCompat.getFont(mContext!!, R.font.gothica)!!
            }
            holder.itemView.findViewById<TextView>(R.id.kids_txt).setTypeface(tfSmall)

            holder.itemView.findViewById<TextView>(R.id.kids_txt).text = letter
        }

        // Makes a blank bitmap the size of the tile. It is handed to the shared jniBitmapHolder
        // and recycled locally. getBitmapAndFree then takes it back once, in the same bind, to
        // build the tile background, so store and get must stay paired.
        val jni_bitmap = Bitmap.createBitmap(
            itemWidth,
            itemHeight,
            Bitmap.Config.ARGB_8888
        )

        jniBitmapHolder.storeBitmap(jni_bitmap)
        jni_bitmap.recycle()

        val col: Int = getRandomColor(i)

        // The outer tile is drawn by TileBitmapHelper in the position's color. The inner item_root
        // background is tinted with the same color at alpha 130 of 255.
        holder.itemView.findViewById<RelativeLayout>(R.id.root_item).setBackground(
            TileBitmapHelper.tiles1(
                mContext!!,
                col,
                jniBitmapHolder.getBitmapAndFree()
            )
        )
        holder.itemView.findViewById<RelativeLayout>(R.id.item_root).getBackground().setTint(col)
        holder.itemView.findViewById<RelativeLayout>(R.id.item_root).getBackground().setAlpha(130)
        // Text sizes are in raw pixels from screen width: the corner label is 4%, so a width of
        // 1000 gives 40px.
        holder.itemView.findViewById<TextView>(R.id.raw_txt)
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, (DeviceConfig.Width * 0.04f))
        // The big letter is 16% of screen width on wide tablets, where tiles are height-driven,
        // and 20% elsewhere.
        val txtSize = if (DisplayHelper.isTablet() && DeviceConfig.DeviceRatio > 1.5) {
            0.16f
        } else {
            0.2f
        }
        holder.itemView.findViewById<TextView>(R.id.kids_txt)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Width * txtSize
            )

        // The click reports the position captured at bind time.
        holder.itemView.setOnClickListener { listener.onListItemClicked(i) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates without attaching so RecyclerView can add the view itself. A null inflater
        // fails here through the non-null assertion.
        val view = mInflater?.inflate(R.layout.custom_learning_entity, parent, false)
        return ItemViewHolder(view!!)
    }

    /**
     * Sizes every child once per holder from the tile dimensions. Content and per-letter
     * adjustments are left to onBindViewHolder.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            LayoutHelper.initParams(
                itemView.findViewById<RelativeLayout>(R.id.item_root), itemWidth, itemHeight
            )
            LayoutHelper.initParams(
                itemView.findViewById<RelativeLayout>(R.id.root_item), itemWidth, itemHeight
            )
            // The image view is sized from screen height rather than tile size. Its other values
            // are each 5% of tile width.
            LayoutHelper.initParams(
                itemView.findViewById<GlideImageView>(R.id.kids_img_txt), 0,
                (DeviceConfig.Height * 0.4f).toInt(),
                (0.05 * itemWidth).toInt(),
                (0.05 * itemWidth).toInt(),
                (0.05 * itemWidth).toInt(),
                (0.05 * itemWidth).toInt()
            )
            LayoutHelper.initParams(
                itemView.findViewById<RelativeLayout>(R.id.raw_txt_layout),
                (0.25 * itemWidth).toInt(), (0.25 * itemWidth).toInt()
            )
            LayoutHelper.initParams(
                itemView.findViewById<RelativeLayout>(R.id.kids_txt_layout),
                (0.85 * itemWidth).toInt(),
                (0.85f * itemHeight).toInt(),
                (0.05 * itemWidth).toInt(),
                (0.05 * itemWidth).toInt(),
                (0.05 * itemWidth).toInt(),
                (0.05 * itemWidth).toInt()
            )

            // The lock icon is a square 40% of tile width, offset by -13% of tile width.
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(R.id.id_videoLock),
                (0.4 * itemWidth).toInt(), (0.4 * itemWidth).toInt(),
                0,
                -(0.13 * itemWidth).toInt()
            )
        }
    }
}
