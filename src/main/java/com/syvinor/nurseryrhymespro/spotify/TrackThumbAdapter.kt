/*
 * Fills a RecyclerView with track rows and keeps one selected row, which starts at position 0.
 * Each view holder sizes its views from the screen dimensions once, when it is created.
 * onBindViewHolder then fills in the text and sets sizes and colors, and it styles the play icon,
 * text colors and background by whether the row is the selected one. A click on another row goes
 * through setSelPos, which rebinds the old and new rows so their styling swaps, and then reports
 * the track to the optional listener.
 */
package com.syvinor.nurseryrhymespro.spotify

import logging.Logger

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.SystemClock
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import app.layout.LayoutHelper
import app.resources.ViewIds
import app.ui.ResourceManager
import listener.ItemClickListener

import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.utility.DeviceConfig

import java.util.Locale
import java.util.concurrent.TimeUnit

class TrackThumbAdapter(
    context: Context,
    private val trackList: ArrayList<PlaylistTrack>,
    val listener: ItemClickListener<PlaylistTrack>? = null
) : RecyclerView.Adapter<TrackThumbAdapter.TrackViewHolder>() {

    /**
     * Elapsed-realtime time of the last accepted row click, used to drop clicks that come less
     * than 100 ms later.
     */
    private var mLastClickTimeDownload: Long = 0
    /**
     * Index of the selected row. It starts at 0, so the first track is highlighted before any
     * click. A value outside the list highlights no row.
     */
    private var mSelPos: Int = 0

    init {
        // Row ids equal positions (see getItemId), and setHasStableIds must be called before the
        // adapter gets observers, hence the init block.
        setHasStableIds(true)
    }

    companion object {
        const val mTag = "LearnThumbAdapter"
    }

    fun getSelPos(): Int {
        return mSelPos
    }

    inner class TrackViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        /**
         * Sizes are fractions of the screen. For a 1000 x 2000 px screen the row is 1000 x 262,
         * space is 40, the play icon is 25 wide and the title layout is 1000 - 120 = 880 wide.
         */
        init {
            val fbWidth = DeviceConfig.Width
            val fbHeight = (DeviceConfig.Height * 0.131f).toInt()
            val playSize = (fbWidth * 0.025f).toInt()
            val space = (fbWidth * 0.04f).toInt()
            LayoutHelper.initParams(
                itemView,
                fbWidth, fbHeight
            )
            LayoutHelper.initParams(
                itemView.findViewById<ImageView>(ViewIds.id_play),
                playSize,
                0,
                space / 4
            )
            LayoutHelper.initParams(
                itemView.findViewById<LinearLayout>(ViewIds.id_title_lyt),
                fbWidth - space * 3,
                0,
                space / 2
            )
            LayoutHelper.initParams(
                itemView.findViewById<CustomTextView>(ViewIds.duration),
                space,
                0,
                0, 0, space / 2
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TrackViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        val itemView =   layoutInflater.inflate(
            R.layout.customview_playlist_tracks,
            parent,
            false
        )
        return TrackViewHolder(
            itemView
        )
    }

    override fun getItemCount(): Int {
        return trackList.size
    }

    /**
     * The id is the position itself, so an id stays tied to one track only while the list keeps
     * its order.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(
        holder: TrackViewHolder,
        position: Int
    ) {
        val playlistTracks = trackList[position]
        // Play and Pause image
        val ivPlay = holder.itemView.findViewById<ImageView>(ViewIds.id_play)
        // The selected row shows track_play at full opacity, and every other row shows track_pause
        // dimmed to 40%.
        val mCurrentPosition = mSelPos
        ivPlay.setVisibility(View.VISIBLE)
        if (mCurrentPosition == position) {
            ivPlay.setImageDrawable((
                    ResourceManager.helper.getDrawable(
                        ivPlay.getContext(),
                            R.drawable.track_play
                    )))
            ivPlay.setColorFilter(
                Color.WHITE,
                PorterDuff.Mode.MULTIPLY
            )
            ivPlay.setAlpha(1f)
        } else {
            ivPlay.setImageDrawable((
                    ResourceManager.helper.getDrawable(
                        ivPlay.getContext(),
                            R.drawable.track_pause
                    )))
            ivPlay.setColorFilter(
                Color.WHITE,
                PorterDuff.Mode.MULTIPLY
            )
            ivPlay.setAlpha(0.4f)
        }
        val name = holder.itemView.findViewById<CustomTextView>(ViewIds.title)
        if (name != null) {
            name.text = playlistTracks.name
            // Text sizes are pixel values scaled from screen height. A 2000 px tall screen gives
            // 80 px titles, 60 px album names and 68 px durations.
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Height * 0.040f)
            name.setTextColor(ResourceManager.helper.getColor(
                        name.getContext(), if (mSelPos == position)
                            R.color.spotify_blink_selected_text
                        else
                            R.color.spotify_playlist_text_color

            ))
        }
        val alubumname = holder.itemView.findViewById<CustomTextView>(ViewIds.album_title)
        if (alubumname != null) {
            alubumname .text = playlistTracks.album.name
            alubumname .setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Height * 0.030f)
            alubumname .setTextColor(Color.WHITE)
        }
        // Song duration
        val time = playlistTracks.duration_ms
        val duration = holder.itemView.findViewById<CustomTextView>(ViewIds.duration)
        if (duration != null) {
            // Hours show only when present. 245000 ms gives " 4:05", trimmed to "4:05", and 3725000
            // ms (1 h 2 min 5 s) shows as "1:02:05".
            val hours = TimeUnit.MILLISECONDS.toHours(time.toLong())
            duration.setText(
                String.format(
                    Locale.ENGLISH, if (hours > 0) "$hours:%02d:%02d" else "%2d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(time.toLong()) -
                            TimeUnit.HOURS.toMinutes(
                                TimeUnit.MILLISECONDS.toHours(
                                    time
                                        .toLong()
                                )
                            ),
                    TimeUnit.MILLISECONDS.toSeconds(time.toLong()) -
                            TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(
                                    time
                                        .toLong()
                                )
                            )
                ).trim()
            )
            duration.setTextColor(if (mSelPos == position) Color.WHITE else (
                    ResourceManager.helper.getColor(
                        duration.getContext(),
                            R.color.color_duration_text
                    )))
            duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceConfig.Height * 0.034f)
        }

        // Click Listener
        holder.itemView.setOnClickListener { view ->
            if (mSelPos == position) return@setOnClickListener
            // A click less than 100 ms after the last accepted one is dropped, and only accepted
            // clicks reset the timer.
            if (SystemClock.elapsedRealtime() - mLastClickTimeDownload < 100) return@setOnClickListener
            mLastClickTimeDownload = SystemClock.elapsedRealtime()
            // The selection changes before the listener runs, so getSelPos already returns the new
            // index inside onItemClick. The position used is the one captured when this row was
            // bound.
            setSelPos(position)
            listener?.onItemClick(view.id, position, playlistTracks)
        }
        val bgOne = holder.itemView.findViewById<LinearLayout>(
            ViewIds.id_playlist_lyt
        )
        // Only the selected row gets the gradient. Others get null, so a recycled view does not
        // keep an earlier row's highlight.
        val bgDrawable = if (mSelPos == position
        ) ResourceManager
            .helper.getDrawable(
                    bgOne.getContext(), R.drawable.selection_gradient
                    )
        else null
        bgOne.setBackground(bgDrawable)
    }
    /**
     * Rebinds both the new and the previous position, each only when it lies within 0 to size - 1.
     * Moving from 2 to 5 rebinds rows 5 and 2, and passing -1 clears the highlight while still
     * rebinding the old row.
     */
    fun setSelPos(Pos: Int) {
        val temp = mSelPos
        mSelPos = Pos
        Logger.log(mTag, "tempPos:: $temp, mSelPos:: $mSelPos")
        if (Pos >= 0 && trackList.size - 1 >= Pos) notifyItemChanged(Pos)
        if (temp >= 0 && trackList.size - 1 >= temp) notifyItemChanged(temp)
    }

    }
