/*
 * Moves content from an older on-disk layout into the learning directory on a background thread.
 * loadInBackground checks four old directories and, only if one exists, parses a migration map
 * from a raw JSON resource and reads the stored plist text. It then migrates game packs,
 * coloring-book packs and free drawings in that order. Each pack pass lists an old directory,
 * keeps catalogue packs whose URL names an entry, maps each one to a reference id through the
 * migration map, and moves its folder or zip. The map is read by position: its first item serves
 * coloring packs, its second free drawing, and its last games.
 */
package migration;

import kotlin.Unit;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import logging.Logger;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.layout.PlistManager;

import com.syvinor.nurseryrhymespro.learning.manager.LanguageDataLoader;
import com.syvinor.nurseryrhymespro.learning.manager.LearnActivityConfig;
import com.syvinor.nurseryrhymespro.coloringbook.model.CBPack;
import com.syvinor.nurseryrhymespro.coloringbook.model.CBReference;
import com.syvinor.nurseryrhymespro.learning.model.GamePack;
import com.syvinor.nurseryrhymespro.learning.model.GamePackRef;
import com.syvinor.nurseryrhymespro.learning.model.LearningMigration;
import com.syvinor.nurseryrhymespro.learning.model.LearningMigration.MigrationItem;
import com.syvinor.nurseryrhymespro.learning.model.LearningMigration.MigrationItem.Pack;
import com.syvinor.nurseryrhymespro.utility.PreferenceData;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;

import kotlin.text.StringsKt;
import com.syvinor.nurseryrhymespro.R;

/**
 * The loader's result type is Object, and loadInBackground returns the empty string in every path
 * that completes.
 */
public final class PackMigrationLoader extends AsyncTaskLoader<Object> {

    /**
     * Static companion instance built through the marker constructor; it carries no state or
     * behaviour.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final int ID = 200;
    public static final String TAG = "PackMigrationLoader";

    public PackMigrationLoader(Context context) {
        super(context);
    }

    /**
     * The plist text in plistData is parsed as JSON into CBReference. Saved colorings are handled first,
     * then downloaded color packs, which may be folders or zips.
     */
    private final void migrateCBPack(String plistData, LearningMigration learningMigration) throws IOException {
        // Callers pass only non-empty plist text. The coloring-book catalogue parsed here supplies
        // each pack's URL, which is compared with directory entry names and with pack ids in the
        // migration map.
        CBReference cBPackRef = (CBReference) new Gson().fromJson(plistData, CBReference.class);
        File savedColoringRootDirectory = PlistManager.getInstance().getSavedColoringRootDirectory(getContext());
        // An empty path string or a missing directory skips only the saved-colorings pass; the
        // downloaded-packs pass starting further down still runs.
        if (savedColoringRootDirectory.toString().length() > 0 && savedColoringRootDirectory.isDirectory()) {
            // list() yields bare entry names rather than paths, so pack URLs are compared against
            // names alone.
            String[] savedNames = savedColoringRootDirectory.list();
            Iterable<CBPack> cBPacks = cBPackRef.getColoringBook().getCBPacks();
            Collection collected = new ArrayList();
            int savedIndex = 0;
            // A catalogue pack is kept when its URL exactly equals some entry name. This is
            // stricter than the prefix match used for downloads. The index counter only guards
            // against int overflow and does not change which packs are kept.
            for (CBPack cBPack : cBPacks) {
                int nextSavedIndex = savedIndex + 1;
                if (savedIndex < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                if (ArraysKt.contains(savedNames, cBPack.getPackUrl())) {
                    collected.add(cBPack);
                }
                savedIndex = nextSavedIndex;

            }
            List savedPacks = (List) collected;
            Logger.info("mFilterOldList ", " mFilterOldList  " + savedPacks.size() + " " + savedPacks + " ");
            collected = new ArrayList(CollectionsKt.collectionSizeOrDefault(savedPacks, 10));
            int matchIndex = 0;
            // Each saved pack is handled in turn: find its migration entry, rename its saved
            // folder, copy the result under the learning directory, then remove the renamed
            // folder.
            for (Object savedPackEntry : savedPacks) {
                int nextMatchIndex = matchIndex + 1;
                if (matchIndex < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                CBPack savedPack = (CBPack) savedPackEntry;
                // Precondition: every kept pack URL must appear as a pack id in the first
                // migration item. Otherwise first() on the empty match list throws
                // NoSuchElementException and the whole load fails.
                Iterable<Pack> packs = ((MigrationItem) CollectionsKt.first(learningMigration.getLearningMigration())).getPacks();
                Collection matchingPacks = new ArrayList();
                for (Object packEntry : packs) {
                    if (Intrinsics.areEqual(((Pack) packEntry).getPackId(), savedPack.getPackUrl())) {
                        matchingPacks.add(packEntry);
                    }
                }
                List matches = (List) matchingPacks;
                // Only the first match is used, so duplicate pack ids in the map resolve to the
                // earliest entry. packId equals the saved pack URL by construction, while
                // referenceId names the destination.
                String packId = ((Pack) CollectionsKt.first(matches)).getPackId();
                String referenceId = ((Pack) CollectionsKt.first(matches)).getReferenceId();
                Logger.debug("mFilterOldList olddat  ", "->" + matches + ",  " + ((Pack) CollectionsKt.first(matches)).getReferenceId() + ", " + ((Pack) CollectionsKt.first(matches)).getReferenceId() + ",  " + savedPack.getPackUrl() + " ");
                StringBuilder savedPackPath = new StringBuilder();
                savedPackPath.append(PlistManager.getInstance().getSavedColoringRootDirectory(getContext()).toString());
                String separator = File.separator;
                // The source is <saved coloring root>/<packId>; for example, pack URL p1 gives
                // root/p1.
                File savedPackDir = new File(savedPackPath + separator + packId);
                Logger.debug("mFilterOldList old ", "->" + PlistManager.getInstance().getSavedColoringRootDirectory(getContext()) + separator + packId + " , rename to ->" + PlistManager.getInstance().getCurrentColoringRootDirectory(getContext(), referenceId));
                String savedRootPath = String.valueOf(PlistManager.getInstance().getSavedColoringRootDirectory(getContext()));
                // The logged target, <learning dir>/<referenceId>/saved, is the same path that is
                // built again below for the copy.
                StringBuilder logLine = new StringBuilder();
                logLine.append("->");
                logLine.append(savedRootPath);
                logLine.append(separator);
                logLine.append(packId);
                logLine.append(" , rename to ->");
                LearnActivityConfig.LActivityConfigCompanion learnConfig = LearnActivityConfig.Companion;
                logLine.append(learnConfig.getLearningDir(getContext()));
                logLine.append(separator);
                logLine.append(referenceId);
                logLine.append(separator);
                logLine.append("saved");
                Logger.debug("mFilterOldList old ", logLine.toString());
                // The folder is first renamed to the File that getCurrentColoringRootDirectory
                // returns for the separator-prefixed reference id. If the folder is missing or the
                // rename fails, nothing is copied or removed and the old folder stays where it
                // was.
                if (savedPackDir.isDirectory() && savedPackDir.renameTo(PlistManager.getInstance().getCurrentColoringRootDirectory(getContext(), separator + referenceId))) {
                    PlistManager plistManager = PlistManager.getInstance();
                    File renamedDir = PlistManager.getInstance().getCurrentColoringRootDirectory(getContext(), separator + referenceId);
                    StringBuilder targetPath = new StringBuilder();
                    targetPath.append(learnConfig.getLearningDir(getContext()));
                    targetPath.append(separator);
                    targetPath.append(referenceId);
                    targetPath.append(separator);
                    targetPath.append("saved");
                    // The copy goes to <learning dir>/<referenceId>/saved; reference id r1 gives
                    // learningDir/r1/saved. The renamed intermediate folder is then passed to
                    // removeDirectory. Saved colorings are not added to the activity item
                    // preference; only the download passes record ids.
                    plistManager.copyDirectory(renamedDir, new File(targetPath.toString()));
                    PlistManager.removeDirectory(PlistManager.getInstance().getCurrentColoringRootDirectory(getContext(), separator + referenceId));
                }
                collected.add(Unit.INSTANCE);
                matchIndex = nextMatchIndex;

            }
        }
        // This pass runs whatever the saved-colorings pass did, and it covers downloaded coloring
        // packs.
        File colorPackDir = PlistManager.getInstance().getColorPackDir(getContext());
        if (colorPackDir.isDirectory()) {
            String[] packDirEntries = colorPackDir.list();
            // An empty directory skips the rest, including migrationCommonFun, so the empty root
            // is not removed.
            if (packDirEntries.length != 0) {
                Logger.debug("ClrpackDir", "oldUserClrPackDirList ->" + ArraysKt.toList(packDirEntries));
                Iterable<CBPack> colorPacks = cBPackRef.getColoringBook().getCBPacks();
                Collection matchingColorPacks = new ArrayList();
                for (Object colorPackEntry : colorPacks) {
                    String packUrl = ((CBPack) colorPackEntry).getPackUrl();
                    Collection matchingEntries = new ArrayList();
                    // A catalogue pack is kept when any non-empty entry name starts with its URL,
                    // case-sensitively (ignoreCase is false). For example, URL p1 matches both an
                    // entry p1 and an entry p1.zip.
                    for (String entry : packDirEntries) {
                        if (entry.length() > 0) {
                            if (StringsKt.startsWith(entry, packUrl, false)) {
                                matchingEntries.add(entry);
                            }
                        }
                    }
                    if (!matchingEntries.isEmpty()) {
                        matchingColorPacks.add(colorPackEntry);
                    }
                }
                Collection downloadedPacks = (List) matchingColorPacks;
                Logger.debug("ClrpackDir", "mOldUserDownloadClrPackFilterList ->" + downloadedPacks);
                // When no catalogue pack matches, no ids are recorded and the old root is left
                // untouched.
                if (!downloadedPacks.isEmpty()) {
                    ArrayList<String> movedIds = new ArrayList<>();
                    // The type of the first migration item appears only in the log line; the
                    // folder and zip destinations do not include it.
                    String type = ((MigrationItem) CollectionsKt.first(learningMigration.getLearningMigration())).getType();
                    Collection collected = new ArrayList(CollectionsKt.collectionSizeOrDefault(downloadedPacks, 10));
                    int packIndex = 0;
                    for (Object downloadedPackEntry : downloadedPacks) {
                        int nextPackIndex = packIndex + 1;
                        if (packIndex < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        CBPack downloadedPack = (CBPack) downloadedPackEntry;
                        // As in the saved pass, each downloaded pack URL must exist as a pack id
                        // in the first migration item, or first() throws.
                        Iterable<Pack> migrationPacks = ((MigrationItem) CollectionsKt.first(learningMigration.getLearningMigration())).getPacks();
                        Collection matchingPacks = new ArrayList();
                        for (Object packEntry : migrationPacks) {
                            if (Intrinsics.areEqual(((Pack) packEntry).getPackId(), downloadedPack.getPackUrl())) {
                                matchingPacks.add(packEntry);
                            }
                        }
                        List matches = (List) matchingPacks;
                        String packId = ((Pack) CollectionsKt.first(matches)).getPackId();
                        String referenceId = ((Pack) CollectionsKt.first(matches)).getReferenceId();
                        Logger.debug("ClrpackDir gameRefData  ", "->" + matches + ",  " + ((Pack) CollectionsKt.first(matches)).getReferenceId() + ", " + ((Pack) CollectionsKt.first(matches)).getPackId() + ",  " + downloadedPack.getPackUrl() + " ");
                        StringBuilder packFolderPath = new StringBuilder();
                        packFolderPath.append(PlistManager.getInstance().getColorPackDir(getContext()).toString());
                        String separator = File.separator;
                        packFolderPath.append(separator);
                        packFolderPath.append(packId);
                        // There are two possible sources: the folder <colorPackDir>/<packId> or
                        // the archive <colorPackDir>/<packId>.zip. When both exist, the folder
                        // takes precedence and the zip is not moved.
                        File packFolder = new File(packFolderPath.toString());
                        File packZip = new File((PlistManager.getInstance().getColorPackDir(getContext()).toString() + separator + packId) + ".zip");
                        String packDirPath = String.valueOf(PlistManager.getInstance().getColorPackDir(getContext()));
                        StringBuilder logLine = new StringBuilder();
                        logLine.append("->");
                        logLine.append(packDirPath);
                        logLine.append(separator);
                        logLine.append(packId);
                        logLine.append(" , rename to ->");
                        LearnActivityConfig.LActivityConfigCompanion learnConfig = LearnActivityConfig.Companion;
                        logLine.append(learnConfig.getLearningDir(getContext()));
                        logLine.append(separator);
                        logLine.append(type);
                        logLine.append(separator);
                        logLine.append(referenceId);
                        Logger.debug("ClrpackDir Folder ", logLine.toString());
                        if (packFolder.isDirectory()) {
                            // The folder is renamed in place to the reference id and then copied
                            // to <learning dir>/<referenceId>. The renamed source is not removed
                            // here; it goes with the whole root in migrationCommonFun.
                            if (packFolder.renameTo(new File(PlistManager.getInstance().getColorPackDir(getContext()).toString() + separator + referenceId))) {
                                PlistManager plistManager = PlistManager.getInstance();
                                File renamedFolder = new File(PlistManager.getInstance().getColorPackDir(getContext()).toString() + separator + referenceId);
                                StringBuilder targetPath = new StringBuilder();
                                targetPath.append(learnConfig.getLearningDir(getContext()));
                                targetPath.append(separator);
                                targetPath.append(referenceId);
                                plistManager.copyDirectory(renamedFolder, new File(targetPath.toString()));
                                // The old "-%-pack_key" download percentage is not carried over: under the activity id the
                                // learning code keeps the activity's download record as JSON (DownloadObj).
                                // Only ids whose rename succeeded are recorded, so a failed pack
                                // is left out of the activity item set.
                                movedIds.add(referenceId);
                            }
                        } else if (packZip.isFile()) {
                            // The zip is moved by rename rather than copied. For example, packId
                            // p1 with reference r1 turns colorPackDir/p1.zip into
                            // learningDir/r1.zip. Its id is recorded only if the rename succeeds.
                            StringBuilder zipTarget = new StringBuilder();
                            zipTarget.append(learnConfig.getLearningDir(getContext()));
                            zipTarget.append(separator);
                            zipTarget.append(referenceId);
                            zipTarget.append(".zip");
                            if (packZip.renameTo(new File(zipTarget.toString()))) {
                                movedIds.add(referenceId);
                            }
                        }
                        collected.add(Unit.INSTANCE);

                        packIndex = nextPackIndex;
                    }
                    // Called once after all packs, even when movedIds is empty; in that case only
                    // the root removal can take place.
                    migrationCommonFun(colorPackDir, movedIds);
                }
            }
        }
    }

    private final void migrateFreeDraw(LearningMigration learningMigration) throws IOException {
        // The destination id comes from the second migration item, at index 1. A map with fewer
        // than two items throws IndexOutOfBoundsException.
        MigrationItem migrationItem = (MigrationItem) learningMigration.getLearningMigration().get(1);
        String id = migrationItem.getId();
        // The whole saved drawing directory moves as one unit to <learning dir>/<id> by copying
        // and then removing the source. No per-file matching or preference update takes place.
        File savedDrawingDir = new File(PlistManager.getInstance().getSavedDrawingDir(getContext()).toString());
        if (savedDrawingDir.isDirectory()) {
            PlistManager plistManager = PlistManager.getInstance();
            StringBuilder targetPath = new StringBuilder();
            LearnActivityConfig.LActivityConfigCompanion learnConfig = LearnActivityConfig.Companion;
            targetPath.append(learnConfig.getLearningDir(getContext()));
            targetPath.append(File.separator);
            targetPath.append(id);
            plistManager.copyDirectory(savedDrawingDir, new File(targetPath.toString()));
            PlistManager.removeDirectory(savedDrawingDir);
        }
    }

    private final void migrateGamePack(String plistData, LearningMigration learningMigration) throws IOException {
        // Works like the downloaded coloring-pack pass, but reads the game catalogue from the
        // plist text and resolves pack ids against the last migration item.
        GamePackRef gameRef = (GamePackRef) new Gson().fromJson(plistData, GamePackRef.class);
        File oldUserGameDir = PlistManager.getInstance().getGameDir(getContext());
        if (oldUserGameDir.isDirectory()) {
            String[] gameDirEntries = oldUserGameDir.list();
            // An empty game directory skips the pass, including cleanup, so the root stays in
            // place.
            if (gameDirEntries.length != 0) {
                Logger.debug("GamePackDir", "oldUserClrPackDirList ->" + ArraysKt.toList(gameDirEntries));
                Iterable<GamePack> gamePacks = gameRef.getGame().getGamePacks();
                Collection collected = new ArrayList();
                for (Object gamePackEntry : gamePacks) {
                    String packUrl = ((GamePack) gamePackEntry).getPackUrl();
                    Collection matchingEntries = new ArrayList();
                    // Prefix match, case-sensitive, skipping empty names; game pack URL g1 keeps
                    // entries such as g1 and g1.zip.
                    for (String entry : gameDirEntries) {
                        if (entry.length() > 0) {
                            if (StringsKt.startsWith(entry, packUrl, false)) {
                                matchingEntries.add(entry);
                            }
                        }
                    }
                    if (!matchingEntries.isEmpty()) {
                        collected.add(gamePackEntry);
                    }
                }
                List downloadedPacks = (List) collected;
                Logger.debug("GamePackDir", "mOldUserDownloadClrPackFilterList ->" + downloadedPacks);
                if (!downloadedPacks.isEmpty()) {
                    ArrayList<String> movedIds = new ArrayList<>();
                    collected = new ArrayList(CollectionsKt.collectionSizeOrDefault(downloadedPacks, 10));
                    int packIndex = 0;
                    for (Object downloadedPackEntry : downloadedPacks) {
                        int nextPackIndex = packIndex + 1;
                        if (packIndex < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        GamePack gamePack = (GamePack) downloadedPackEntry;
                        // Reference ids come from the last migration item, whereas coloring packs
                        // use the first. A pack URL missing from that item makes first() throw.
                        Iterable<Pack> packs = ((MigrationItem) CollectionsKt.last(learningMigration.getLearningMigration())).getPacks();
                        Collection matchingPacks = new ArrayList();
                        for (Object packEntry : packs) {
                            if (Intrinsics.areEqual(((Pack) packEntry).getPackId(), gamePack.getPackUrl())) {
                                matchingPacks.add(packEntry);
                            }
                        }
                        List matches = (List) matchingPacks;
                        String packId = ((Pack) CollectionsKt.first(matches)).getPackId();
                        String referenceId = ((Pack) CollectionsKt.first(matches)).getReferenceId();
                        Logger.debug("GamePackDir gameRefData  ", "->" + matches + ",  " + ((Pack) CollectionsKt.first(matches)).getReferenceId() + ", " + ((Pack) CollectionsKt.first(matches)).getPackId() + ",  " + gamePack.getPackUrl() + " ");
                        StringBuilder packFolderPath = new StringBuilder();
                        packFolderPath.append(PlistManager.getInstance().getGameDir(getContext()).toString());
                        String separator = File.separator;
                        packFolderPath.append(separator);
                        packFolderPath.append(packId);
                        File packFolder = new File(packFolderPath.toString());
                        // As with coloring packs, the folder <gameDir>/<packId> is tried before
                        // the archive <gameDir>/<packId>.zip.
                        File packZip = new File((PlistManager.getInstance().getGameDir(getContext()).toString() + separator + packId) + ".zip");
                        String gameDirPath = String.valueOf(PlistManager.getInstance().getGameDir(getContext()));
                        StringBuilder logLine = new StringBuilder();
                        logLine.append("->");
                        logLine.append(gameDirPath);
                        logLine.append(separator);
                        logLine.append(packId);
                        logLine.append(' ');
                        logLine.append(", rename to ->");
                        LearnActivityConfig.LActivityConfigCompanion learnConfig = LearnActivityConfig.Companion;
                        logLine.append(learnConfig.getLearningDir(getContext()));
                        Logger.debug("GamePackDir Folder ", logLine.toString());
                        if (packFolder.isDirectory()) {
                            // The folder is renamed in place to the reference id, then copied to
                            // <learning dir>/<referenceId>. The renamed source remains until
                            // migrationCommonFun removes the whole game root.
                            if (packFolder.renameTo(new File(PlistManager.getInstance().getGameDir(getContext()).toString() + separator + referenceId))) {
                                Logger.debug("GamePackDir Folder renamed success ", "->" + String.valueOf(PlistManager.getInstance().getGameDir(getContext())) + separator + referenceId + " , rename to ->" + learnConfig.getLearningDir(getContext()));
                                PlistManager plistManager = PlistManager.getInstance();
                                File renamedFolder = new File(PlistManager.getInstance().getGameDir(getContext()).toString() + separator + referenceId);
                                StringBuilder targetPath = new StringBuilder();
                                targetPath.append(learnConfig.getLearningDir(getContext()));
                                targetPath.append(separator);
                                targetPath.append(referenceId);
                                plistManager.copyDirectory(renamedFolder, new File(targetPath.toString()));
                                // The old "-%-pack_key" download percentage is not carried over: under the activity id the
                                // learning code keeps the activity's download record as JSON (DownloadObj).
                                movedIds.add(referenceId);
                            }
                        } else if (packZip.isFile()) {
                            StringBuilder zipTarget = new StringBuilder();
                            zipTarget.append(learnConfig.getLearningDir(getContext()));
                            zipTarget.append(separator);
                            zipTarget.append(referenceId);
                            zipTarget.append(".zip");
                            // The archive moves to <learning dir>/<referenceId>.zip; its id is
                            // recorded only when the rename succeeds.
                            if (packZip.renameTo(new File(zipTarget.toString()))) {
                                learnConfig.getLearningDir(getContext());
                                movedIds.add(referenceId);
                            }
                        }
                        collected.add(Unit.INSTANCE);

                        packIndex = nextPackIndex;

                    }
                    // Cleanup is the same as for coloring packs: the old game root is removed if
                    // the learning directory exists, and the moved ids are merged into the
                    // preference.
                    migrationCommonFun(oldUserGameDir, movedIds);
                }
            }
        }
    }

    /**
     * Shared finish for both download passes. Once the learning directory exists, the entire old
     * root is removed, including entries that matched no catalogue pack or whose move failed. Any
     * moved ids are then merged into the learning_child_activity_items string set.
     */
    private final void migrationCommonFun(File oldRootDir, ArrayList<String> movedIds) {
        LearnActivityConfig.LActivityConfigCompanion learnConfig = LearnActivityConfig.Companion;
        if (learnConfig.getLearningDir(getContext()).isDirectory()) {
            PlistManager.removeDirectory(oldRootDir);
        }
        if (!movedIds.isEmpty()) {
            // The set is read, extended and written back. Duplicates collapse under the Set
            // contract; for example, stored {r1} plus moved [r1, r2] leaves {r1, r2}.
            Set stringSet = PreferenceData.getInstance().getStringSet("learning_child_activity_items", new HashSet());
            stringSet.addAll(movedIds);
            PreferenceData.getInstance().setStringSet("learning_child_activity_items", stringSet);
        }
    }

    @Override
    public Object loadInBackground() {
        // Four old locations are built from the app root path and PlistManager's directory names.
        // They are only checked for existence here, never created.
        File oldGameDir = new File(PlistManager.getInstance().getAppRootPath(getContext(), PlistManager.getInstance().mGameDir));
        File oldColorPackDir = new File(PlistManager.getInstance().getAppRootPath(getContext(), PlistManager.getInstance().mColorPackDir));
        File savedColoringDir = new File(PlistManager.getInstance().getAppRootPath(getContext(), PlistManager.getInstance().CB_SavedColoring));
        File savedDrawingDir = new File(PlistManager.getInstance().getAppRootPath(getContext(), PlistManager.getInstance().CB_SavedDrawing));
        Logger.debug(TAG, "gameSavedPath:: " + oldGameDir);
        Logger.debug(TAG, "cbPath:: " + oldColorPackDir);
        Logger.debug(TAG, "cbSavedPath:: " + savedColoringDir);
        Logger.debug(TAG, "freeDrawSavedPath:: " + savedDrawingDir);
        // When none of the four exists, nothing is parsed or read and the empty result comes
        // straight back.
        if (oldGameDir.exists() || oldColorPackDir.exists() || savedColoringDir.exists() || savedDrawingDir.exists()) {
            // The migration map is parsed from the raw learning_migration resource. A null parse
            // result skips all three passes.
            LearningMigration learningMigration = (LearningMigration) new Gson().fromJson(LanguageDataLoader.INSTANCE.loadJSONFromRaw(getContext(), R.raw.learning_migration), LearningMigration.class);
            if (learningMigration != null) {
                // Plist text is needed only for the game and coloring passes; free drawing runs
                // without it.
                String plistData = PlistManager.getInstance().readPlistDataFromFile(getContext(), PlistManager.getInstance().mPlistFileName);
                if (plistData != null && plistData.length() != 0 && oldGameDir.exists()) {
                    // loadInBackground cannot declare checked exceptions
                    try {
                        migrateGamePack(plistData, learningMigration);
                    } catch (IOException e) {
                        // Wrapping the exception aborts the load here, so when the game pass
                        // fails, the coloring and drawing passes do not run.
                        throw new RuntimeException(e);
                    }
                }
                // This pass runs if either the download directory or the saved colorings directory
                // exists; migrateCBPack checks each of the two itself.
                if (plistData != null && plistData.length() != 0 && (oldColorPackDir.exists() || savedColoringDir.exists())) {
                    try {
                        migrateCBPack(plistData, learningMigration);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                // Depends only on the drawing directory and the map, not on the plist text.
                if (savedDrawingDir.exists()) {
                    try {
                        migrateFreeDraw(learningMigration);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            // Both exits return the same empty string, so the result does not tell a caller
            // whether anything was migrated.
            return "";
        }
        return "";
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this constructor just delegates to the private one.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
