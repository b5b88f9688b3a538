/*
 * Watches the on-disk folders and files of learning activity packs and reports any change through
 * one LiveData. watch(obj) picks the paths for the activity's type and registers one
 * FileChangeObserver per path in a synchronized map, so each path is watched only once. Each
 * observer calls back onFileEvent, which posts a fixed string to the LiveData on the UI handler.
 * watch(list) first removes every current watch and any pending batch, then schedules the new
 * batch on the background handler. onCleared stops all watches and drops the learning folder.
 */
package com.syvinor.nurseryrhymespro.learning.viewmodel

import android.app.Application
import android.os.FileObserver
import androidx.lifecycle.MutableLiveData
import app.layout.PlistManager
import com.syvinor.commons.viewmodel.BaseViewModel
import com.syvinor.nurseryrhymespro.learning.manager.FileChangeObserver
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig
import com.syvinor.nurseryrhymespro.learning.model.LActCBObj
import com.syvinor.nurseryrhymespro.learning.model.LActFindGameObj
import com.syvinor.nurseryrhymespro.learning.model.LActFreeDrawObj
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import logging.Logger
import java.io.File
import java.util.Hashtable

class PackWatcherViewModel(application: Application) :
    BaseViewModel(application), FileChangeObserver.FileEventListener {

    companion object {
        const val TAG = "LPackWatcherVM"
    }

    /**
     * Maps each absolute path to its observer; addObserver and stop synchronize on this map, and a
     * path already present is skipped.
     */
    private var packObserverMap = Hashtable<String, FileChangeObserver>()
    /**
     * Set to "onFileEvent" on each reported event, so observers learn only that something changed,
     * not what or where.
     */
    val mFileData: MutableLiveData<String> = MutableLiveData<String>()
    /**
     * Last batch posted by watch(list), kept so a newer call can remove it before it runs.
     */
    private var pendingWatch: Runnable? = null

    private var actFolder: File? = LearnActivityConfig.getLearningDir(context)

    /**
     * A null file becomes a null path, which the path overload ignores; the default DELETE_SELF
     * mask reports only the deletion of the path itself.
     */
    private fun addObserver(file: File?, mask: Int = FileObserver.DELETE_SELF) {
        addObserver(file?.absolutePath, mask)
    }

    fun watch(obj: Any?): MutableLiveData<String> {

        // Folder named by PackUtil's activity id; tracing and find-game packs use it, game packs
        // use obj.id instead.
        val actPackFolder = File(actFolder, PackUtil.getActivityId(obj))

        // Objects of any other type register nothing but still get the LiveData back.
        when (obj) {
            is LActTracingObj -> {
                watchTracingPack(actPackFolder, obj)
            }
            is LActCBObj -> {
                watchCbPack(obj)
            }
            is LActGameObj -> {
                watchGamePack(File(actFolder, obj.id))
            }
            is LActFreeDrawObj -> {
                watchFreeDrawPack(obj)
            }
            is LActFindGameObj -> {
                watchFindGamePack(actPackFolder, obj)
            }
        }

        return mFileData
    }

    /**
     * Starts the observer and stores it inside the same lock, so concurrent calls for one path
     * cannot create two observers.
     */
    private fun addObserver(filePath: String?, mask: Int = FileObserver.DELETE_SELF) {
        synchronized(packObserverMap) {
            if (filePath == null || packObserverMap.containsKey(filePath)) {
                return
            }
            Logger.log(TAG, "watch:: $filePath")
            val observer = FileChangeObserver(filePath, mask, this)
            observer.startWatching()
            packObserverMap[filePath] = observer
        }
    }

    /**
     * Copies the list so later changes by the caller do not affect the batch; stop() runs at once,
     * so nothing is watched during the 2000 ms delay. Example: calls at 0 s and 1 s leave only the
     * second batch, run at 3 s. If mBgHandler is null, no batch is posted.
     */
    fun watch(objects: List<Any>?) {
        if (objects == null) {
            return
        }
        val objectsToWatch = ArrayList<Any>()
        objectsToWatch.addAll(objects)
        stop()
        pendingWatch?.let { mBgHandler?.removeCallbacks(it) }
        val task = Runnable {
            for (obj in objectsToWatch) {
                watch(obj)
            }
        }
        pendingWatch = task
        mBgHandler?.postDelayed(task, 2000L)
    }

    //CB Obj
    private fun watchCbPack(obj: LActCBObj) {

        val blankFile = File(obj.cbBlankPath)
        val fileName = blankFile.name

        // Grandparent of the blank page: a cbBlankPath of .../X/blank/p1.png gives .../X, under
        // which hint, blank and saved are expected.
        val cbObjFolder = File(blankFile.parentFile.parentFile.absolutePath)
        val hintPage = File(cbObjFolder, "hint")
        val blankPage = File(cbObjFolder, "blank")
        val savePage = File(cbObjFolder, "saved")
        // Path returned by PlistManager.getFileExtension for the page's file inside hint.
        val thumbFile = File(PlistManager.getInstance().getFileExtension(File(hintPage, fileName).absolutePath))

        addObserver(cbObjFolder)
        addObserver(hintPage)
        addObserver(blankPage)
        addObserver(savePage)
        addObserver(thumbFile)

        // The page itself, by the same file name, in both the blank and saved folders.
        addObserver(File(blankPage, fileName))
        addObserver(File(savePage, fileName))
    }

    //Find Game
    private fun watchFindGamePack(actFolder: File, obj: LActFindGameObj) {
        // Letter and number activities register the same three paths: the folder, <id>.json and
        // <id>.png.
        if (PackUtil.isFindLetterActivity(obj)) {
            addObserver(actFolder.absolutePath)
            addObserver(File(actFolder, obj.id + ".json"))
            addObserver(File(actFolder, obj.id + ".png"))
        } else if (PackUtil.isFindNumberActivity(obj)) {
            addObserver(actFolder.absolutePath)
            addObserver(File(actFolder, obj.id + ".json"))
            addObserver(File(actFolder, obj.id + ".png"))
        }
    }

    //FREE DRAW
    private fun watchFreeDrawPack(obj: LActFreeDrawObj) {
        // An id of "NEW" registers no watch.
        if (obj.id == "NEW") {
            return
        }
        addObserver(File(obj.cbBlankPath).parent)
        addObserver(obj.cbBlankPath)
    }

    //GAME
    private fun watchGamePack(file: File) {
        // The root and Assets report only their own deletion; Android, Audio and Images use
        // DELETE, so files removed inside them are reported too.
        val assetFile = File(file, "Assets")
        val audioFile = File(file, "Audio")
        val imagesFile = File(file, "Images")
        val androidFile = File(assetFile, "Android")

        addObserver(file)
        addObserver(assetFile)
        addObserver(androidFile, FileObserver.DELETE)
        addObserver(audioFile, FileObserver.DELETE)
        addObserver(imagesFile, FileObserver.DELETE)
    }

    //TRACING
    private fun watchTracingPack(actFolder: File, obj: LActTracingObj) {
        // Word activities watch a pair per character: id "w1" with tracing text "ab" gives
        // w1_a.json, w1_a.png, w1_b.json and w1_b.png; repeated letters hit paths addObserver
        // already holds.
        if (PackUtil.isTracingCharActivity(obj)) {
            addObserver(actFolder.absolutePath)
            addObserver(File(actFolder, obj.id + ".json"))
            addObserver(File(actFolder, obj.id + ".png"))
        } else if (PackUtil.isTracingWordActivity(obj)) {
            addObserver(actFolder.absolutePath)
            val string = obj.getTracingObject()
            for (i in 0 until string.length) {
                val char = string[i]
                addObserver(File(actFolder, obj.id + "_" + char + ".json"))
                addObserver(File(actFolder, obj.id + "_" + char + ".png"))
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops every observer so none keep calling back into this cleared ViewModel.
        stop()
        actFolder = null
    }

    /**
     * Posted through mUiHandler because LiveData's value setter must run on the main thread.
     */
    override fun onFileEvent(event: Int, path: String?) {
        // 0x8000 is the event sent when a watch is removed
        if (32768 == event) {
            return
        }
        Logger.log(TAG, "onEvent:: $event\npath:: $path")
        Logger.log(TAG, "onEvent:: hasObservers:: " + mFileData.hasObservers() + "\t" +
                "hasActiveObservers:: "+mFileData.hasActiveObservers())
        mUiHandler.post {
            mFileData.value = "onFileEvent"
        }
    }

    /**
     * Stops each observer and empties the map, so addObserver can register the same paths again
     * later.
     */
    fun stop() {
        if (packObserverMap.isEmpty()) {
            return
        }
        synchronized(packObserverMap) {
            for (mem in packObserverMap.entries) {
               mem.value.stopWatching()
            }
            packObserverMap.clear()
        }
    }
}
