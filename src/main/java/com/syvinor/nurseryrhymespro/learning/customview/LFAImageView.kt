/*
 * An image view that plays two frame-by-frame animations: a looping one and an action one, each
 * driven by its own FrameAnimationController, with an optional sound clip. `init` fills both
 * controllers with PNG frames, either from the directories given to `setDirectory` (mode 0) or
 * from asset folders (any other mode). So `setDirectory` and `setInterval` must be called before
 * `init`. The `sprite1Animations`/`sprite2Animations` calls later swap only the action frames.
 * Sound is set by `initializeSound`, started by `playSound`, and paused or resumed with the paired
 * pause and resume methods, which can also stop and restart the action controller.
 */
package com.syvinor.nurseryrhymespro.learning.customview

import logging.Logger
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig
import com.syvinor.nurseryrhymespro.learning.util.FrameAnimationController
import org.jetbrains.anko.doAsync
import java.io.File

class LFAImageView : androidx.appcompat.widget.AppCompatImageView {

    /**
     * Only stored and exposed for callers; nothing in this class reads it.
     */
    var isSequenceAnimation = false
        private set

    private var loopAnimDir: File? = null

    private var actionAnimDir: File? = null

    private val loopAnimController = FrameAnimationController()

    private val actionAnimController = FrameAnimationController()

    var isAnimating = false
        private set

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Starts at 1 and changes only through `setClickCount`.
     */
    private var clickCount = 1

    var animationName = ""

    /**
     * Per-frame intervals passed to `addFrame`. They are captured when a frame is added, so
     * changing them after `init` does not affect frames already loaded.
     */
    private var loopInterval = 50
    private var actionInterval = 50

    private var animSound: String? = null
    /**
     * Set only when `pauseMediaPlayer` actually paused a playing clip, so `resumeMediaPlayer`
     * never restarts audio it did not pause.
     */
    private var audioPaused = false

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    fun setDirectory(mPath: Pair<File?, File?>) {
        loopAnimDir = mPath.first
        actionAnimDir = mPath.second
    }

    fun setInterval(mPair: Pair<Long, Long>?) {
        // A null pair keeps the 50 defaults. Longs are narrowed to Int.
        mPair ?: return
        loopInterval = mPair.first.toInt()
        actionInterval = mPair.second.toInt()
    }

    fun getLoopAnimController() = loopAnimController

    fun getActionAnimController() = actionAnimController

    fun getClickCount() = clickCount

    fun setClickCount(count: Int) {
        clickCount = count
    }

    fun setAnimating(animating: Boolean) {
        isAnimating = animating
    }

    fun setSequenceAnimation(sequence: Boolean) {
        isSequenceAnimation = sequence
    }

    fun setAnimation(name: String) {
        animationName = name
    }

    internal fun releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    /**
     * Clears the action frames first, so the new directory's PNGs fully replace the old set. If
     * the directory is missing, `list()` is null and the controller stays empty.
     */
    private fun replaceActionFrames(dir: File) {
        actionAnimController.removeAllFrames()
        dir.list()?.sortedWith(SpriteFrameComparator())?.forEach {
            if (it.endsWith("png")) {
                actionAnimController.addFrame(
                    File(dir, it).absolutePath, actionInterval
                )
            }
        }
    }

    fun destroy() {
        actionAnimController.destroy()
        loopAnimController.destroy()
        releaseMediaPlayer()
        this.background = null
        this.setImageBitmap(null)
    }

    /**
     * The `context`, `loop` and `action` arguments are used only in asset mode. There, frames are
     * stored as relative asset paths such as "loop/0.png" rather than absolute file paths.
     */
    fun init(mode: Int,
             context: Context? = null, loop: String = "", action: String = "") {
        loopAnimController.init(this, mode)
        // Only the loop controller repeats; the action controller keeps its default looping
        // setting.
        loopAnimController.isLooping = true
        actionAnimController.init(this, mode)
        // mode 0 reads frames from the set directories, any other mode from assets
        if (mode == 0) {
            loopAnimDir?.list()?.sortedWith(LoopDirFrameComparator())
                ?.forEach {
                if (it.endsWith("png")) {
                    loopAnimController.addFrame(
                        File(loopAnimDir, it).absolutePath, loopInterval
                    )
                }
            }
            actionAnimDir?.list()?.sortedWith(ActionDirFrameComparator())
                ?.forEach {
                    if (it.endsWith("png")) {
                        actionAnimController.addFrame(
                            File(actionAnimDir, it).absolutePath, actionInterval
                        )
                    }
            }
        } else {
            val loopFrames = context?.assets?.list(loop)
            val actionFrames = context?.assets?.list(action)
            loopFrames?.
            sortedWith(LoopAssetFrameComparator())?.forEach {
                if (it.endsWith("png")) {
                    loopAnimController.addFrame(
                        loop + File.separator + it, loopInterval)
                }
            }
            actionFrames?.sortedWith(
                ActionAssetFrameComparator())?.forEach {
                if (it.endsWith("png")) {
                    actionAnimController.addFrame(
                        action + File.separator + it, actionInterval
                    )
                }
            }
        }
    }

    /**
     * An empty or missing path leaves any earlier value in place, so `playSound` stays silent if
     * no valid path was ever set.
     */
    fun initializeSound(soundPath: String) {
        if (soundPath.isNotEmpty() && File(soundPath).exists()) {
            animSound = soundPath
        }
    }

    /**
     * True unless the action directory exists, has files, and contains at least one name ending in
     * "png". For example, a directory holding only a JSON file gives a filtered size of 0, so the
     * result is true.
     */
    val isActionDirectoryNotExist: Boolean
        get() {
        return !(actionAnimDir?.exists()!! &&
                !actionAnimDir?.listFiles()?.isEmpty()!! &&
                actionAnimDir?.list()?.filter { it.endsWith("png") }?.size!! >= 1)
    }

    /**
     * A null loop directory makes both the first and second checks false and the filtered size
     * fall back to 0, so the result is true.
     */
    val isLoopDirectoryNotExist: Boolean
        get() {
        return loopAnimDir?.exists() == false || loopAnimDir?.listFiles()?.isEmpty() == true
                || !((loopAnimDir?.list()?.filter {
            it.endsWith("png")
        }?.size ?: 0) >= 1)
    }

    fun pauseMediaPlayer(isBackPressed: Boolean) {
        try {
            // With no player, the non-null assertion throws and the catch only logs, so the call
            // has no effect.
            if (mediaPlayer?.isPlaying!!) {
                audioPaused = true
                mediaPlayer?.pause()

                if (isBackPressed) {
                    // On back press, the action animation is torn down here and rebuilt by
                    // `resumeMediaPlayer(true)` through `initializeHandler` and `resume`.
                    actionAnimController.destroy()
                }
            }
        } catch (e: Exception) {
            Logger.debug("LFAImageView", "exception in back pressed")
        }
    }

    fun playSound() {
        if(animSound == null){
            return
        }
        // Releasing first keeps at most one player owned by this view.
        releaseMediaPlayer()
        mediaPlayer = MediaPlayer.create(context, Uri.parse(animSound))
        mediaPlayer?.start()
        mediaPlayer?.setOnCompletionListener { mp ->
            if (mediaPlayer === mp) {
                mediaPlayer = null
            }
            doAsync { mp.release() }
        }
    }

    fun resumeMediaPlayer(isBackPressed: Boolean) {
        if (audioPaused) {
            audioPaused = false
            try {
                mediaPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (isBackPressed) {
                actionAnimController.initializeHandler()
                actionAnimController.resume()
            }
        }
    }

    fun sprite1Animations(id: String, type: String) {
        // Resolves to learningDir/id/Sprite1/type, and the PNGs in that directory become the new
        // action frames.
        val spriteDir = File(
            LearnActivityConfig.getLearningDir(context).absolutePath +
                    File.separator + id + File.separator + "Sprite1"
        )
        val animDir = File(spriteDir, type)
        replaceActionFrames(animDir)
    }

    fun sprite2Animations(id: String, type: String) {
        val spriteDir = File(
            LearnActivityConfig.getLearningDir(context).absolutePath +
                    File.separator + id + File.separator + "Sprite2"
        )
        // Same as `sprite1Animations` but under the Sprite2 folder.
        val animDir = File(spriteDir, type)
        replaceActionFrames(animDir)
    }

    /**
     * Each comparator uses plain lexicographic string order, so "10.png" sorts before "2.png"
     * unless frame names are zero-padded.
     */
    class LoopDirFrameComparator : Comparator<String> {
        override fun compare(first: String, second: String): Int {
            return compareValues(first, second)
        }
    }

    class ActionDirFrameComparator : Comparator<String> {
        override fun compare(first: String, second: String): Int {
            return compareValues(first, second)
        }
    }

    class LoopAssetFrameComparator : Comparator<String> {
        override fun compare(first: String, second: String): Int {
            return compareValues(first, second)
        }
    }

    class ActionAssetFrameComparator : Comparator<String> {
        override fun compare(first: String, second: String): Int {
            return compareValues(first, second)
        }
    }

    class SpriteFrameComparator : Comparator<String> {
        override fun compare(first: String, second: String): Int {
            return compareValues(first, second)
        }
    }
}
