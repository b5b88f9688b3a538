package com.syvinor.nurseryrhymespro.learning.activity

import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.layout.LayoutHelper
import app.layout.NavigationManager
import app.layout.PlistManager
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.activity.AppBaseActivity
import com.syvinor.nurseryrhymespro.customview.CustomTextView
import com.syvinor.nurseryrhymespro.games.Utility.SoundManager
import com.syvinor.nurseryrhymespro.learning.fragment.LetterDrawFragment
import com.syvinor.nurseryrhymespro.learning.fragment.WriteListFragment
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig
import com.syvinor.nurseryrhymespro.learning.model.LActFreeDrawObj
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj
import com.syvinor.nurseryrhymespro.learning.text.StrokeManager
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.roomdb.progressreportdb.ProgressReportScheduler
import com.syvinor.nurseryrhymespro.user.ActiveUserType
import listener.OnItemClickListener
import listeners.WriteActivityListener
import logging.Logger
import java.io.File

/**
 * Write and see: the letters (or numbers) of a writing pack as tiles (WriteListFragment). A tile
 * opens the writing pad (LetterDrawFragment) for its letter and says the letter. On save the pad
 * reads what was written: a match keeps the drawing for the letter's tile and goes on to the next
 * letter; a miss clears the pad for another try. The pad's strokes go to this screen's
 * StrokeManager.
 */
class WriteActivity : AppBaseActivity(), OnItemClickListener, WriteActivityListener, View.OnClickListener {

    val strokeManager = StrokeManager()

    /** A tile's drawing changed; the list shows it again when it is back. */
    var letterUpdate = false

    private var mPackObj: LearnPackObj? = null
    private var mLetters = ArrayList<LearnActivityObj>()
    private var mPosition = 0
    private var mListFragment: WriteListFragment? = null
    private var mDrawFragment: LetterDrawFragment? = null
    private var mDrawObj: LActFreeDrawObj? = null
    private var isScanning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write)
        mPackObj = intent.getSerializableExtra("learn_pack_obj") as LearnPackObj?
        mLetters = PackUtil.sortWriteActivity(mPackObj)

        // The header is sized like the find game's: 1.15 icon sizes, title text 32% of that.
        val headerHeight = (LayoutHelper.iconSize() * 1.15).toInt()
        findViewById<View>(R.id.id_bg).setBackgroundColor(ContextCompat.getColor(this, R.color.learn_default_bg))
        LayoutHelper.backBtnParams(findViewById<ImageView>(R.id.back_btn))
        findViewById<ImageView>(R.id.back_btn).setOnClickListener(this)
        findViewById<CustomTextView>(R.id.id_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * .32f)
        LayoutHelper.initParams(findViewById<CustomTextView>(R.id.id_title), 0, headerHeight)
        findViewById<CustomTextView>(R.id.id_title).text = mPackObj?.title
        LayoutHelper.initParams(findViewById<FrameLayout>(R.id.id_container), 0, 0, 0, headerHeight)

        val listFragment = WriteListFragment.getInstance(mPackObj, mPackObj?.type ?: "")
        mListFragment = listFragment
        supportFragmentManager.beginTransaction().replace(R.id.id_container, listFragment).commit()
    }

    /**
     * A locked letter opens the subscription screen instead.
     */
    override fun onListItemClicked(position: Int) {
        val obj = mLetters.getOrNull(position) ?: return
        if (isLocked(obj)) {
            NavigationManager.getInstance().setSubscriptionActivity(this, true)
            return
        }
        SoundManager.playSound(R.raw.sfx_click)
        mPosition = position
        val drawObj = drawObjOf(obj)
        mDrawObj = drawObj
        val fragment = LetterDrawFragment()
        fragment.arguments = Bundle().apply {
            putString("learn_pack_type", obj.title)
            putString("activityType", obj.tracingType)
            putSerializable("learn_activity_obj", drawObj)
        }
        mDrawFragment = fragment
        supportFragmentManager.beginTransaction().replace(R.id.write_container, fragment).commit()
        startLetter(obj)
    }

    override fun scanStart(started: Boolean) {
        isScanning = started
    }

    /**
     * A match keeps the pad's picture as the letter's tile and opens the next letter, or the list
     * after the last one (or before a locked one); a miss clears the pad.
     */
    override fun onLetterMatched(letter: String, matched: Boolean) {
        isScanning = false
        val pad = mDrawFragment ?: return
        Logger.d(TAG, "letter $letter matched: $matched")
        if (!matched) {
            SoundManager.playSound(R.raw.sentence_not_match)
            pad.clearFunction()
            pad.setEnableTouch()
            return
        }
        SoundManager.playSound(R.raw.clap_5)
        saveDrawing(letter)
        val next = mLetters.getOrNull(mPosition + 1)
        if (next == null || isLocked(next)) {
            showList()
            return
        }
        mPosition++
        val drawObj = drawObjOf(next)
        mDrawObj = drawObj
        pad.clearFunction()
        pad.setLetter(next.title, drawObj, next.tracingType)
        pad.setEnableTouch()
        startLetter(next)
    }

    override fun onWriteAreaBackPressed() {
        showList()
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.back_btn) {
            SoundManager.playSound(R.raw.sfx_close)
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        if (isScanning) return
        val pad = mDrawFragment
        if (pad != null) pad.onBackPressed() else finish()
    }

    override fun onDestroy() {
        strokeManager.reset()
        super.onDestroy()
    }

    private fun isLocked(obj: LearnActivityObj) =
        ActiveUserType.isFREE_FOR_EVER() && !PackUtil.getFreeActivity(obj.free ?: "NO")

    /**
     * The pad saves its picture in the activity's folder.
     */
    private fun drawObjOf(obj: LearnActivityObj) = LActFreeDrawObj(
        obj.id, obj.uniqueId, obj.parentId, obj.type, obj.title, null, 0L,
        File(LearnActivityConfig.getLearningDir(this), obj.id)
    )

    /**
     * Counts the letter as started and says it: Sounds/<letter>.mp3 of the pack's first activity.
     */
    private fun startLetter(obj: LearnActivityObj) {
        ProgressReportScheduler.updateProgressReport(this, obj.parentId ?: "", obj.id ?: "", obj.uniqueId ?: "", "Initiated")
        val firstId = mPackObj?.activities?.firstOrNull()?.id ?: return
        val sound = File(LearnActivityConfig.getLearningDir(this), "$firstId/Sounds/${obj.title}.mp3")
        if (sound.exists()) SoundManager.playSound(Uri.fromFile(sound))
    }

    /**
     * Copies the pad's picture to WriteAndSee/Draw_<pack id>_<letter>.PNG, the tile's image.
     */
    private fun saveDrawing(letter: String) {
        val picture = mDrawObj?.cbBlankPath?.let { File(it) } ?: return
        if (!picture.exists()) return
        val dir = File(PlistManager.getInstance().extStoragePath, PlistManager.getInstance().WriteAndSee)
        if (!dir.isDirectory) dir.mkdirs()
        picture.copyTo(File(dir, "Draw_${mPackObj?.id}_$letter.PNG"), true)
        letterUpdate = true
    }

    private fun showList() {
        mDrawFragment?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
        mDrawFragment = null
        mDrawObj = null
        if (letterUpdate) {
            mListFragment?.refreshList()
            letterUpdate = false
        }
    }

    companion object {
        const val TAG = "WriteActivity"
    }
}
