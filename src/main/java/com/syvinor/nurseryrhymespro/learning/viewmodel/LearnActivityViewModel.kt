/*
 * Builds the list items for one learning pack screen and delivers them to the UI through LiveData.
 * `init` stores the pack, root folder and base URL and loads the new-activity ids from
 * preferences. It then posts one of two runnables to the background handler. The runnables turn
 * pack activities into tracing, coloring, free-draw or game objects, mostly via PackUtil. Each
 * built object is posted to the UI handler so LiveData is only set on the main thread.
 * `refreshActivity` and `removePack` later rebuild or reset single entries and report them by list
 * position through the update LiveData fields.
 */
package com.syvinor.nurseryrhymespro.learning.viewmodel

import logging.Logger
import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.syvinor.commons.viewmodel.BaseViewModel
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.coloringbook.utility.FileLastModifiedComparator
import com.syvinor.nurseryrhymespro.learning.model.DownloadObj
import com.syvinor.nurseryrhymespro.learning.model.LActFindGameObj
import com.syvinor.nurseryrhymespro.learning.model.LActFreeDrawObj
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj
import com.syvinor.nurseryrhymespro.learning.model.LActTracingObj
import com.syvinor.nurseryrhymespro.learning.model.LActWriteObj
import com.syvinor.nurseryrhymespro.learning.model.LConfigObj
import com.syvinor.nurseryrhymespro.learning.model.LNewPackObj
import com.syvinor.nurseryrhymespro.learning.model.LearnActivityObj
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import app.layout.PlistManager
import java.io.File
import java.util.Arrays
import com.google.gson.Gson

class LearnActivityViewModel(application: Application) :
    BaseViewModel(application) {

    /**
     * Pack, download root folder and base URL are all set together by init, and only once all
     * three are non-null; the background runnables read them.
     */
    private var packObj: LearnPackObj? = null
    private var rootFilePath: String? = null
    private var baseUrl: String? = null

    /**
     * Activities flagged as new, filled from the "latest_learning" preference; used to sort them
     * first and to set the new tag on refreshed games. init appends to it and onCleared empties
     * it.
     */
    private val newActivityIds = ArrayList<LNewPackObj>()
    /**
     * addData receives one object per post; addDatas receives a whole list at once; updateData and
     * updateDatas carry (position, object) pairs that replace existing entries in the observer's
     * list.
     */
    var addData = MutableLiveData<Any>()
    var addDatas = MutableLiveData<ArrayList<Any>>()
    var updateData = MutableLiveData<Pair<Int, Any>>()
    var updateDatas = MutableLiveData<ArrayList<Pair<Int, Any>>>()

    /**
     * Child screens pick a builder from the pack type; a type not listed here posts nothing at
     * all.
     */
    private val initChildActsRunnable = Runnable {
        when (packObj?.type) {
            "NUMBER",
            "ALPHABET",
            "WRITEANDSEE",
            "DRAW",
            "WORD",
            "SHAPE" -> initChildTracing(packObj)
            "FUN COLORING" -> initChildCB(getApplication(), packObj)
            "FREEDRAW" -> initChildFreeDraw(packObj)
            "MIXED" -> initChildMixed(packObj)
        }
    }

    /**
     * Parent screens get one default activity object per activity, sorted with new ones first,
     * each posted separately to addData in that order.
     */
    private val initParentActsRunnable = Runnable {
        val list = packObj?.activities ?: return@Runnable
        val acts = PackUtil.sortTracingByNew(newActivityIds, list, packObj)
        for (activity in acts) {
            val activityFile = File(rootFilePath, activity.id)
            val activityObj = PackUtil.getDefActivityObj(
                getApplication(), rootFilePath, baseUrl, activity, packObj?.id
            )
            // Runs before the saved state is restored, so the check sees the activity's folder as
            // it is on disk.
            PackUtil.checkAndDeleteOldActivity(getContext(), activityFile, activityObj)
            // Restore the saved download state of this activity
            if (PreferenceData.getInstance().IsKeyContains(activity.id)) {
                // The preference stored under the activity id holds a DownloadObj as JSON; only
                // its progress and state are copied, and nothing changes when the object has no
                // downloadObj.
                val localStateObj =
                    Gson().fromJson(
                        PreferenceData.getInstance()
                            .getStringData(activity.id), DownloadObj::class.java
                    )
                activityObj.downloadObj?.progress = localStateObj.progress
                activityObj.downloadObj?.state = localStateObj.state
            }
            getMUiHandler().post { addData.setValue(activityObj) }
        }
    }

    /**
     * Returns null, and posts nothing, when the pack or its id is null; otherwise all standalone
     * coloring objects are posted in a single addDatas update, even when that list is empty.
     */
    private fun initChildCB(context: Context, packObj: LearnPackObj?): ArrayList<Any>? {
        return packObj?.id?.let { packId ->
            val cbActs = PackUtil.getStandaloneCBObjs(context, packId)
            val dataList = ArrayList<Any>()
            cbActs?.let { dataList.addAll(it) }
            getMUiHandler().post { addDatas.setValue(dataList) }
            dataList
        }
    }

    /**
     * The first entry is always the "NEW" create button, with a null path and a time of 0. After
     * it come the saved drawings, newest first. For example, a.png modified at 200, b.png at 100
     * plus a .DS_Store file give [NEW, a.png, b.png]. packObj must be non-null here.
     */
    private fun initChildFreeDraw(packObj: LearnPackObj?): ArrayList<Any> {
        val list = ArrayList<Any>()

        val rootDir = PlistManager.getInstance().getAppRootPath(
            getApplication(),
            PlistManager.getInstance().CB_SavedDrawing
        )
        val listFile = File(rootDir)
        list.add(
            LActFreeDrawObj(
                "NEW", "", packObj!!.id, packObj.type,
                getContext().getString(R.string.lact_freedraw_create_new_btn), null, 0, listFile
            )
        )
        if (listFile.exists() && listFile.isDirectory) {
            val files = listFile.listFiles()
            // The reverse last-modified comparator places the most recently changed drawing
            // directly after the create button.
            Arrays.sort(files, FileLastModifiedComparator.LAST_MODIFIED_REVERSE)
            for (file in files) {
                if (file.name == ".DS_Store")
                    continue
                val name = file.name
                val absolutePath = File(listFile, name).absolutePath
                val fileName = file.name
                val packId = packObj.id
                val packType = packObj.type
                val packTitle = packObj.title ?: ""
                val lastModified = file.lastModified()
                list.add(
                    LActFreeDrawObj(
                        fileName, "", packId, packType,
                        packTitle, absolutePath, lastModified, listFile
                    )
                )
            }
        }

        // The whole list, including the create button, goes out in one addDatas update instead of
        // item by item.
        getMUiHandler().post { addDatas.setValue(list) }
        return list
    }

    /**
     * Returns null only when the pack is present and its activity list is empty; a null pack or
     * null activity list still carries on to the mixed sort.
     */
    private fun initChildMixed(packObj: LearnPackObj?): ArrayList<Any>? {
        val actObjs = packObj?.activities
        if (packObj != null && actObjs != null && actObjs.isEmpty()) {
            return null
        }
        // Old activity data is checked for every activity before sorting, so the objects built
        // next see the cleaned folders.
        packObj?.activities?.let { acts ->
            for (activity in acts) {
                val activityFile = File(rootFilePath, activity.id)
                val activityObj = PackUtil.getDefActivityObj(
                    getApplication(), rootFilePath, baseUrl, activity, packObj.id
                )
                PackUtil.checkAndDeleteOldActivity(getContext(), activityFile, activityObj)
            }
        }
        val dataList = ArrayList<Any>()
        val mixedList = PackUtil.sortAlgorithmForMixedPack(
            getApplication(), rootFilePath, baseUrl, packObj
        )
        // The mixed list can hold ready-made game objects as well as raw activities;
        // sortMixedByNew moves the new ones first.
        val newList = PackUtil.sortMixedByNew(newActivityIds, mixedList, packObj)
        newList.forEachIndexed { _, any ->
            when {
                // && binds tighter than ||, so this matches any LActGameObj or a LearnActivityObj
                // whose type is "GAME"; these are posted as they are. Items that match neither
                // case are dropped.
                any is LActGameObj || any is LearnActivityObj && any.type == "GAME" ->
                    getMUiHandler().post { addData.setValue(any) }.also {
                        dataList.add(any)
                    }
                any is LearnActivityObj ->
                    initChildMixedActivity(packObj, any, dataList)
            }
        }
        return dataList
    }

    /**
     * Expands one mixed-pack activity into display objects, posting each to addData and adding it
     * to dataList in the same order.
     */
    private fun initChildMixedActivity(
        packObj: LearnPackObj?, activity: LearnActivityObj,
        dataList: ArrayList<Any>
    ) {
        val activityFile = File(rootFilePath, activity.id)
        // As in initChildTracing, WS* and "SNOWGAME" tracing types give a write object.
        when (activity.type) {
            "NUMBER", "ALPHABET", "WRITEANDSEE", "DRAW", "WORD", "SHAPE" -> {
                // tracingType picks the builder, and an unknown or null tracingType falls back to
                // the plain tracing object.
                val tracingObj = when (activity.tracingType) {
                    "FINDGAME" -> PackUtil.getLActTFindGameObj(
                        getContext(), activityFile, baseUrl, packObj?.id, activity
                    )
                    "WSNUMBERS", "WSLOWERCASE", "WSUPPERCASE", "SNOWGAME" -> PackUtil.getLActWriteObj(
                        getContext(), activityFile, baseUrl, packObj?.id, activity
                    )
                    "LINKEDWORD" -> PackUtil.getLActTWordObj(
                        getContext(), activityFile, baseUrl, packObj?.id, activity
                    )
                    "LINKEDWORDNUMBERS" -> PackUtil.getLActTWordNumObj(
                        getContext(), activityFile, baseUrl, packObj?.id, activity
                    )
                    "LINKEDOBJECT" -> {
                        Logger.d("Linked","1:LinkedObjectChildTracing")
                        PackUtil.getLActTLinkObj(getContext(), activityFile, baseUrl, packObj?.id, activity)
                    }
                    else -> PackUtil.getLActTracingObj(
                        getContext(), activityFile, baseUrl, packObj?.id, activity
                    )
                }
                getMUiHandler().post { addData.setValue(tracingObj) }
                dataList.add(tracingObj)
            }
            "FUN COLORING" -> {
                // Only the first coloring object is shown for this activity.
                val actObjs = PackUtil.getLActCBObjs(activityFile, packObj?.id, activity)
                // Fall back to the default activity when no coloring object exists yet
                val packObj =
                    actObjs?.firstOrNull()
                        ?: PackUtil.getDefActivityObj(
                            getContext(), rootFilePath, baseUrl,
                            activity, packObj?.id
                        )
                getMUiHandler().post { addData.setValue(packObj) }
                dataList.add(packObj)
            }
            "GAME" -> {
                // One GAME activity can produce several game objects, and each becomes its own
                // list entry.
                val actObjs = PackUtil.getLActGameObjs(
                    getContext(), activityFile, baseUrl, packObj?.id, activity
                )
                for (packObj in actObjs) {
                    getMUiHandler().post { addData.setValue(packObj) }
                    dataList.add(packObj)
                }
            }
        }
    }

    /**
     * Uses the same tracingType mapping as the mixed builder but handles the whole pack. Each
     * object is posted to addData as soon as it is built, so items appear one by one, with new
     * activities first.
     */
    private fun initChildTracing(packObj: LearnPackObj?): ArrayList<Any> {
        val actObjs = ArrayList<Any>()
        val activities =
            PackUtil.sortTracingByNew(newActivityIds, packObj?.activities, packObj)
        for (activity in activities) {
            val mActivityRootFile = File(rootFilePath, activity.id)

            val defObj =
                PackUtil.getDefActivityObj(
                    getContext(), rootFilePath, baseUrl, activity, packObj?.id
                )
            // Runs before the typed object is built, so that builder reads the activity folder
            // after the check.
            PackUtil.checkAndDeleteOldActivity(getContext(), mActivityRootFile, defObj)

            val tracingObj = when (activity.tracingType) {
                "FINDGAME" -> PackUtil.getLActTFindGameObj(
                    getContext(), mActivityRootFile, baseUrl, packObj?.id, activity
                )
                "WSNUMBERS", "WSLOWERCASE", "WSUPPERCASE", "SNOWGAME" -> PackUtil.getLActWriteObj(
                    getContext(), mActivityRootFile, baseUrl, packObj?.id, activity
                )
                "LINKEDWORD" -> PackUtil.getLActTWordObj(
                    getContext(), mActivityRootFile, baseUrl, packObj?.id, activity
                )
                "LINKEDWORDNUMBERS" -> PackUtil.getLActTWordNumObj(
                    getContext(), mActivityRootFile, baseUrl, packObj?.id, activity
                )
                "LINKEDOBJECT" ->
                    PackUtil.getLActTLinkObj(getContext(), mActivityRootFile, baseUrl, packObj?.id, activity)
                else -> PackUtil.getLActTracingObj(
                    getContext(), mActivityRootFile, baseUrl, packObj?.id, activity
                )
            }
            getMUiHandler().post { addData.setValue(tracingObj) }
            actObjs.add(tracingObj)
        }
        return actObjs
    }

    /**
     * Does nothing when the "latest_learning" key is missing, and a config with no newActivities
     * adds nothing. Ids are appended rather than replaced, so calling init again adds them again.
     */
    private fun initNewPacks() {
        if (PreferenceData.getInstance().IsKeyContains("latest_learning")) {
            val configs =
                PreferenceData.getInstance().getStringData("latest_learning")
            val lConfigObj = Gson().fromJson(configs, LConfigObj::class.java)
            val actIds = lConfigObj.newActivities
            if (actIds != null) {
                newActivityIds.addAll(actIds)
            }
            Logger.i(TAG, "initNewPacks:: ${Gson().toJson(newActivityIds)}")
        }
    }

    /**
     * If any argument is null, init only logs and returns, leaving the view model empty. When the
     * background handler is null the runnable is never posted and no data arrives.
     */
    fun init(
        packObj: LearnPackObj?, rootFilePath: String?,
        baseUrl: String?, isChild: Boolean = true
    ) {
        if (packObj == null || rootFilePath == null || baseUrl == null) {
            Logger.e(
                TAG, "Either \n\n"
                        + "packObj -> $packObj\n"
                        + "rootFilePath -> $rootFilePath\n"
                        + "baseUrl -> $baseUrl" + "\n"
                        + "is null"
            )
            return
        }
        this.packObj = packObj
        this.rootFilePath = rootFilePath
        this.baseUrl = baseUrl
        initNewPacks()
        // Only one of the two runnables is posted for each init call, and isChild defaults to the
        // child builders.
        getMBgHandler()?.post(
            if (isChild) {
                initChildActsRunnable
            } else {
                initParentActsRunnable
            }
        )
    }

    /**
     * Drops the pack, base URL and new-id list so that runnables still queued afterwards find no
     * pack and build nothing for it.
     */
    override fun onCleared() {
        super.onCleared()
        packObj = null
        newActivityIds.clear()
        baseUrl = null
    }

    /**
     * Rebuilds the entry whose id matches on the background handler and posts it back at its
     * position. For example, if actObjs is [gameObj, activity "a7"] and the id is "a7", position 1
     * is updated. When no LearnActivityObj has that id, the index is -1, getOrNull gives null and
     * nothing is posted.
     */
    fun refreshActivity(actObjs: List<Any>, id: String) {
        getMBgHandler()?.post {
            val activityIndex = actObjs.indexOfFirst { it is LearnActivityObj && it.id == id }
            Logger.i(TAG, "refreshActivity pos $activityIndex")
            val activity = actObjs.getOrNull(activityIndex)
            // Also stops here when the matching entry is not a LearnActivityObj.
            if (activity !is LearnActivityObj) return@post
            val file = File(rootFilePath, activity.id)
            when (activity.type) {
                "NUMBER", "ALPHABET", "WRITEANDSEE", "DRAW", "WORD", "SHAPE" -> {
                    // Each branch builds a new object, copies the current thumb onto it and
                    // returns a Runnable to run on the UI thread. If the builder returns an
                    // unexpected class, the whole refresh stops without an update.
                    val tracingObj = when (activity.tracingType) {
                        "FINDGAME" -> {
                            val actObj =
                                PackUtil.getLActTFindGameObj(
                                    getContext(), file, baseUrl, packObj?.id, activity
                                )
                            if (actObj !is LActFindGameObj) {
                                return@post
                            }
                            // The rebuilt object takes the thumb from the existing list entry, so
                            // the picture shown stays the same after the refresh.
                            actObj.thumb = activity.thumb.toString()
                            Runnable {
                                updateData.setValue(Pair(activityIndex, actObj))
                            }
                        }
                        "WSNUMBERS", "WSLOWERCASE", "WSUPPERCASE", "SNOWGAME" -> {
                            val actObj =
                                PackUtil.getLActWriteObj(
                                    getContext(), file, baseUrl, packObj?.id, activity
                                )
                            if (actObj !is LActWriteObj) {
                                return@post
                            }
                            actObj.thumb = activity.thumb.toString()
                            Runnable {
                                updateData.setValue(Pair(activityIndex, actObj))
                            }
                        }
                        "LINKEDWORD" -> {
                            val actObj =
                                PackUtil.getLActTWordObj(
                                    getContext(), file, baseUrl, packObj?.id, activity
                                )
                            if (actObj !is LActTracingObj) {
                                return@post
                            }
                            actObj.thumb = activity.thumb.toString()
                            Runnable {
                                updateData.setValue(Pair(activityIndex, actObj))
                            }
                        }
                        "LINKEDWORDNUMBERS" -> {
                            val actObj =
                                PackUtil.getLActTWordNumObj(
                                    getContext(), file, baseUrl, packObj?.id, activity
                                )
                            if (actObj !is LActTracingObj) {
                                return@post
                            }
                            actObj.thumb = activity.thumb.toString()
                            Runnable {
                                updateData.setValue(Pair(activityIndex, actObj))
                            }
                        }
                        "LINKEDOBJECT" -> {
                            Logger.d("Linked","2:LinkedObjectChildTracing")
                            val actObj =
                                PackUtil.getLActTLinkObj(getContext(), file, baseUrl, packObj?.id, activity)
                            Logger.d("Linked","2:$actObj")
                            if (actObj !is LActTracingObj) {
                                return@post
                            }
                            actObj.thumb = activity.thumb.toString()
                            Runnable {
                                updateData.setValue(Pair(activityIndex, actObj))
                            }
                        }
                        else -> {
                            val actObj = PackUtil.getLActTracingObj(
                                getContext(), file,
                                baseUrl, packObj?.id, activity
                            )
                            if (actObj !is LActTracingObj) {
                                return@post
                            }
                            actObj.thumb = activity.thumb.toString()
                            Runnable {
                                updateData.setValue(Pair(activityIndex, actObj))
                            }
                        }
                    }
                    // The Runnable chosen above is posted once, so updateData is set only on the
                    // main thread.
                    getMUiHandler().post(tracingObj)
                }
                "FUN COLORING" -> {
                    // A coloring refresh posts only when at least one coloring object exists;
                    // otherwise the old entry is kept.
                    val activityObj =
                        PackUtil.getLActCBObjs(file, packObj?.id, activity)?.firstOrNull()
                    if (activityObj != null) {
                        activityObj.thumb = activity.thumb
                        getMUiHandler().post(Runnable {
                            updateData.setValue(Pair(activityIndex, activityObj))
                        })
                    }
                }
                "GAME" -> {
                    // The game is looked up again in the stored pack by id, not taken from
                    // actObjs, so a cleared or different pack ends the refresh.
                    val gameActivity = packObj?.activities?.firstOrNull { it.id == id } ?: return@post
                    val gameActs =
                        PackUtil.getLActGameObjs(getContext(), file, baseUrl, packObj?.id, gameActivity)
                    // Requires the first built object to be an LActGameObj; otherwise no update is
                    // sent.
                    if (gameActs.isEmpty() || gameActs.first() !is LActGameObj)
                        return@post
                    val targetGameObj = gameActs.firstOrNull()
                    // Tag the game as new when it is listed among the new activities
                    targetGameObj?.let {
                        for (gameActId in newActivityIds) {
                            if (it is LearnActivityObj && gameActId.id == it.id &&
                                gameActId.parentId == it.parentId ||
                                it is LActGameObj && gameActId.id == it.id &&
                                gameActId.parentId == it.parentId
                            ) {
                                PackUtil.setNewTag(it, true)
                                break
                            }
                        }
                    }
                    val dataList = ArrayList<Pair<Int, Any>>()
                    // Every game activity in the adapter list is paired by title with a freshly
                    // built game object. For example, with actObjs [tracing, game "Puzzle"] and
                    // one built "Puzzle" game, dataList is [(1, gameObj)]. Titles with no match
                    // are left out.
                    actObjs.forEachIndexed { index, any ->
                        if (any is LearnActivityObj && PackUtil.isGameActivity(any)) {
                            gameActs.firstOrNull {
                                it is LActGameObj && it.title == any.title
                            }?.also {
                                dataList.add(
                                    Pair(
                                        index,
                                        it
                                    )
                                )
                            }
                        }
                    }
                    // All matched positions go out together in one updateDatas update.
                    getMUiHandler().post(Runnable {
                        updateDatas.setValue(dataList)
                    })
                }
            }
        }
    }

    /**
     * Returns null right away when activityObj is null. Otherwise it returns updateData at once,
     * before the deletion runs, so callers can observe the (pos, activityObj) update posted after
     * the activity's files are removed.
     */
    fun removePack(pos: Int, activityObj: LearnActivityObj?): MutableLiveData<Pair<Int, Any>>? {
        activityObj ?: return null
        getMBgHandler()?.post {
            val file = File(rootFilePath, activityObj.id)
            PackUtil.removeActivityData(file, activityObj)
            // The same object passed in is changed in place: state is set to 101 and progress to 0
            // before it is posted back.
            activityObj.downloadObj?.state = 101
            activityObj.downloadObj?.progress = 0
            getMUiHandler().post {
                updateData.setValue(Pair(pos, activityObj))
            }
        }
        return updateData
    }

    companion object {
        /**
         * Log tag used by every Logger call in this class except the "Linked" debug lines.
         */
        const val TAG = "LActivityVM"
    }
}
