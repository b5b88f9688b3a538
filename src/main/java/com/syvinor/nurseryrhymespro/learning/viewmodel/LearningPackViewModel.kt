/*
 * Turns the learning content file into ordered pack groups and per-pack background colours, and
 * publishes both through LiveData. loadActivities runs on mBgHandler. When the
 * learning_zip_info_avail preference is set and the device is online, it requests a fresh zip and
 * lets ZipDownloadListener call initPlistLocally once the request ends; otherwise it calls
 * initPlistLocally directly. initPlistLocally reads or seeds the local file, parses it with Gson,
 * groups it through sortpackWrite, sets sizes and colours in updateSizeAndColors, then posts the
 * groups on mUiHandler. Every category goes through one filter: first pack per id, supported packs
 * only, and no pack left without activities.
 */
package com.syvinor.nurseryrhymespro.learning.viewmodel

import logging.Logger
import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import packs.PackCategory
import packs.PackGroup
import packs.PackKeyRegistry
import com.syvinor.commons.viewmodel.BaseViewModel
import com.syvinor.nurseryrhymespro.R
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig
import com.syvinor.nurseryrhymespro.learning.model.LActGameObj
import com.syvinor.nurseryrhymespro.learning.model.LConfigObj
import com.syvinor.nurseryrhymespro.learning.model.LNewPackObj
import com.syvinor.nurseryrhymespro.learning.model.LearnPackObj
import com.syvinor.nurseryrhymespro.learning.model.PlistObj
import com.syvinor.nurseryrhymespro.learning.util.PackUtil
import com.syvinor.nurseryrhymespro.model.AppDataStore
import com.syvinor.nurseryrhymespro.utility.NetworkInfoHelper
import com.syvinor.nurseryrhymespro.utility.PreferenceData
import com.syvinor.nurseryrhymespro.volley.VolleyRequestManager
import app.layout.PlistManager
import com.google.gson.Gson

/**
 * Both LiveData values are set with setValue inside mUiHandler posts rather than on the thread
 * that does the loading, so the loading methods can run on mBgHandler or on a request callback.
 */
class LearningPackViewModel(application: Application) : BaseViewModel(application) {
    var packDatas = MutableLiveData<Any?>()
    /**
     * Grouped pack list filled by initPlistLocally; loadActivities hands this object out before it
     * has a value.
     */
    var packwriteDatas = MutableLiveData<List<PackGroup>>()
    /**
     * Background colours from the most recent updateSizeAndColors call, one entry per pack that
     * produced a colour, in pack order.
     */
    var bgColorDatas = MutableLiveData<List<Int>>()


    /**
     * Starts an asynchronous load and returns packwriteDatas at once, usually before any value is
     * posted, so callers must observe it for the result. If mBgHandler is null the ?. call skips
     * the block and nothing is loaded.
     */
    fun loadActivities(): MutableLiveData<List<PackGroup>> {
        mBgHandler?.post {
            // The preference marks newer learning zip info as available. It is only acted on when
            // the connectivity check below also passes, so a start without a connection falls back
            // to the local file.
            var isServerUpdated = PreferenceData.getInstance().getBooleanData("learning_zip_info_avail")
            if (isServerUpdated) {
                isServerUpdated =
                    NetworkInfoHelper.getInstance().checkInternetConnection(context)
                if (isServerUpdated) {
                    Logger.log("LPackVM", "downloading from server")
                    // The request targets the learning file name that initPlistLocally later
                    // reads. Both the success and the error callbacks of the listener end in
                    // initPlistLocally, so groups are still posted when the download fails.
                    VolleyRequestManager.getInstance().PlistZibRequest(
                        AppDataStore.getInstance().getmLearningZipInfoUrl(),
                        ZipDownloadListener(this),
                        PlistManager.getInstance().mLearningFileName
                    )
                    Logger.log("LPackVM", "init:: check in server")
                    // Leaves the posted block so the file is not parsed twice; the listener parses
                    // it after the request finishes.
                    return@post
                }
            }
            Logger.log("LPackVM", "init:: check local")
            initPlistLocally()
        }
        return packwriteDatas
    }


    /**
     * On first use this copies the bundled raw resource into the local learning file and parses
     * what writePlistFile returns; otherwise it reads the existing file. Only the read path can
     * stop early. If readPlistDataFromFile returns null, the method returns without posting, and
     * packwriteDatas and bgColorDatas keep their old values.
     */
    fun initPlistLocally() {
        val plistString: String? =
            if (!PlistManager.getInstance().checkPlistIsAvailable(
                    context,
                    PlistManager.getInstance().mLearningFileName
                )
            ) PlistManager.getInstance().writePlistFile(
                context,
                R.raw.learning_plist111,
                PlistManager.getInstance().mLearningFileName
            ) else PlistManager.getInstance()
                .readPlistDataFromFile(context, PlistManager.getInstance().mLearningFileName)
                ?: return
        Logger.log("LPackVM", "plist:: $plistString")
        // plistObj may be null. sortpackWrite then returns an empty list, because each category
        // check tests for null first, and that empty list is what gets posted.
        val plistObj: PlistObj? = Gson().fromJson(plistString, PlistObj::class.java)
        // isNeedToAddNew defaults to true, so packs named in the saved latest_learning config are
        // flagged new and moved to the front of the Alphabets group.
        val packGroups: List<PackGroup> = sortpackWrite(context, plistObj)

        // Runs before the post below, so totalActSize is already set on each pack when
        // packwriteDatas observers receive the groups. Each call also queues its own bgColorDatas
        // post.
        for (packGroup in packGroups)
            updateSizeAndColors(packGroup.list as ArrayList<LearnPackObj>)

        // Queued on mUiHandler after every colour post made in the loop above.
        mUiHandler.post {
            packwriteDatas.setValue(packGroups)
        }
    }


    companion object {
        const val TAG = "LPackVM"

        /**
         * Builds one flat list instead of groups. The order is alphabet packs, with new ones moved
         * to the front, then numbers, words, write, action words and shapes; draw packs are never
         * read here. The result is empty when packgroupData or its learning section is null and no
         * config entry matches.
         */
        fun sortPacks(application: Context, packgroupData: PlistObj?, isNeedToAddNew: Boolean = true): ArrayList<LearnPackObj> {
            val packList = ArrayList<LearnPackObj>()
            // A category is read only when the object, its learning section and that category list
            // are all non-null.
            if (packgroupData != null && packgroupData.learning != null && packgroupData.learning.packs != null) {
                // HashSet.add returns false for an id already seen, so only the first pack per id
                // survives; for example, ids [a, b, a] give [a, b]. A null id is kept once, like
                // any other value.
                val unique_packs: HashSet<String?> =
                    HashSet<String?>()
                val filter_packs = ArrayList<LearnPackObj>()
                for (packObj in packgroupData.learning.packs) {
                    if (unique_packs.add(packObj.id)) filter_packs.add(
                        packObj
                    )
                }
                val packObjs = ArrayList<LearnPackObj>()
                for (packObj in filter_packs) {
                    // PackUtil.isPackSupported accepts or rejects whole packs; activities inside a
                    // kept pack are filtered in the next loop.
                    if (PackUtil.isPackSupported(
                            packObj
                        )
                    ) packObjs.add(packObj)
                }
                for (packObj in packObjs) {
                    val changedPackObj: LearnPackObj? =
                        PackUtil.removeUnsupportedActivities(
                            application,
                            packObj
                        )
                    // A pack is dropped when removeUnsupportedActivities returns null or leaves it
                    // with a null or empty activity list. The alphabet list keeps the object that
                    // call returned.
                    if (changedPackObj != null && changedPackObj.activities != null && !changedPackObj.activities.isEmpty()) {
                        packList.add(changedPackObj)
                    }
                }
            }
            // Skipped when isNeedToAddNew is false or the latest_learning key is absent. At this
            // point packList holds only alphabet packs, so only they can be reordered.
            if (isNeedToAddNew && PreferenceData.getInstance()
                    .IsKeyContains("latest_learning")
            ) {
                Logger.log(
                    TAG,
                    "initPlistLocally:: newPackObjs " + PreferenceData.getInstance()
                        .getStringData("latest_learning")
                )
                val gsonParser: Gson = Gson()
                // The stored string is parsed as JSON. A null result, or one without newPacks,
                // leaves the order unchanged, since an empty list is then inserted.
                val lConfigObj: LConfigObj? = gsonParser.fromJson<LConfigObj>(
                    PreferenceData.getInstance().getStringData("latest_learning"),
                    LConfigObj::class.java
                )
                // packs that received new content are moved to the front
                val newPackObjs = ArrayList<LearnPackObj>()
                if (lConfigObj != null && lConfigObj.newPacks != null) {
                    for (newPackObj in lConfigObj.newPacks) {
                        // Matches by parentId, so an entry pointing at an unknown or filtered-out
                        // pack is ignored.
                        val find: LearnPackObj? = packList.find { e -> e.id == newPackObj.parentId }
                        if (find != null) {
                            find.setNew(true)
                            // Every pack with that id is removed before the pack is collected. If
                            // the same parentId is listed twice, the pack moves only once, because
                            // the second find comes back null.
                            packList.removeAll { packObj -> packObj.id == find.id }
                            newPackObjs.add(find)
                        }
                    }
                }
                // Worked order: packList [A, B, C] with newPacks parentIds [C, A] gives
                // newPackObjs [C, A] and the final list [C, A, B], so the front follows the
                // config's order.
                packList.addAll(0, newPackObjs)
            }


            // Numbers and each later category repeat the alphabet filter without the new-first
            // step and are appended after the alphabet packs.
            if (packgroupData != null && packgroupData.learning != null && packgroupData.learning.numbers != null) {
                val unique_Numpacks: HashSet<String?> =
                    HashSet<String?>()
                val filter_Numpacks = ArrayList<LearnPackObj>()
                for (packObj in packgroupData.learning.numbers) {
                    if (unique_Numpacks.add(packObj.id)) filter_Numpacks.add(
                        packObj
                    )
                }
                val Numpacks = ArrayList<LearnPackObj>()
                for (packObj in filter_Numpacks) {
                    if (PackUtil.isPackSupported(
                            packObj
                        )
                    ) Numpacks.add(packObj)
                }
                for (packObj in Numpacks) {
                    val changedPackObj: LearnPackObj? =
                        PackUtil.removeUnsupportedActivities(
                            application,
                            packObj
                        )
                    // Here, and in each later category, a pack is kept only if its filtered
                    // activity list is non-empty.
                    if (changedPackObj != null && changedPackObj.activities != null && !changedPackObj.activities.isEmpty()) {
                        packList.add(packObj)
                    }
                }
            }

            // Words come before write packs in this flat list, while sortpackWrite places the
            // write group ahead of the words group.
            if (packgroupData != null && packgroupData.learning != null && packgroupData.learning.words != null) {
                val unique_wordpacks: HashSet<String?> =
                    HashSet<String?>()
                val filter_wordpacks = ArrayList<LearnPackObj>()
                for (packObj in packgroupData.learning.words) {
                    if (unique_wordpacks.add(packObj.id)) filter_wordpacks.add(
                        packObj
                    )
                }
                val wordpacks = ArrayList<LearnPackObj>()
                for (packObj in filter_wordpacks) {
                    if (PackUtil.isPackSupported(
                            packObj
                        )
                    ) wordpacks.add(packObj)
                }
                for (packObj in wordpacks) {
                    val changedPackObj: LearnPackObj? =
                        PackUtil.removeUnsupportedActivities(
                            application,
                            packObj
                        )
                    if (changedPackObj != null && changedPackObj.activities != null && !changedPackObj.activities.isEmpty()) {
                        packList.add(packObj)
                    }
                }
            }


            if (packgroupData != null && packgroupData.learning != null && packgroupData.learning.write != null) {
                val unique_writepacks: HashSet<String?> =
                    HashSet<String?>()
                val filter_writepacks = ArrayList<LearnPackObj>()
                for (packObj in packgroupData.learning.write) {
                    if (unique_writepacks.add(packObj.id)) filter_writepacks.add(
                        packObj
                    )
                }
                val writepacks = ArrayList<LearnPackObj>()
                for (packObj in filter_writepacks) {
                    if (PackUtil.isPackSupported(
                            packObj
                        )
                    ) writepacks.add(packObj)
                }
                for (packObj in writepacks) {
                    val changedPackObj: LearnPackObj? =
                        PackUtil.removeUnsupportedActivities(
                            application,
                            packObj
                        )
                    if (changedPackObj != null && changedPackObj.activities != null && !changedPackObj.activities.isEmpty()) {
                        packList.add(packObj)
                    }
                }
            }

            // Action words follow write packs here, and shapes close the flat list.
            if (packgroupData != null && packgroupData.learning != null && packgroupData.learning.actionWords != null) {
                val unique_actionWordPacks: HashSet<String?> =
                    HashSet<String?>()
                val filter_actionWordPacks = ArrayList<LearnPackObj>()
                for (packObj in packgroupData.learning.actionWords) {
                    if (unique_actionWordPacks.add(packObj.id)) filter_actionWordPacks.add(
                        packObj
                    )
                }
                val actionWordPacks = ArrayList<LearnPackObj>()
                for (packObj in filter_actionWordPacks) {
                    if (PackUtil.isPackSupported(
                            packObj
                        )
                    ) actionWordPacks.add(packObj)
                }
                for (packObj in actionWordPacks) {
                    val changedPackObj: LearnPackObj? =
                        PackUtil.removeUnsupportedActivities(
                            application,
                            packObj
                        )
                    if (changedPackObj != null && changedPackObj.activities != null && !changedPackObj.activities.isEmpty()) {
                        packList.add(packObj)
                    }
                }
            }

            if (packgroupData != null && packgroupData.learning != null && packgroupData.learning.shapes != null) {
                val unique_ShapePacks: HashSet<String?> =
                    HashSet<String?>()
                val filter_ShapePacks = ArrayList<LearnPackObj>()
                for (packObj in packgroupData.learning.shapes) {
                    if (unique_ShapePacks.add(packObj.id)) filter_ShapePacks.add(
                        packObj
                    )
                }
                val shapepacks = ArrayList<LearnPackObj>()
                for (packObj in filter_ShapePacks) {
                    if (PackUtil.isPackSupported(
                            packObj
                        )
                    ) shapepacks.add(packObj)
                }
                for (packObj in shapepacks) {
                    val changedPackObj: LearnPackObj? =
                        PackUtil.removeUnsupportedActivities(
                            application,
                            packObj
                        )
                    if (changedPackObj != null && changedPackObj.activities != null && !changedPackObj.activities.isEmpty()) {
                        packList.add(packObj)
                    }
                }
            }
            // A list created by this call; the alphabet packs in it may have been flagged with
            // setNew(true).
            return packList
        }

        /**
         * Applies the same filtering as sortPacks but makes each category its own PackGroup and
         * leaves empty categories out. Group order is Alphabets, Numbers, write, words,
         * ActionWords, Shapes, Draw. With only numbers and shapes present, for example, the result
         * is two groups: Numbers, then Shapes. Only the alphabet list gets the new-first
         * reordering.
         */
        fun sortpackWrite(application: Context, packgroupData: PlistObj?, isNeedToAddNew: Boolean = true): List<PackGroup> {
            val categories = ArrayList<PackGroup>()
            val AlphabetList = ArrayList<LearnPackObj>()
            if (packgroupData != null && packgroupData.learning != null && packgroupData.learning.packs != null) {

                val unique_packs: HashSet<String?> =
                    HashSet<String?>()
                val filter_packs = ArrayList<LearnPackObj>()
                for (packObj in packgroupData.learning.packs) {
                    if (unique_packs.add(packObj.id)) filter_packs.add(
                        packObj
                    )
                }
                val packObjs = ArrayList<LearnPackObj>()
                for (packObj in filter_packs) {
                    if (PackUtil.isPackSupported(
                            packObj
                        )
                    ) packObjs.add(packObj)
                }
                for (packObj in packObjs) {
                    val changedPackObj: LearnPackObj? =
                        PackUtil.removeUnsupportedActivities(
                            application,
                            packObj
                        )
                    if (changedPackObj != null && changedPackObj.activities != null && !changedPackObj.activities.isEmpty()) {
                        AlphabetList.add(changedPackObj)
                    }
                }
            }


            // Reorders AlphabetList in place exactly as sortPacks does. Matched packs are flagged
            // with setNew(true) and moved to the front in config order.
            if (isNeedToAddNew && PreferenceData.getInstance()
                    .IsKeyContains("latest_learning")
            ) {
                Logger.log(
                    TAG,
                    "initPlistLocally:: newPackObjs " + PreferenceData.getInstance()
                        .getStringData("latest_learning")
                )
                val gsonParser: Gson = Gson()
                val lConfigObj: LConfigObj? = gsonParser.fromJson<LConfigObj>(
                    PreferenceData.getInstance().getStringData("latest_learning"),
                    LConfigObj::class.java
                )
                // packs that received new content are moved to the front
                val newPackObjs = ArrayList<LearnPackObj>()
                if (lConfigObj != null && lConfigObj.newPacks != null) {
                    for (newPackObj in lConfigObj.newPacks) {
                        val find: LearnPackObj? =
                            AlphabetList.find { e -> e.id == newPackObj.parentId }
                        if (find != null) {
                            find.setNew(true)
                            AlphabetList.removeAll { packObj -> packObj.id == find.id }
                            newPackObjs.add(find)
                        }
                    }
                }
                AlphabetList.addAll(0, newPackObjs)
            }


            // A category with no surviving packs adds no group, so a group's index shifts with
            // which categories are present.
            if (AlphabetList.size > 0) {
                // Most group names come from PackCategory's toString().
                categories.add(PackGroup(PackCategory.Alphabets.toString(), AlphabetList))
            }


            val NumberList = ArrayList<LearnPackObj>()
            if (packgroupData != null && packgroupData.learning != null && packgroupData.learning.numbers != null) {
                val unique_Numpacks: HashSet<String?> =
                    HashSet<String?>()
                val filter_Numpacks = ArrayList<LearnPackObj>()
                for (packObj in packgroupData.learning.numbers) {
                    if (unique_Numpacks.add(packObj.id)) filter_Numpacks.add(
                        packObj
                    )
                }
                val Numpacks = ArrayList<LearnPackObj>()
                for (packObj in filter_Numpacks) {
                    if (PackUtil.isPackSupported(
                            packObj
                        )
                    ) Numpacks.add(packObj)
                }
                for (packObj in Numpacks) {
                    val changedPackObj: LearnPackObj? =
                        PackUtil.removeUnsupportedActivities(
                            application,
                            packObj
                        )
                    if (changedPackObj != null && changedPackObj.activities != null && !changedPackObj.activities.isEmpty()) {
                        NumberList.add(packObj)
                    }
                }
            }
            if (NumberList.size > 0)
            {
                categories.add(PackGroup(PackCategory.Numbers.toString(), NumberList))
            }


            val writeList = ArrayList<LearnPackObj>()
            if (packgroupData != null && packgroupData.learning != null && packgroupData.learning.write != null) {
                val unique_writepacks: HashSet<String?> =
                    HashSet<String?>()
                val filter_writepacks = ArrayList<LearnPackObj>()
                for (packObj in packgroupData.learning.write) {
                    if (unique_writepacks.add(packObj.id)) filter_writepacks.add(
                        packObj
                    )
                }
                val writepacks = ArrayList<LearnPackObj>()
                for (packObj in filter_writepacks) {
                    if (PackUtil.isPackSupported(
                            packObj
                        )
                    ) writepacks.add(packObj)
                }
                for (packObj in writepacks) {
                    val changedPackObj: LearnPackObj? =
                        PackUtil.removeUnsupportedActivities(
                            application,
                            packObj
                        )
                    if (changedPackObj != null && changedPackObj.activities != null && !changedPackObj.activities.isEmpty()) {
                        writeList.add(packObj)
                    }
                }
            }
            if (writeList.size > 0) {
                // Unlike the others, this group's name is the entry at index 2 of
                // PackKeyRegistry.getPackKeys(), cast to String.
                categories.add(PackGroup(PackKeyRegistry.getPackKeys()[2] as String, writeList))
            }


            val wordList = ArrayList<LearnPackObj>()
            if (packgroupData != null && packgroupData.learning != null && packgroupData.learning.words != null) {
                val unique_wordpacks: HashSet<String?> = HashSet<String?>()
                val filter_wordpacks = ArrayList<LearnPackObj>()
                for (packObj in packgroupData.learning.words) {
                    if (unique_wordpacks.add(packObj.id)) filter_wordpacks.add(
                        packObj
                    )
                }
                val wordpacks = ArrayList<LearnPackObj>()
                for (packObj in filter_wordpacks) {
                    if (PackUtil.isPackSupported(
                            packObj
                        )
                    ) wordpacks.add(packObj)
                }
                for (packObj in wordpacks) {
                    val changedPackObj: LearnPackObj? =
                        PackUtil.removeUnsupportedActivities(
                            application,
                            packObj
                        )
                    if (changedPackObj != null && changedPackObj.activities != null && !changedPackObj.activities.isEmpty()) {
                        wordList.add(packObj)
                    }
                }
            }
            if (wordList.size > 0)
            {
                // Index 3 of the same registry names the words group.
                categories.add(PackGroup(PackKeyRegistry.getPackKeys()[3] as String, wordList))
            }


            val actionWordsList = ArrayList<LearnPackObj>()
            if (packgroupData != null && packgroupData.learning != null && packgroupData.learning.actionWords != null) {
                val unique_actionWordPacks: HashSet<String?> =
                    HashSet<String?>()
                val filter_actionWordPacks = ArrayList<LearnPackObj>()
                for (packObj in packgroupData.learning.actionWords) {
                    if (unique_actionWordPacks.add(packObj.id)) filter_actionWordPacks.add(
                        packObj
                    )
                }
                val actionWordPacks = ArrayList<LearnPackObj>()
                for (packObj in filter_actionWordPacks) {
                    if (PackUtil.isPackSupported(
                            packObj
                        )
                    ) actionWordPacks.add(packObj)
                }
                for (packObj in actionWordPacks) {
                    val changedPackObj: LearnPackObj? =
                        PackUtil.removeUnsupportedActivities(
                            application,
                            packObj
                        )
                    if (changedPackObj != null && changedPackObj.activities != null && !changedPackObj.activities.isEmpty()) {
                        actionWordsList.add(packObj)
                    }
                }
            }
            if (actionWordsList.size > 0) {
                categories.add(PackGroup(PackCategory.ActionWords.toString(), actionWordsList))
            }


            val shapesList = ArrayList<LearnPackObj>()
            if (packgroupData != null && packgroupData.learning != null && packgroupData.learning.shapes != null) {
                val unique_ShapePacks: HashSet<String?> =
                    HashSet<String?>()
                val filter_ShapePacks = ArrayList<LearnPackObj>()
                for (packObj in packgroupData.learning.shapes) {
                    if (unique_ShapePacks.add(packObj.id)) filter_ShapePacks.add(
                        packObj
                    )
                }
                val shapepacks = ArrayList<LearnPackObj>()
                for (packObj in filter_ShapePacks) {
                    if (PackUtil.isPackSupported(
                            packObj
                        )
                    ) shapepacks.add(packObj)
                }
                for (packObj in shapepacks) {
                    val changedPackObj: LearnPackObj? =
                        PackUtil.removeUnsupportedActivities(
                            application,
                            packObj
                        )
                    if (changedPackObj != null && changedPackObj.activities != null && !changedPackObj.activities.isEmpty()) {
                        shapesList.add(packObj)
                    }
                }
            }


            if (shapesList.size > 0) {
                categories.add(PackGroup(PackCategory.Shapes.toString(), shapesList))
            }


            val drawList = ArrayList<LearnPackObj>()
            // Draw packs are read only here, since sortPacks has no draw category.
            if (packgroupData != null && packgroupData.learning != null && packgroupData.learning.draw != null) {
                val unique_drawPacks: HashSet<String?> =
                    HashSet<String?>()
                val filter_drawPacks = ArrayList<LearnPackObj>()
                for (packObj in packgroupData.learning.draw) {
                    if (unique_drawPacks.add(packObj.id)) filter_drawPacks.add(
                        packObj
                    )
                }
                val drawpacks = ArrayList<LearnPackObj>()
                for (packObj in filter_drawPacks) {
                    if (PackUtil.isPackSupported(
                            packObj
                        )
                    ) drawpacks.add(packObj)
                }
                for (packObj in drawpacks) {
                    val changedPackObj: LearnPackObj? =
                        PackUtil.removeUnsupportedActivities(
                            application,
                            packObj
                        )
                    if (changedPackObj != null && changedPackObj.activities != null && !changedPackObj.activities.isEmpty()) {
                        drawList.add(packObj)
                    }
                }
            }


            if (drawList.size > 0) {
                categories.add(PackGroup(PackCategory.Draw.toString(), drawList))
            }
            // Empty when nothing survives, and initPlistLocally still posts it.
            return (categories)
        }
    }


    /**
     * Sets totalActSize on tracing and mixed packs, picks one background colour per pack, then
     * posts the colour list. A pack's colour comes from its first activity listed in
     * latest_learning's newActivities, or else from its last activity. For example, activities [x,
     * y, z] with new ids {y} give y's colour; with no new ids they give z's. A pack with no
     * activities, or of neither type, adds no colour, so colours can be shorter than packObjs.
     */
    private fun updateSizeAndColors(packObjs: ArrayList<LearnPackObj>) {

        // Both values are used only by the mixed-pack sort below.
        val saveDirectory: String = LearnActivityConfig.getLearningDir(context).getAbsolutePath()
        val sortDirectory: String = AppDataStore.getInstance().getmBaseLearningUrl()
        val colors = ArrayList<Int>()
        var newActivities = ArrayList<LNewPackObj>()
        // Without the latest_learning key, newActivities stays empty, so each tracing or mixed
        // pack with activities takes its last activity's colour.
        if (PreferenceData.getInstance()
                .IsKeyContains("latest_learning")
        ) {
            val gsonParser: Gson = Gson()
            val lConfigObj = gsonParser.fromJson<LConfigObj>(
                PreferenceData.getInstance().getStringData("latest_learning"),
                LConfigObj::class.java
            )
            lConfigObj.newActivities?.let { newActivities.addAll(it) }
            Logger.log("LActivityVM", "newActivities:: " + Gson().toJson(newActivities))
        }

        for (packObj in packObjs) {

            if (PackUtil.isTracingPack(packObj.type)) {
                // Tracing packs count their own activities, and a null list counts as 0.
                packObj.totalActSize = packObj.activities?.size ?: 0

                // first activity that is listed as new decides the colour
                val packActivity = packObj.activities?.find { packActObj ->
                    newActivities.any { newPackactObj -> packActObj.id == newPackactObj.id }
                }
                if (packActivity != null) {
                    colors.add(
                        PackUtil.getActivityBgColor(
                            context,
                            packActivity
                        )
                    )

                } else {
                    // lastOrNull covers both the empty and the null list, and such a pack adds no
                    // colour.
                    val lastOrNull = packObj.activities?.lastOrNull()
                    if (lastOrNull != null)
                    colors.add(
                        PackUtil.getActivityBgColor(
                            context,
                            lastOrNull
                        )
                    )
                }

            } else if (PackUtil.isMixedPack(packObj.type)) {
                val application = getApplication<Application>()
                // Mixed packs are ordered by PackUtil.sortAlgorithmForMixedPack. Both the count
                // and the colour use that ordered list rather than packObj.activities.
                val packActivitys: List<Any?> =
                    PackUtil.sortAlgorithmForMixedPack(
                        application,
                        saveDirectory,
                        sortDirectory,
                        packObj
                    )
                packObj.totalActSize = packActivitys.size

                // Elements are untyped. An LActGameObj matches on its own id and anything else
                // through PackUtil.getActivityId; the first match in sorted order wins.
                val packActivity_new =
                    packActivitys.find { o: Any? ->
                        newActivities.any { newPackaObj -> (o is LActGameObj && o.id == newPackaObj.id) || PackUtil.getActivityId(o) == newPackaObj.id }
                    }
                if (packActivity_new != null) {
                    colors.add(
                        PackUtil.getActivityBgColor(
                            context,
                            packActivity_new
                        )
                    )
                } else {
                    val lastOrNull = packActivitys.lastOrNull()
                    if (lastOrNull != null)
                    colors.add(
                        PackUtil.getActivityBgColor(
                            context,
                            lastOrNull
                        )
                    )
                }
            }
            Logger.log("ElapsedTime", "totalActSize:: " + packObj.totalActSize)
        }
        Logger.log("ElapsedTime", "colors:: $colors")
        // Replaces bgColorDatas with this call's list. Because initPlistLocally calls this once
        // per group, later groups overwrite earlier ones.
        mUiHandler.post {
            bgColorDatas.setValue(colors)
        }
    }

}
