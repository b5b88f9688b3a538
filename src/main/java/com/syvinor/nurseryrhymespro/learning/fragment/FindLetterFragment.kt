/*
 * onCreate reads the LActFindGameObj from the arguments, and onCreateView builds a root frame with
 * the background image under an empty board. onViewCreated loads the picture and the title,
 * records the activity as initiated and posts startRound so the board has its size by then.
 * startRound fills the board with tiles whose click listeners call onTileTapped, which counts
 * right taps in mFound and wrong ones in mWrongTaps. The last right tap calls finishRound, which
 * records completion and, 800 ms later, opens the result screen. Retry and next both call
 * startRound again, which clears the board and both counters.
 */
package com.syvinor.nurseryrhymespro.learning.fragment

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import app.layout.NavigationManager
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.games.Utility.StarFailureLogic
import com.syvinor.nurseryrhymespro.learning.fragment.demo.LearnDemoFragment
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig
import com.syvinor.nurseryrhymespro.learning.model.LActFindGameObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReportScheduler
import common.BitmapLoader
import listeners.GameResultListener
import java.io.File
import java.util.Random

/**
 * The find game: over the activity's picture (Assert/<id>BG.jpg) letters, or numbers, are
 * scattered, and the child finds every copy of the one asked for, the activity's tracing object.
 * A right tap scores: the tile pops and fades; a wrong one shakes. With all found, the result
 * screen shows the stars and answers retry, next or exit (through the host's onActivityResult).
 */
class FindLetterFragment : LearnDemoFragment(), GameResultListener {

    /**
     * Set in onCreate; creating the fragment through newInstance supplies the argument it needs.
     */
    private lateinit var obj: LActFindGameObj
    private var mBoard: FrameLayout? = null
    private var mFound = 0
    private var mWrongTaps = 0
    private val random = Random()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no argument under this key, the NullPointerException below ends creation.
        obj = arguments?.getSerializable("learn_activity_obj") as LActFindGameObj?
            ?: throw NullPointerException("Should pass LActFindGameObj")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The background must stay child 0 of the root, since onViewCreated finds the ImageView by
        // that index; the board sits above it as child 1.
        val root = FrameLayout(requireContext())
        val background = ImageView(requireContext())
        background.scaleType = ImageView.ScaleType.CENTER_CROP
        root.addView(background, FrameLayout.LayoutParams(MATCH, MATCH))
        val board = FrameLayout(requireContext())
        root.addView(board, FrameLayout.LayoutParams(MATCH, MATCH))
        mBoard = board
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val background = File(obj.folderPath, "Assert" + File.separator + obj.id + "BG.jpg")
        ((view as FrameLayout).getChildAt(0) as ImageView).setImageBitmap(
            BitmapLoader.decodeFile(background.absolutePath, resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)
        )
        activity?.findViewById<CustomTextView>(R.id.id_title)?.text = obj.title
        // Null ids are passed on as empty strings.
        ProgressReportScheduler.updateProgressReport(requireContext(), obj.parentId ?: "", obj.id ?: "", obj.uniqueId ?: "", "Initiated")
        // The tiles are placed by the board's size, known once it is laid out.
        view.post { startRound() }
    }

    /**
     * TARGETS copies of the tracing object among other letters of its kind (numbers, capitals or
     * small letters), one tile in each cell of a COLUMNS-wide grid at a random spot of the cell.
     */
    private fun startRound() {
        val board = mBoard ?: return
        val target = obj.tracingObject ?: return
        board.removeAllViews()
        mFound = 0
        mWrongTaps = 0
        // Numbers are used when PackUtil says the activity is a number one; otherwise a target
        // equal to its own lowercase form counts as a small letter, so "b" picks lowerCaseLetters
        // and "B" picks upperCaseLetters.
        val kind = when {
            PackUtil.isFindNumberActivity(obj) -> LearnActivityConfig.Companion.numbers
            target == target.lowercase() -> LearnActivityConfig.Companion.lowerCaseLetters
            else -> LearnActivityConfig.Companion.upperCaseLetters
        }
        // Removing the target from the decoys means exactly TARGETS tiles can score.
        val others = kind.filter { it != target }
        val symbols = ArrayList<String>()
        repeat(TARGETS) { symbols.add(target) }
        // The five decoys are drawn with replacement, so the same wrong symbol can appear more
        // than once.
        repeat(TILES - TARGETS) { symbols.add(others[random.nextInt(others.size)]) }
        symbols.shuffle(random)

        // 8 tiles in 4 columns give 2 rows, one tile per cell.
        val rows = TILES / COLUMNS
        val cellWidth = board.width / COLUMNS
        val cellHeight = board.height / rows
        // For example, a 1200x800 board gives 300x400 cells, a 210 px tile, 126 px text and a 10
        // px ring.
        val size = (minOf(cellWidth, cellHeight) * 0.7f).toInt()
        symbols.forEachIndexed { i, symbol ->
            val tile = CustomTextView(requireContext())
            tile.text = symbol
            tile.gravity = Gravity.CENTER
            tile.setTextColor(Color.WHITE)
            tile.typeface = ResourcesCompat.getFont(requireContext(), R.font.gothica)
            tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.6f)
            tile.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(TILE_COLORS[i % TILE_COLORS.size])
                setStroke(maxOf(2, size / 20), Color.WHITE)
            }
            val params = FrameLayout.LayoutParams(size, size)
            // The random offset keeps the tile inside its cell: a 300 px cell and a 210 px tile
            // give 0 to 89. maxOf(1, ...) keeps the bound positive when the tile fills the whole
            // cell, which gives an offset of 0.
            params.leftMargin = (i % COLUMNS) * cellWidth + random.nextInt(maxOf(1, cellWidth - size))
            params.topMargin = (i / COLUMNS) * cellHeight + random.nextInt(maxOf(1, cellHeight - size))
            // Each listener keeps whether its own tile is a target, as decided when the tile is
            // built.
            tile.setOnClickListener { onTileTapped(tile, symbol == target) }
            board.addView(tile, params)
        }
        val voice = File(obj.folderPath, "Sounds" + File.separator + obj.voiceText + ".mp3")
        // The spoken prompt plays only when its file exists in the activity's Sounds folder.
        if (voice.exists()) SoundManager.playSound(Uri.fromFile(voice))
    }

    private fun onTileTapped(tile: View, isRight: Boolean) {
        if (isRight) {
            SoundManager.playSound(R.raw.a_ting)
            // Removing the listener stops a fading tile from being counted twice, so mFound
            // reaches TARGETS only once per round.
            tile.setOnClickListener(null)
            tile.animate().scaleX(1.4f).scaleY(1.4f).alpha(0f).setDuration(500).start()
            mFound++
            if (mFound == TARGETS) finishRound()
        } else {
            SoundManager.playSound(R.raw.wrong_card)
            // Wrong tiles stay tappable, and every tap on one adds to mWrongTaps.
            mWrongTaps++
            ObjectAnimator.ofFloat(tile, View.TRANSLATION_X, 0f, 20f, -20f, 15f, -15f, 0f).setDuration(500).start()
        }
    }

    /**
     * Three stars without a wrong tap, otherwise the games' easy rule (two with fewer than three
     * wrong taps, else one).
     */
    private fun finishRound() {
        // Records completion before the stars are worked out from this round's counters.
        ProgressReportScheduler.updateProgressReport(requireContext(), obj.parentId ?: "", obj.id ?: "", obj.uniqueId ?: "", " Completed")
        val stars = if (mWrongTaps == 0) 3 else StarFailureLogic.starFailureLogicEasy(mFound, mWrongTaps)
        // The 800 ms wait lets the last tile's 500 ms fade finish; nothing is shown if the
        // fragment has left its activity by then.
        mBoard?.postDelayed({
            val host = activity ?: return@postDelayed
            NavigationManager.getInstance().setCongratulation(host, stars, true)
        }, 800)
    }

    /**
     * Retry and next both build a new round for the same target, with fresh decoys and positions.
     */
    override fun OnRetryButtonClick() {
        startRound()
    }

    override fun OnNextButtonClick() {
        startRound()
    }

    /**
     * Exit closes the host activity.
     */
    override fun OnExitClicked() {
        activity?.finish()
    }

    companion object {
        const val TAG = "FindLetterFragment"
        private const val MATCH = FrameLayout.LayoutParams.MATCH_PARENT
        private const val TILES = 8
        private const val COLUMNS = 4
        private const val TARGETS = 3
        private val TILE_COLORS = intArrayOf(
            Color.rgb(255, 59, 48), Color.rgb(255, 149, 0), Color.rgb(52, 199, 89),
            Color.rgb(0, 122, 255), Color.rgb(175, 82, 222), Color.rgb(255, 45, 85)
        )

        /**
         * Stores the object under the key that onCreate reads.
         */
        fun newInstance(obj: LActFindGameObj): FindLetterFragment {
            val fragment = FindLetterFragment()
            val args = Bundle(1)
            args.putSerializable("learn_activity_obj", obj)
            fragment.arguments = args
            return fragment
        }
    }
}
